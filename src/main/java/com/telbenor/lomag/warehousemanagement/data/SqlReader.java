package com.telbenor.lomag.warehousemanagement.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a raw resource (an SQL statement, or the instruction page) as UTF-8 text.
 */
public class SqlReader {

    private SqlReader() {
    }

    /**
     * Returns the whole stream as text, unchanged, and closes the stream. A read error is thrown
     * as an unchecked exception.
     */
    public static String getSqlFromFile(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("Cannot read the resource", e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
