/*
 * Robolectric tests that drive the stock screen the way a person would. Each test seeds the
 * database through the Steps helpers, opens screens from the launcher intent, and taps views,
 * idling the main looper after every tap. It then checks what the lists show and what SQL queries
 * return. Screens started for a result, such as the camera and the scanner, are not run by the
 * app; the test builds or fakes them and hands their result back with receiveResult.
 */
package com.telbenor.lomag.warehousemanagement;

import static com.telbenor.lomag.warehousemanagement.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.AskDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.ConfirmationDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.NewItemDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.RemoveDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The stock view, creating, editing and deleting items, and an item's history. */
@RunWith(RobolectricTestRunner.class)
public class StockAndItemsTest {

    /**
     * Ids read from each row by rows(). A row becomes its name and count joined by a space, and
     * rows are joined by ';', e.g. "Bolt M8 10.00;Nut 5.00".
     */
    private static final int[] NAME_COUNT = {R.id.textViewItemName, R.id.textViewItemCount};

    @Before
    public void setUp() {
        // This must run before any screen starts. Otherwise AsyncTasks would not finish inline,
        // and the FileProvider would keep an earlier test's directories.
        runTasksInline();
    }

    @Test
    public void stockOnChosenDateSearchAndFullSizePhoto() throws Exception {
        // A 400x300 picture in the files dir. Only the bolt gets its path, so only Bolt's row has
        // a photo to open at the end of the test.
        File photo = png("bolt.png", 400, 300);
        long bolt = item("Bolt M8", "111", "pcs", photo.getPath());
        long nut = item("Nut", "222", "pcs", null);
        // Receipts ten and two days ago. Today's stock counts both of them, so the list shows Bolt
        // 10.00 and Nut 5.00, ordered by name.
        doc(2, daysAgo(10), "IN_001", nut, 5, 1);
        doc(2, daysAgo(2), "IN_002", bolt, 10, 2.5);
        StockActivity stock = stock();
        ListView list = stock.findViewById(R.id.listViewStockItems);
        assertEquals("Bolt M8 10.00;Nut 5.00", rows(list, NAME_COUNT));

        // the date dialog: a day between the two receipts
        stock.findViewById(R.id.LinearLayoutDate).performClick();
        idle();
        Dialog slider = ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Five days ago falls between the receipts. On that day Nut's 5 already counts but Bolt's
        // 10 does not, which gives Bolt 0.00.
        day.setTime(daysAgo(5));
        ((DatePicker) slider.findViewById(R.id.datePicker1)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        slider.findViewById(R.id.dateSliderOkButton).performClick();
        idle();
        assertFalse(slider.isShowing());
        // Only the start of the header is compared, as "Stock on " plus the chosen day in
        // yyyy-MM-dd.
        assertTrue(text(stock.getWindow().getDecorView(), R.id.textViewDate)
                .startsWith("Stock on " + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime())));
        assertEquals("Bolt M8 0.00;Nut 5.00", rows(list, NAME_COUNT));

        // search by name (any case) and by code
        EditText search = stock.findViewById(R.id.editTextSearch);
        // "NU" finds Nut, so the search ignores case. It filters the list without resetting the
        // chosen date: Bolt found by code "111" still shows 0.00.
        search.setText("NU");
        assertEquals("Nut 5.00", rows(list, NAME_COUNT));
        search.setText("111");
        assertEquals("Bolt M8 0.00", rows(list, NAME_COUNT));

        // the photo icon opens the picture full size
        row(list, 0).findViewById(R.id.imageViewItemPhoto).performClick();
        idle();
        Dialog image = ShadowDialog.getLatestDialog();
        assertTrue(image.isShowing());
        Bitmap shown = ((BitmapDrawable) ((ImageView) image.findViewById(R.id.imageViewLarge)).getDrawable()).getBitmap();
        // The dialog shows the file at its own 400x300 size, not a thumbnail.
        assertEquals(400, shown.getWidth());
        assertEquals(300, shown.getHeight());
    }

