package com.telbenor.lomag.warehousemanagement.data;

/**
 * A row of the item removal list: the item and whether it is marked for removal.
 */
public class ItemToRemove {

    private long id;
    private String name;
    private String barcode;
    private boolean remove;

    public ItemToRemove(long id, String name, String barcode, boolean remove) {
        this.id = id;
        this.name = name;
        this.barcode = barcode;
        this.remove = remove;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBarcode() {
        return barcode;
    }

    public boolean isRemove() {
        return remove;
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }
}
