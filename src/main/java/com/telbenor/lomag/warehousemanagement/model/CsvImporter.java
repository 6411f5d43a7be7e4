/*
 * Offers a CSV import entry point whose importItems returns a new empty item list without reading
 * from the given reader.
 */
package com.telbenor.lomag.warehousemanagement.model;

import android.content.Context;

import com.telbenor.lomag.warehousemanagement.data.Item;

import java.io.BufferedReader;
import java.util.ArrayList;

public class CsvImporter  {

    // Is disabled yet
    public CsvImporter(Context context) {

    }

    public ArrayList<Item> importItems(BufferedReader bufferedReader) {

        return new ArrayList<>();
    }

}
