/*
 * Drives the documents screen opened from the main menu's items tile: listing documents,
 * previewing one document's lines in a read-only StockActivity, deleting documents after
 * confirmation, exporting a stock or document sheet to .xls, and mailing the stock sheet. setUp
 * stores two documents before each test and keeps the receipt's id for the tests to compare
 * against. The private helpers build on each other: export opens the export dialog and taps one of
 * its choices, save continues through the file-name dialog and reads back the sheet that was
 * written, and cells flattens a sheet into a string that the tests compare with STOCK_SHEET or a
 * literal.
 */
package com.telbenor.lomag.warehousemanagement;

import static com.telbenor.lomag.warehousemanagement.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.telbenor.lomag.warehousemanagement.fragments.ItemFragment;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.EmailFragment;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.ExportDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

/** The document list, one document's lines, deleting a document, .xls export and e-mail. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /**
     * Id of the two-line document IN_001 created in setUp; the preview intent's docId extra must
     * equal it.
     */
    private long receipt;

    @Before
    public void setUp() {
        runTasksInline();
        long bolt = item("Bolt", "111", "pcs", null);
        long nut = item("Nut", "222", "kg", null);
        // The item arguments pair Bolt with 10 at 2.5 and Nut with 4 at 1.5, which the export test
        // turns into values of 25 and 6. OUT_001 gets no lines, which is what the empty-preview
        // check depends on.
        receipt = doc(2, daysAgo(3), "IN_001", bolt, 10, 2.5, nut, 4, 1.5);
        doc(3, daysAgo(1), "OUT_001");
    }

    /**
     * The documents screen is an ItemActivity, reached by tapping the main screen's items tile.
     */
    private static ItemActivity documents() {
        return open(main(), R.id.linearLayoutMainItems, ItemActivity.class);
    }

    /** Stock rows leave the value column empty. */
    private static final String STOCK_SHEET = "Code|Name|Quantity|Unit|Unit price|Value;111|Bolt|10|pcs|2.5|;222|Nut|4|kg|1.5|";

    /**
     * Name and count views of a stock row. The expected text pairs them as in "Bolt 10.00", so the
     * count is shown with two decimals.
     */
    private static final int[] NAME_COUNT = {R.id.textViewItemName, R.id.textViewItemCount};

    /**
     * OUT_001 is listed above IN_001, so row 1 is the receipt. Its preview opens StockActivity
     * read-only: the date, add and remove controls are gone and the lines have no edit icon.
     */
    @Test
    public void documentListAndOneDocumentsLines() {
        ItemActivity docs = documents();
        assertEquals(docs.getString(R.string.documents_title), docs.getSupportActionBar().getTitle());
        ListView list = docs.findViewById(R.id.listViewStockItems);
        assertEquals("OUT_001;IN_001", rows(list, R.id.textViewDocumentNr));

        row(list, 1).findViewById(R.id.imageViewDocumentPreview).performClick();
        StockActivity lines = start(docs, StockActivity.class);
        // -1 is returned only when the extra is absent, so a match proves that the receipt's own
        // id was passed.
        assertEquals(receipt, lines.getIntent().getLongExtra("docId", -1));
        assertEquals(View.GONE, lines.findViewById(R.id.LinearLayoutDate).getVisibility());
        assertEquals(View.GONE, lines.findViewById(R.id.linearLayoutAddButton).getVisibility());
        assertEquals(View.GONE, lines.findViewById(R.id.linearLayoutRemoveButton).getVisibility());
        ListView items = lines.findViewById(R.id.listViewStockItems);
        assertEquals("Bolt 10.00;Nut 4.00", rows(items, NAME_COUNT));
        assertEquals(View.GONE, row(items, 0).findViewById(R.id.imageViewItemEdit).getVisibility());

        // Row 0 is OUT_001, stored without lines, so its preview shows the empty-document text
        // instead of rows.
        row(list, 0).findViewById(R.id.imageViewDocumentPreview).performClick();
        StockActivity empty = start(docs, StockActivity.class);
        assertEquals(docs.getString(R.string.empty_doc), text(empty.getWindow().getDecorView(), R.id.textViewNoItems));
    }

    /**
     * Removing a document also removes its lines. When the receipt has been passed to
     * updateUnfinishedDoc first, removing it leaves settings row 5 at -1.
     */
    @Test
    public void deletedDocumentLeavesWithItsLines() {
        ItemActivity docs = documents();
        db().updateUnfinishedDoc(receipt);
        ListView list = docs.findViewById(R.id.listViewStockItems);

        // The remove icon first asks for confirmation. The confirmation text is checked, and only
        // after the answer does the list reload without the receipt.
        row(list, 1).findViewById(R.id.imageViewRemove).performClick();
        idle();
        assertEquals(docs.getString(R.string.remove_confirmation_doc), confirm(docs));
        assertEquals("OUT_001", rows(list, R.id.textViewDocumentNr));
        assertEquals("0", q("SELECT COUNT(*) FROM DocumentElements"));
        assertEquals("-1", q("SELECT SettingsValue FROM Settings WHERE IDSettings = 5"));

        // With only OUT_001 left, removing row 0 empties the table, and the screen shows the
        // no-documents text.
        row(list, 0).findViewById(R.id.imageViewRemove).performClick();
        idle();
        confirm(docs);
        assertEquals("0", q("SELECT COUNT(*) FROM Documents"));
        assertEquals(View.VISIBLE, docs.findViewById(R.id.textViewNoItems).getVisibility());
        assertEquals(docs.getString(R.string.no_doc), text(docs.getWindow().getDecorView(), R.id.textViewNoItems));

        // a document recorded meanwhile is listed on the next load
        doc(2, daysAgo(0), "IN_002");
        // update reloads the fragment's data. After idle the list is visible again and the empty
        // text is hidden, so the screen switches back from its empty state.
        fragment(docs, ItemFragment.class).update();
        idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, docs.findViewById(R.id.textViewNoItems).getVisibility());
    }

    /**
     * Simulates a screen turn while the list is loading: the loads are queued instead of run, the
     * activity is recreated, and then the queued loads run. The recreated activity must still list
     * both documents, so loads started before the turn have to reach the new views.
     */
    @Test
    public void documentListTurnedWhileLoading() {
        MainActivity main = main();
        main.findViewById(R.id.linearLayoutMainItems).performClick();
        List<Runnable> loads = new ArrayList<>();
        // From here on, each AsyncTask body is appended to loads instead of being executed.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ItemActivity docs = launch(main, ItemActivity.class).recreate().get();
        loads.forEach(Runnable::run); // the loads finish after the turn
        idle();
        assertEquals("OUT_001;IN_001", rows(docs.findViewById(R.id.listViewStockItems), R.id.textViewDocumentNr));
    }

    /** Taps export, then one of the two choices of the export dialog. */
    private static void export(StockActivity stock, int choice) {
        stock.findViewById(R.id.linearLayoutExportButton).performClick();
        idle();
        // choice is the view id of the dialog row to tap: the save option or the mail option.
        dialog(stock, ExportDialogFragment.class).findViewById(choice).performClick();
        idle();
    }

    /** Saves through the file-name dialog and returns the sheet written. */
    private static Sheet save(StockActivity stock, String name, String suggested) throws Exception {
        // Choosing save opens an AlertDialog that asks for a file name, prefilled with text that
        // starts with suggested.
        export(stock, R.id.linearLayoutFileSaveSave);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = editText((ViewGroup) ask.getWindow().getDecorView());
        assertTrue(field.getText().toString(), field.getText().toString().startsWith(suggested));
        field.setText(name);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The result message is the saved_in text, a line break, and then the written file's path,
        // so the path is everything after the first newline.
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.startsWith(stock.getString(R.string.saved_in)));
        File file = new File(message.substring(message.indexOf('\n') + 1));
        // A blank or all-space name falls back to the suggested one. For example, "  " with the
        // suggestion IN_001 gives IN_001.xls.
        assertEquals((name.trim().isEmpty() ? suggested : name) + ".xls", file.getName());
        return Workbook.getWorkbook(file).getSheet(0);
    }

    /**
     * Depth-first search that returns the first EditText found in the view tree, or null when the
     * tree has none.
     */
    private static EditText editText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            EditText found = v instanceof EditText ? (EditText) v : v instanceof ViewGroup ? editText((ViewGroup) v) : null;
            if (found != null) return found;
        }
        return null;
    }

    private static String cells(Sheet sheet) {
        StringBuilder b = new StringBuilder();
        for (int r = 0; r < sheet.getRows(); r++) {
            // Cells within a row are joined with '|' and rows with ';', so a 2x2 sheet a,b / c,d
            // becomes "a|b;c|d". Empty cells keep their separators, which is why STOCK_SHEET rows
            // end in '|'.
            for (int c = 0; c < sheet.getColumns(); c++) b.append(c > 0 ? "|" : (r > 0 ? ";" : "")).append(sheet.getCell(c, r).getContents());
        }
        return b.toString();
    }

    /**
     * The stock sheet leaves the value column empty, while the document sheet fills it with
     * quantity times unit price: 10 x 2.5 = 25 for Bolt and 4 x 1.5 = 6 for Nut.
     */
    @Test
    public void stockAndDocumentExportedToXls() throws Exception {
        Sheet stock = save(stock(), "stock_export", "stock_");
        assertEquals(STOCK_SHEET, cells(stock));

        // a document: its number is the suggested name, kept when the field is left blank
        ItemActivity docs = documents();
        row(docs.findViewById(R.id.listViewStockItems), 1).findViewById(R.id.imageViewDocumentPreview).performClick();
        Sheet doc = save(start(docs, StockActivity.class), "  ", "IN_001");
        assertEquals("Code|Name|Quantity|Unit|Unit price|Value;111|Bolt|10|pcs|2.5|25;222|Nut|4|kg|1.5|6", cells(doc));
    }

    /**
     * An invalid address puts an error on the field, starts nothing and keeps the dialog open. A
     * valid address closes the dialog, is stored in settings row 4, and starts a chooser that
     * wraps an ACTION_SEND with the .xls attached through a content URI.
     */
    @Test
    public void stockMailedAsAttachmentOnlyToAValidAddress() throws Exception {
        StockActivity stock = stock();
        export(stock, R.id.linearLayoutFileSaveMail);
        Dialog mail = dialog(stock, EmailFragment.class);
        EditText address = mail.findViewById(R.id.editTextEmailAddress);
        address.setText("not an address");
        mail.findViewById(R.id.buttonEmailSend).performClick();
        idle();
        assertEquals(stock.getString(R.string.wrong_email), String.valueOf(address.getError()));
        assertNull(shadowOf(stock).getNextStartedActivity());
        assertTrue(mail.isShowing());

        address.setText("store@example.com");
        mail.findViewById(R.id.buttonEmailSend).performClick();
        idle();
        assertFalse(mail.isShowing());
        assertEquals("store@example.com", q("SELECT SettingsValue FROM Settings WHERE IDSettings = 4"));
        Intent chooser = shadowOf(stock).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/vnd.ms-excel", send.getType());
        assertEquals("store@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("stock_"));
        // Without this read grant, the receiving mail app could not open the content URI of the
        // attachment.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri attachment = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", attachment.getScheme());
        assertTrue(attachment.getAuthority().startsWith("com.example.android.fileprovider"));
        // the mail app reads the attachment through the provider
        // (left open: on Java 17 Robolectric cannot close a provider's file descriptor)
        InputStream in = ctx().getContentResolver().openInputStream(attachment);
        assertEquals(STOCK_SHEET, cells(Workbook.getWorkbook(in).getSheet(0)));
    }
}
