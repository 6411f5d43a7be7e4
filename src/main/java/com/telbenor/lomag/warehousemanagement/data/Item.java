/*
 * Carries an item between screens and into spreadsheets. An item can be built from fields, copied
 * from another item or rebuilt from a Parcel, and writeExcel turns it into one sheet row. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them, so the two
 * must change together.
 */
package com.telbenor.lomag.warehousemanagement.data;

import android.os.Parcel;
import android.os.Parcelable;

import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WriteException;

/**
 * An item with a quantity and a value. Read from the database, value is the total of the line or
 * of the stock (the unit price is value / quantity); the editors also keep unit values in it.
 */
public class Item implements Parcelable {

    /**
     * Parcelable needs this static creator to rebuild items from a Parcel, and to create arrays of
     * them.
     */
    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {

        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    private long id;
    private String name;
    private String barcode;
    private String unit;
    /**
     * This stays -1 until setUnitId is called, because the field constructor takes no unit id.
     */
    private long unitId = -1;
    private double quantity;
    private double value;
    private String imagePath;

    public Item(long id, String name, String barcode, String unit, double quantity, double value, String imagePath) {
        this.id = id;
        this.name = name;
        this.barcode = barcode;
        this.unit = unit;
        this.quantity = quantity;
        this.value = value;
        this.imagePath = imagePath;
    }

    public Item(Item other) {
        this(other.id, other.name, other.barcode, other.unit, other.quantity, other.value, other.imagePath);
        // unitId is not a parameter of the delegated constructor, so without this line every copy
        // would fall back to -1.
        unitId = other.unitId;
    }

    private Item(Parcel in) {
        // Eight reads mirror writeToParcel field for field. If the order differs, one field's
        // bytes are read as another, such as unitId being read as quantity.
        id = in.readLong();
        name = in.readString();
        barcode = in.readString();
        unit = in.readString();
        unitId = in.readLong();
        quantity = in.readDouble();
        value = in.readDouble();
        imagePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(barcode);
        dest.writeString(unit);
        dest.writeLong(unitId);
        dest.writeDouble(quantity);
        dest.writeDouble(value);
        dest.writeString(imagePath);
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Writes one row in the columns FileGenerator.importFromFile reads back: code, name,
     * quantity, unit and unit price. showAllColumns adds the total value in the sixth column.
     */
    public void writeExcel(WritableSheet sheet, int row, boolean showAllColumns) throws WriteException {
        // Null text becomes an empty label, so the cell is still written and the columns stay
        // aligned.
        sheet.addCell(new Label(0, row, barcode == null ? "" : barcode));
        sheet.addCell(new Label(1, row, name == null ? "" : name));
        sheet.addCell(new Number(2, row, quantity));
        sheet.addCell(new Label(3, row, unit == null ? "" : unit));
        // The unit price is the total divided by the quantity: value 25 and quantity 4 give 6.25.
        // A zero quantity writes 0 instead of an infinite or NaN price.
        sheet.addCell(new Number(4, row, quantity == 0 ? 0 : value / quantity));
        if (showAllColumns) {
            // The sixth column (index 5) holds value unchanged, as the line total.
            sheet.addCell(new Number(5, row, value));
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public long getUnitId() {
        return unitId;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getImagePath() {
        return imagePath;
    }
}
