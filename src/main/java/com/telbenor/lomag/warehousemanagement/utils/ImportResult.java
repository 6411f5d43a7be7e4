/*
 * Holds the outcome of an import: the accepted items, how many rows were rejected, and how many
 * items already existed.
 */
package com.telbenor.lomag.warehousemanagement.utils;

import com.telbenor.lomag.warehousemanagement.data.Item;

import java.util.ArrayList;

public class ImportResult {
    private int wrongItemsNr, alreadyExistingNr;
    private ArrayList<Item> importedItems;


    /**
     * Only alreadyExistingNr is set here; importedItems stays null until setImportedItems is
     * called.
     */
    public ImportResult(){
        alreadyExistingNr = 0;
    }

    public int getAlreadyExistingNr() {
        return alreadyExistingNr;
    }

    /**
     * Returns the stored list itself, so changes by the caller show up here too.
     */
    public ArrayList<Item> getImportedItems() {
        return importedItems;
    }

    public int getWrongItemsNr() {
        return wrongItemsNr;
    }

    public void setAlreadyExistingNr(int alreadyExistingNr) {
        this.alreadyExistingNr = alreadyExistingNr;
    }

    public void setImportedItems(ArrayList<Item> importedItems) {
        this.importedItems = importedItems;
    }

    public void setWrongItemsNr(int wrongItemsNr) {
        this.wrongItemsNr = wrongItemsNr;
    }


}
