/*
 * Stores the app's warehouse data in a local SQLite file through Android's SQLiteOpenHelper. The
 * data covers items and their units, typed documents with their element lines, links that tie
 * incoming element lines to outgoing ones, and a typed key/value settings table. When the file is
 * first created, the class builds the tables and then either copies every table from another app's
 * content provider or fills in default units, document types and settings. A typical public method
 * opens its own handle, runs one query loaded from a raw resource through SqlReader (or one insert
 * or update), maps cursor columns by fixed position and closes the handle. Import methods run in
 * one transaction and report counts and conflicts through static fields of MainActivity.
 */
package com.telbenor.lomag.warehousemanagement.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.telbenor.lomag.warehousemanagement.MainActivity;
import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.utils.DateParser;
import com.telbenor.lomag.warehousemanagement.utils.ImportResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * The helper calls onCreate when the file has no schema yet and onUpgrade when the stored schema
 * version is lower than DATABASE_VERSION. Both happen lazily, on the first getReadableDatabase or
 * getWritableDatabase call.
 */
public class Database extends SQLiteOpenHelper {

    /**
     * Used as the database file name, spaces included. getDatabasePath resolves it against the
     * app's database directory.
     */
    public static final String DATABASE_NAME = "Warehouse management database";

    /*** DOCUMENTS TYPES TABLE **********/
    public static final String DOCUMENT_TYPE_TABLE_NAME = "DocumentTypes";
    private static final String DOCUMENT_TYPE_ID = "IDDocumentType";
    private static final String DOCUMENT_TYPE_NAME = "DocumentTypeName";
    /**
     * Holds +1 or -1 per document type as set in insertDocumentTypes. Any type past the third is
     * stored with no operator (NULL).
     */
    private static final String DOCUMENT_TYPE_OPERATOR = "Operator";
    private static final String DOCUMENT_TYPE_TABLE_NAME_CREATE = "CREATE TABLE IF NOT EXISTS " +
            DOCUMENT_TYPE_TABLE_NAME + " (" +
            DOCUMENT_TYPE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            DOCUMENT_TYPE_NAME + " TEXT, " +
            DOCUMENT_TYPE_OPERATOR + " INTEGER);";

    /*** DOCUMENTS TABLE ***************/
    public static final String DOCUMENTS_TABLE_NAME = "Documents";
    private static final String DOCUMENTS_ID = "IdDocument";
    private static final String DOCUMENTS_DOCUMENT_TYPE = "IdDocumentType";
    private static final String DOCUMENTS_DATE = "Date";
    /**
     * Declared INTEGER, but inserts pass strings. SQLite's integer affinity stores numeric text as
     * an integer and keeps any other text as text.
     */
    private static final String DOCUMENTS_NUMBER = "Number";
    private static final String DOCUMENTS_REMARKS = "Remarks";
    private static final String DOCUMENTS_TABLE_NAME_CREATE = "CREATE TABLE IF NOT EXISTS " +
            DOCUMENTS_TABLE_NAME + " (" +
            DOCUMENTS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            DOCUMENTS_DOCUMENT_TYPE + " INTEGER, " +
            DOCUMENTS_DATE + " TEXT, " +
            DOCUMENTS_NUMBER + " INTEGER, " +
            DOCUMENTS_REMARKS + " TEXT, " +
            "FOREIGN KEY (" + DOCUMENTS_DOCUMENT_TYPE + ") REFERENCES " + DOCUMENT_TYPE_TABLE_NAME +
            " (" + DOCUMENT_TYPE_ID + ")" +
            ");";

    /*** UNITS TABLE ******************/
    public static final String UNITS_TABLE_NAME = "Units";
    private static final String UNITS_ID = "IDUnit";
    private static final String UNITS_NAME = "UnitName";
    private static final String UNITS_TABLE_NAME_CREATE = "CREATE TABLE IF NOT EXISTS " + UNITS_TABLE_NAME + " (" +
            UNITS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            UNITS_NAME + " TEXT" + ");";

    /*** ITEMS TABLE *******************/
    public static final String ITEMS_TABLE_NAME = "Items";
    private static final String ITEMS_ID = "IdItem";
    private static final String ITEMS_NAME = "ItemName";
    private static final String ITEMS_BARCODE = "BarCode";
    private static final String ITEMS_UNIT_ID = "UnitID";
    private static final String ITEMS_REMARKS = "Remarks";
    private static final String ITEMS_PHOTO_PATH = "Photo";
    /**
     * New files get the Photo column here. Files created at schema version 1 receive it through
     * UPDATE_ITEMS_ADD_PHOTO in onUpgrade.
     */
    private static final String ITEMS_TABLE_NAME_CREATE = "CREATE TABLE IF NOT EXISTS " +
            ITEMS_TABLE_NAME + " (" +
            ITEMS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            ITEMS_NAME + " TEXT, " +
            ITEMS_BARCODE + " TEXT, " +
            ITEMS_UNIT_ID + " INTEGER, " +
            ITEMS_REMARKS + " TEXT, " +
            ITEMS_PHOTO_PATH + " TEXT, " +
            "FOREIGN KEY (" + ITEMS_UNIT_ID + ") REFERENCES " + UNITS_TABLE_NAME +
            " (" + UNITS_ID + ")" +
            ");";

    /*** SETTINGS TABLE **************/
    public static final String SETTINGS_TABLE_NAME = "Settings";
    /**
     * This key is not AUTOINCREMENT because rows are addressed by the fixed SETTINGS_* numbers.
     * Each setting therefore has at most one row, and a second insert with the same id fails, so
     * SQLiteDatabase.insert returns -1.
     */
    private static final String SETTINGS_ID = "IDSettings";
    /**
     * Holds the type name ("String", "Boolean", "Long", "Integer" or "Double") that getSetting
     * uses to parse SETTINGS_VALUE. The value itself is always stored as text.
     */
    private static final String SETTING_UNITS_TYPES = "SettingsUnitsTypes";
    private static final String SETTINGS_VALUE = "SettingsValue";
    private static final String SETTINGS_TABLE_NAME_CREATE = "CREATE TABLE IF NOT EXISTS " +
            SETTINGS_TABLE_NAME + " (" +
            SETTINGS_ID + " INTEGER PRIMARY KEY, " +
            SETTING_UNITS_TYPES + " TEXT, " +
            SETTINGS_VALUE + " TEXT);";

    /*** DOCUMENT ELEMENTS TABLE ******/
    public static final String DOCUMENT_ELEMENTS_TABLE_NAME = "DocumentElements";
    private static final String DOCUMENT_ELEMENTS_ID = "IdDocumentElement";
    private static final String DOCUMENT_ELEMENTS_ID_DOCUMENT = "IdDocument";
    private static final String DOCUMENT_ELEMENTS_ID_ITEM = "IdItem";
    private static final String DOCUMENT_ELEMENTS_QUANTITY = "Quantity";
    /**
     * This is a per-unit price, so the line's total value is UnitPrice * Quantity. getNewElements
     * sums it back that way.
     */
    private static final String DOCUMENT_ELEMENTS_UNIT_PRICE = "UnitPrice";
    private static final String DOCUMENT_ELEMENTS_TABLE_NAME_CREATE = "CREATE TABLE IF NOT EXISTS " +
            DOCUMENT_ELEMENTS_TABLE_NAME + " (" +
            DOCUMENT_ELEMENTS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            DOCUMENT_ELEMENTS_ID_DOCUMENT + " INTEGER, " +
            DOCUMENT_ELEMENTS_ID_ITEM + " INTEGER, " +
            DOCUMENT_ELEMENTS_QUANTITY + " REAL, " +
            DOCUMENT_ELEMENTS_UNIT_PRICE + " REAL, " +
            "FOREIGN KEY (" + DOCUMENT_ELEMENTS_ID_DOCUMENT + ") REFERENCES " + DOCUMENTS_TABLE_NAME +
            " (" + DOCUMENTS_ID + "), " +
            "FOREIGN KEY (" + DOCUMENT_ELEMENTS_ID_ITEM + ") REFERENCES " + ITEMS_TABLE_NAME +
            " (" + ITEMS_ID + ")" +
            ");";

    /*** RELATION IN OUT TABLE ********/
    public static final String RELATION_IN_OUT_TABLE_NAME = "RelationInOut";
    private static final String RELATION_IN_OUT_ID = "IDRelationInOut";
    private static final String RELATION_IN_OUT_ID_IN = "IDIn";
    private static final String RELATION_IN_OUT_ID_OUT = "IDOut";
    private static final String RELATION_IN_OUT_QUANTITY = "Quantity";
    /**
     * Each row records how much of an incoming element line (IDIn) is used up by an outgoing
     * element line (IDOut). insertRelInOut writes these rows after splitting a removed quantity
     * across earlier incoming lines.
     */
    private static final String RELATION_IN_OUT_TABLE_NAME_CREATE = "CREATE TABLE IF NOT EXISTS " +
            RELATION_IN_OUT_TABLE_NAME + " (" +
            RELATION_IN_OUT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            RELATION_IN_OUT_ID_IN + " INTEGER, " +
            RELATION_IN_OUT_ID_OUT + " INTEGER, " +
            RELATION_IN_OUT_QUANTITY + " REAL, " +
            "FOREIGN KEY (" + RELATION_IN_OUT_ID_IN + ") REFERENCES " + DOCUMENT_ELEMENTS_TABLE_NAME + " (" + DOCUMENT_ELEMENTS_ID + "), " +
            "FOREIGN KEY (" + RELATION_IN_OUT_ID_OUT + ") REFERENCES " + DOCUMENT_ELEMENTS_TABLE_NAME + " (" + DOCUMENT_ELEMENTS_ID + ")); ";

