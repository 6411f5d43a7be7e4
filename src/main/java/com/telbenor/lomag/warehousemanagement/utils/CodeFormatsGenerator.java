/*
 * Reads the barcode-symbology switches stored in Database and joins the enabled format names into
 * one comma-separated string for a barcode reader. It returns null when no format is enabled. The
 * names are added in a fixed order, so the output order follows the order of the checks, not the
 * order in which the user enabled them.
 */
package com.telbenor.lomag.warehousemanagement.utils;

import android.content.Context;

import com.telbenor.lomag.warehousemanagement.data.Database;

import java.util.LinkedList;

/**
 * Generates formats of codes which should be scanned.
 */
public class CodeFormatsGenerator {

    /**
     * Generates formats for barcode reader.
     * @param context
     * @return codes list formatted as "CODE_0,..CODE_n" or null if no code checked
     */
    public static String generateScanFormats(Context context){

        Database database = new Database(context);

        LinkedList<String> formats = new LinkedList<>();

        if(database.isScanQr())
            formats.add("QR_CODE");

        if(database.isScanDm())
            formats.add("DATA_MATRIX");

        if(database.isScanUpce())
            formats.add("UPC_E");

        if(database.isScanUpca())
            formats.add("UPC_A");

        if(database.isScanEan8())
            formats.add("EAN_8");

        if(database.isScanEan13())
            formats.add("EAN_13");

        if(database.isScanCode128())
            formats.add("CODE_128");

        if(database.isScanCode39())
            formats.add("CODE_39");

        if(database.isScanItf())
            formats.add("ITF");

        if(database.isScanPdf())
            formats.add("PDF_417");

        if(database.isScanCode93())
            formats.add("CODE_93");

        // The Database is closed once all flags are read and before the string is built, so it is
        // closed on both return paths.
        database.close();

        // Returning null rather than an empty string lets callers tell "nothing enabled" apart
        // from a format list.
        if(formats.isEmpty())
            return null;

        StringBuilder formatsString = new StringBuilder();

        int i = 0;
        int maxSize = formats.size();

        for(String format : formats)
        {
            formatsString.append(format);
            // A comma goes only between entries. For example, with QR and EAN-13 enabled, i runs
            // 0..1 with maxSize 2, giving "QR_CODE,EAN_13" with no trailing comma.
            if(i<maxSize-1)
                formatsString.append(",");

            i++;
        }

        return formatsString.toString();
    }



}
