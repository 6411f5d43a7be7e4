package com.telbenor.lomag.warehousemanagement.file_selector;

/**
 * One entry of the file selector's list: "../" (type 0), a folder (type 1) or a file (type 2).
 * Sorting puts "../" first, then folders, then files, each group by name.
 */
public class FileData implements Comparable<FileData> {

    public static final int TYPE_UP = 0;
    public static final int TYPE_FOLDER = 1;
    public static final int TYPE_FILE = 2;

    private final String fileName;
    private final int type;

    public FileData(String fileName, int type) {
        this.fileName = fileName;
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public int getType() {
        return type;
    }

    @Override
    public int compareTo(FileData other) {
        if (type != other.type) {
            return type < other.type ? -1 : 1;
        }
        int result = fileName.compareToIgnoreCase(other.fileName);
        return result != 0 ? result : fileName.compareTo(other.fileName);
    }
}
