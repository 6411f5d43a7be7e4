package com.telbenor.lomag.warehousemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.AskDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.ConfirmationDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.NewItemDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.RemoveDialogFragment;
import com.telbenor.lomag.warehousemanagement.utils.DateParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** J5-J9: the stock view, creating, editing and deleting items, and an item's history. */
@RunWith(RobolectricTestRunner.class)
public class StockAndItemsTest {

    /** Steps shared by these tests and by DocumentsTest and StockRulesTest. */
    static class T {
        static Context ctx() {
            return RuntimeEnvironment.getApplication();
        }

        static Database db() {
            return new Database(ctx());
        }

        /**
         * AsyncTasks run inline; their onPostExecute runs when the main looper is idled. The
         * FileProvider's cached roots are dropped: they hold an earlier test's directories.
         */
        static void setUp() {
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
        }

        static void idle() {
            shadowOf(Looper.getMainLooper()).idle();
        }

        static MainActivity main() {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle();
            return main;
        }

        /** Taps a view of the main menu and starts the activity it asked for, as Android would. */
        static <A extends Activity> A open(Activity from, int viewId, Class<A> cls) {
            from.findViewById(viewId).performClick();
            idle();
            return start(from, cls);
        }

        static <A extends Activity> A start(Activity from, Class<A> cls) {
            Intent intent = shadowOf(from).getNextStartedActivity();
            assertEquals(cls.getName(), intent.getComponent().getClassName());
            A a = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return a;
        }

        static long item(String name, String code, String unit, String photo) {
            return db().insertItem(new Item(-1, name, code, unit, 0, 0, photo));
        }

        /** A document with lines given as (item id, quantity, unit price) triples. */
        static long doc(int type, Date date, String nr, double... lines) {
            Database db = db();
            long id = db.insertDocument(type, DateParser.parseDateToDbFormat(date), "", nr);
            for (int i = 0; i < lines.length; i += 3) {
                db.insertDocumentElement(id, new Item(-1, "", "", "", lines[i + 1], lines[i + 1] * lines[i + 2], null), (long) lines[i]);
            }
            db.close();
            return id;
        }

        static Date daysAgo(int days) {
            return new Date(System.currentTimeMillis() - days * 86400000L);
        }

