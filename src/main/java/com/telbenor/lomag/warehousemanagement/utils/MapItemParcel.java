/*
 * Lets a String-to-Item HashMap travel through an Android Parcel. writeToParcel writes the entry
 * count and then each key followed by its Item. The private constructor, reached through CREATOR,
 * reads that same sequence back into a new HashMap, so the write and read orders must stay
 * identical.
 */
package com.telbenor.lomag.warehousemanagement.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbenor.lomag.warehousemanagement.data.Item;

import java.util.HashMap;
import java.util.Map;

public class MapItemParcel implements Parcelable {

    public static final Creator<MapItemParcel> CREATOR = new Creator<MapItemParcel>() {
        @Override
        public MapItemParcel createFromParcel(Parcel in) {
            return new MapItemParcel(in);
        }

        @Override
        public MapItemParcel[] newArray(int size) {
            return new MapItemParcel[size];
        }
    };
    /**
     * Kept by reference: the public constructor does not copy, and getMap hands out this same map.
     */
    HashMap<String, Item> data_map;

    private MapItemParcel(Parcel in) {
        data_map = new HashMap<>();
        // The count must be read first, since it tells how many key/Item pairs follow.
        int size = in.readInt();
        // Read each Pair<String, Item> from parcel and put into map
        for (int i=0; i<size; i++) {
            String key = in.readString();
            // Item's class loader is passed so the parcel can recreate Item objects.
            Item value = in.readParcelable(Item.class.getClassLoader());
            data_map.put(key, value);
        }
    }

    public MapItemParcel(HashMap<String, Item> data_map) {
        super();
        this.data_map = data_map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public HashMap<String, Item> getMap() {
        return data_map;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write size of map followed by each key/value pair to be written to parcel
        int size = data_map.size();
        dest.writeInt(size);
        // An empty map writes only the count 0, and the reading loop then runs zero times, giving
        // an empty map.
        if (size>0) {
            // HashMap iteration order is not fixed, but the reader puts each pair by key, so order
            // does not affect the result.
            for (Map.Entry<String, Item> entry : data_map.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeParcelable(entry.getValue(), flags);
            }
        }
    }

}
