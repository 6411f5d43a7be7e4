/*
 * Drives the document editors end to end under Robolectric. Each test starts the real activities
 * through their menu tiles or header form, feeds barcodes and typed values into the line dialog or
 * the embedded no-scan form, and then checks what reached the database. Fixture receipts written
 * straight into the database give stock dated days back, so stocktakes and releases have items and
 * quantities to work against. Helpers find the fragment tagged "dialog" and its buttons, press
 * back, and imitate a process restart from a parcelled bundle. Most interactions are followed by
 * idle() before anything is checked.
 */
package com.telbenor.lomag.warehousemanagement;

import static com.telbenor.lomag.warehousemanagement.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.DefaultDataMemory;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.ConfirmationDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.NewDocumentElementDialog;
import com.telbenor.lomag.warehousemanagement.utils.DateParser;
import com.telbenor.lomag.warehousemanagement.utils.MapItemParcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The document editor: header form, scanning and no-scan editors, the line dialog, the
 * stocktake end dialogs and the summary, and resuming a document.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentEditorTest {

    /**
     * The camera permission is granted before every test, so the scanner opens without asking for
     * it; the denial test revokes it for itself.
     */
    @Before
    public void setUp() {
        runTasksInline();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void receiptThroughScannerFromMainMenu() {
        MainActivity main = main();
        // The data-acquire tile leads to the header form, whose number field is pre-filled with
        // the first receipt number.
        main.findViewById(R.id.linearLayoutMainDataAquire).performClick();
        NewDocumentActivity header = start(main, NewDocumentActivity.class);
        assertEquals(ctx().getString(R.string.document_name) + " IN_001", text(header, R.id.editTextNr));
        header.findViewById(R.id.buttonAddDocument).performClick();
        idle();
        ScanningActivity scan = start(header, ScanningActivity.class);
        // The scanner is handed the id of the document just created, and that same id is marked as
        // the unfinished document until the editor closes.
        long docId = scan.getIntent().getLongExtra("docId", -1);
        assertEquals(docId, (long) db().getUnfinishedDoc());

        scan.handleDecode(code("5900000000017"), null);
        // Fragment commits run later, so pending transactions are executed here; this makes the
        // line dialog findable by its tag.
        scan.getSupportFragmentManager().executePendingTransactions();
        View line = lineDialog(scan).getView();
        ((EditText) line.findViewById(R.id.editTextName)).setText("Screw");
        ((EditText) line.findViewById(R.id.editTextCount)).setText("5");
        line.findViewById(R.id.buttonPositive).performClick(); // before the units have loaded
        // A save before the unit list has loaded is refused with the no-unit error and writes
        // nothing. After idle() the same dialog still holds the scanned code.
        assertEquals(ctx().getString(R.string.no_unit), text(line, R.id.textViewWrongCount));
        idle();
        assertEquals("5900000000017", text(line, R.id.editTextDialogBarcode));
        type(line, R.id.editTextDialogPrice, "2");
        line.findViewById(R.id.buttonPositive).performClick();
        idle();

        // Back in the scanner ends the document. The unfinished mark drops to -1, and the document
        // keeps its one line: Screw, unit pcs, count 5, price 2.
        scan.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(scan.isFinishing());
        assertEquals(-1L, (long) db().getUnfinishedDoc());
        assertEquals(docId + "|2|Doc IN_001", q("SELECT IdDocument, IdDocumentType, Number FROM Documents"));
        assertEquals("Screw|5900000000017|pcs|5|2", q("SELECT ItemName, BarCode, UnitName, Quantity, UnitPrice"
                + " FROM DocumentElements JOIN Items USING(IdItem) JOIN Units ON IDUnit = UnitID"));
    }

    @Test
    public void receiptThroughNoScanEditorReusesKnownItems() {
        // Fixture: 10 Nails at 1.5 each, received three days ago. The no-scan editor must offer
        // this item rather than create a new one.
        receipt(3, "111", "Nail", 10, 1.5);
        db().updateIsNoScanMode(true);
        cameraApp();
        // No-scan mode is switched on first, so the editor expected after the header form is the
        // no-scan one.
        ActivityController<NewNoScanDocElActivity> controller = createDocument(2, NewNoScanDocElActivity.class);
        NewNoScanDocElActivity editor = controller.get();
        long docId = editor.getIntent().getLongExtra("docId", -1);
        View form = form(editor);
        type(form, R.id.editTextDialogBarcode, "111");
        assertEquals("Nail", text(form, R.id.textViewNameUnclickable));
        // A known code fills in the name as read-only text and the price with two decimals, so 1.5
        // is shown as 1.50.
        assertEquals("1.50", text(form, R.id.editTextDialogPrice));
        type(form, R.id.editTextCount, "4");
        type(form, R.id.editTextDialogPrice, "2");
        controller.recreate(); // turned: the form keeps what was typed
        idle();
        editor = controller.get();
        // After recreate the old instance is gone, so the form is looked up again on the new
        // activity before count 4 at price 2 is saved.
        form(editor).findViewById(R.id.buttonPositive).performClick();
        idle();
        form = form(editor);
        // A saved line clears the form for the next entry.
        assertEquals("", text(form, R.id.editTextDialogBarcode));
        type(form, R.id.editTextDialogBarcode, "222");
        type(form, R.id.editTextName, "Bolt");
        type(form, R.id.editTextCount, "3");
        type(form, R.id.editTextDialogPrice, "0.5");
        form.findViewById(R.id.imageViewCreatePhoto).performClick(); // the camera app is cancelled
        ShadowActivity.IntentForResult shot = shadowOf(editor).getNextStartedActivityForResult();
        // Pausing and stopping before the cancelled result arrives, then restarting, follows the
        // lifecycle of leaving for the camera app and coming back. The typed Bolt line must still
        // save afterwards.
        controller.pause().stop();
        shadowOf(editor).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        controller.restart().resume();
        form = form(editor);
        form.findViewById(R.id.buttonPositive).performClick();
        idle();
        // the code just created is known to the form when typed again
        type(form, R.id.editTextDialogBarcode, "222");
        assertEquals("Bolt", text(form, R.id.textViewNameUnclickable));
        type(form, R.id.editTextCount, "2");
        // The negative button saves the line still in the form and finishes the editor. This third
        // line is stored at count 2, and its price, not typed this time, comes out as Bolt's 0.5.
        form.findViewById(R.id.buttonNegative).performClick();
        idle();

        assertTrue(editor.isFinishing());
        assertEquals(-1L, (long) db().getUnfinishedDoc());
        assertEquals("Nail|4|2;Bolt|3|0.5;Bolt|2|0.5", q("SELECT ItemName, Quantity, UnitPrice FROM DocumentElements"
                + " JOIN Items USING(IdItem) WHERE IdDocument = ? ORDER BY IdDocumentElement", docId));
        // Only two items exist. Both Bolt lines share the item created by the first one, and Nail
        // was reused from the fixture.
        assertEquals("2", q("SELECT COUNT(*) FROM Items"));
    }

    @Test
    public void pickedDocumentDateIsStoredAndStartsTheEditor() {
        // Stock is received first; the test then picks a date two days back in the header's date
        // slider.
        receipt(5, "111", "Nail", 5, 1);
        NewDocumentActivity header = Robolectric.buildActivity(NewDocumentActivity.class,
                new Intent(ctx(), NewDocumentActivity.class).putExtra("doc_type", 2)).setup().get();
        idle();
        header.findViewById(R.id.editTextDate).performClick();
        idle();
        Dialog slider = ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -2);
        ((DatePicker) slider.findViewById(R.id.datePicker1)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        slider.findViewById(R.id.dateSliderOkButton).performClick();
        idle();
        header.findViewById(R.id.buttonAddDocument).performClick();
        ScanningActivity scan = start(header, ScanningActivity.class);

        String stored = q("SELECT Date FROM Documents WHERE IdDocument = ?",
                scan.getIntent().getLongExtra("docId", -1));
        // Only the short display form of the two dates is compared, so the time of day does not
        // enter the check.
        Date picked = DateParser.parseDateFromDbFormat(stored);
        assertEquals(DateParser.parseDateToDisplayShortFormat(day.getTime()),
                DateParser.parseDateToDisplayShortFormat(picked));
        // The date extra handed to the scanner is exactly 1 ms earlier than the stored document
        // date.
        assertEquals(picked.getTime() - 1,
                DateParser.parseDateFromDbFormat(scan.getIntent().getStringExtra("date")).getTime());
    }

    @Test
    public void releaseChecksStockAndLinksFirstInFirstOut() {
        // Two Nail receipts: in1 is 5 at price 1, three days ago, and in2 is 5 at price 3, two
        // days ago. Stock is therefore 10 at an average of (5 + 15) / 10 = 2.00.
        long in1 = receipt(3, "111", "Nail", 5, 1);
        long in2 = receipt(2, "111", "Nail", 5, 3);
        ScanningActivity scan = createDocument(3, ScanningActivity.class).get();
        long docId = scan.getIntent().getLongExtra("docId", -1);

        scan.handleDecode(code("999"), null);
        idle();
        View line = lineDialog(scan).getView();
        // A code with no stock is reported, and the positive button is disabled.
        assertEquals(ctx().getString(R.string.no_item_in_stock), text(line, R.id.textViewNoBarcodeError));
        assertFalse(line.findViewById(R.id.buttonPositive).isEnabled());
        receipt(1, "999", "Pin", 2, 1); // handed over as fresh stock, the code is looked up again
        ((NewDocumentElementDialog) lineDialog(scan)).setStock(db().getStock(new Date()));
        idle();
        assertEquals("Pin", text(line, R.id.textViewNameUnclickable));

        type(line, R.id.editTextDialogBarcode, "111");
        assertEquals("Nail", text(line, R.id.textViewNameUnclickable));
        assertEquals("2.00", text(line, R.id.editTextDialogPrice));
        // 11 exceeds the 10 in stock. The over-count message names 10.0 pcs, both save buttons
        // stay disabled, and no line reaches the database.
        type(line, R.id.editTextCount, "11");
        TextView wrong = line.findViewById(R.id.textViewWrongCount);
        assertEquals(ctx().getString(R.string.to_much_to_remove, 10.0, "pcs"), wrong.getText().toString());
        assertEquals(View.VISIBLE, wrong.getVisibility());
        assertFalse(line.findViewById(R.id.buttonPositive).isEnabled());
        assertFalse(line.findViewById(R.id.buttonNegative).isEnabled());
        assertEquals("0", q("SELECT COUNT(*) FROM DocumentElements WHERE IdDocument = ?", docId));

        type(line, R.id.editTextCount, "7");
        assertTrue(line.findViewById(R.id.buttonNegative).isEnabled());
        // 7 fits within the stock, so the negative button saves the line and ends the document.
        line.findViewById(R.id.buttonNegative).performClick();
        idle();

        assertTrue(scan.isFinishing());
        assertEquals(-1L, (long) db().getUnfinishedDoc());
        String out = q("SELECT IdDocumentElement FROM DocumentElements WHERE IdDocument = ?", docId);
        // First in, first out: of the 7 released, 5 are linked to the older receipt in1, emptying
        // it, and the remaining 2 to in2.
        assertEquals(in1 + "|5;" + in2 + "|2",
                q("SELECT IDIn, Quantity FROM RelationInOut WHERE IDOut = ? ORDER BY IDIn", out));
    }

    @Test
    public void stocktakeShowParkResumeFromListAddAtStockAndKeep() {
        // Three items in stock, all three days old: 5 Nail, 3 Bolt and 2 Nut.
        receipt(3, "111", "Nail", 5, 1);
        receipt(3, "222", "Bolt", 3, 2);
        receipt(3, "333", "Nut", 2, 4);
        MainActivity main = main();
        // The inventory tile opens a stocktake header numbered REM_001.
        main.findViewById(R.id.linearLayoutMainInventarization).performClick();
        NewDocumentActivity header = start(main, NewDocumentActivity.class);
        assertEquals("Doc REM_001", text(header, R.id.editTextNr));
        header.findViewById(R.id.buttonAddDocument).performClick();
        ScanningActivity scan = start(header, ScanningActivity.class);
        long docId = scan.getIntent().getLongExtra("docId", -1);
        scan.handleDecode(code("111"), null);
        idle();
        type(lineDialog(scan).getView(), R.id.editTextCount, "4");
        // Nail is counted at 4, below its stock of 5.
        click(scan, R.id.buttonPositive);

        back(scan);
        // Back asks about the items not yet counted: 2 of the 3, namely Bolt and Nut.
        assertEquals(ctx().getString(R.string.remanent_question, 2), text(find(scan, R.id.textViewConfText)));
        Dialog question = dialog(scan, ConfirmationDialog.class);
        question.onBackPressed(); // back leaves the question open
        idle();
        assertTrue(question.isShowing());
        click(scan, R.id.buttonDeleteV); // show the missing items
        ListView missing = (ListView) find(scan, R.id.listViewStockItems);
        // The missing list holds Bolt and Nut, with Bolt in the first row. Its add icon opens the
        // line dialog pre-filled with code 222.
        assertEquals(2, missing.getAdapter().getCount());
        View bolt = missing.getAdapter().getView(0, null, missing);
        assertEquals("Bolt", text(bolt, R.id.textViewItemName));
        bolt.findViewById(R.id.imageViewItemAdd).performClick();
        idle();
        View line = lineDialog(scan).getView();
        assertEquals("222", text(line, R.id.editTextDialogBarcode));
        type(line, R.id.editTextCount, "3");
        click(scan, R.id.buttonPositive);

        back(scan);
        // Once Bolt is counted at 3, only Nut is missing, so the question shows 1.
        assertEquals(ctx().getString(R.string.remanent_question, 1), text(find(scan, R.id.textViewConfText)));
        click(scan, R.id.button5V); // finish later
        assertTrue(scan.isFinishing());
        // Parking marks this document as the unfinished stocktake, while the general
        // unfinished-document mark stays at -1.
        assertEquals(docId, (long) db().getUnfinishedRem());
        assertEquals(-1L, (long) db().getUnfinishedDoc());
        receipt(1, "111", "Nail", 1, 1); // a later document: its lines are not the stocktake's

        // The items tile lists documents. The parked stocktake's row is flagged unfinished, and
        // its continue icon resumes it in the scanner.
        main.findViewById(R.id.linearLayoutMainItems).performClick();
        ItemActivity list = start(main, ItemActivity.class);
        ListView docs = list.findViewById(R.id.listViewStockItems);
        View row = docs.getAdapter().getView(0, null, docs);
        assertEquals("Doc REM_001", text(row, R.id.textViewDocumentNr));
        assertEquals(View.VISIBLE, row.findViewById(R.id.textViewUnfinished).getVisibility());
        row.findViewById(R.id.imageViewContinue).performClick();
        scan = start(list, ScanningActivity.class);
        assertEquals(docId, scan.getIntent().getLongExtra("docId", -1));
        // The resumed scanner receives the two lines already counted, Nail and Bolt, and the
        // parked mark is cleared.
        assertEquals(2, ((MapItemParcel) scan.getIntent().getParcelableExtra("new_el")).getMap().size());
        assertEquals(-1L, (long) db().getUnfinishedRem());

        back(scan);
        // Nut is still the one missing item.
        assertEquals(ctx().getString(R.string.remanent_question, 1), text(find(scan, R.id.textViewConfText)));
        click(scan, R.id.buttonDontDeleteV); // add the missing items at their stock
        click(scan, R.id.buttonDelete); // go to the summary
        InventarisationSummaryActivity summary = start(scan, InventarisationSummaryActivity.class);
        summary.findViewById(R.id.buttonPositive).performClick();
        assertTrue(summary.isFinishing());
        // Nut is added at its stock of 2, next to the counted Nail 4 and Bolt 3.
        assertEquals("Nail|4;Bolt|3;Nut|2", q("SELECT ItemName, Quantity FROM DocumentElements"
                + " JOIN Items USING(IdItem) WHERE IdDocument = ? ORDER BY IdDocumentElement", docId));
        assertEquals(-1L, (long) db().getUnfinishedDoc());
    }

    @Test
    public void stocktakeSurvivesRestoreFromParcelAddsAtZeroAndCancelDeletes() {
        // Stock of 5 Nail and 3 Bolt. Type 1 is the stocktake, run here in the no-scan editor.
        receipt(3, "111", "Nail", 5, 1);
        receipt(3, "222", "Bolt", 3, 2);
        db().updateIsNoScanMode(true);
        ActivityController<NewNoScanDocElActivity> controller = createDocument(1, NewNoScanDocElActivity.class);
        NewNoScanDocElActivity editor = controller.get();
        long docId = editor.getIntent().getLongExtra("docId", -1);
        type(form(editor), R.id.editTextDialogBarcode, "111");
        type(form(editor), R.id.editTextCount, "5");
        // Nail is counted at its full 5 before the process is killed and the editor restored.
        form(editor).findViewById(R.id.buttonPositive).performClick();
        idle();

        editor = restoredAfterProcessDeath(controller);
        // The restored editor must still know the Nail line, so ending it asks about Bolt alone.
        form(editor).findViewById(R.id.buttonNegative).performClick();
        idle();
        assertEquals(ctx().getString(R.string.remanent_question, 1), text(find(editor, R.id.textViewConfText)));
        click(editor, R.id.button3V); // add the missing items with zero
        // Bolt is stored with quantity 0, next to Nail at 5.
        assertEquals("Nail|5;Bolt|0", q("SELECT ItemName, Quantity FROM DocumentElements"
                + " JOIN Items USING(IdItem) WHERE IdDocument = ? ORDER BY IdDocumentElement", docId));
        click(editor, R.id.buttonDelete);
        InventarisationSummaryActivity summary = start(editor, InventarisationSummaryActivity.class);
        // Cancelling from the summary and confirming deletes the stocktake together with all its
        // lines.
        summary.findViewById(R.id.buttonNegative).performClick();
        idle();
        click(summary, R.id.buttonDelete);

        assertTrue(summary.isFinishing());
        assertEquals("0|0", q("SELECT (SELECT COUNT(*) FROM Documents WHERE IdDocument = ?),"
                + " (SELECT COUNT(*) FROM DocumentElements WHERE IdDocument = ?)", docId, docId));
    }

    @Test
    public void parkedStocktakeBlocksReceiptAndResumesFromInventoryTileThenDelete() {
        receipt(3, "111", "Nail", 5, 1);
        receipt(3, "222", "Bolt", 3, 2);
        Database db = db();
        // A stocktake dated one hour back (3600000 ms) is written directly and then parked. It
        // counts 4 Nail and 0 Nut, an item that has no receipt.
        long docId = db.insertDocument(1, DateParser.parseDateToDbFormat(new Date(System.currentTimeMillis() - 3600000L)), "", "Doc REM_001");
        db.insertDocumentElement(docId, new Item(-1, "Nail", "111", "pcs", 4, 4, null), db.getItem("111").getId());
        long nut = item("Nut", "333", "pcs", null);
        db.insertDocumentElement(docId, new Item(-1, "Nut", "333", "pcs", 0, 0, null), nut); // counted none
        db.updateUnfinishedRem(docId);

        MainActivity main = main();
        main.findViewById(R.id.linearLayoutMainDataAquire).performClick();
        idle();
        // While a stocktake is parked, the receipt tile only shows a toast and starts no activity.
        assertEquals(ctx().getString(R.string.uninished_inv), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.linearLayoutMainInventarization).performClick();
        // The inventory tile resumes the parked stocktake straight in the scanner. It passes type
        // 1 and carries the Nut line at quantity 0.
        ScanningActivity scan = start(main, ScanningActivity.class);
        assertEquals(docId, scan.getIntent().getLongExtra("docId", -1));
        assertEquals(1, scan.getIntent().getIntExtra("doc_type", 0));
        assertEquals(0, ((MapItemParcel) scan.getIntent().getParcelableExtra("new_el")).getMap().get("" + nut).getValue(), 0);
        back(scan);
        click(scan, R.id.button4V); // delete
        // Confirming the delete removes the document and its lines and closes the scanner.
        click(scan, R.id.buttonDelete);
        assertTrue(scan.isFinishing());
        assertEquals("0|0", q("SELECT (SELECT COUNT(*) FROM Documents WHERE IdDocument = ?),"
                + " (SELECT COUNT(*) FROM DocumentElements WHERE IdDocument = ?)", docId, docId));
    }

    @Test
    public void unfinishedReceiptReopensOnStartWithItsLines() {
        // Fixture: 10 Nail at 1.5. Then an unfinished receipt is written and marked, holding one
        // line of 4 Nail valued 6.
        receipt(3, "111", "Nail", 10, 1.5);
        Database db = db();
        long itemId = db.getItem("111").getId();
        long docId = db.insertDocument(2, DateParser.parseDateToDbFormat(new Date(System.currentTimeMillis() - 3600000L)), "", "Doc IN_002");
        db.insertDocumentElement(docId, new Item(-1, "Nail", "111", "pcs", 4, 6, null), itemId);
        db.updateUnfinishedDoc(docId);

        MainActivity main = main();
        // Starting the main menu on its own reopens the unfinished receipt in the scanner; no tile
        // is tapped.
        ScanningActivity scan = start(main, ScanningActivity.class);
        assertEquals(docId, scan.getIntent().getLongExtra("docId", -1));
        Item earlier = ((MapItemParcel) scan.getIntent().getParcelableExtra("new_el")).getMap().get("" + itemId);
        // The earlier line comes back with quantity 4 and value 1.5, which is 6 / 4 per unit.
        assertEquals(4, earlier.getQuantity(), 0);
        assertEquals(1.5, earlier.getValue(), 0);

        scan.handleDecode(code("111"), null);
        idle();
        View line = lineDialog(scan).getView();
        assertEquals("Nail", text(line, R.id.textViewNameUnclickable));
        type(line, R.id.editTextCount, "2");
        // The negative button saves the new count 2 as a second line and finishes; the earlier
        // line of 4 stays.
        click(scan, R.id.buttonNegative);
        assertTrue(scan.isFinishing());
        assertEquals(-1L, (long) db().getUnfinishedDoc());
        assertEquals("4;2", q("SELECT Quantity FROM DocumentElements WHERE IdDocument = ?"
                + " ORDER BY IdDocumentElement", docId));
    }

    @Test
    public void lineDialogRefusesBadLinesAndAsksAboutASameName() {
        // Pin already exists with code 888, so naming a new line Pin later brings up the same-name
        // question.
        receipt(3, "888", "Pin", 1, 1);
        db().updateIsNoScanMode(true);
        NewNoScanDocElActivity editor = createDocument(2, NewNoScanDocElActivity.class).get();
        long docId = editor.getIntent().getLongExtra("docId", -1);
        View form = form(editor);
        View save = form.findViewById(R.id.buttonPositive);

        // Each save attempt leaves one field wrong in turn: no name, then no code, then a
        // non-numeric count, then an empty price. Each shows its own error view, and none of them
        // writes a line.
        type(form, R.id.editTextDialogBarcode, "777");
        save.performClick();
        assertEquals(ctx().getString(R.string.no_name_error), text(form, R.id.textViewNoNameError));
        type(form, R.id.editTextDialogBarcode, "");
        type(form, R.id.editTextName, "Pin");
        save.performClick();
        assertEquals(ctx().getString(R.string.no_code_error), text(form, R.id.textViewNoBarcodeError));
        type(form, R.id.editTextDialogBarcode, "777");
        type(form, R.id.editTextCount, "x");
        save.performClick();
        assertEquals(ctx().getString(R.string.no_count_error), text(form, R.id.textViewWrongCount));
        type(form, R.id.editTextCount, "2");
        type(form, R.id.editTextDialogPrice, "");
        save.performClick();
        assertEquals(ctx().getString(R.string.no_price_error), text(form, R.id.textViewWrongPrice));
        assertEquals("0", q("SELECT COUNT(*) FROM DocumentElements WHERE IdDocument = ?", docId));

        type(form, R.id.editTextDialogPrice, "1");
        save.performClick();
        idle();
        // A valid line that shares its name with an existing item asks for confirmation.
        // Confirming stores it as Pin with the new code 777 and count 2.
        assertEquals(ctx().getString(R.string.existing_name), text(find(editor, R.id.textViewConfText)));
        click(editor, R.id.buttonDelete);
        assertEquals("Pin|777|2", q("SELECT ItemName, BarCode, Quantity FROM DocumentElements"
                + " JOIN Items USING(IdItem) WHERE IdDocument = ?", docId));

        form = form(editor);
        assertEquals("", text(form, R.id.editTextDialogBarcode));
        // With the form empty, the negative button just closes the editor and adds no second line.
        form.findViewById(R.id.buttonNegative).performClick();
        assertTrue(editor.isFinishing());
        assertEquals("1", q("SELECT COUNT(*) FROM DocumentElements WHERE IdDocument = ?", docId));
    }

    @Test
    public void newUnitFromTheLineDialogIsAddedAndSelected() {
        db().updateIsNoScanMode(true);
        NewNoScanDocElActivity editor = createDocument(2, NewNoScanDocElActivity.class).get();
        form(editor).findViewById(R.id.imageViewAddNewUnit).performClick();
        idle();
        // The add-unit fragment builds an AlertDialog under the "dialog" tag, so its views are
        // reached through requireDialog().
        AlertDialog ask = (AlertDialog) ((DialogFragment) lineDialog(editor)).requireDialog();
        ((EditText) ask.findViewById(R.id.editTextNewUnit)).setText(" box ");
        // The unit, typed with spaces around it, is saved trimmed as box and becomes the spinner's
        // selection.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(db().getUnits().contains("box"));
        assertEquals("box", ((Spinner) form(editor).findViewById(R.id.spinner1)).getSelectedItem());
    }

    @Test
    public void scannerMenuTogglesFlashAutoScanOrientationAndKeyboardEntry() {
        // The device reports a camera flash before the scanner starts.
        shadowOf(ctx().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ScanningActivity scan = createDocument(2, ScanningActivity.class).get();
        SurfaceView preview = new SurfaceView(scan);
        scan.surfaceCreated(preview.getHolder()); // the system hands the preview surface over
        DefaultDataMemory memory = new DefaultDataMemory(scan);

        // Each flash click flips the flag kept in DefaultDataMemory: on, then off.
        shadowOf(scan).clickMenuItem(R.id.action_flash);
        assertTrue(memory.isflashOn());
        shadowOf(scan).clickMenuItem(R.id.action_flash);
        assertFalse(memory.isflashOn());

        // Orientation cycles portrait, landscape, user. The stored mode goes 1, 2, 0, which is (i
        // + 1) % 3 for i = 0, 1, 2.
        int[] expected = {ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_USER};
        for (int i = 0; i < 3; i++) {
            shadowOf(scan).clickMenuItem(R.id.action_orientation);
            assertEquals(expected[i], scan.getRequestedOrientation());
            assertEquals((i + 1) % 3, memory.getOrientationMode());
        }

        shadowOf(scan).clickMenuItem(R.id.action_auto_scan);
        // With auto-scan off, the visible scan button must be pressed before a decode opens the
        // line dialog.
        assertFalse(db().isAutoScanMode());
        scan.handleDecode(code("5900000000017"), null); // not armed: ignored
        idle();
        assertNull(lineDialog(scan));
        assertEquals(View.VISIBLE, scanButton(scan).getVisibility());
        scanButton(scan).performClick();
        scan.handleDecode(code("5900000000017"), null);
        idle();
        assertEquals("5900000000017", text(lineDialog(scan).getView(), R.id.editTextDialogBarcode));
        ((DialogFragment) lineDialog(scan)).dismiss();
        idle();

        shadowOf(scan).clickMenuItem(R.id.action_keyboard);
        idle();
        assertEquals("", text(lineDialog(scan).getView(), R.id.editTextDialogBarcode));
    }

    @Test
    public void scannerClosesWithoutCameraPermission() {
        // With the camera permission denied, the scanner requests it on start. Answering with a
        // denial shows a toast and finishes the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ScanningActivity denied = createDocument(2, ScanningActivity.class).get();
        ShadowActivity.PermissionsRequest asked = shadowOf(denied).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        denied.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Camera permission required for scanning", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());
    }

    /** Opens the header form for the type and taps create, as the menu tiles lead there. */
    private <T extends Activity> ActivityController<T> createDocument(int type, Class<T> editor) {
        NewDocumentActivity header = Robolectric.buildActivity(NewDocumentActivity.class,
                new Intent(ctx(), NewDocumentActivity.class).putExtra("doc_type", type)).setup().get();
        idle();
        header.findViewById(R.id.buttonAddDocument).performClick();
        return launch(header, editor);
    }

    /** The no-scan editor's embedded line form. */
    private static View form(NewNoScanDocElActivity a) {
        // The form is a fragment tagged "main fragment", so the lookup is repeated after every
        // recreate or restore.
        return a.getSupportFragmentManager().findFragmentByTag("main fragment").getView();
    }

    /** A view of the dialog shown last (tag "dialog"). */
    private static View find(FragmentActivity a, int id) {
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
        // A dialog fragment that builds its dialog in code has no view of its own, so the lookup
        // falls back to the dialog's window.
        View v = f.getView() == null ? null : f.getView().findViewById(id);
        return v != null ? v : f.requireDialog().findViewById(id);
    }

    private static void click(FragmentActivity a, int id) {
        find(a, id).performClick();
        idle();
    }

    private static void back(ScanningActivity scan) {
        // Back is sent through onKeyDown, the path the scanner handles.
        scan.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The scanner's start button (the stand-in builds its views in code). */
    private static Button scanButton(ScanningActivity scan) {
        ArrayList<View> found = new ArrayList<>();
        // Views are matched by the text Scan, and the first Button among them is returned.
        scan.getWindow().getDecorView().findViewsWithText(found, "Scan", View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof Button) {
                return (Button) v;
            }
        }
        throw new AssertionError("no scan button");
    }

    /**
     * Android kills the process while the editor is in the background and later restores it from
     * its parcelled state: static fields are gone.
     */
    private static NewNoScanDocElActivity restoredAfterProcessDeath(ActivityController<NewNoScanDocElActivity> c) {
        Bundle saved = new Bundle();
        // The activity is saved and destroyed, as Android does before it kills a backgrounded
        // process.
        c.pause().stop().saveInstanceState(saved).destroy();
        Parcel parcel = Parcel.obtain();
        // Writing the bundle to a Parcel and reading it back keeps only what was parcelled.
        // setDataPosition(0) rewinds the parcel so reading starts at its front.
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Static state that dies with the process is cleared, namely the stock held in
        // MainActivity.ActivityPassData and the initialised image loader. This lets
        // Application.onCreate run again as in a fresh process.
        MainActivity.ActivityPassData.stock = null;
        ImageLoader.getInstance().destroy();
        RuntimeEnvironment.getApplication().onCreate(); // the new process
        // The new instance is built from the old intent and set up with the restored bundle.
        NewNoScanDocElActivity again = Robolectric.buildActivity(NewNoScanDocElActivity.class, c.getIntent())
                .setup(restored).get();
        idle();
        return again;
    }

    private static Result code(String text) {
        // Only the text and the EAN-13 format are set on this ZXing result; it has no raw bytes
        // and no result points.
        return new Result(text, null, null, BarcodeFormat.EAN_13);
    }

    private static Fragment lineDialog(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    private static void type(View root, int id, String s) {
        ((EditText) root.findViewById(id)).setText(s);
        idle();
    }

    /** A receipt dated days ago, written as the editor would; returns the element id. */
    private long receipt(int daysAgo, String code, String name, double qty, double price) {
        Database db = db();
        // The receipt is dated daysAgo whole days back and numbered R followed by daysAgo. Its
        // line carries the value qty * price; for example, 10 at 1.5 gives 15.
        long doc = db.insertDocument(2, DateParser.parseDateToDbFormat(
                new Date(System.currentTimeMillis() - daysAgo * 86400000L)), "", "R" + daysAgo);
        Item item = new Item(-1, name, code, "pcs", qty, qty * price, null);
        // An item already known by its code is reused, so receipts with the same code add stock to
        // one item rather than creating a new item each time.
        Item known = db.getItem(code);
        long id = known != null ? known.getId() : db.insertItem(item);
        return db.insertDocumentElement(doc, item, id);
    }
}
