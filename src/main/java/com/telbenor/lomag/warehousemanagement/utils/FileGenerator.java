package com.telbenor.lomag.warehousemanagement.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.FileSelectorFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class FileGenerator {

    /**
     * Static counter reset at the start of each import and raised by importRow, so concurrent
     * imports would mix their counts.
     */
    private static int wrongNrCount;

    private static void addLabel(WritableSheet sheet, int column, int row, String s) throws RowsExceededException, WriteException {
        sheet.addCell(new Label(column, row, s));
    }

    public static File createFile(Context context, ArrayList<Item> itemArrayList, String directoryPath, String name, boolean showAllColumns) {

        File directory = new File(directoryPath);


        if(!directory.exists()){
            // Try creating the directory, if it doesn't exists
            directory.mkdirs();

        }

        // Falls back to app-specific external documents, then internal storage, when the requested
        // path could not be created or is not a directory.
        if(!directory.exists() || !directory.isDirectory())

        {
                directory = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            if (directory == null)
                directory = context.getFilesDir();
        }


        File file;
        WritableWorkbook workbook = null;
        // An existing file with the same name is overwritten.
        file = new File(directory, name+ ".xls");
        try {
            workbook = Workbook.createWorkbook(file);
            // Create a workbook sheet named "Arkusz1" in the first position
            WritableSheet sheet = workbook.createSheet("Arkusz1", 0);

            String [] headersList = context.getResources().getStringArray(R.array.excel_labels_list);

            // Row 0 holds the headers from resources; items start at row 1.
            for(int i = 0; i< headersList.length; i++){
                addLabel(sheet, i, 0, headersList[i]);
            }

            int row = 1;

            for(Item item : itemArrayList){
                item.writeExcel(sheet, row, showAllColumns);
                row++;
            }

            workbook.write();
            workbook.close();

            return file;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (RowsExceededException e) {
            e.printStackTrace();
        } catch (WriteException e) {
            e.printStackTrace();
        }

        // Reached only when writing failed: the workbook is closed and the partial file removed.
        // Shows a toast, so this must run on a thread with a Looper.
        try { if (workbook != null) workbook.close(); } catch (Exception ignored) { }
        file.delete();
        Toast.makeText(context, context.getResources().getString(R.string.file_error), Toast.LENGTH_LONG).show();
        return null;
    }

    /**
     * Cells beyond the sheet bounds read as empty strings instead of throwing.
     */
    private static String getCellString(Sheet sheet, int column, int row){
        try {
            return  sheet.getCell(column, row).getContents();
        }
        catch (ArrayIndexOutOfBoundsException ex){
            return "";
        }
    }

    public static ImportResult importFromFile(String path, int recordType, Context context){
        Log.d("FileGenerator", "Importing file: " + path + ", type: " + recordType);
        ArrayList<Item> itemArrayList = new ArrayList<>();
        File file = new File(path);
        // Reset before reading so the count reflects this file only.
        wrongNrCount = 0;

        
        try {
            Workbook workbook = Workbook.getWorkbook(file);


            int rows = 0;
            Sheet sheet = null;
            // If the workbook has no sheet, rows stays 0 and no row is imported, though the log
            // then reports -1 rows processed.
            try {
                sheet = workbook.getSheet(0);
                rows = sheet.getRows();
            }
            catch (Exception ignored){

            }


            // Starts at row 1, so the first row is always skipped as a header.
            for(int row = 1; row<rows; row++){
                importRow(row, sheet, itemArrayList, recordType);
            }
            workbook.close();

            Log.d("FileGenerator", "Import complete - Rows processed: " + (rows-1) + ", Items imported: " + itemArrayList.size() + ", Wrong rows: " + wrongNrCount);

        } catch (BiffException e) {
            Log.e("FileGenerator", "Error reading Excel file", e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("FileGenerator", "Error reading Excel file", e);
            e.printStackTrace();
        }

        // On a read error the result still comes back, with whatever items were gathered and the
        // current wrong count.
        ImportResult result = new ImportResult();
        result.setImportedItems(itemArrayList);
        result.setWrongItemsNr(wrongNrCount);

        return result;

    }

    private static void importRow(int row, Sheet sheet, ArrayList<Item> itemArrayList, int recordType){
        String code = getCellString(sheet, 0, row);
        String name = getCellString(sheet, 1, row);
        String quantityString = getCellString(sheet, 2, row);
        String measurementUnit = getCellString(sheet, 3, row);


        // Sometimes first row is a header, we cannot import it, so we should check below

        if(row == 0) {

            if(code != null && (code.toLowerCase().contains("kod") || code.toLowerCase().contains("code")))
                return;

            if(name != null && (name.toLowerCase().contains("nazw") || name.toLowerCase().contains("name")))
                return;

        }

        // -1 marks a missing or unparsable quantity; a literal -1 in the cell is treated the same
        // way.
        double quantity = parseDouble(quantityString, -1);

        double unitPrice = parseDouble(getCellString(sheet, 4, row), 0);


        // An items-only import accepts rows with no quantity; they are imported with quantity and
        // value 0.
        if ((code.equals("") || name.equals("") || measurementUnit.equals("") || (quantity == -1 && recordType != FileSelectorFragment.IMPORT_ITEMS))) {

            wrongNrCount++;
        } else {



            // This code will create an item only for this document!
            // there is no connection with the global database yet
           Item item = new Item(0, name, code, measurementUnit, quantity == -1 ? 0 : quantity, quantity == -1 ? 0 : quantity * unitPrice, "");

            itemArrayList.add(item);
        }
    }

    private static double parseDouble(String value, double fallback){

        if(value == null || value.equals(""))
            return fallback;


        try {
            // Accepts a comma decimal separator, e.g. "1,5" parses as 1.5.
            return Double.parseDouble(value.replaceAll(",", "."));
        } catch (NumberFormatException ignore){
            // A bad number gives the fallback; importRow alone counts a row as wrong, once.
            return fallback;
        }


    }

}
