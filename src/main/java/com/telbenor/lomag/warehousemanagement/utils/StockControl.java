/*
 * Tracks a stock-count document: stock holds the recorded stock, newElements holds counted items
 * keyed by item id, and itemsNotUsed holds stocked items not yet counted. Counted items go through
 * rememberNewElement, which merges repeated ids. areAllElements compares stock with the elements
 * saved for docId and fills itemsNotUsed, which addMissingItems or addMissingItemsWithZero then
 * merge and insert, so areAllElements must run first. The object is Parcelable, but the context is
 * not written, so setContext is needed after restoring.
 */
package com.telbenor.lomag.warehousemanagement.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class StockControl implements Parcelable {

    private Context context;

    private ArrayList<Item> stock, itemsNotUsed;
    /**
     * Keys are item ids as decimal strings, e.g. id 42 becomes "42".
     */
    private HashMap<String, Item> newElements;

    private static final String ITEMS_NOT_USED = "it";
    private static final String STOCK_TAG = "stock";

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public StockControl createFromParcel(Parcel source) {
            return new StockControl(source);
        }

        @Override
        public StockControl[] newArray(int size) {
            return new StockControl[size];
        }

    };

    /**
     * Restores stock, itemsNotUsed, docId and the new elements; the context must be set again.
     */
    public StockControl(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Stores the given list by reference, without the unit-value conversion that DownloadStock
     * applies.
     */
    public StockControl(Context context, String date, long documentId, ArrayList<Item> stock){
        this.context = context;
        this.stock = stock;
        newElements = new HashMap<>();

        docId = documentId;
    }


    public static ArrayList<Item> getStock(Date date, Context context){
        // Тут узнаем, какие товары у нас были на складе в такую дату
        Database database = new Database(context);
        ArrayList<Item> stock = database.getStockWithUnfinished(date);
        database.close();

        return stock;

    }

    /**
     * Document whose saved elements areAllElements reads and into which addMissingItems inserts.
     */
    private long docId;

    public StockControl(Context context, long docId, ArrayList<Item> stock, HashMap<String, Item> newElements){
        this.context = context;
        this.stock = stock;
        this.newElements = newElements;
        this.docId = docId;
    }

    /**
     * stock stays null until DownloadStock finishes, so areAllElements must not run before then;
     * AsyncTask.execute must be called on the main thread.
     */
    public StockControl(Context context, String date, long docId){

        this.context = context;
        DownloadStock downloadStock = new DownloadStock();
        downloadStock.execute(date);


        newElements = new HashMap<>();
        this.docId = docId;

    }


    private class DownloadStock extends AsyncTask<String, Void, ArrayList<Item>> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected ArrayList<Item> doInBackground(String... params) {

            Database database = new Database(context);
            ArrayList<Item> stock = database.getStockWithUnfinished(DateParser.parseDateFromDbFormat(params[0]));
            database.close();

            // Convert total values into unit values
            for(Item item : stock){
                // Turns totals into unit values: quantity 4 with value 20 gives 5. A zero quantity
                // gives 0 instead of dividing by zero.
                if(item.getQuantity()!=0)
                    item.setValue(item.getValue()/item.getQuantity());
                else
                    item.setValue(0);
            }

            return stock;

        }


        @Override
        protected void onPostExecute(ArrayList<Item> result) {

            // Runs on the main thread, so the field is replaced there.
            stock = result;

        }

    }

    /**
     * Needs itemsNotUsed to be non-null and a live context.
     */
    public void addMissingItems(){

        for(Item it : itemsNotUsed){
            rememberNewElement(it);
        }

        Database database = new Database(context);
        database.insertDocumentElements(docId, itemsNotUsed);
        database.close();


    }

    public void addMissingItemsWithZero(){

        for(Item it : itemsNotUsed){

            // Changes the copies made by areAllElements, so stock itself keeps its values.
            it.setQuantity(0);
            it.setValue(0);
        }

        addMissingItems();
    }


    public int areAllElements(){

        // Rebuilt on every call, so repeated checks do not pile up.
        itemsNotUsed = new ArrayList<Item>();

        Database database = new Database(context);
        HashMap<String, Item> savedElements = database.getNewElements(docId);
        database.close();

        int missingNr = 0;

        for(Item item : stock ){
            // Only positive quantities count. For example, stock id 7 with quantity 3 and no "7"
            // among saved elements is counted as missing.
            if(item.getQuantity()>0 && !savedElements.containsKey(""+item.getId())) {
                itemsNotUsed.add(new Item(item));
                missingNr++;
            }
        }

        return missingNr;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<Item> getItemsNotUsed() {
        return itemsNotUsed;
    }

    public HashMap<String, Item> getNewStock(){
        return newElements;
    }

    public ArrayList<Item> getOldStock(){
        return stock;
    }

    public void readFromParcel(Parcel in) {


        Bundle bundle = in.readBundle(Item.class.getClassLoader());

        itemsNotUsed = bundle.getParcelableArrayList(ITEMS_NOT_USED);
        stock = bundle.getParcelableArrayList(STOCK_TAG);

        // Read order must match writeToParcel: bundle, then docId, then the map.
        docId = in.readLong();

        newElements = ((MapItemParcel)in.readParcelable(MapItemParcel.class.getClassLoader())).getMap();

    }

    public void rememberNewElement(Item item){



        // Merge example: existing quantity 2 at 10 plus new quantity 3 at 20 gives (20+60)/5 = 16
        // with quantity 5. Quantities 2 and -2 keep the old value, and the quantity becomes 0.
        if(newElements.containsKey(""+item.getId())){

            Item existingItem = newElements.get(""+item.getId());

            // Weighted average of unit values, then summed quantity; a zero sum keeps the value
            if (existingItem.getQuantity()+item.getQuantity() != 0)
                existingItem.setValue((existingItem.getValue()*existingItem.getQuantity()+item.getValue()*item.getQuantity())/ (existingItem.getQuantity()+item.getQuantity()));
            existingItem.setQuantity(existingItem.getQuantity()+item.getQuantity());



        }
        else {

            // Stores a copy, so later changes to the caller's Item do not reach the map.
            newElements.put(""+item.getId(), new Item(item));
        }


    }

    public void setContext(Context context) {
        this.context = context;
    }


    public void setItemsNotUsed(ArrayList<Item> arrayList) {
        this.itemsNotUsed = arrayList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        Bundle bundle =new Bundle();
        bundle.putParcelableArrayList(STOCK_TAG, stock);
        bundle.putParcelableArrayList(ITEMS_NOT_USED, itemsNotUsed);

        dest.writeBundle(bundle);

        dest.writeLong(docId);

        dest.writeParcelable(new MapItemParcel(newElements), flags);
    }
}