    /**
     * These are the primary keys of the Settings rows. They are persisted in existing files and in
     * the copied provider data, so changing a number would orphan the stored value.
     */
    private static final int SETTINGS_INCLUDE_PRICE = 1;
    private static final int SETTINGS_NO_SCAN_MODE = 2;
    private static final int SETTINGS_DEFAULT_FILE_PATH = 3;
    private static final int SETTINGS_MAIL = 4;
    private static final int SETTINGS_DOC_UNFINISHED = 5;
    private static final int SETTINGS_REM_UNFINISHED = 6;
    private static final int SETTINGS_QR_CODE = 7;
    private static final int SETTINGS_DATAMATRIX = 8;
    private static final int SETTINGS_UPCE = 9;
    private static final int SETTINGS_UPCA = 10;
    private static final int SETTINGS_EAN8 = 11;
    private static final int SETTINGS_EAN13 = 12;
    private static final int SETTINGS_CODE128 = 13;
    private static final int SETTINGS_CODE39 = 14;
    private static final int SETTINGS_ITF = 15;
    private static final int SETTINGS_PDF417 = 16;
    private static final int SETTINGS_FULL = 17;
    private static final int SETTINGS_AUTO_SCAN = 18;
    private static final int SETTINGS_COUNT_ON_REMOVE = 19;
    private static final int SETTINGS_CODE93 = 20;

    private static final String SETTINGS_EMAIL = "SettingsEmail";

    /*** UPDATE 2 **************/
    private static final String UPDATE_ITEMS_ADD_PHOTO = "ALTER TABLE " + ITEMS_TABLE_NAME +
            " ADD " + ITEMS_PHOTO_PATH + " TEXT";

    /**
     * Raising this to 2 makes the helper call onUpgrade for files still at version 1. That call
     * adds the Photo column.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * Used for the string arrays and raw SQL resources, the content resolver that reads the
     * provider, and the database file path.
     */
    private Context context;
    /**
     * Starts true on every new instance. Only clear() sets it to false, and onCreate reads it to
     * choose between copying from the provider and inserting defaults.
     */
    private boolean firstRun = true;

    /**
     * Nothing is opened here. The file is created, upgraded or opened on the first get*Database
     * call.
     */
    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public boolean isFirstRun() {
        return false;
    }

    public boolean isPassExist() {
        return false;
    }

    /**
     * The helper runs this inside its own transaction when the file is new. clear() and
     * onUpgrade's default branch also call it directly, and because every statement is CREATE
     * TABLE IF NOT EXISTS, tables that already exist are left alone.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ITEMS_TABLE_NAME_CREATE);
        db.execSQL(DOCUMENT_ELEMENTS_TABLE_NAME_CREATE);
        db.execSQL(DOCUMENT_TYPE_TABLE_NAME_CREATE);
        db.execSQL(DOCUMENTS_TABLE_NAME_CREATE);
        db.execSQL(RELATION_IN_OUT_TABLE_NAME_CREATE);
        db.execSQL(UNITS_TABLE_NAME_CREATE);
        db.execSQL(DOCUMENTS_TABLE_NAME_CREATE);
        db.execSQL(SETTINGS_TABLE_NAME_CREATE);

        boolean firstVersion;

        // A provider copy is tried only on an instance that has not run clear() and only when
        // MainActivity.full_version is set. In every other case firstVersion is true, so the
        // defaults path is taken.
        if(firstRun && MainActivity.full_version) {
            firstVersion = downloadDBFromContentProvider(db);
        } else {
            firstVersion = true;
        }

        // Defaults are written after clear(), when no copy was attempted, or when the provider
        // returned no settings cursor. Example: full version with the provider present gives
        // firstRun true and firstVersion false, so no defaults are added because the copied rows
        // already fill the tables.
        if(!firstRun || firstVersion) {
            insertUnits(db);
            insertDocumentTypes(db);
            insertDefaultsSettings(db);
        }

    }

    /**
     * These are document type ids. On a fresh table insertDocumentTypes inserts the names in array
     * order into an AUTOINCREMENT key that starts at 1, so index i gets id i+1: TYPE_INV is 1
     * (operator +1), TYPE_AQ is 2 (+1) and TYPE_RE is 3 (-1).
     */
    private static int TYPE_INV = 1, TYPE_AQ = 2, TYPE_RE = 3;


    /**
     * The branch is chosen by the target version alone. With DATABASE_VERSION at 2 the Items table
     * gains the Photo column; any other target reruns onCreate, which only adds missing tables and
     * may insert defaults.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        switch (newVersion) {
            case 2:
                sqLiteDatabase.execSQL(UPDATE_ITEMS_ADD_PHOTO);
                break;
            default:
                onCreate(sqLiteDatabase);
        }
    }

    /**
     * Base URI of the other app's provider. Each query appends "/" and one of this class's table
     * names, for example the Items table name for items.
     */
    public static final String FREE_VER_PROVIDER_CONT_PATH = "content://com.telbenor.lomag.warehousemanagementfree.provider";

    /**
     * Column positions read by getSimpleDocumentFromCursor. Rows from get_documents and
     * get_document must come back as number, date, remarks, id and type, in that order.
     */
    private enum DocumentFields {
        NR(0),
        DATE(1),
        REMARKS(2),
        ID(3),
        TYPE(4);

        protected int value;

        DocumentFields(int value) {
            this.value = value;
        }
    }

    /**
     * Positions in document_element_added rows: the element id first, then its quantity.
     */
    private enum DocElementFields {
        ID(0),
        QUANTITY(1);

        protected int value;

        DocElementFields(int value) {
            this.value = value;
        }
    }

    /**
     * Positions in item_history rows. getHistoryValueFromCursor reads every position except ID.
     */
    private enum HistoryItemFields {
        ID(0),
        DATE(1),
        NUMBER(2),
        QUANTITY(3),
        PRICE(4),
        DOC_TYPE(5);

        protected int value;
        HistoryItemFields(int value) {
            this.value = value;
        }
    }

    /**
     * Positions shared by rows from get_item, items_with_code and get_items and by the Items
     * provider projection. They must stay aligned with all of those sources.
     */
    private enum ItemsFields {
        ID(0),
        NAME(1),
        BARCODE(2),
        UNIT(3),
        PRICE(4);

        protected int value;
        ItemsFields(int value) {
            this.value = value;
        }
    }

    /**
     * Positions in stock-shaped rows. These come from stoc_value, stoc_value_with_unfinished,
     * stock_value_of_item and get_document_elements_from_document, all read through
     * getStockValueFromCursor.
     */
    private enum StockFields {
        ID(0),
        NAME(1),
        BARCODE(2),
        UNIT(3),
        STOCK(4),
        VALUE(5),
        PHOTO(6);

        protected int value;
        StockFields(int value) {
            this.value = value;
        }
    }

    /**
     * Copies seven tables in this order: settings, document types, units, items, documents,
     * elements, relations. Explicit ids are kept, so the foreign key values in later tables still
     * point at the copied parent rows. A null cursor, as ContentResolver.query returns when no
     * provider answers the URI, skips that table. Only a missing settings cursor makes the method
     * return true, which tells onCreate to add defaults.
     */
    private boolean downloadDBFromContentProvider(SQLiteDatabase db) {

        boolean first_version = false;

        /*** Settings ************/
        Cursor queryCursor = getSettingsFromContentProvider();
        if(queryCursor != null) {
            insertSettingsFromCursor(queryCursor, db);
            queryCursor.close();
        } else {
            first_version = true;
        }

        /*** Document types ***********/
        queryCursor = getDocumentTypesFromContentProvider();
        if(queryCursor != null) {
            insertDocumentTypesFromCursor(queryCursor, db);
            queryCursor.close();
        }

        queryCursor = getUnitsFromContentProvider();
        if(queryCursor != null) {
            insertUnitsFromCursor(queryCursor, db);
            queryCursor.close();
        }

        queryCursor = getItemsFromContentProvider();
        if(queryCursor != null) {
            insertItemsFromCursor(queryCursor, db);
            queryCursor.close();
        }

        queryCursor = getDocumentsFromContentProvider();
        if(queryCursor != null) {
            insertDocumentsFromCursor(queryCursor, db);
            queryCursor.close();
        }

        queryCursor = getDocumentsElementsFromContentProvider();
        if(queryCursor != null) {
            insertDocumentsElementsFromCursor(queryCursor, db);
            queryCursor.close();
        }

        queryCursor = getRelInOutFromContentProvider();
        if(queryCursor != null) {
            insertRelationInOutFromCursor(queryCursor, db);
            queryCursor.close();
        }

        return first_version;

    }

    private void fillWithTestData(SQLiteDatabase db) {

        Date date = new Date(0, 1, 1);

        ArrayList<Item> items = new ArrayList<Item>();

        for(int i = 0; i < 1000; i ++) {
            insertDocument(db, TYPE_AQ, DateParser.parseDateToDbFormat(date), "dfsfd", "test" + i);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.SECOND, 1);
            date = calendar.getTime();
        }

        for(int i = 0; i <= 1000; i ++) {
            Item item = new Item(-1, "item" + i, "bar" + i, "kg", Math.random() * 100, Math.random() * 100, null);
            items.add(item);
            item.setId(insertItem(db, item));
        }