    @Test
    public void createItemWithNewUnitPhotoAndScannedCode() throws Exception {
        // Without a resolver for ACTION_IMAGE_CAPTURE, the form would find no camera to start.
        cameraApp();
        StockActivity stock = stock();
        stock.findViewById(R.id.linearLayoutAddButton).performClick();
        idle();
        View form = fragment(stock, NewItemDialog.class).getView();

        // a new unit: an empty answer adds none, "crate" is added and selected
        String units = q("SELECT COUNT(*) FROM Units");
        // An answer of only spaces must add no unit. "crate" must be added and then become the
        // spinner's selection.
        answerUnit(stock, form, "  ");
        assertEquals(units, q("SELECT COUNT(*) FROM Units"));
        answerUnit(stock, form, "crate");
        assertEquals("crate", ((Spinner) form.findViewById(R.id.spinner1)).getSelectedItem());

        // the photo: the camera app writes into the Uri it was given and reports OK
        form.findViewById(R.id.imageViewCreatePhoto).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(stock).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera is expected to write into this Uri. The result intent below is therefore
        // null, and only RESULT_OK tells the form the photo is there.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // (left open: on Java 17 Robolectric cannot close a provider's file descriptor)
        OutputStream out = ctx().getContentResolver().openOutputStream(output);
        writePng(out, 64, 48);
        out.flush();
        shadowOf(stock).receiveResult(shot.intent, Activity.RESULT_OK, null);
        idle();

        // the code: ScanningActivity decodes it and hands it back as its result
        form.findViewById(R.id.imageViewScanBarcode).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(stock).getNextStartedActivityForResult();
        assertEquals(ScanningActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner is told it serves the new-item form, so it returns the code as its result
        // and finishes.
        assertTrue(scan.intent.getBooleanExtra("new_item_mode", false));
        ScanningActivity scanner = Robolectric.buildActivity(ScanningActivity.class, scan.intent).setup().get();
        idle();
        // The scanner is fed a decoded EAN-13 result directly, with no camera frame.
        scanner.handleDecode(new Result("5901234123457", null, null, BarcodeFormat.EAN_13), null);
        idle();
        assertTrue(scanner.isFinishing());
        // The scanner's own result code and intent are passed back to the stock screen, as Android
        // would pass them when the scanner finishes.
        shadowOf(stock).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
        assertEquals("5901234123457", text(form, R.id.editTextDialogBarcode));

        ((EditText) form.findViewById(R.id.editTextName)).setText("Nails");
        form.findViewById(R.id.buttonPositive).performClick();
        idle();
        // Photo is the last column, so the text after the last '|' is the saved file's path. A
        // width of 64 there shows that the camera's picture was kept.
        String row = q("SELECT ItemName, BarCode, UnitName, Photo FROM Items JOIN Units ON IDUnit = UnitID");
        assertTrue(row, row.startsWith("Nails|5901234123457|crate|"));
        File saved = new File(row.substring(row.lastIndexOf('|') + 1));
        assertEquals(64, android.graphics.BitmapFactory.decodeFile(saved.getPath()).getWidth());
        // A new item has no document lines, so its count is 0.00.
        assertEquals("Nails 0.00", rows(stock.findViewById(R.id.listViewStockItems), NAME_COUNT));
    }

    /**
     * Opens the add-unit question from the item form, types the answer, and presses the positive
     * button. The looper is idled after each tap so the dialog exists and its answer has been
     * applied.
     */
    private static void answerUnit(StockActivity stock, View form, String answer) {
        form.findViewById(R.id.imageViewAddNewUnit).performClick();
        idle();
        AlertDialog ask = (AlertDialog) dialog(stock, AskDialog.class);
        ((EditText) ask.findViewById(R.id.editTextNewUnit)).setText(answer);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void newItemChecksMissingFieldsDuplicateCodeAndName() {
        item("Bolt", "111", "pcs", null);
        StockActivity stock = stock();
        stock.findViewById(R.id.linearLayoutAddButton).performClick();
        idle();
        View form = fragment(stock, NewItemDialog.class).getView();
        View save = form.findViewById(R.id.buttonPositive);

        // Saving an empty form shows both errors at once.
        save.performClick();
        idle();
        assertEquals(stock.getString(R.string.no_name_error), text(form, R.id.textViewNoNameError));
        assertEquals(stock.getString(R.string.no_code_error), text(form, R.id.textViewNoBarcodeError));

        EditText code = form.findViewById(R.id.editTextDialogBarcode);
        // No save tap follows this, so the code is checked as it is typed. "111" already belongs
        // to Bolt, which shows the error and makes save unclickable. "112" clears both.
        code.setText("111");
        assertEquals(View.VISIBLE, form.findViewById(R.id.textViewNoBarcodeError).getVisibility());
        assertEquals(stock.getString(R.string.existing_code), text(form, R.id.textViewNoBarcodeError));
        assertFalse(save.isClickable());
        code.setText("112");
        assertEquals(View.GONE, form.findViewById(R.id.textViewNoBarcodeError).getVisibility());
        assertTrue(save.isClickable());

        // the same name asks first; "no" saves nothing, "yes" saves the second Bolt
        ((EditText) form.findViewById(R.id.editTextName)).setText("Bolt");
        save.performClick();
        idle();
        // A duplicate name is allowed but needs a confirmation. buttonDontDelete answers no, and
        // confirm() presses buttonDelete for yes.
        Dialog ask = dialog(stock, ConfirmationDialog.class);
        assertEquals(stock.getString(R.string.existing_name), text(ask.getWindow().getDecorView(), R.id.textViewConfText));
        ask.findViewById(R.id.buttonDontDelete).performClick();
        idle();
        // After "no" only the seeded Bolt exists, so nothing was saved.
        assertEquals("1", q("SELECT COUNT(*) FROM Items"));
        save.performClick();
        idle();
        confirm(stock);
        assertEquals("111|Bolt;112|Bolt", q("SELECT BarCode, ItemName FROM Items ORDER BY BarCode"));
    }

    @Test
    public void editItemKeepsItsRowAndCode() {
        long bolt = item("Bolt", "111", "pcs", null);
        item("Nut", "222", "pcs", null);
        StockActivity stock = stock();
        ListView list = stock.findViewById(R.id.listViewStockItems);

        // Row 0 is Bolt, since the list is ordered by name.
        row(list, 0).findViewById(R.id.imageViewItemEdit).performClick();
        idle();
        View form = fragment(stock, NewItemDialog.class).getView();
        assertEquals(stock.getString(R.string.edit_item), text(form, R.id.textViewTitle));
        assertEquals("111", text(form, R.id.editTextDialogBarcode));
        assertEquals(View.GONE, form.findViewById(R.id.textViewNoBarcodeError).getVisibility());
        ((EditText) form.findViewById(R.id.editTextName)).setText("Bolt M10");
        ((Spinner) form.findViewById(R.id.spinner1)).setSelection(1);
        form.findViewById(R.id.buttonPositive).performClick();
        idle();
        // Nut was inserted right after Bolt, so its id is bolt + 1. An edit must update row bolt
        // in place and keep its code "111".
        assertEquals(bolt + "|Bolt M10|111|kg;" + (bolt + 1) + "|Nut|222|pcs",
                q("SELECT IdItem, ItemName, BarCode, UnitName FROM Items JOIN Units ON IDUnit = UnitID ORDER BY IdItem"));
        assertEquals("Bolt M10 0.00;Nut 0.00", rows(list, NAME_COUNT));

        // renamed to the other item's name and confirmed: still the same row, edited
        row(list, 0).findViewById(R.id.imageViewItemEdit).performClick();
        idle();
        form = fragment(stock, NewItemDialog.class).getView();
        ((EditText) form.findViewById(R.id.editTextName)).setText("Nut");
        form.findViewById(R.id.buttonPositive).performClick();
        idle();
        // Taking the other item's name asks for confirmation. Once it is confirmed, the edit still
        // updates row bolt, and Nut's row stays as it was.
        confirm(stock);
        assertEquals(bolt + "|Nut|111;" + (bolt + 1) + "|Nut|222", q("SELECT IdItem, ItemName, BarCode FROM Items ORDER BY IdItem"));
    }

    @Test
    public void markedItemsAreRemovedWithTheirLines() {
        long a = item("Anchor", "1", "pcs", null);
        item("Bolt", "2", "pcs", null);
        long c = item("Clamp", "3", "pcs", null);
        // Anchor and Clamp each get a document line. Bolt has none, so removing the other two must
        // also clear every DocumentElements row.
        doc(2, daysAgo(1), "IN_001", a, 4, 1, c, 2, 1);
        MainActivity main = main();
        main.findViewById(R.id.linearLayoutMainStockState).performClick();
        // turned on its side first: the screen keeps one list, the one it updates
        StockActivity stock = launch(main, StockActivity.class).recreate().get();
        idle();

        stock.findViewById(R.id.linearLayoutRemoveButton).performClick();
        idle();
        View view = fragment(stock, RemoveDialogFragment.class).getView();
        ListView list = view.findViewById(R.id.listViewRemoveItems);
        // The taps mark Anchor, mark then unmark Bolt, and mark Clamp, so only Anchor and Clamp
        // are removed.
        for (int position : new int[]{0, 1, 1, 2}) { // Bolt tapped twice: unmarked again
            list.performItemClick(row(list, position), position, position);
        }
        view.findViewById(R.id.buttonPositive).performClick();
        idle();
        confirm(stock);
        assertEquals("Bolt", q("SELECT ItemName FROM Items"));
        assertEquals("0", q("SELECT COUNT(*) FROM DocumentElements"));
        // The list on the recreated screen must show the removal without being reopened.
        assertEquals("Bolt 0.00", rows(stock.findViewById(R.id.listViewStockItems), NAME_COUNT));
    }

    @Test
    public void historyOpensFromTheStockListWithRunningStock() {
        long bolt = item("Bolt", "111", "pcs", null);
        // In date order the documents are IN_001 +10 to 10, OUT_001 -4 to 6, REM_001 to 7, and
        // IN_002 +3 to 10. The REM row lists +7.00 while stock becomes 7, not 6 + 7.
        doc(2, daysAgo(4), "IN_001", bolt, 10, 2.5);
        doc(3, daysAgo(3), "OUT_001", bolt, 4, 2.5);
        doc(1, daysAgo(2), "REM_001", bolt, 7, 2.5);
        doc(2, daysAgo(1), "IN_002", bolt, 3, 2);
        StockActivity stock = stock();

        row(stock.findViewById(R.id.listViewStockItems), 0).findViewById(R.id.imageViewItemHistory).performClick();
        idle();
        // peek leaves the intent queued, so start() below can still take and launch it.
        Intent intent = shadowOf(stock).peekNextStartedActivity();
        // The item's id is carried under the extra "docId".
        assertEquals(bolt, intent.getLongExtra("docId", -1));
        ItemHistoryActivity history = start(stock, ItemHistoryActivity.class);
        assertEquals("Bolt", text(history.getWindow().getDecorView(), R.id.textViewItem));
        // The history lists the newest document first, each with its change and the stock after
        // it.
        assertEquals("IN_002 +3.00 10.00;REM_001 +7.00 7.00;OUT_001 -4.00 6.00;IN_001 +10.00 10.00",
                rows(history.findViewById(R.id.listViewStockItems), R.id.textViewNr, R.id.textViewDifference, R.id.textViewStock));
    }
}
