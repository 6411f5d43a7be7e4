/*
 * Tests importing items and stock from an .xls sheet. The test builds the sheet with xls and gives
 * it to MainActivity in one of three ways: through the picker's result, by calling
 * onActivityResult directly with a request code, or through onImportButtonClicked. The outcome is
 * then read from ImportSummaryFragment and from the database. The request code selects the mode:
 * adding stock on an IN_IMPORT document, adding items only, or overriding stock with a REM_IMPORT
 * document. After the import is confirmed, the app opens either the summary or an
 * ImportConflictFragment for each row whose code is already stored with a different name or unit.
 * Each conflict must be answered before the next one, or the summary, appears.
 */
package com.telbenor.lomag.warehousemanagement;

import static com.telbenor.lomag.warehousemanagement.SettingsTest.chooseInSettings;
import static com.telbenor.lomag.warehousemanagement.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.ImportConflictFragment;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.ImportSummaryFragment;
import com.telbenor.lomag.warehousemanagement.utils.DateParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Date;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/** Import of items and stock from an .xls file picked in the system picker. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    /** A sheet with the header row, then rows of code, name, quantity, unit, unit price. */
    private static Uri xls(String... rows) throws Exception {
        // System.nanoTime gives each call its own file name, so sheets built one after another in
        // a test do not overwrite each other.
        File file = new File(ctx().getCacheDir(), "stock" + System.nanoTime() + ".xls");
        WritableWorkbook book = Workbook.createWorkbook(file);
        WritableSheet sheet = book.createSheet("Stock", 0);
        String[] header = {"Code", "Name", "Quantity", "Unit", "Unit price"};
        for (int c = 0; c < header.length; c++) {
            sheet.addCell(new Label(c, 0, header[c]));
        }
        for (int r = 0; r < rows.length; r++) {
            // The -1 limit keeps trailing empty fields, so "100|Screws||pcs|" gives five cells
            // with an empty quantity and price, not four.
            String[] cells = rows[r].split("\\|", -1);
            for (int c = 0; c < cells.length; c++) {
                // Data rows start at sheet row 1, under the header. Every cell is written as text,
                // so quantities such as "4,5" and "ten" reach the importer as strings.
                sheet.addCell(new Label(c, r + 1, cells[c]));
            }
        }
        // write puts the workbook's contents into the file, and close then releases it. The file
        // is only complete once both have run.
        book.write();
        book.close();
        return Uri.fromFile(file);
    }

    /** Hands the picked file to the main screen as the picker's result and answers "yes". */
    private static void pick(MainActivity a, int requestCode, Uri file) {
        // Calling onActivityResult directly with the chosen request code selects an import mode
        // without going through Settings.
        a.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(file));
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx().getString(R.string.import_confirmation), shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The import runs off the main thread, so the test waits until one of the two possible
        // outcome dialogs is attached.
        waitUntil(() -> fragment(a, ImportSummaryFragment.class) != null
                || fragment(a, ImportConflictFragment.class) != null);
    }

    /** The summary's lines: imported, already there, wrong; "" for a hidden line. */
    private static String summary(MainActivity a) {
        DialogFragment f = fragment(a, ImportSummaryFragment.class);
        assertNotNull("no summary", f);
        StringBuilder text = new StringBuilder();
        // The line order fixes the result. For example, two added rows and five wrong ones give
        // the added text, an empty slot for the hidden already-existing line, and then the wrong
        // text, each followed by '|'.
        for (int id : new int[]{R.id.textViewImported, R.id.textViewAlreadyEx, R.id.textViewWrong}) {
            TextView line = f.getDialog().findViewById(id);
            text.append(line.getVisibility() == View.VISIBLE ? line.getText() : "").append('|');
        }
        return text.toString();
    }

    /**
     * Each line of the document with the given number becomes code:quantity:document type id, and
     * the lines are joined with commas, as in "100:10.0:2". Quantities appear as decimals.
     */
    private static String lines(String number) {
        return q("SELECT group_concat(i.BarCode || ':' || e.Quantity || ':' || d.IdDocumentType) "
                + "FROM DocumentElements e JOIN Documents d ON d.IdDocument = e.IdDocument "
                + "JOIN Items i ON i.IdItem = e.IdItem WHERE d.Number = ? ORDER BY i.BarCode", number);
    }

    private static double stock(String code) {
        // Stock is queried as of one minute past the current time, so documents written during the
        // test are included.
        for (Item item : new Database(ctx()).getStock(new Date(System.currentTimeMillis() + 60000))) {
            if (item.getBarcode().equals(code)) {
                return item.getQuantity();
            }
        }
        // A code that is missing from the stock fails the test, with the code as the message.
        throw new AssertionError(code);
    }

    /**
     * Goes through Settings with the add_items_and_stock option, which launches the document
     * picker, and answers it with seven rows. The first two are valid. The other five each have an
     * empty code, name, unit or quantity, or a non-numeric quantity, so 2 rows are added and 5 are
     * counted as wrong. "4,5" is read as 4.5.
     */
    @Test
    public void addToStockFromPickedFile() throws Exception {
        ActivityController<MainActivity> main = startMain();
        chooseInSettings(main, "pref_import_data", "add_items_and_stock");
        MainActivity a = main.get();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());

        Uri file = xls("100|Screws|10|pcs|0.5", "200|Nails|4,5|kg|2",
                "|No code|1|pcs|1", "300||1|pcs|1", "400|No unit|1||1", "500|No qty||pcs|1",
                "600|Bad qty|ten|pcs|1");
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> fragment(a, ImportSummaryFragment.class) != null);

        assertEquals(ctx().getString(R.string.items_added, 2) + "||"
                + ctx().getString(R.string.wrong_import, 5) + "|", summary(a));
        assertEquals("100:10.0:2,200:4.5:2", lines("IN_IMPORT"));
        assertEquals(4.5, stock("200"), 0.001);
        assertEquals("2", q("SELECT COUNT(*) FROM Items"));
    }

    /**
     * Items-only mode accepts rows without a quantity and writes no document, so only the receipt
     * inserted here remains. Override mode writes REM_IMPORT with type 1, which brings the Screws
     * stock from 10 down to 3, and rejects the Washers row because its quantity is missing.
     */
    @Test
    public void itemsOnlyAndOverrideStock() throws Exception {
        MainActivity a = startMain().get();
        long screws = item("Screws", "100", "pcs", null);
        Database db = new Database(ctx());
        // A receipt for 10 Screws, dated at the epoch, gives the later override a stock to
        // replace.
        long receipt = db.insertDocument(2, DateParser.parseDateToDbFormat(new Date(0)), "", "IN_1");
        db.insertDocumentElement(receipt, new Item(screws, "Screws", "100", "pcs", 10, 10, null), screws);

        // items only: a known code is counted as already there, a missing quantity is allowed
        pick(a, MainActivity.REQ_CODE_IMPORT_ITEMS_SAF, xls("100|Screws||pcs|", "700|Bolts||pcs|"));
        assertEquals(ctx().getString(R.string.items_added, 1) + "|"
                + ctx().getString(R.string.items_already_existing, 1) + "||", summary(a));
        assertEquals("pcs", db.getItem("700").getUnit());
        assertEquals("1", q("SELECT COUNT(*) FROM Documents"));
        fragment(a, ImportSummaryFragment.class).dismiss();
        idle();

        // override: an inventory document sets the stock; a row without quantity is wrong
        pick(a, MainActivity.REQ_CODE_IMPORT_OVERRIDE_STOCK_SAF, xls("100|Screws|3|pcs|1", "800|Washers||pcs|1"));
        assertEquals(ctx().getString(R.string.items_added, 1) + "||"
                + ctx().getString(R.string.wrong_import, 1) + "|", summary(a));
        assertEquals("100:3.0:1", lines("REM_IMPORT"));
        assertEquals(3, stock("100"), 0.001);
        assertNull(db.getItem("800"));
    }

    /** The file selector's add-to-stock import puts every row on one receipt. */
    @Test
    public void addToStockFromFileSelector() throws Exception {
        MainActivity a = startMain().get();
        File file = new File(xls("100|Screws|2|pcs|1", "200|Nails|3|kg|2").getPath());
        // The folder and the file name are passed separately. Both rows still end up on a single
        // IN_IMPORT document with type 2.
        a.onImportButtonClicked(6, file.getParent(), file.getName());
        waitUntil(() -> fragment(a, ImportSummaryFragment.class) != null);
        assertEquals(ctx().getString(R.string.items_added, 2) + "|||", summary(a));
        assertEquals("100:2.0:2,200:3.0:2", lines("IN_IMPORT"));
    }

    /** "Import" on the last conflict inserts that row, then the summary opens; "skip" leads there too. */
    @Test
    public void importOnLastConflictInsertsRowThenSummary() throws Exception {
        MainActivity a = startMain().get();
        item("Screws", "100", "pcs", null);
        item("Nails", "200", "kg", null);
        // Both rows clash with stored items: Bolts against Screws by name, and m against kg by
        // unit. So one conflict dialog appears per row.
        pick(a, MainActivity.REQ_CODE_IMPORT_ADD_STOCK_SAF, xls("100|Bolts|2|pcs|1", "200|Nails|3|m|1"));
        fragment(a, ImportConflictFragment.class).getDialog().findViewById(R.id.buttonImport).performClick();
        idle();
        // After the first answer, the second conflict replaces the first, and the summary stays
        // closed until every conflict has been answered.
        assertNull(fragment(a, ImportSummaryFragment.class));
        DialogFragment last = fragment(a, ImportConflictFragment.class);
        assertEquals(ctx().getString(R.string.conflict_message, "200"),
                ((TextView) last.getDialog().findViewById(R.id.textViewConflictMessage)).getText().toString());
        last.getDialog().findViewById(R.id.buttonImport).performClick();
        idle();
        // A conflicting row that is imported still goes on the IN_IMPORT receipt together with the
        // other lines.
        assertEquals("100:2.0:2,200:3.0:2", lines("IN_IMPORT"));
        assertEquals(ctx().getString(R.string.items_added, 2) + "|||", summary(a));
        fragment(a, ImportSummaryFragment.class).dismiss();

        // Skip on the last conflict opens the summary too
        pick(a, MainActivity.REQ_CODE_IMPORT_ADD_STOCK_SAF, xls("100|Bolts|2|pcs|1", "200|Nails|3|m|1"));
        fragment(a, ImportConflictFragment.class).getDialog().findViewById(R.id.buttonDontImport).performClick();
        idle();
        fragment(a, ImportConflictFragment.class).getDialog().findViewById(R.id.buttonDontImport).performClick();
        idle();
        // Skipped conflict rows are counted on the wrong line, here 2 of them.
        assertEquals("||" + ctx().getString(R.string.wrong_import, 2) + "|", summary(a));
        fragment(a, ImportSummaryFragment.class).dismiss();

        // Skip for all at the first conflict counts the one on screen too
        pick(a, MainActivity.REQ_CODE_IMPORT_ADD_STOCK_SAF, xls("100|Bolts|2|pcs|1", "200|Nails|3|m|1"));
        Dialog first = fragment(a, ImportConflictFragment.class).getDialog();
        ((CheckBox) first.findViewById(R.id.checkBoxConflictMessage)).setChecked(true);
        first.findViewById(R.id.buttonDontImport).performClick();
        idle();
        assertEquals("||" + ctx().getString(R.string.wrong_import, 2) + "|", summary(a));
    }
}
