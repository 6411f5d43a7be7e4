/*
 * Shows a list dialog of storage locations and reports the chosen path to the hosting activity. In
 * save modes (FILE_SAVE, DB_SAVE) the list holds the writable public Downloads, Documents and
 * storage-root directories. In every other mode it holds matching files found by recursively
 * scanning those directories plus the app's own Documents and Downloads folders. Mode, type and
 * base name come from the fragment arguments in onCreateDialog. They decide both what is listed
 * and the title. onItemClick turns the picked entry into a path and passes it to whichever
 * listener onAttach found, then dismisses the dialog.
 */
package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.telbenor.lomag.warehousemanagement.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileSelectorFragment_old extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * onCreateDialog and getDir compare mode only against FILE_SAVE, DB_SAVE and DB_LOAD. type is
     * compared against DB_LOAD, LOAD_SCRIPT and the three IMPORT_ values.
     */
    public static final int FILE_SAVE = 0;
    public static final int DB_SAVE = 1;
    public static final int DB_LOAD = 2;
    public static final int LOAD_SCRIPT = 3;
    public static final int UNLOCK = 4;
    public static final int IMPORT_ITEMS = 5;
    public static final int IMPORT_ADD_STOCK = 6;
    public static final int IMPORT_OVERRIDE_STOCK = 7;

    /**
     * Argument keys read in onCreateDialog: DATABASE_MODE fills mode, TYPE_TAG fills type and
     * NAME_TAG fills suggestedName.
     */
    public static final String DATABASE_MODE = "db_mode";
    public static final String TYPE_TAG = "type";
    public static final String FILENAME_TAG = "filename";
    public static final String NAME_TAG = "file_name_suggest";


    private ListView mListView;

    /**
     * A mode other than FILE_SAVE or DB_SAVE counts as loading. The type default of -1 matches no
     * constant, so in load modes other than DB_LOAD it accepts all four file extensions.
     */
    private int mode = FILE_SAVE;
    private int type = -1;

    private FileSelectorListener mListener;
    private OnDBImport mDBListener;
    private String suggestedName = "backup";

    public interface OnDBImport {
        void onDBImport(String fileName);
    }
    public interface FileSelectorListener {
        void onFileSelected(String filename);
    }

    /**
     * Appends to list the absolute path of each readable matching file under dirPath, recursing
     * into every subdirectory. The list is shared across calls, so results from several roots end
     * up in one list.
     */
    private void getDir(String dirPath, List<String> list) {
        File f = new File(dirPath);

        // A directory that cannot be read, or cannot be written, is skipped along with its whole
        // subtree. listFiles can still return null, for example on an I/O error, and that case is
        // checked next.
        if (!f.canRead() || (!f.canWrite() && f.isDirectory()) ) {
            return;
        }

        File[] files = f.listFiles();

        if (files == null)
            return;

        for (int i = 0; i < files.length; i++) {
            File file = files[i];

            if(file.isDirectory())
                getDir(file.getAbsolutePath(), list);
            else {
                if(!file.canRead())
                    continue;

                // The name is lowercased so that extension checks ignore case, e.g. "Stock.XLS"
                // passes the ".xls" test.
                String fileName = file.getName().toLowerCase();
                boolean bAdd = false;

                if(mode == DB_LOAD){
                    if(fileName.endsWith(".db"))
                        bAdd = true;
                }
                else{
                    // Import types accept only ".xls". A name such as "items.xlsx" fails
                    // endsWith(".xls") and is left out.
                    if(type == IMPORT_ITEMS || type == IMPORT_ADD_STOCK || type == IMPORT_OVERRIDE_STOCK) {
                        if (fileName.endsWith(".xls"))
                            bAdd = true;
                    }
                    else
                    {
                        if (fileName.endsWith(".csv") || fileName.endsWith(".xls") || fileName.endsWith(".xlsx") || fileName.endsWith(".db"))
                            bAdd = true;
                    }
                }

                // Storage roots overlap with Downloads and Documents, so the same file can be
                // reached twice. The contains check, a linear search, keeps one entry per path.
                if (bAdd && !list.contains(file.getAbsolutePath()))
                    list.add(file.getAbsolutePath());
            }
        }

    }

    /**
     * If the activity implements both interfaces, both fields are set and onItemClick uses only
     * mListener. If it implements neither, attaching fails with ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if(activity instanceof FileSelectorListener)
            mListener = (FileSelectorListener)activity;

        if(activity instanceof OnDBImport)
            mDBListener = (OnDBImport)activity;

        if(mListener == null && mDBListener == null)
            throw new ClassCastException(activity.toString() + " must implement FileSelectorListener or OnDBImport");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments the field defaults stay in force: FILE_SAVE, type -1 and the name
        // "backup".
        if(getArguments() != null) {
            mode = FileSelectorFragment_old.this.getArguments().getInt(DATABASE_MODE, FILE_SAVE);
            type = getArguments().getInt(TYPE_TAG, -1);
            suggestedName = getArguments().getString(NAME_TAG, suggestedName);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        mListView = new ListView(getActivity());

        List<String> list = new ArrayList<>();
        ArrayList<File> basePath = new ArrayList<>();

        File dirDownloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File dirDocuments = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        // The storage root holds Downloads and Documents, so in load modes files there are scanned
        // more than once; getDir lists each file once.
        File dirDownloadsCompat = Environment.getExternalStorageDirectory();

        if(dirDownloads != null) basePath.add(dirDownloads);
        if(dirDocuments != null) basePath.add(dirDocuments);
        if(dirDownloadsCompat != null) basePath.add(dirDownloadsCompat);

        // Save modes list directories, not files. A directory is listed only if it exists and is
        // writable.
        if(mode == FILE_SAVE || mode == DB_SAVE) {
            for (File dir : basePath) {
                if (dir == null || !dir.exists() || !dir.canWrite()) {
                    continue;
                }
                list.add(dir.getAbsolutePath());
            }
        }
        else
        {
            // getActivity() must be non-null here. The app-specific folders are added to basePath
            // only for load modes.
            File fileEx = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            File fileExDownload = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

            if(fileEx != null) basePath.add(fileEx);
            if(fileExDownload != null) basePath.add(fileExDownload);

            for (File dir : basePath) {
                if (dir == null || !dir.exists() || !dir.canRead()) {
                    continue;
                }

                getDir(dir.getAbsolutePath(), list);
            }
        }

        // Plain String.compareTo ordering, so it is case-sensitive and uppercase characters sort
        // before lowercase ones.
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, list);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        builder.setView(mListView);
        boolean select = false;

        // select is true for any load mode, and in save modes only when type names a load or
        // import action. It only decides between the save title and the import title; DB_LOAD
        // always gets its own title.
        if(mode == FILE_SAVE || mode == DB_SAVE){
            if(type == DB_LOAD || type == IMPORT_ITEMS || type == IMPORT_ADD_STOCK || type == IMPORT_OVERRIDE_STOCK || type == LOAD_SCRIPT)
                select = true;
        }
        else
            select = true;

        if(mode == DB_LOAD)
            builder.setTitle(R.string.db_import);
        else if(!select)
            builder.setTitle(R.string.save_in_file);
        else
            builder.setTitle(R.string.select_file_to_import);

        // When nothing matched, the three default locations are listed without checking that they
        // exist. notifyDataSetChanged works because the adapter was built on this same list
        // object.
        if(list.isEmpty()){
            list.add(Environment.getExternalStorageDirectory().getAbsolutePath());
            File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if(downloadDir != null)
                list.add(downloadDir.getAbsolutePath());
            File documentDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            if(documentDir != null)
                list.add(documentDir.getAbsolutePath());

            adapter.notifyDataSetChanged();
        }

        return builder.create();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        String directory;
        directory = (String)mListView.getItemAtPosition(position);

        // In save modes the clicked entry is a directory, and the result is that directory joined
        // with suggestedName plus ".db" if it lacks that ending. For example, "backup" in
        // /storage/emulated/0/Download becomes /storage/emulated/0/Download/backup.db, while
        // "Stock.DB" is kept as is.
        if(mode == FILE_SAVE || mode == DB_SAVE)
        {
            File dir = new File(directory);
            String fileName;
            if(suggestedName.toLowerCase().endsWith(".db"))
                fileName = suggestedName;
            else
                fileName = suggestedName + ".db";

            File file = new File(dir, fileName);
            directory = file.getAbsolutePath();
        }


        // onAttach guarantees at least one listener, so the path is always delivered before
        // dismiss.
        if(mListener != null)
            mListener.onFileSelected(directory);
        else if(mDBListener != null)
            mDBListener.onDBImport(directory);
        dismiss();
    }
}
