/*
 * Dialog file browser used both to choose a target for saving and to choose a source for
 * importing, with its behaviour selected by the mode argument. onCreateDialog reads the arguments,
 * starts at the default path stored in the Database and builds the first listing. makeList fills
 * the list for currentLocation, and the item-click handler from prepareFilesList moves up, moves
 * into folders or copies a file name into the name field. onClick then writes the stock
 * spreadsheet, copies the database file, or passes the chosen directory and name to the host's
 * OnDBImport callback. currentLocation and filtr are shared state that each navigation step reads
 * and updates.
 */
package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.telbenor.lomag.warehousemanagement.MainActivity;
import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.adapters.FileListAdapter;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.file_selector.FileData;
import com.telbenor.lomag.warehousemanagement.file_selector.FileUtils;
import com.telbenor.lomag.warehousemanagement.utils.FileGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;

public class FileSelectorFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Mode values read from the DATABASE_MODE argument, with FILE_SAVE as the default. UNLOCK
     * matches no branch in onClick, so in that mode Save only checks that a name was entered.
     */
    public static final int FILE_SAVE = 0;
    public static final int DB_SAVE = 1;
    public static final int DB_LOAD = 2;
    public static final int LOAD_SCRIPT = 3;
    public static final int UNLOCK = 4;
    public static final int IMPORT_ITEMS = 5;
    public static final int IMPORT_ADD_STOCK = 6;
    public static final int IMPORT_OVERRIDE_STOCK = 7;

    public static final String DATABASE_MODE = "db_mode";
    public static final String NAME_TAG = "file_name_suggest";

    private Button buttonSave, buttonCancel, buttonNewFolder;
    private EditText editTextFileName;
    private ListView listViewFiles;
    private FileListAdapter adapter;
    private TextView textViewTitle, textViewExtension;

    /**
     * Folder currently shown; it changes on every navigation step and is used to resolve selected
     * names, new folder names and save targets.
     */
    private File currentLocation;
    private int mode;
    /**
     * Filter passed to FileUtils.accept; it stays "*.*" except in FILE_SAVE mode, where
     * onCreateDialog sets ".xls".
     */
    private String filtr = "*.*";
    private boolean isDocument = false;

    /**
     * stock is written out by handleFile, while date and fileName only feed the suggested name.
     */
    private ArrayList<Item> stock;
    private String date;
    private String fileName;

    /**
     * Characters replaced by underscores in suggested file names and new folder names, e.g. "my
     * docs" becomes "my_docs".
     */
    private final String INV_CHAR_REG = "[-/?<>\\:*| \"]";

    // Listener implemented by the host activity
    public interface OnDBImport {
        public void onImportButtonClicked(int mode, String directory, String fileName);

    }

    private OnDBImport mListener;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Binding here makes a host without the interface fail when the dialog attaches, not at
        // the first import click.
        try {
            mListener = (OnDBImport) activity;

        } catch (ClassCastException ee) {
            throw new ClassCastException(activity.toString() + " must implement OnDBImport");

        }

    }

    /**
     * Copies the live database file byte for byte to dir/name through FileChannels that
     * try-with-resources closes. On an I/O failure the stack trace is printed and an error toast
     * is shown instead of the success toast.
     */
    private void exportDB(String dir, String name) {
        Database db = new Database(getActivity());
        String in_file = db.getDatabasePath();

        File current = new File(in_file);
        File exportFile = new File(dir + File.separator + name);

        try (FileChannel source = new FileInputStream(current).getChannel();
             FileChannel destination = new FileOutputStream(exportFile).getChannel()) {
            destination.transferFrom(source, 0, source.size());

            Toast.makeText(getActivity(),
                    String.format(getString(R.string.db_exported), dir), Toast.LENGTH_LONG).show();

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getActivity().getString(R.string.export_error), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Writes the stock spreadsheet into the directory under the typed name, then stores
     * currentLocation as the default path so the next dialog opens there.
     */
    private void handleFile(String directory) {
        FileGenerator.createFile(getActivity(), stock, directory, editTextFileName.getText().toString(), isDocument);
        Database db = new Database(getActivity());
        db.updateDefaultFilePath(currentLocation.getAbsolutePath());
        db.close();

    }


    /**
     * Resolves the clicked entry's name against currentLocation. A readable directory becomes the
     * new location and is listed; a readable file only fills the name field; an unreadable entry
     * is ignored.
     */
    private void onItemSelect(AdapterView<?> parent, int position) {
        String name = ((FileData)(parent.getItemAtPosition(position))).getFileName();
        String pathName = currentLocation.getAbsolutePath() + File.separator + name;
        File sel = new File(pathName);

        if (sel.canRead()) {
            if (sel.isDirectory()) {
                currentLocation = sel;
                textViewTitle.setText(sel.getAbsolutePath());

                makeList(currentLocation, filtr);

            } else if (sel.isFile()) {
                editTextFileName.setText(name);

            }

        }

    }

    /**
     * Asks for a folder name, sanitizes it with INV_CHAR_REG and creates it directly under
     * currentLocation. mkdir returns false, and the error toast shows, when the folder already
     * exists or cannot be created; the list is refreshed only on success.
     */
    private void openNewFolderDialog(){
        AlertDialog.Builder newFolderDialogBuilder = new AlertDialog.Builder(getActivity());
        newFolderDialogBuilder.setTitle(R.string.newFolderButtonText);
        newFolderDialogBuilder.setMessage(R.string.newFolderDialogMessage);
        final EditText input = new EditText(getActivity());

        newFolderDialogBuilder.setView(input);

        newFolderDialogBuilder.setPositiveButton(R.string.createButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                File newFolder = new File(currentLocation.getAbsolutePath() + File.separator
                        + input.getText().toString().replaceAll(INV_CHAR_REG, "_"));

                if (newFolder.mkdir()){
                    Toast toast = Toast.makeText(getActivity(), R.string.folderCreationOk, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // refresh list
                    makeList(currentLocation, filtr);

                } else{
                    Toast toast = Toast.makeText(getActivity(), R.string.folderCreationError, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            }
        });

        newFolderDialogBuilder.show();
    }


    /**
     * Builds the entries for aFile: a leading "../" entry whenever the folder has a parent, then
     * each child that FileUtils.accept lets through with the given filter, typed as folder or
     * file. listFiles returns null for an unreadable or non-directory path, which leaves only the
     * up entry. The combined list, up entry included, is sorted by FileData's natural order before
     * a new FileListAdapter shows it.
     */
    private void makeList(File aFile, String aFiltr) {
        ArrayList<FileData> result = new ArrayList<>();

        if (aFile.getParent() != null) {
            result.add( new FileData("../", FileData.TYPE_UP));
        }

        File[] list = aFile.listFiles();

        if (list != null) {
            ArrayList<FileData> tempList = new ArrayList<>();

            for (int i = 0; i < list.length; i++) {

                if (FileUtils.accept(list[i], aFiltr)) {
                    int type = FileData.TYPE_FILE;
                    if (list[i].isDirectory()) {
                        type = FileData.TYPE_FOLDER;
                    }

                    FileData data = new FileData(list[i].getName(), type);
                    tempList.add(data);
                }

            }


            result.addAll(tempList);
            Collections.sort(result);

        }

        // Without a list view the entries are built but not shown.
        if (listViewFiles != null) {
            adapter = new FileListAdapter(getActivity(), result);
            listViewFiles.setAdapter(adapter);
        }

    }


    private void prepareFilesList() {
        // An item id of 0 is handled as the up entry: the location moves to the parent and is
        // listed again. When currentLocation has no parent, makeList added no up entry, so the
        // click is handled like any other item.
        listViewFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (id == 0) {
                    String parFile = currentLocation.getParent();

                    if (parFile != null) {
                        currentLocation = new File(parFile);

                        textViewTitle.setText(currentLocation.getAbsolutePath());

                        makeList(currentLocation, filtr);

                    } else {
                        onItemSelect(parent, position);
                    }

                } else {
                    onItemSelect(parent, position);
                }

            }
        });

        makeList(currentLocation, filtr);

    }

    /**
     * Rejects an empty name with a modal message and returns false, which leaves the file dialog
     * open; any other name passes.
     */
    boolean checkFileName(String n) {
        // check file name
        if (n.length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.fileNameFirstMessage);

            builder.setNeutralButton(R.string.okButtonText, null);

            builder.show();

            return false;
        }

        return true;

    }


    public File getCurrentLocation() {
        return currentLocation;
    }


    public String getSelectedFileName() {
        return editTextFileName.getText().toString();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.buttonFileSave) {

            boolean checked = checkFileName(getSelectedFileName());

            if (checked) {
                // name is ready
                String dirName = getCurrentLocation().getAbsolutePath();
                // Target path is currentLocation plus the typed name, e.g. folder /a/b with name
                // stock gives /a/b/stock.
                String fileName = getCurrentLocation().getAbsolutePath() + File.separator + getSelectedFileName();

                if (mode == FILE_SAVE) {
                    File file = new File(fileName);
                    int message = 0;

                    // Only an existing read-only file blocks saving; a missing file or a writable
                    // existing one goes on to handleFile.
                    if (file.exists()) {
                        if (!file.canWrite()) {
                            message = R.string.cannotSaveFileMessage;
                        }
                    }

                    if (message != 0) {
                        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        // The success toast is shown before handleFile runs.
                        String result = getResources().getString(R.string.saved_in) + fileName;
                        Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                        handleFile(getCurrentLocation().getAbsolutePath());
                        this.dismiss();
                    }

                } else if (mode == DB_SAVE) {
                    // After the database copy, the location is stored as the default path, the
                    // same as after a spreadsheet save.
                    exportDB(dirName, getSelectedFileName());

                    Database db = new Database(getActivity());
                    db.updateDefaultFilePath(currentLocation.getAbsolutePath());
                    db.close();

                    this.dismiss();
                    return;

                } else if (mode == DB_LOAD || mode == LOAD_SCRIPT || mode == IMPORT_ADD_STOCK ||
                        mode == IMPORT_ITEMS || mode == IMPORT_OVERRIDE_STOCK) {
                    // Import modes do no file work here; the host gets the mode, directory and
                    // name, and the dialog closes.
                    mListener.onImportButtonClicked(mode, dirName, getSelectedFileName());
                    this.dismiss();
                }


            }

        } else if (id == R.id.buttonNewFolder){
            openNewFolderDialog();

        } else if (id == R.id.buttonFileCancel){
            dismiss();

        }

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        date = getArguments().getString("date");
        // The save path uses whatever list the static field holds when the dialog is created.
        stock = MainActivity.ActivityPassData.stock;
        mode = getArguments().getInt(DATABASE_MODE, FILE_SAVE);
        isDocument = getArguments().getBoolean("isDoc", false);
        String docName = getArguments().getString("name");
        // A missing name becomes "*.*", which sanitizes to the suggestion "_._"; only an
        // explicitly empty name falls back to the localized stock prefix plus the sanitized date.
        docName = (docName == null) ? "*.*" : docName;

        if (docName.length() > 0) {
            fileName = docName.replaceAll(INV_CHAR_REG, "_");
        } else {
            fileName = getString(R.string.stock_file_name) + "_" + date.replaceAll(INV_CHAR_REG, "_");
        }

        View v = getActivity().getLayoutInflater().inflate(R.layout.file_selector_fragment_view, null);

        Database db = new Database(getActivity());
        // The starting folder is the last location stored by handleFile or by the DB_SAVE branch.
        String defPath = db.getDefaultFilePath();
        db.close();

        currentLocation = new File(defPath);

        buttonSave = v.findViewById(R.id.buttonFileSave);
        buttonCancel = v.findViewById(R.id.buttonFileCancel);
        buttonNewFolder = v.findViewById(R.id.buttonNewFolder);
        editTextFileName = v.findViewById(R.id.editTextFileName);
        listViewFiles = v.findViewById(R.id.listViewFileList);
        textViewTitle = v.findViewById(R.id.textViewFileSelectorTitle);
        textViewExtension = v.findViewById(R.id.textViewextension);



        editTextFileName.setText(fileName);
        textViewTitle.setText(currentLocation.getAbsolutePath());

        buttonSave.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
        buttonNewFolder.setOnClickListener(this);

        // FILE_SAVE lists with ".xls". Other modes keep "*.*" and hide the extension label, and
        // the import modes also drop the new-folder button and relabel Save as the import action.
        if (mode == FILE_SAVE) {
            filtr = ".xls";
        } else {
            textViewExtension.setVisibility(View.INVISIBLE);

            if (mode == DB_LOAD || mode == LOAD_SCRIPT || mode == IMPORT_ADD_STOCK ||
                    mode == IMPORT_ITEMS || mode == IMPORT_OVERRIDE_STOCK) {
                buttonNewFolder.setVisibility(View.GONE);
                buttonSave.setText(getActivity().getString(R.string.import_db_but));
            }


        }

        // The first listing is built here, with the mode-specific filter set above.
        prepareFilesList();

        builder.setView(v);

        return builder.create();
    }

}