        /** Rows of a query, columns joined by '|', rows by ';'. */
        static String q(String sql) {
            Database db = db();
            Cursor c = db.getReadableDatabase().rawQuery(sql, null);
            StringBuilder b = new StringBuilder();
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    b.append(i > 0 ? "|" : (b.length() > 0 ? ";" : "")).append(c.getString(i));
                }
            }
            c.close();
            db.close();
            return b.toString();
        }

        /** The newest fragment of that class (dialogs all share the tag "dialog"). */
        static <F extends Fragment> F frag(FragmentActivity a, Class<F> cls) {
            F found = null;
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f)) found = cls.cast(f);
            }
            assertNotNull(cls.getSimpleName() + " shown", found);
            return found;
        }

        static Dialog dialog(FragmentActivity a, Class<? extends DialogFragment> cls) {
            return frag(a, cls).getDialog();
        }

        /** Answers the ConfirmationDialog with its first button and returns the text it showed. */
        static String confirm(FragmentActivity a) {
            Dialog d = dialog(a, ConfirmationDialog.class);
            String text = ((TextView) d.findViewById(R.id.textViewConfText)).getText().toString();
            d.findViewById(R.id.buttonDelete).performClick();
            idle();
            return text;
        }

        static View row(ListView list, int position) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 3000);
            return list.getChildAt(position - list.getFirstVisiblePosition());
        }

        static String text(View root, int id) {
            return ((TextView) root.findViewById(id)).getText().toString();
        }

        /** The names, counts (and optionally other ids) of the rows a list shows. */
        static String rows(ListView list, int... ids) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View r = row(list, i);
                for (int j = 0; j < ids.length; j++) b.append(j > 0 ? " " : (i > 0 ? ";" : "")).append(text(r, ids[j]));
            }
            return b.toString();
        }

        static File png(String name, int w, int h) throws Exception {
            File f = new File(ctx().getFilesDir(), name);
            try (OutputStream out = new FileOutputStream(f)) {
                writePng(out, w, h);
            }
            return f;
        }

        static void writePng(OutputStream out, int w, int h) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        static StockActivity stock() {
            return open(main(), R.id.linearLayoutMainStockState, StockActivity.class);
        }
    }

    private static final int[] NAME_COUNT = {R.id.textViewItemName, R.id.textViewItemCount};

    @Before
    public void setUp() {
        T.setUp();
    }

    @Test
    public void stockOnChosenDateSearchAndFullSizePhoto() throws Exception {
        File photo = T.png("bolt.png", 400, 300);
        long bolt = T.item("Bolt M8", "111", "pcs", photo.getPath());
        long nut = T.item("Nut", "222", "pcs", null);
        T.doc(2, T.daysAgo(10), "IN_001", nut, 5, 1);
        T.doc(2, T.daysAgo(2), "IN_002", bolt, 10, 2.5);
        StockActivity stock = T.stock();
        ListView list = stock.findViewById(R.id.listViewStockItems);
        assertEquals("Bolt M8 10.00;Nut 5.00", T.rows(list, NAME_COUNT));

        // the date dialog: a day between the two receipts
        stock.findViewById(R.id.LinearLayoutDate).performClick();
        T.idle();
        Dialog slider = ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.setTime(T.daysAgo(5));
        ((DatePicker) slider.findViewById(R.id.datePicker1)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        slider.findViewById(R.id.dateSliderOkButton).performClick();
        T.idle();
        assertFalse(slider.isShowing());
        assertTrue(T.text(stock.getWindow().getDecorView(), R.id.textViewDate)
                .startsWith("Stock on " + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime())));
        assertEquals("Bolt M8 0.00;Nut 5.00", T.rows(list, NAME_COUNT));

        // search by name (any case) and by code
        EditText search = stock.findViewById(R.id.editTextSearch);
        search.setText("NU");
        assertEquals("Nut 5.00", T.rows(list, NAME_COUNT));
        search.setText("111");
        assertEquals("Bolt M8 0.00", T.rows(list, NAME_COUNT));

        // the photo icon opens the picture full size
        T.row(list, 0).findViewById(R.id.imageViewItemPhoto).performClick();
        T.idle();
        Dialog image = ShadowDialog.getLatestDialog();
        assertTrue(image.isShowing());
        Bitmap shown = ((BitmapDrawable) ((ImageView) image.findViewById(R.id.imageViewLarge)).getDrawable()).getBitmap();
        assertEquals(400, shown.getWidth());
        assertEquals(300, shown.getHeight());
    }

    @Test
    public void createItemWithNewUnitPhotoAndScannedCode() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(T.ctx().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        StockActivity stock = T.stock();
        stock.findViewById(R.id.linearLayoutAddButton).performClick();
        T.idle();
        View form = T.frag(stock, NewItemDialog.class).getView();

        // a new unit: an empty answer adds none, "crate" is added and selected
        String units = T.q("SELECT COUNT(*) FROM Units");
        answerUnit(stock, form, "  ");
        assertEquals(units, T.q("SELECT COUNT(*) FROM Units"));
        answerUnit(stock, form, "crate");
        assertEquals("crate", ((Spinner) form.findViewById(R.id.spinner1)).getSelectedItem());

        // the photo: the camera app writes into the Uri it was given and reports OK
        form.findViewById(R.id.imageViewCreatePhoto).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(stock).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // (left open: on Java 17 Robolectric cannot close a provider's file descriptor)
        OutputStream out = T.ctx().getContentResolver().openOutputStream(output);
        T.writePng(out, 64, 48);
        out.flush();
        shadowOf(stock).receiveResult(shot.intent, Activity.RESULT_OK, null);
        T.idle();

        // the code: ScanningActivity decodes it and hands it back as its result
        form.findViewById(R.id.imageViewScanBarcode).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(stock).getNextStartedActivityForResult();
        assertEquals(ScanningActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertTrue(scan.intent.getBooleanExtra("new_item_mode", false));
        ScanningActivity scanner = Robolectric.buildActivity(ScanningActivity.class, scan.intent).setup().get();
        T.idle();
        scanner.handleDecode(new Result("5901234123457", null, null, BarcodeFormat.EAN_13), null);
        T.idle();
        assertTrue(scanner.isFinishing());
        shadowOf(stock).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        T.idle();
        assertEquals("5901234123457", T.text(form, R.id.editTextDialogBarcode));

        ((EditText) form.findViewById(R.id.editTextName)).setText("Nails");
        form.findViewById(R.id.buttonPositive).performClick();
        T.idle();
        String row = T.q("SELECT ItemName, BarCode, UnitName, Photo FROM Items JOIN Units ON IDUnit = UnitID");
        assertTrue(row, row.startsWith("Nails|5901234123457|crate|"));
        File saved = new File(row.substring(row.lastIndexOf('|') + 1));
        assertEquals(64, android.graphics.BitmapFactory.decodeFile(saved.getPath()).getWidth());
        assertEquals("Nails 0.00", T.rows(stock.findViewById(R.id.listViewStockItems), NAME_COUNT));
    }

    private static void answerUnit(StockActivity stock, View form, String answer) {
        form.findViewById(R.id.imageViewAddNewUnit).performClick();
        T.idle();
        AlertDialog ask = (AlertDialog) T.dialog(stock, AskDialog.class);
        ((EditText) ask.findViewById(R.id.editTextNewUnit)).setText(answer);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        T.idle();
    }

    @Test
    public void newItemChecksMissingFieldsDuplicateCodeAndName() {
        T.item("Bolt", "111", "pcs", null);
        StockActivity stock = T.stock();
        stock.findViewById(R.id.linearLayoutAddButton).performClick();
        T.idle();
        View form = T.frag(stock, NewItemDialog.class).getView();
        View save = form.findViewById(R.id.buttonPositive);

        save.performClick();
        T.idle();
        assertEquals(stock.getString(R.string.no_name_error), T.text(form, R.id.textViewNoNameError));
        assertEquals(stock.getString(R.string.no_code_error), T.text(form, R.id.textViewNoBarcodeError));

        EditText code = form.findViewById(R.id.editTextDialogBarcode);
        code.setText("111");
        assertEquals(View.VISIBLE, form.findViewById(R.id.textViewNoBarcodeError).getVisibility());
        assertEquals(stock.getString(R.string.existing_code), T.text(form, R.id.textViewNoBarcodeError));
        assertFalse(save.isClickable());
        code.setText("112");
        assertEquals(View.GONE, form.findViewById(R.id.textViewNoBarcodeError).getVisibility());
        assertTrue(save.isClickable());

        // the same name asks first; "no" saves nothing, "yes" saves the second Bolt
        ((EditText) form.findViewById(R.id.editTextName)).setText("Bolt");
        save.performClick();
        T.idle();
        Dialog ask = T.dialog(stock, ConfirmationDialog.class);
        assertEquals(stock.getString(R.string.existing_name), T.text(ask.getWindow().getDecorView(), R.id.textViewConfText));
        ask.findViewById(R.id.buttonDontDelete).performClick();
        T.idle();
        assertEquals("1", T.q("SELECT COUNT(*) FROM Items"));
        save.performClick();
        T.idle();
        T.confirm(stock);
        assertEquals("111|Bolt;112|Bolt", T.q("SELECT BarCode, ItemName FROM Items ORDER BY BarCode"));
    }

    @Test
    public void editItemKeepsItsRowAndCode() {
        long bolt = T.item("Bolt", "111", "pcs", null);
        T.item("Nut", "222", "pcs", null);
        StockActivity stock = T.stock();
        ListView list = stock.findViewById(R.id.listViewStockItems);

        T.row(list, 0).findViewById(R.id.imageViewItemEdit).performClick();
        T.idle();
        View form = T.frag(stock, NewItemDialog.class).getView();
        assertEquals(stock.getString(R.string.edit_item), T.text(form, R.id.textViewTitle));
        assertEquals("111", T.text(form, R.id.editTextDialogBarcode));
        assertEquals(View.GONE, form.findViewById(R.id.textViewNoBarcodeError).getVisibility());
        ((EditText) form.findViewById(R.id.editTextName)).setText("Bolt M10");
        ((Spinner) form.findViewById(R.id.spinner1)).setSelection(1);
        form.findViewById(R.id.buttonPositive).performClick();
        T.idle();
        assertEquals(bolt + "|Bolt M10|111|kg;" + (bolt + 1) + "|Nut|222|pcs",
                T.q("SELECT IdItem, ItemName, BarCode, UnitName FROM Items JOIN Units ON IDUnit = UnitID ORDER BY IdItem"));
        assertEquals("Bolt M10 0.00;Nut 0.00", T.rows(list, NAME_COUNT));

        // renamed to the other item's name and confirmed: still the same row, edited
        T.row(list, 0).findViewById(R.id.imageViewItemEdit).performClick();
        T.idle();
        form = T.frag(stock, NewItemDialog.class).getView();
        ((EditText) form.findViewById(R.id.editTextName)).setText("Nut");
        form.findViewById(R.id.buttonPositive).performClick();
        T.idle();
        T.confirm(stock);
        assertEquals(bolt + "|Nut|111;" + (bolt + 1) + "|Nut|222", T.q("SELECT IdItem, ItemName, BarCode FROM Items ORDER BY IdItem"));
    }

    @Test
    public void markedItemsAreRemovedWithTheirLines() {
        long a = T.item("Anchor", "1", "pcs", null);
        T.item("Bolt", "2", "pcs", null);
        long c = T.item("Clamp", "3", "pcs", null);
        T.doc(2, T.daysAgo(1), "IN_001", a, 4, 1, c, 2, 1);
        StockActivity stock = T.stock();

        stock.findViewById(R.id.linearLayoutRemoveButton).performClick();
        T.idle();
        View view = T.frag(stock, RemoveDialogFragment.class).getView();
        ListView list = view.findViewById(R.id.listViewRemoveItems);
        for (int position : new int[]{0, 1, 1, 2}) { // Bolt tapped twice: unmarked again
            list.performItemClick(T.row(list, position), position, position);
        }
        view.findViewById(R.id.buttonPositive).performClick();
        T.idle();
        T.confirm(stock);
        assertEquals("Bolt", T.q("SELECT ItemName FROM Items"));
        assertEquals("0", T.q("SELECT COUNT(*) FROM DocumentElements"));
        assertEquals("Bolt 0.00", T.rows(stock.findViewById(R.id.listViewStockItems), NAME_COUNT));
    }

    @Test
    public void historyOpensFromTheStockListWithRunningStock() {
        long bolt = T.item("Bolt", "111", "pcs", null);
        T.doc(2, T.daysAgo(4), "IN_001", bolt, 10, 2.5);
        T.doc(3, T.daysAgo(3), "OUT_001", bolt, 4, 2.5);
        T.doc(1, T.daysAgo(2), "REM_001", bolt, 7, 2.5);
        T.doc(2, T.daysAgo(1), "IN_002", bolt, 3, 2);
        StockActivity stock = T.stock();

        T.row(stock.findViewById(R.id.listViewStockItems), 0).findViewById(R.id.imageViewItemHistory).performClick();
        T.idle();
        Intent intent = shadowOf(stock).peekNextStartedActivity();
        assertEquals(bolt, intent.getLongExtra("docId", -1));
        ItemHistoryActivity history = T.start(stock, ItemHistoryActivity.class);
        assertEquals("Bolt", T.text(history.getWindow().getDecorView(), R.id.textViewItem));
        assertEquals("IN_002 +3.00 10.00;REM_001 +7.00 7.00;OUT_001 -4.00 6.00;IN_001 +10.00 10.00",
                T.rows(history.findViewById(R.id.listViewStockItems), R.id.textViewNr, R.id.textViewDifference, R.id.textViewStock));
    }
}