        for(int i = 0; i < 100000; i ++) {
            int docItemId = (int) (Math.random() * 999);
            long documentId = (long) (Math.random() * 1000);
            insertDocumentElement(documentId, items.get(docItemId), items.get(docItemId).getId(), db);
        }
    }

    /**
     * Reads the names from the documents_type string array. Positions 0 and 1 get operator +1,
     * position 2 gets -1, and later names get no operator.
     */
    private void insertDocumentTypes(SQLiteDatabase db) {
        String[] docTypes = context.getResources().getStringArray(R.array.documents_type);

        for(int i = 0; i < docTypes.length; i ++) {

            ContentValues contentValues = new ContentValues();
            contentValues.put(DOCUMENT_TYPE_NAME, docTypes[i]);

            switch (i) {
                case 0:
                case 1:
                    contentValues.put(DOCUMENT_TYPE_OPERATOR, 1);
                    break;
                case 2:
                    contentValues.put(DOCUMENT_TYPE_OPERATOR, -1);
                    break;
                default:
            }

            db.insert(DOCUMENT_TYPE_TABLE_NAME, null, contentValues);
        }
    }

    /**
     * Inserts one Units row per entry of the units string array, in array order, with ids assigned
     * by autoincrement.
     */
    private void insertUnits(SQLiteDatabase db) {
        String[] units = context.getResources().getStringArray(R.array.units);

        insertArray(db, units, UNITS_TABLE_NAME, UNITS_NAME);
    }

    /**
     * There is no transaction of its own. When called from onCreate, all inserts share the
     * helper's creation transaction.
     */
    private void insertArray(SQLiteDatabase db, String[] array, String tableName, String column) {
        for(int i = 0; i < array.length; i ++) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(column, array[i]);
            db.insert(tableName, null, contentValues);
        }
    }

    /**
     * A plain insert, used for defaults and for first-time writes. If the id already exists the
     * insert fails and -1 is returned, leaving the old value in place.
     */
    private long insertSetting(int id, String type, String value, SQLiteDatabase db) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(SETTING_UNITS_TYPES, type);
        contentValues.put(SETTINGS_VALUE, value);
        contentValues.put(SETTINGS_ID, id);
        return db.insert(SETTINGS_TABLE_NAME, null, contentValues);
    }

    /**
     * Works as an upsert: only the value is updated, and when no row matched, a full row with type
     * and id is inserted. Example: the first updateIsEan8(true) finds no SETTINGS_EAN8 row,
     * updates 0 rows, inserts (SETTINGS_EAN8, "Boolean", "true") and returns 0. Later calls change
     * only the value and keep the stored type.
     */
    private long updateSetting(int id, String type, String value, SQLiteDatabase db) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(SETTINGS_VALUE, value);
        int rowsAffected = db.update(SETTINGS_TABLE_NAME, contentValues, SETTINGS_ID + "=?", new String[]{id + ""});
        if(rowsAffected == 0) {
            contentValues.put(SETTING_UNITS_TYPES, type);
            contentValues.put(SETTINGS_ID, id);
            db.insert(SETTINGS_TABLE_NAME, null, contentValues);
        }
        return rowsAffected;

    }

    /**
     * Writes eight rows. The barcode type switches and SETTINGS_FULL are not written here, so
     * their getters fall back to built-in defaults until an update inserts a row.
     */
    private void insertDefaultsSettings(SQLiteDatabase db) {
        insertSetting(SETTINGS_INCLUDE_PRICE, "Boolean", "true", db);
        insertSetting(SETTINGS_NO_SCAN_MODE, "Boolean", "false", db);
        insertSetting(SETTINGS_AUTO_SCAN, "Boolean", "true", db);
        insertSetting(SETTINGS_DEFAULT_FILE_PATH, "String", getDefaultInitFilePath(), db);
        insertSetting(SETTINGS_MAIL, "String", "", db);
        insertSetting(SETTINGS_DOC_UNFINISHED, "Long", "-1", db);
        insertSetting(SETTINGS_REM_UNFINISHED, "Long", "-1", db);
        insertSetting(SETTINGS_COUNT_ON_REMOVE, "Integer", "0", db);
    }

    /**
     * The projection has no photo column, so copied items arrive without a photo path.
     */
    private Cursor getItemsFromContentProvider() {
        String[] projection = new String[]{
                ITEMS_ID,
                ITEMS_NAME,
                ITEMS_BARCODE,
                ITEMS_UNIT_ID,
                ITEMS_REMARKS
        };

        // Asks for all rows with no selection or sort. The result is null when nothing answers the
        // URI.
        return context.getContentResolver().query(
              Uri.parse(FREE_VER_PROVIDER_CONT_PATH + "/" + ITEMS_TABLE_NAME), projection, null, null, null);
    }

    private void insertItemsFromCursor(Cursor cursor, SQLiteDatabase db) {
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                do {
                    ContentValues cv = new ContentValues();
                    cv.put(ITEMS_ID, cursor.getLong(ItemsFields.ID.value));
                    cv.put(ITEMS_NAME, cursor.getString(ItemsFields.NAME.value));
                    cv.put(ITEMS_BARCODE, cursor.getString(ItemsFields.BARCODE.value));
                    cv.put(ITEMS_UNIT_ID, cursor.getLong(ItemsFields.UNIT.value));
                    // In this projection, position 4 (ItemsFields.PRICE) is the remarks column, so
                    // remarks are copied into remarks.
                    cv.put(ITEMS_REMARKS, cursor.getString(ItemsFields.PRICE.value));
                    db.insert(ITEMS_TABLE_NAME, null, cv);
                } while(cursor.moveToNext());
            }
        }
    }

    private Cursor getDocumentTypesFromContentProvider() {
        String[] projection = new String[]{
                DOCUMENT_TYPE_ID,
                DOCUMENT_TYPE_NAME,
                DOCUMENT_TYPE_OPERATOR
        };
        Cursor cursor = context.getContentResolver().query(
                Uri.parse(FREE_VER_PROVIDER_CONT_PATH + "/" + DOCUMENT_TYPE_TABLE_NAME), projection, null, null, null);
        return cursor;
    }

    /**
     * Copies id, name and operator unchanged, logging each id. Keeping the ids keeps the TYPE_*
     * values and the documents' type references valid.
     */
    private void insertDocumentTypesFromCursor(Cursor cursor, SQLiteDatabase db) {
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                do {
                    ContentValues cv = new ContentValues();
                    cv.put(DOCUMENT_TYPE_ID, cursor.getLong(0));
                    Log.i("docType", "doc type" + cursor.getLong(0));
                    cv.put(DOCUMENT_TYPE_NAME, cursor.getString(1));
                    cv.put(DOCUMENT_TYPE_OPERATOR, cursor.getInt(2));
                    db.insert(DOCUMENT_TYPE_TABLE_NAME, null, cv);
                } while (cursor.moveToNext());
            }
        }
    }

    private Cursor getUnitsFromContentProvider() {
        String[] projection = new String[]{
                UNITS_ID,
                UNITS_NAME
        };
        Cursor cursor = context.getContentResolver().query(Uri.parse(FREE_VER_PROVIDER_CONT_PATH + "/" + UNITS_TABLE_NAME), projection, null, null, null);
        return cursor;
    }

    private void insertUnitsFromCursor(Cursor cursor, SQLiteDatabase db) {
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                do {
                    ContentValues cv = new ContentValues();
                    cv.put(UNITS_ID, cursor.getLong(0));
                    cv.put(UNITS_NAME, cursor.getString(1));
                    db.insert(UNITS_TABLE_NAME, null, cv);
                } while (cursor.moveToNext());
            }
        }
    }

    private Cursor getSettingsFromContentProvider() {
        String[] projection = new String[]{
                SETTINGS_ID,
                SETTING_UNITS_TYPES,
                SETTINGS_VALUE
        };
        Cursor cursor = context.getContentResolver().query(Uri.parse(FREE_VER_PROVIDER_CONT_PATH + "/" + SETTINGS_TABLE_NAME), projection, null, null, null);
        return cursor;
    }

    /**
     * The type text is copied along with the value, so getSetting parses copied settings the same
     * way as local ones.
     */
    private void insertSettingsFromCursor(Cursor cursor, SQLiteDatabase db) {
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                do {
                    ContentValues cv = new ContentValues();
                    cv.put(SETTINGS_ID, cursor.getLong(0));
                    cv.put(SETTING_UNITS_TYPES, cursor.getString(1));
                    cv.put(SETTINGS_VALUE, cursor.getString(2));
                    db.insert(SETTINGS_TABLE_NAME, null, cv);
                } while (cursor.moveToNext());
            }
        }
    }

    private Cursor getDocumentsFromContentProvider() {
        String[] projection = new String[]{
                DOCUMENTS_ID,
                DOCUMENTS_DOCUMENT_TYPE,
                DOCUMENTS_DATE,
                DOCUMENTS_NUMBER,
                DOCUMENTS_REMARKS
        };
        Cursor cursor = context.getContentResolver().query(Uri.parse(FREE_VER_PROVIDER_CONT_PATH + "/" + DOCUMENTS_TABLE_NAME), projection, null, null, null);
        return cursor;
    }

    /**
     * The number is read as a string and stored into the INTEGER column, where affinity turns
     * numeric text into an integer.
     */
    private void insertDocumentsFromCursor(Cursor cursor, SQLiteDatabase db) {
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                do {
                    ContentValues cv = new ContentValues();
                    cv.put(DOCUMENTS_ID, cursor.getLong(0));
                    cv.put(DOCUMENTS_DOCUMENT_TYPE, cursor.getLong(1));
                    cv.put(DOCUMENTS_DATE, cursor.getString(2));
                    cv.put(DOCUMENTS_NUMBER, cursor.getString(3));
                    cv.put(DOCUMENTS_REMARKS, cursor.getString(4));
                    db.insert(DOCUMENTS_TABLE_NAME, null, cv);
                } while (cursor.moveToNext());
            }
        }
    }

    private Cursor getDocumentsElementsFromContentProvider() {
        String[] projection = new String[]{
                DOCUMENT_ELEMENTS_ID,
                DOCUMENT_ELEMENTS_ID_DOCUMENT,
                DOCUMENT_ELEMENTS_ID_ITEM,
                DOCUMENT_ELEMENTS_QUANTITY,
                DOCUMENT_ELEMENTS_UNIT_PRICE
        };
        Cursor cursor = context.getContentResolver().query(Uri.parse(FREE_VER_PROVIDER_CONT_PATH + "/" + DOCUMENT_ELEMENTS_TABLE_NAME), projection, null, null, null);
        return cursor;
    }

    /**
     * The element id, document id and item id are copied as longs so they match the rows copied
     * just before. Quantity and unit price are copied as doubles.
     */
    private void insertDocumentsElementsFromCursor(Cursor cursor, SQLiteDatabase db) {
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                do {
                    ContentValues cv = new ContentValues();
                    cv.put(DOCUMENT_ELEMENTS_ID, cursor.getLong(0));
                    cv.put(DOCUMENT_ELEMENTS_ID_DOCUMENT, cursor.getLong(1));
                    cv.put(DOCUMENT_ELEMENTS_ID_ITEM, cursor.getLong(2));
                    cv.put(DOCUMENT_ELEMENTS_QUANTITY, cursor.getDouble(3));
                    cv.put(DOCUMENT_ELEMENTS_UNIT_PRICE, cursor.getDouble(4));
                    db.insert(DOCUMENT_ELEMENTS_TABLE_NAME, null, cv);
                } while (cursor.moveToNext());
            }
        }
    }

    private Cursor getRelInOutFromContentProvider() {
        String[] projection = new String[]{
                RELATION_IN_OUT_ID,
                RELATION_IN_OUT_ID_IN,
                RELATION_IN_OUT_ID_OUT,
                RELATION_IN_OUT_QUANTITY
        };
        Cursor cursor = context.getContentResolver().query(Uri.parse(FREE_VER_PROVIDER_CONT_PATH + "/" + RELATION_IN_OUT_TABLE_NAME), projection, null, null, null);
        return cursor;
    }

    /**
     * Copies the links between incoming and outgoing element lines, keeping the element ids copied
     * by insertDocumentsElementsFromCursor.
     */
    private void insertRelationInOutFromCursor(Cursor cursor, SQLiteDatabase db) {
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                do {
                    ContentValues cv = new ContentValues();
                    cv.put(RELATION_IN_OUT_ID, cursor.getLong(0));
                    cv.put(RELATION_IN_OUT_ID_IN, cursor.getLong(1));
                    cv.put(RELATION_IN_OUT_ID_OUT, cursor.getLong(2));
                    cv.put(RELATION_IN_OUT_QUANTITY, cursor.getDouble(3));
                    db.insert(RELATION_IN_OUT_TABLE_NAME, null, cv);
                } while (cursor.moveToNext());
            }
        }
    }

    /**
     * Opens and closes its own handle. Returns null when the row is missing. Code that already
     * holds an open handle uses the two-argument form so that handle is not closed.
     */
    private Object getSetting(int id) {
        SQLiteDatabase db = getReadableDatabase();
        Object result = getSetting(id, db);
        db.close();
        return result;
    }

    /**
     * Parses the value by its stored type. ("Long", "-1") gives Long -1 and ("Boolean", "true")
     * gives Boolean.TRUE; parseBoolean yields false for any text other than "true", ignoring case.
     * An unknown type returns null, and malformed numeric text throws NumberFormatException.
     */
    private Object getSetting(int id, SQLiteDatabase db) {
        Cursor cursor = db.query(SETTINGS_TABLE_NAME,
                new String[]{SETTINGS_ID, SETTING_UNITS_TYPES, SETTINGS_VALUE},
                SETTINGS_ID + "=?",
                new String[]{id + ""},
                null, null, null);

        if(cursor.moveToFirst()) {
            String type = cursor.getString(1);
            String value = cursor.getString(2);
            // The cursor is closed before the switch because every branch returns.
            cursor.close();
            switch (type) {
                case "String":
                    return value;
                case "Boolean":
                    return Boolean.parseBoolean(value);
                case "Long":
                    return Long.parseLong(value);
                case "Integer":
                    return Integer.parseInt(value);
                case "Double":
                    return Double.parseDouble(value);
                default:
                    return null;
            }
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * A missing row means disabled here, as it does for UPC-E. The other barcode switches treat a
     * missing row as enabled.
     */
    public boolean isScanEan8() {
        Object ret = getSetting(SETTINGS_EAN8);
        if(ret == null) {
            return false;
        } else {
            return (boolean) ret;
        }
    }

    /**
     * Stores "true" or "false". On a fresh database the first call inserts the row, because
     * defaults do not include it.
     */
    public void updateIsEan8(boolean bool) {
        SQLiteDatabase db = getWritableDatabase();
        updateSetting(SETTINGS_EAN8, "Boolean", Boolean.valueOf(bool).toString(), db);
        db.close();
    }

    public boolean isScanUpce() {
        Object ret = getSetting(SETTINGS_UPCE);
        if(ret == null) {
            return false;
        } else {
            return (boolean) ret;
        }
    }

    public void updateIsUpce(boolean bool) {
        SQLiteDatabase db = getWritableDatabase();
        updateSetting(SETTINGS_UPCE, "Boolean", Boolean.valueOf(bool).toString(), db);
        db.close();
    }

    /**
     * A missing row means enabled here, because insertDefaultsSettings writes no barcode switches.
     */
    public boolean isScanUpca() {
        Object ret = getSetting(SETTINGS_UPCA);
        if(ret == null) {
            return true;
        } else {
            return (boolean) ret;
        }
    }

    public void updateIsUpca(boolean bool) {
        SQLiteDatabase db = getWritableDatabase();
        updateSetting(SETTINGS_UPCA, "Boolean", Boolean.valueOf(bool).toString(), db);
        db.close();
    }

    public boolean isScanCode128() {
        Object ret = getSetting(SETTINGS_CODE128);
        if(ret == null) {
            return true;
        } else {
            return (boolean) ret;
        }
    }

    public void updateIsCode128(boolean bool) {
        SQLiteDatabase db = getWritableDatabase();
        updateSetting(SETTINGS_CODE128, "Boolean", Boolean.valueOf(bool).toString(), db);
        db.close();
    }

    public boolean isScanCode39() {
        Object ret = getSetting(SETTINGS_CODE39);
        if(ret == null) {
            return true;
        } else {
            return (boolean) ret;
        }
    }

    public void updateIsCode39(boolean bool) {
        SQLiteDatabase db = getWritableDatabase();
        updateSetting(SETTINGS_CODE39, "Boolean", Boolean.valueOf(bool).toString(), db);
        db.close();
    }

    public boolean isScanCode93() {
        Object ret = getSetting(SETTINGS_CODE93);
        if(ret == null) {
            return true;
        } else {
            return (boolean) ret;
        }
    }

    public void updateIsCode93(boolean bool) {
        SQLiteDatabase db = getWritableDatabase();
        updateSetting(SETTINGS_CODE93, "Boolean", Boolean.valueOf(bool).toString(), db);
        db.close();
    }

    public boolean isScanItf() {
        Object ret = getSetting(SETTINGS_ITF);
        if(ret == null) {
            return true;
        } else {
            return (boolean) ret;
        }
    }

    public void updateIsItf(boolean bool) {
        SQLiteDatabase db = getWritableDatabase();
        updateSetting(SETTINGS_ITF, "Boolean", Boolean.valueOf(bool).toString(), db);
        db.close();
    }

    public boolean isScanDm() {
        Object ret = getSetting(SETTINGS_DATAMATRIX);
        if(ret == null) {
            return true;
        } else {
            return (boolean) ret;
        }
    }

    public void updateIsDm(boolean bool) {
        SQLiteDatabase db = getWritableDatabase();
        updateSetting(SETTINGS_DATAMATRIX, "Boolean", Boolean.valueOf(bool).toString(), db);
        db.close();
    }

    public boolean isScanQr() {
        Object ret = getSetting(SETTINGS_QR_CODE);
        if(ret == null) {
            return true;
        } else {
            return (boolean) ret;
        }
    }

    public void updateIsQr(boolean bool) {
        SQLiteDatabase db = getWritableDatabase();
        updateSetting(SETTINGS_QR_CODE, "Boolean", Boolean.valueOf(bool).toString(), db);
        db.close();
    }

    public boolean isScanPdf() {
        Object ret = getSetting(SETTINGS_PDF417);
        if(ret == null) {
            return true;
        } else {
            return (boolean) ret;
        }
    }

    public void updateIsPdf(boolean bool) {
        SQLiteDatabase db = getWritableDatabase();
        updateSetting(SETTINGS_PDF417, "Boolean", Boolean.valueOf(bool).toString(), db);
        db.close();
    }

    public boolean isScanEan13() {
        Object ret = getSetting(SETTINGS_EAN13);
        if(ret == null) {
            return true;
        } else {
            return (boolean) ret;
        }
    }

    public void updateIsEan13(boolean bool) {
        SQLiteDatabase db = getWritableDatabase();
        updateSetting(SETTINGS_EAN13, "Boolean", Boolean.valueOf(bool).toString(), db);
        db.close();
    }

    /**
     * Defaults to true both when the row is missing and through the default row written at
     * creation.
     */
    public boolean isAutoScanMode() {
        Object ret = getSetting(SETTINGS_AUTO_SCAN);
        if(ret == null) {
            return true;
        } else {
            return (boolean) ret;
        }
    }

    /**
     * There is no null check. The row must exist, from the defaults or the provider copy, or the
     * unboxing cast throws; a stored type other than "Boolean" also throws.
     */
    public boolean isPriceIncluded() {
        return (boolean) getSetting(SETTINGS_INCLUDE_PRICE);
    }

    /**
     * Reads through the caller's handle and leaves it open, for use inside another operation.
     */
    public boolean isPriceIncluded(SQLiteDatabase db) {
        return (boolean) getSetting(SETTINGS_INCLUDE_PRICE, db);
    }

    public boolean isNoScanMode() {
        return (boolean) getSetting(SETTINGS_NO_SCAN_MODE);
    }

    public boolean isNoScanMode(SQLiteDatabase db) {
        return (boolean) getSetting(SETTINGS_NO_SCAN_MODE, db);
    }

    /**
     * Only updateIsFull writes this row, so until then the answer is true.
     */
    public boolean isFullVersion() {
        Object ret = getSetting(SETTINGS_FULL);
        if(ret == null) {
            return true;
        } else {
            return (boolean) ret;
        }
    }

    public void updateIsNoScanMode(boolean nsm) {
        SQLiteDatabase db = getWritableDatabase();
        updateSetting(SETTINGS_NO_SCAN_MODE, "Boolean", Boolean.valueOf(nsm).toString(), db);
        db.close();
    }

    public void updateIsAutoScanMode(boolean scanMode) {
        SQLiteDatabase db = getWritableDatabase();
        updateSetting(SETTINGS_AUTO_SCAN, "Boolean", Boolean.valueOf(scanMode).toString(), db);
        db.close();
    }

    /**
     * A plain insert. Because the defaults already contain this row, a later call fails with -1
     * and leaves the value unchanged; updateIsAutoScanMode is the call that changes an existing
     * value.
     */
    public void insertAutoScanMode(boolean scanMode) {
        SQLiteDatabase db = getWritableDatabase();
        insertSetting(SETTINGS_AUTO_SCAN, "Boolean", Boolean.valueOf(scanMode).toString(), db);
        db.close();
    }

    public void updateIsPriceIncluded(boolean included) {
        SQLiteDatabase db = getWritableDatabase();
        updateSetting(SETTINGS_INCLUDE_PRICE, "Boolean", Boolean.valueOf(included).toString(), db);
        db.close();
    }

    public void updateIsFull(boolean b) {
        SQLiteDatabase db = getWritableDatabase();
        updateSetting(SETTINGS_FULL, "Boolean", Boolean.valueOf(b).toString(), db);
        db.close();
    }

    /**
     * The same insert-only behaviour as insertAutoScanMode: the default row already exists, so a
     * repeated id leaves the stored value unchanged.
     */
    public void insertIsPriceIncluded(boolean included) {
        SQLiteDatabase db = getWritableDatabase();
        insertSetting(SETTINGS_INCLUDE_PRICE, "Boolean", Boolean.valueOf(included).toString(), db);
        db.close();
    }

    /**
     * Returns null if the row is missing. The default row holds an empty string.
     */
    public String getMail() {
        return (String) getSetting(SETTINGS_MAIL);
    }

    public void updateMail(String mail) {
        SQLiteDatabase db = getWritableDatabase();
        updateSetting(SETTINGS_MAIL, "String", mail, db);
        db.close();
    }

    /**
     * Uses the external storage root when it can be read, otherwise the system root directory.
     * insertDefaultsSettings stores the result at creation time, so later changes to storage are
     * not reflected until updateDefaultFilePath.
     */
    public String getDefaultInitFilePath() {
        File file = Environment.getExternalStorageDirectory();
        if(file.canRead()) {
            return file.getAbsolutePath();
        } else {
            return Environment.getRootDirectory().getAbsolutePath();
        }
    }

    public String getDefaultFilePath() {
        return (String) getSetting(SETTINGS_DEFAULT_FILE_PATH);
    }

    public void updateDefaultFilePath(String url) {
        SQLiteDatabase db = getWritableDatabase();
        updateSetting(SETTINGS_DEFAULT_FILE_PATH, "String", url, db);
        db.close();
    }

    /**
     * -1 is returned both when the row is missing and from the default row written at creation.
     */
    public Long getUnfinishedDoc() {
        Object result = getSetting(SETTINGS_DOC_UNFINISHED);
        if(result == null) {
            return -1L;
        } else {
            return (Long) result;
        }
    }

    public void updateUnfinishedDoc(long docId) {
        SQLiteDatabase db = getWritableDatabase();
        updateSetting(SETTINGS_DOC_UNFINISHED, "Long", ((Long) docId).toString(), db);
        db.close();
    }

    /**
     * Writes the same SETTINGS_DOC_UNFINISHED row as updateUnfinishedDoc.
     */
    public void updateDocumentId(long docId) {
        SQLiteDatabase db = getWritableDatabase();
        updateSetting(SETTINGS_DOC_UNFINISHED, "Long", ((Long) docId).toString(), db);
        db.close();
    }

    /**
     * -1 is returned both when the row is missing and from the default row.
     */
    public Long getUnfinishedRem() {
        Object result = getSetting(SETTINGS_REM_UNFINISHED);
        if(result == null) {
            return -1L;
        } else {
            return (Long) result;
        }
    }

    public void updateUnfinishedRem(long remId) {
        SQLiteDatabase db = getWritableDatabase();
        updateSetting(SETTINGS_REM_UNFINISHED, "Long", ((Long) remId).toString(), db);
        db.close();
    }

    /**
     * Reads one value from the last_document_date query. A NULL column returns null; otherwise the
     * text goes through DateParser.parseDateFromDbFormat, including the empty string used when no
     * row comes back.
     */
    public Date getLastDocumentDate() {

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(
                SqlReader.getSqlFromFile(context.getResources().openRawResource(R.raw.last_document_date)),
                null
        );

        String date;

        if(cursor.moveToFirst()) {
            date = cursor.getString(0);
        } else {
            date = "";
        }

        cursor.close();

        db.close();

        if(date == null)
            return null;

        return DateParser.parseDateFromDbFormat(date);
    }

    public long insertUnit(String unitName) {
        SQLiteDatabase db = getWritableDatabase();
        return insertUnit(db, unitName);
    }

    /**
     * Shares the caller's handle so insertItem can add a unit inside its own transaction. Returns
     * the new unit id, or -1 if the insert fails.
     */
    private long insertUnit(SQLiteDatabase db, String unitName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(UNITS_NAME, unitName);
        return db.insert(UNITS_TABLE_NAME, null, contentValues);
    }

    /**
     * Collects the first column of every get_units row, in the order the query returns them.
     * Returns an empty list when there are none.
     */
    public ArrayList<String> getUnits() {
        ArrayList<String> units = new ArrayList<String>();

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(
                SqlReader.getSqlFromFile(context.getResources().openRawResource(R.raw.get_units)),
                null
        );

        if(cursor.moveToFirst()) {

            do {
                units.add(cursor.getString(0));
            } while (cursor.moveToNext());

        }

        cursor.close();

        db.close();

        return units;
    }

    public String getDatabasePath() {
        return context.getDatabasePath(DATABASE_NAME).toString();
    }

    /**
     * Returns the new element row id, or -1 if the insert fails.
     */
    public long insertDocumentElement(long docId, Item item, long itemId) {
        return insertDocumentElement(docId, item, itemId, getWritableDatabase());
    }

    /**
     * itemId is passed separately from item. The item only supplies quantity and value, so callers
     * can attach an imported item's numbers to an existing item's id.
     */
    private long insertDocumentElement(long docId, Item item, long itemId, SQLiteDatabase db) {

        ContentValues cv = new ContentValues();
        cv.put(DOCUMENT_ELEMENTS_ID_DOCUMENT, docId);
        cv.put(DOCUMENT_ELEMENTS_ID_ITEM, itemId);
        cv.put(DOCUMENT_ELEMENTS_QUANTITY, item.getQuantity());
        // The stored unit price is the total value divided by quantity. Example: value 30,
        // quantity 3 gives 10. A quantity of 0 stores 0.
        cv.put(DOCUMENT_ELEMENTS_UNIT_PRICE, item.getQuantity() != 0 ? item.getValue() / item.getQuantity() : 0);

        return db.insert(DOCUMENT_ELEMENTS_TABLE_NAME, null, cv);
    }

    /**
     * Returns the new item's row id, or -1 if the insert fails.
     */
    public long insertItem(Item item) {
        SQLiteDatabase db = getWritableDatabase();
        long id = insertItem(db, item);
        db.close();
        return id;
    }

    /**
     * Looks up the unit id by unit name with get_unit_id and creates the unit when it is missing.
     * Example: an item in "kg" with no "kg" unit row first inserts that unit, then stores its new
     * id in UnitID. Remarks are always empty, and barcode uniqueness is not checked here:
     * importing callers check getItem first.
     */
    private long insertItem(SQLiteDatabase db, Item item) {

        long unitId;
        Cursor cursor = db.rawQuery(
                SqlReader.getSqlFromFile(context.getResources().openRawResource(R.raw.get_unit_id)),
                new String[]{item.getUnit()}
        );

        if(cursor.moveToFirst()) {
            unitId = cursor.getLong(0);
        } else {
            unitId = -1;
        }

        if(unitId == -1) {
            unitId = insertUnit(db, item.getUnit());
        }

        ContentValues cv = new ContentValues();
        cv.put(Database.ITEMS_BARCODE, item.getBarcode());
        cv.put(Database.ITEMS_NAME, item.getName());
        cv.put(Database.ITEMS_REMARKS, "");
        cv.put(Database.ITEMS_UNIT_ID, unitId);
        cv.put(ITEMS_PHOTO_PATH, item.getImagePath());

        cursor.close();

        return db.insert(Database.ITEMS_TABLE_NAME, null, cv);
    }

    public long insertDocument(int docType, String date, String remarks, String number) {
        return insertDocument(getWritableDatabase(), docType, date, remarks, number);
    }

    /**
     * The date is stored as given. The other callers pass text from
     * DateParser.parseDateToDbFormat, which the date-based stock queries compare against.
     */
    private long insertDocument(SQLiteDatabase db, int docType, String date, String remarks, String number) {
        ContentValues cv = new ContentValues();
        cv.put(DOCUMENTS_NUMBER, number);
        cv.put(DOCUMENTS_DATE, date);
        cv.put(DOCUMENTS_REMARKS, remarks);
        cv.put(DOCUMENTS_DOCUMENT_TYPE, docType);
        return db.insert(DOCUMENTS_TABLE_NAME, null, cv);
    }

    /**
     * Removes the document row, then its element lines, as two separate statements with no
     * transaction. RelationInOut rows are left as they are.
     */
    public void deleteDocument(Long id) {
        SQLiteDatabase db = getWritableDatabase();

        db.delete(DOCUMENTS_TABLE_NAME, DOCUMENTS_ID + "=?", new String[]{"" + id});
        db.delete(DOCUMENT_ELEMENTS_TABLE_NAME, DOCUMENT_ELEMENTS_ID_DOCUMENT + "=?", new String[]{"" + id});

        db.close();
    }

    /**
     * Returns the document's element lines in the stock row layout, so each Item carries that
     * line's quantity, value and photo path.
     */
    public ArrayList<Item> getDocumentsItems(long docId) {

        SQLiteDatabase db = getReadableDatabase();

        ArrayList<Item> items = new ArrayList<Item>();

        Cursor cursor = db.rawQuery(
                SqlReader.getSqlFromFile(
                        context.getResources().openRawResource(R.raw.get_document_elements_from_document)),
                new String[]{docId + ""}
        );

        if(cursor.moveToFirst()) {

            do {
                Item item = getStockValueFromCursor(cursor, db);
                items.add(item);
            } while (cursor.moveToNext());

        }

        db.close();
        cursor.close();

        return items;
    }

    /**
     * For each id, the element lines that reference the item are deleted first, then the item row.
     * All deletes share one transaction, which is committed at endTransaction after
     * setTransactionSuccessful.
     */
    public void deleteItems(ArrayList<Long> ids) {
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        for(Long id : ids) {
            String[] where = new String[]{"" + id};
            db.delete(DOCUMENT_ELEMENTS_TABLE_NAME, DOCUMENT_ELEMENTS_ID_ITEM + "=?", where);
            db.delete(ITEMS_TABLE_NAME, ITEMS_ID + "=?", where);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Returns an empty string when the query finds no row.
     */
    public String getDocName(long id) {

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(
                SqlReader.getSqlFromFile(context.getResources().openRawResource(R.raw.get_doc_name)),
                new String[]{id + ""});

        String name = "";

        if(cursor.moveToFirst()) {
            name = cursor.getString(0);
        }

        db.close();

        cursor.close();

        return name;
    }

    public String getDocBasicInfo(long id) {

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(
                SqlReader.getSqlFromFile(context.getResources().openRawResource(R.raw.get_doc_name)),
                new String[]{id + ""});

        String info = "";

        if(cursor.moveToFirst()) {
            info = cursor.getString(0);
        }

        db.close();

        cursor.close();

        return info;
    }

    /**
     * Returns an empty string when the query finds no row for the id.
     */
    public String getItemName(long id) {

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(
                SqlReader.getSqlFromFile(context.getResources().openRawResource(R.raw.get_item_name)),
                new String[]{id + ""});

        String name = "";

        if(cursor.moveToFirst()) {
            name = cursor.getString(0);
        }

        db.close();

        cursor.close();

        return name;
    }

    /**
     * Creates one document for an import and adds one element line per imported item, all in a
     * single transaction. An item is matched by barcode. A new barcode is inserted first; a
     * barcode whose stored name and unit both match reuses the stored item; any other match is set
     * aside as a conflict. The counts and conflict lists go to MainActivity's static fields.
     */
    public void insertDocumentElements(int docType, String date, Date docDate, ImportResult importResult, String numberPrefix) {
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        // Remarks become "import_" followed by the display form of docDate, and the number field
        // receives numberPrefix unchanged.
        long docId = insertDocument(db, docType, date, "import_" + DateParser.parseDateToDisplayFormat(docDate), numberPrefix);
        // Stored so that importConflicts can add the resolved conflicts to this same document
        // later.
        MainActivity.importDocId = docId;

        for(Item importedItem : importResult.getImportedItems()) {

            Item item = getItem(db, importedItem.getBarcode());

            // The id is computed before the conflict check. In the conflict branch it is the
            // stored item's id and is not used.
            long itemId = item == null ? insertItem(db, importedItem) : item.getId();

            // Example: imported ("Nail", "kg") against a stored ("Nail", "pcs") with the same
            // barcode counts as a conflict. No element is written, and the two items are appended
            // at the same index of itemsWithConflicts and itemsExisting.
            if(item == null || (item.getName().equals(importedItem.getName()) && item.getUnit().equals(importedItem.getUnit()))) {

                insertDocumentElement(docId, importedItem, itemId, db);
                MainActivity.importedNr ++;

            } else {
                MainActivity.itemsWithConflicts.add(importedItem);
                MainActivity.itemsExisting.add(item);
            }

        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Follows the same matching rules as insertDocumentElements. The difference is that it builds
     * a fresh Item for each written line instead of passing the imported object on.
     */
    public void insertDocumentElementsWithStock(int docType, String date, Date docDate, ImportResult importResult, String numberPrefix) {
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        long docId = insertDocument(db, docType, date, "import_" + DateParser.parseDateToDisplayFormat(docDate), numberPrefix);
        MainActivity.importDocId = docId;

        // getStock closes the handle it opens, which is this method's own: the extra reference
        // keeps it open for the rest of the transaction.
        db.acquireReference();
        ArrayList<Item> lastStock = getStock(docDate);

        HashMap<String, Double> map = new HashMap<String, Double>();

        for(Item item : lastStock) {
            map.put(item.getBarcode(), item.getQuantity());
        }

        for(Item importedItem : importResult.getImportedItems()) {

            Item item = getItem(db, importedItem.getBarcode());

            if (item == null) {

                long itemId = insertItem(db, importedItem);
                // A new barcode gets the id just inserted, together with the imported quantity,
                // value and photo path.
                item = new Item(itemId, importedItem.getName(), importedItem.getBarcode(), importedItem.getUnit(), importedItem.getQuantity(), importedItem.getValue(), importedItem.getImagePath());
                insertDocumentElement(docId, item, item.getId(), db);
                MainActivity.importedNr ++;

            } else if(item.getName().equals(importedItem.getName()) && item.getUnit().equals(importedItem.getUnit()))  {

                // For a matching item, the stored id, name, barcode, unit and photo path are kept,
                // and only the imported quantity and value are used.
                item = new Item(item.getId(), item.getName(), item.getBarcode(), item.getUnit(), importedItem.getQuantity(), importedItem.getValue(), item.getImagePath());
                insertDocumentElement(docId, item, item.getId(), db);
                MainActivity.importedNr ++;

            } else {
                MainActivity.itemsWithConflicts.add(importedItem);
                MainActivity.itemsExisting.add(item);
            }

        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Adds conflict entries from index start to the end into the document saved in
     * MainActivity.importDocId, so an import method must have run first. Each entry takes the
     * identity of its matched stored item. Example: with three conflicts and start 1, entries 1
     * and 2 are written and importedNr rises by 2.
     */
    public void importConflicts(int start) {
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        for(int i = start; i < MainActivity.itemsWithConflicts.size(); i ++) {
            Item item = makeImportItem(i);
            insertDocumentElement(MainActivity.importDocId, item, item.getId(), db);
            MainActivity.importedNr ++;
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    // takes the imported quantities but keeps the identity of the already existing item
    private Item makeImportItem(int index) {
        // Changes the object held in itemsWithConflicts in place. This relies on both lists
        // staying index-aligned.
        Item item = MainActivity.itemsWithConflicts.get(index);
        item.setId(MainActivity.itemsExisting.get(index).getId());
        item.setName(MainActivity.itemsExisting.get(index).getName());
        item.setUnit(MainActivity.itemsExisting.get(index).getUnit());
        item.setUnitId(MainActivity.itemsExisting.get(index).getUnitId());
        return item;
    }

    /**
     * Writes one line per item using each item's own id, in one transaction. The items must
     * already exist in Items.
     */
    public void insertDocumentElements(long documentId, ArrayList<Item> items) {

        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        for(Item item : items) {

            insertDocumentElement(documentId, item, item.getId(), db);

        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Inserts only items whose barcode is not yet stored. Existing barcodes are counted in
     * alreadyExNr and their stored rows are not changed.
     */
    public void insertItems(ImportResult importResult) {

        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        for(Item item : importResult.getImportedItems()) {

            Item existingItem = getItem(db, item.getBarcode());

            if(existingItem == null) {

                insertItem(db, item);
                MainActivity.importedNr ++;

            } else {
                MainActivity.alreadyExNr ++;
            }

        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * If several items share the barcode, the last row returned wins. Returns null when none
     * match. Quantity and value are 0 and there is no photo path, and the caller's handle stays
     * open.
     */
    public Item getItem(SQLiteDatabase db, String barCode) {

        Cursor cursor = db.rawQuery(
                SqlReader.getSqlFromFile(context.getResources().openRawResource(R.raw.get_item)),
                new String[]{barCode}
        );

        Item item = null;

        if(cursor.moveToFirst()) {
            do {

                item = getItemFromCursor(cursor, db);

            } while(cursor.moveToNext());
        }

        cursor.close();

        return item;
    }

    private Item getItemFromCursor(Cursor cursor, SQLiteDatabase db) {

        long id = cursor.getLong(ItemsFields.ID.value);
        String name = cursor.getString(ItemsFields.NAME.value);
        String barcode = cursor.getString(ItemsFields.BARCODE.value);
        String unit = cursor.getString(ItemsFields.UNIT.value);
        return new Item(id, name, barcode, unit, 0, 0, null);

    }

    /**
     * Opens and closes its own handle around the barcode lookup.
     */
    public Item getItem(String barCode) {

        SQLiteDatabase db = getReadableDatabase();

        Item item = getItem(db, barCode);

        db.close();

        return item;
    }

    /**
     * The fifth column is passed into the Item's value slot, with quantity left at 0.
     */
    private Item getItemWithBarcodeFromCursor(Cursor cursor, SQLiteDatabase db) {

        long id = cursor.getLong(ItemsFields.ID.value);
        String name = cursor.getString(ItemsFields.NAME.value);
        String barcode = cursor.getString(ItemsFields.BARCODE.value);
        String unit = cursor.getString(ItemsFields.UNIT.value);
        double price = cursor.getDouble(ItemsFields.PRICE.value);
        return new Item(id, name, barcode, unit, 0, price, null);

    }

    /**
     * A null or empty code returns an empty list without opening the database.
     */
    public ArrayList<Item> getItemsWithBarcode(String code, String name) {

        ArrayList<Item> items = new ArrayList<Item>();

        if(code == null || code.length() <= 0)
            return items;

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(SqlReader.getSqlFromFile(context.getResources().openRawResource(R.raw.items_with_code)),
                new String[] {code, name, name}); // the query binds the name twice
        if(cursor.moveToFirst()) {
            do {
                items.add(getItemWithBarcodeFromCursor(cursor, db));
            } while(cursor.moveToNext());
        }

        db.close();

        cursor.close();

        return items;
    }

    /**
     * Builds items with only id, name and barcode. The unit is null and quantity and value are 0.
     */
    public ArrayList<Item> getSimpleItems() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Item> items = new ArrayList<Item>();

        Cursor cursor = db.rawQuery(SqlReader.getSqlFromFile(context.getResources().openRawResource(R.raw.get_items)), null);

        if(cursor.moveToFirst()) {
            do {

                items.add(getSimpleItemFromCursor(cursor, db));

            } while (cursor.moveToNext());
        }

        db.close();
        cursor.close();

        return items;
    }

    /**
     * Computes stock as of the current moment. The query binds the id and the current date twice
     * each, in the order id, now, now, id, now, now. Returns null when the query yields no row.
     */
    public Item getCurrentStockItemState(long id) {

        SQLiteDatabase db = getReadableDatabase();

        Item item = null;

        Date nowDate = new Date();

        String nowDateString = DateParser.parseDateToDbFormat(nowDate);

        Cursor cursor = db.rawQuery(SqlReader.getSqlFromFile(context.getResources().openRawResource(R.raw.stock_value_of_item)),
                new String[] {"" + id, nowDateString, nowDateString, "" + id, nowDateString, nowDateString});
        
        if(cursor.moveToFirst()) {
            item = getStockValueFromCursor(cursor, db);
        }
        
        db.close();

        cursor.close();

        return item;
        
    }

    /**
     * Loads the raw per-document movements of one item, then fills in the running stock and value
     * through processItemHistory.
     */
    public ArrayList<ItemState> getItemHistory(long itemId) {
        SQLiteDatabase db = getReadableDatabase();

        ArrayList<ItemState> itemHistory = new ArrayList<>();

        Cursor cursor = db.rawQuery(SqlReader.getSqlFromFile(context.getResources().openRawResource(R.raw.item_history)),
                new String[] {itemId+""});
        if(cursor.moveToFirst()) {
            do {
                itemHistory.add(getHistoryValueFromCursor(cursor, db));
            } while(cursor.moveToNext());
        }

        db.close();
        cursor.close();

        return processItemHistory(itemHistory);
    }

    /**
     * Keeps the input order in the output by using addFirst while reading backwards. Example: list
     * [diff -3 @ 5 (type 3), diff 10 @ 4 (type 2)] processes index 1 first, giving stock 10 and
     * value 40, then index 0, giving stock 7 and value 15. If index 1 were TYPE_INV with 12, the
     * stock would be set to 12 regardless of earlier rows.
     */
    private ArrayList<ItemState> processItemHistory(ArrayList<ItemState> notCalculatedHistory) {
        LinkedList<ItemState> result = new LinkedList<>();

        double stock = 0;

        // walks from the oldest entry; an inventarisation resets the running stock
        for(int i = notCalculatedHistory.size() - 1; i >= 0; i --) {
            ItemState itemState = notCalculatedHistory.get(i);

            stock = itemState.getDocTyp() == TYPE_INV ? itemState.getStockDiff() : stock + itemState.getStockDiff();
            double quantity = 0 + itemState.getStockDiff();
            double currentStockValue = 0;
            // The value uses the absolute difference, so an outgoing line with diff -3 at price 5
            // shows 15, not -15.
            currentStockValue += Math.abs(itemState.getStockDiff()) * itemState.getPrice();

            result.addFirst(new ItemState(itemState.getDate(), itemState.getDocNr(), stock, quantity, itemState.getPrice(), currentStockValue, itemState.getDocTyp()));

        }

        return new ArrayList<>(result);
    }

    /**
     * Stock and value are left at 0 here; processItemHistory fills them in.
     */
    private ItemState getHistoryValueFromCursor(Cursor cursor, SQLiteDatabase db) {

        String date = cursor.getString(HistoryItemFields.DATE.value);
        String docNr = cursor.getString(HistoryItemFields.NUMBER.value);
        double itemsDiff = cursor.getDouble(HistoryItemFields.QUANTITY.value);
        double price = cursor.getDouble(HistoryItemFields.PRICE.value);
        int docTyp = cursor.getInt(HistoryItemFields.DOC_TYPE.value);

        return new ItemState(DateParser.parseDateFromDbFormat(date), docNr, 0, itemsDiff, price, 0, docTyp);
        
    }

    /**
     * Binds the formatted date four times, as stoc_value expects. insertDocumentElementsWithStock
     * calls this while holding its own handle.
     */
    public ArrayList<Item> getStock(Date date) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Item> items = new ArrayList<Item>();
        String dateString = DateParser.parseDateToDbFormat(date);
        Cursor cursor = db.rawQuery(SqlReader.getSqlFromFile(context.getResources().openRawResource(R.raw.stoc_value)),
                new String[] {dateString, dateString, dateString, dateString});
        if(cursor.moveToFirst()) {
            do {
                items.add(getStockValueFromCursor(cursor, db));
            } while (cursor.moveToNext());
        }

        db.close();
        cursor.close();

        return items;
    }

    /**
     * Uses the same binding and row layout as getStock but a different query.
     */
    public ArrayList<Item> getStockWithUnfinished(Date date) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Item> items = new ArrayList<Item>();
        String dateString = DateParser.parseDateToDbFormat(date);
        Cursor cursor = db.rawQuery(SqlReader.getSqlFromFile(context.getResources().openRawResource(R.raw.stoc_value_with_unfinished)),
                new String[] {dateString, dateString, dateString, dateString});
        if(cursor.moveToFirst()) {
            do {
                items.add(getStockValueFromCursor(cursor, db));
            } while (cursor.moveToNext());
        }

        db.close();
        cursor.close();

        return items;
    }

    private Item getStockValueFromCursor(Cursor cursor, SQLiteDatabase db) {

        long id = cursor.getLong(StockFields.ID.value);
        String name = cursor.getString(StockFields.NAME.value);
        String barcode = cursor.getString(StockFields.BARCODE.value);
        String unit = cursor.getString(StockFields.UNIT.value);
        double quantity = cursor.getDouble(StockFields.STOCK.value);
        double value = cursor.getDouble(StockFields.VALUE.value);
        String imagePath = cursor.getString(StockFields.PHOTO.value);

        return new Item(id, name, barcode, unit, quantity, value, imagePath);
    }

    private Item getSimpleItemFromCursor(Cursor cursor, SQLiteDatabase db) {

        long id = cursor.getLong(ItemsFields.ID.value);
        String name = cursor.getString(ItemsFields.NAME.value);
        String barcode = cursor.getString(ItemsFields.BARCODE.value);

        return new Item(id, name, barcode, null, 0, 0, null);

    }

    /**
     * The column order is item id, summed quantity, summed value, barcode and name. This matches
     * the inline query in getNewElements. The unit is an empty string.
     */
    private Item getSimpleItemValuesFromCursor(Cursor cursor, SQLiteDatabase db) {

        long id = cursor.getLong(0);

        double stock = cursor.getDouble(1);

        double stock_value = cursor.getDouble(2);

        String barcode = cursor.getString(3);

        String name = cursor.getString(4);

        return new Item(id, name, barcode, "", stock, stock_value, null);

    }

    /**
     * The date text goes through DateParser.parseDateFromDbFormat. Column positions follow
     * DocumentFields.
     */
    private Document getSimpleDocumentFromCursor(Cursor cursor, SQLiteDatabase db) {

        String nr = cursor.getString(DocumentFields.NR.value);
        String date = cursor.getString(DocumentFields.DATE.value);
        String remarks = cursor.getString(DocumentFields.REMARKS.value);
        long id = cursor.getLong(DocumentFields.ID.value);
        int type = cursor.getInt(DocumentFields.TYPE.value);

        return new Document(nr, remarks, DateParser.parseDateFromDbFormat(date), id, type);

    }

    public ArrayList<Document> getSimpleDocuments() {

        SQLiteDatabase db = getReadableDatabase();

        ArrayList<Document> docs = new ArrayList<Document>();

        Cursor cursor = db.rawQuery(SqlReader.getSqlFromFile(context.getResources().openRawResource(R.raw.get_documents)), null);

        if(cursor.moveToFirst()) {
            do {
                docs.add(getSimpleDocumentFromCursor(cursor, db));
            } while (cursor.moveToNext());
        }

        db.close();

        cursor.close();

        return docs;
    }

    /**
     * When no row matches, a placeholder document is returned with number "0", empty remarks, the
     * current time, id -1 and type -1.
     */
    public Document getSimpleDocument(long id) {
        SQLiteDatabase db = getReadableDatabase();
        Document doc = new Document("0", "", new Date(), -1, -1);
        Cursor cursor = db.rawQuery(SqlReader.getSqlFromFile(context.getResources().openRawResource(R.raw.get_document)), new String[]{"" + id});
        if(cursor.moveToFirst()) {
            doc = getSimpleDocumentFromCursor(cursor, db);
        }
        db.close();
        cursor.close();

        return doc;
    }

    public int getDocumentCount() {
        SQLiteDatabase db = getReadableDatabase();
        int count = 0;

        Cursor cursor = db.rawQuery(
                SqlReader.getSqlFromFile(context.getResources().openRawResource(R.raw.get_documents_count)),
                null);

        if(cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }

        db.close();

        cursor.close();

        return count;
    }

    /**
     * -1 selects the new_elements resource query instead of a single document.
     */
    public HashMap<String, Item> getNewElements() {
        return getNewElements(-1L);
    }

    public HashMap<String, Item> getNewElements(long documentId) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Item> newItems = new ArrayList<>();

        Cursor cursor;
        // A positive id sums that document's lines per item. Example: item 7 with lines (2 @ 5)
        // and (3 @ 10) gives quantity 5 and value 2*5 + 3*10 = 40. Zero or a negative id runs the
        // new_elements query.
        if(documentId > 0) {
            cursor = db.rawQuery("SELECT DocumentElements.IdItem, SUM(DocumentElements.Quantity), " +
                    "SUM(DocumentElements.UnitPrice * DocumentElements.Quantity), " +
                    "Items.BarCode, Items.ItemName " +
                    "FROM DocumentElements INNER JOIN Items ON DocumentElements.IdItem = Items.IdItem " +
                    "WHERE DocumentElements.IdDocument = ? " +
                    "GROUP BY Items.IdItem", new String[] {String.valueOf(documentId)});
        } else {
            cursor = db.rawQuery(SqlReader.getSqlFromFile(context.getResources().openRawResource(R.raw.new_elements)), null);
        }
        if(cursor.moveToFirst()) {
            do {
                newItems.add(getSimpleItemValuesFromCursor(cursor, db));
            } while (cursor.moveToNext());
        }

        cursor.close();

        db.close();

        // Keys are the item id as decimal text, for example "7". A later row with the same id
        // replaces an earlier one.
        HashMap<String, Item> map = new HashMap<>();

        for(Item item : newItems) {
            map.put(item.getId() + "", item);
        }

        return map;
    }

    public int getItemsCount() {
        SQLiteDatabase db = getReadableDatabase();
        int count = 0;

        Cursor cursor = db.rawQuery(
                SqlReader.getSqlFromFile(context.getResources().openRawResource(R.raw.get_items_count)),
                null);

        if(cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }

        db.close();

        cursor.close();

        return count;
    }

    /**
     * Rewrites barcode, name, unit and photo path of the row with item.getId(), and always clears
     * remarks. Unlike insertItem, no unit row is created: a unit name that is not found is stored
     * as unit id -1.
     */
    public void updateItem(Item item) {

        SQLiteDatabase db = getWritableDatabase();
        long unitId;
        Cursor cursor = db.rawQuery(
                SqlReader.getSqlFromFile(context.getResources().openRawResource(R.raw.get_unit_id)),
                new String[]{item.getUnit()}
        );

        if(cursor.moveToFirst()) {
            unitId = cursor.getLong(0);
        } else {
            unitId = -1;
        }

        ContentValues cv = new ContentValues();
        cv.put(Database.ITEMS_BARCODE, item.getBarcode());
        cv.put(Database.ITEMS_NAME, item.getName());
        cv.put(Database.ITEMS_REMARKS, "");
        cv.put(Database.ITEMS_UNIT_ID, unitId);
        cv.put(ITEMS_PHOTO_PATH, item.getImagePath());

        cursor.close();

        db.update(Database.ITEMS_TABLE_NAME, cv, ITEMS_ID + "=?", new String[]{"" + item.getId()});

        db.close();
    }

    public int getInventarisationCount() {
        return getCountOfDocumentType(TYPE_INV);
    }

    public int getAquireCount() {
        return getCountOfDocumentType(TYPE_AQ);
    }

    public int getReleaseCount() {
        return getCountOfDocumentType(TYPE_RE);
    }

    /**
     * Returns how many documents have the given type id, or 0 when the query gives no row.
     */
    public int getCountOfDocumentType(int type) {

        SQLiteDatabase db = getReadableDatabase();
        int count = 0;

        Cursor cursor = db.rawQuery(
                SqlReader.getSqlFromFile(context.getResources().openRawResource(R.raw.count_documents_with_type)),
                new String[]{type + ""});

        if(cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }

        cursor.close();

        db.close();

        return count;

    }

    public ArrayList<Item> getInventarisationList(long documentId) {
        return new ArrayList<>();
    }

    public void acceptInventarisation(long inventId) {
    }

    /**
     * The name is upper-cased before binding, so the query has to compare against upper-cased
     * stored names. A null name throws before any query runs.
     */
    public boolean containsName(String name) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(SqlReader.getSqlFromFile(context.getResources().openRawResource(R.raw.get_name)),
                new String[] {name.toUpperCase()});

        boolean isInDatabase = cursor.moveToFirst();

        db.close();
        cursor.close();

        return isInDatabase;

    }

    /**
     * Returns true when get_barcode yields at least one row for the barcode.
     */
    public boolean containsItem(String barcode) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(SqlReader.getSqlFromFile(context.getResources().openRawResource(R.raw.get_barcode)),
                new String[] {"" + barcode});

        boolean isInDatabase = cursor.moveToFirst();

        db.close();
        cursor.close();

        return isInDatabase;

    }

    public void insertRelInOut(long out, long id, double quantity) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        LinkedList<DocumentElement> insertedElements = getInsertedElements(id, db);
        double removedQuantity = getRemovedQuantity(id, db);
        for(DocumentElement in : insertedElements) {
            // The share of this line is the part not yet covered by earlier removals, capped by
            // what is still requested.
            double q = Math.min(quantity, Math.max(in.quantity - removedQuantity, 0));
            insertRelInOut(in.id, out, q, db);
            // Whatever this line could not cover of the earlier removals carries over to the next
            // line.
            removedQuantity = Math.max(removedQuantity - in.quantity, 0);
            quantity -= q;
            if(quantity <= 0) break;
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Returns the first column of removed_items_quantity for id, or 0 when no row comes back.
     */
    private double getRemovedQuantity(long id, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery(SqlReader.getSqlFromFile(context.getResources().openRawResource(R.raw.removed_items_quantity)),
                new String[]{id + ""});

        double value;

        if(cursor.moveToFirst()) {
            value = cursor.getDouble(0);
        } else {
            value = 0;
        }
        cursor.close();

        return value;
    }

    /**
     * A plain insert. The default row already exists, so a repeated id leaves the value unchanged;
     * updateCountOnRemove changes it.
     */
    public void insertCountOnRemove(int countOnRemove) {
        SQLiteDatabase db = getWritableDatabase();
        insertSetting(SETTINGS_COUNT_ON_REMOVE, "Integer", Integer.valueOf(countOnRemove).toString(), db);
        db.close();
    }

    public void updateCountOnRemove(int countOnRemove) {
        SQLiteDatabase db = getWritableDatabase();
        updateSetting(SETTINGS_COUNT_ON_REMOVE, "Integer", Integer.valueOf(countOnRemove).toString(), db);
        db.close();
    }

    /**
     * The cast works only when the row's stored type is "Integer". A missing row gives 0.
     */
    public int getCountOnRemove() {
        Object result = getSetting(SETTINGS_COUNT_ON_REMOVE);
        if(result == null) {
            return 0;
        } else {
            return (int) result;
        }
    }

    /**
     * Drops all seven tables and rebuilds them through onCreate. firstRun is cleared first, so the
     * rebuild skips the provider copy and inserts default units, types and settings.
     */
    public void clear() {
        firstRun = false;
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + ITEMS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DOCUMENT_ELEMENTS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DOCUMENTS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + RELATION_IN_OUT_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + UNITS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SETTINGS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DOCUMENT_TYPE_TABLE_NAME);
        onCreate(db);
    }

    // type 1 returns the rows of a query, any other type executes the statement
    public String rawQuery(String query, int type) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if(type == 1) {
                // Each row becomes every column's text followed by "; ", then a newline. Example:
                // columns 1 and "kg" give "1; kg; \n". A NULL column appears as the text "null"
                // through string concatenation.
                Cursor cursor = db.rawQuery(query, null);
                String result = "";
                if(cursor.moveToFirst()) {
                    do {
                        for(int i = 0; i < cursor.getColumnCount(); i ++) {
                            result = result + cursor.getString(i) + "; ";
                        }
                        result = result + "\n";
                    } while (cursor.moveToNext());
                    cursor.close();
                    db.close();
                    return result;
                }
                cursor.close();
                db.close();
                return "";
            }
            // Any type other than 1 runs the statement without returning rows and answers with the
            // fixed string below.
            db.execSQL(query);
            db.close();
            return "wykonano";
        } catch (SQLiteException e) {
            // SQLite errors are returned as their message text instead of being thrown.
            return e.getMessage();
        }
    }

    public void removeUnusedUnits() {
        SQLiteDatabase db = getWritableDatabase();
        // execSQL runs a single statement, so remove_units must hold exactly one.
        db.execSQL(SqlReader.getSqlFromFile(context.getResources().openRawResource(R.raw.remove_units)));
        db.close();
    }

    /**
     * Returns the incoming lines for id in the order the query gives them. insertRelInOut consumes
     * them in that same order.
     */
    private LinkedList<DocumentElement> getInsertedElements(long id, SQLiteDatabase db) {
        LinkedList<DocumentElement> elements = new LinkedList<>();

        Cursor cursor = db.rawQuery(SqlReader.getSqlFromFile(context.getResources().openRawResource(R.raw.document_element_added)),
                new String[]{id + ""});

        if(cursor.moveToFirst()) {
            do {
                DocumentElement element = getDocElementFromCursor(cursor, db);
                elements.add(element);
            } while(cursor.moveToNext());
        }

        cursor.close();

        return elements;
    }

    private DocumentElement getDocElementFromCursor(Cursor cursor, SQLiteDatabase db) {
        DocumentElement el = new DocumentElement();
        el.id = cursor.getLong(DocElementFields.ID.value);
        el.quantity = cursor.getDouble(DocElementFields.QUANTITY.value);
        return el;
    }

    /**
     * Writes one link row. The id comes from autoincrement.
     */
    private long insertRelInOut(long inId, long outId, double quantity, SQLiteDatabase db) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(RELATION_IN_OUT_ID_IN, inId);
        contentValues.put(RELATION_IN_OUT_ID_OUT, outId);
        contentValues.put(RELATION_IN_OUT_QUANTITY, quantity);
        return db.insert(RELATION_IN_OUT_TABLE_NAME, null, contentValues);
    }

    public ArrayList<String> getCodes() {
        return new ArrayList<>();
    }

    /**
     * Holds the id and quantity of one incoming element line while insertRelInOut distributes a
     * removal.
     */
    private class DocumentElement {
        protected long id;
        protected double quantity;
    }

    private class DialogHolder {
        public AlertDialog dialog;
    }

    private AlertDialog showLoadingDialog() {
        final DialogHolder dialogHolder = new DialogHolder();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Handler h = new Handler();
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                        View view = inflater.inflate(R.layout.loading_data_progress_bar, null);
                        AlertDialog dialog  = new AlertDialog.Builder(context).setView(view).create();
                        dialog.show();
                        dialogHolder.dialog = dialog;
                    }
                });
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
        return dialogHolder.dialog;
    }

}
