package com.telbenor.lomag.warehousemanagement.file_selector;

import java.io.File;

public class FileUtils {

	public static final String FILTER_ALLOW_ALL = "*.*";
 
	/**
	 * Accepts directories, any file when the filter allows all, and files whose
	 * lowercased extension (including the dot) equals the filter.
	 */
	public static boolean accept(File file, String filter) {
		// The allow-all check runs first, so it accepts anything, including files without an
		// extension.
		if (filter.compareTo(FILTER_ALLOW_ALL) == 0)
			return true; 
		if (file.isDirectory()) {
			return true;
		}
		int extDot = file.getName().lastIndexOf('.');
		if (extDot == -1)
			return false;
		// The extension keeps its leading dot, so a filter must look like ".csv"; the filter
		// itself is not lowercased.
		String fileExt = file.getName().substring(extDot).toLowerCase();
		return (fileExt.compareTo(filter) == 0);
	}
}
