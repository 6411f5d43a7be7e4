/*
 * Robolectric tests that drive the app through clicks on its activities, dialogs and preferences,
 * then check the database. They cover the free version's item and document limits and the buy
 * button that opens the store. They also cover the unlock dialog refusing keys, and how getStock
 * and getStockWithUnfinished add receipts, subtract releases and restart the stock at a stocktake.
 * Data is seeded through the Steps helpers and Database, and every result is read back with SQL
 * counts or the stock lists.
 */
package com.telbenor.lomag.warehousemanagement;

import static com.telbenor.lomag.warehousemanagement.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.ConfirmationDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.NewItemDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.UnlockDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/** The free limits and unlock; the stock rules of the SQL as the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class StockRulesTest {

    /**
     * The exact data string the buy button's ACTION_VIEW intent must carry; it is compared
     * verbatim.
     */
    private static final String STORE = "market://details?id=com.telbenor.lomag.warehousemanagementpay";

    @Before
    public void setUp() {
        // Runs before every test, because each test asserts on results straight after a click.
        runTasksInline();
    }

    /** The limit dialog's text; its buy button then opens the store. */
    private static String refusedAndBuy(androidx.fragment.app.FragmentActivity a) {
        // The limit dialog reuses the buttonDelete id for its buy action, so the label is checked
        // against buy_full before it is confirmed.
        Dialog d = dialog(a, ConfirmationDialog.class);
        assertEquals(a.getString(R.string.buy_full), ((Button) d.findViewById(R.id.buttonDelete)).getText().toString());
        String text = confirm(a);
        // Confirming must start the store view as the next activity; a null intent here would fail
        // the test with an exception.
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
        return text;
    }

    /**
     * Barcode and name get the same text, so each added item is distinct; idle() after each click
     * lets the dialog show and the insert finish.
     */
    private static void addItem(StockActivity stock, String name) {
        stock.findViewById(R.id.linearLayoutAddButton).performClick();
        idle();
        View form = fragment(stock, NewItemDialog.class).getView();
        ((EditText) form.findViewById(R.id.editTextDialogBarcode)).setText(name);
        ((EditText) form.findViewById(R.id.editTextName)).setText(name);
        form.findViewById(R.id.buttonPositive).performClick();
        idle();
    }

    @Test
    public void freeVersionHolds30ItemsAnd50Documents() {
        free();
        Database db = db();
        // 29 items and 50 documents are seeded directly, so the 30th item added through the form
        // is the last one allowed and the 50 documents already fill the limit.
        for (int i = 1; i <= 29; i++) db.insertItem(new Item(-1, "Item " + i, "c" + i, "pcs", 0, 0, null));
        for (int i = 1; i <= 50; i++) db.insertDocument(2, "2020-01-01 00:00:00.000", "", "IN_" + i);
        db.close();
        MainActivity main = main();
        assertFalse(MainActivity.full_version);

        StockActivity stock = open(main, R.id.linearLayoutMainStockState, StockActivity.class);
        addItem(stock, "Item 30");
        assertEquals("30", q("SELECT COUNT(*) FROM Items"));
        addItem(stock, "Item 31");
        // The 31st item is refused and the count stays at 30.
        assertEquals(stock.getString(R.string.item_limits), refusedAndBuy(stock));
        assertEquals("30", q("SELECT COUNT(*) FROM Items"));

        NewDocumentActivity receipt = open(main, R.id.linearLayoutMainDataAquire, NewDocumentActivity.class);
        receipt.findViewById(R.id.buttonAddDocument).performClick();
        idle();
        assertEquals(receipt.getString(R.string.doc_limits), refusedAndBuy(receipt));
        assertEquals("50", q("SELECT COUNT(*) FROM Documents"));
    }

    @Test
    public void unlockRefusesEveryKeyAndTheAppStaysFree() {
        free();
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        main.findViewById(R.id.linearLayoutMainSettings).performClick();
        Intent toSettings = shadowOf(main).getNextStartedActivity();
        controller.pause().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        int position = 0;
        while (!"pref_unlock_full".equals(((Preference) screen.getRootAdapter().getItem(position)).getKey())) position++;
        // The unlock entry's position is found by walking the root adapter by key, so the test
        // does not depend on the preference order.
        settings.getListView().performItemClick(null, position, position);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // The settings activity was built on its own, so its result is handed back to MainActivity
        // by hand; the restart and resume that follow bring up UnlockDialog.
        shadowOf(main).receiveResult(toSettings, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        controller.restart().resume();
        idle();
        Dialog unlock = dialog(main, UnlockDialog.class);
        EditText key = unlock.findViewById(R.id.editTextPass);
        // An empty key gives the enter_key error, and a well-formed but wrong key gives wrong_key;
        // neither sets the full version.
        unlock.findViewById(R.id.buttonUnlock).performClick();
        assertEquals(main.getString(R.string.enter_key), String.valueOf(key.getError()));
        key.setText("ABCD-1234-EFGH");
        unlock.findViewById(R.id.buttonUnlock).performClick();
        assertEquals(main.getString(R.string.wrong_key), String.valueOf(key.getError()));
        assertFalse(MainActivity.full_version);
        assertFalse(db().isFullVersion());
    }

    private static String stock(ArrayList<Item> items) {
        StringBuilder b = new StringBuilder();
        // Each entry is "name quantity value" with two decimals, and entries are joined by ";";
        // Locale.US keeps the decimal point whatever the default locale is.
        for (Item i : items) b.append(b.length() > 0 ? ";" : "").append(String.format(Locale.US, "%s %.2f %.2f", i.getName(), i.getQuantity(), i.getValue()));
        return b.toString();
    }

    @Test
    public void stockAddsReceiptsSubtractsReleasesAndRestartsAtAStocktake() {
        long bolt = item("Bolt", "1", "pcs", null);
        item("Washer", "2", "pcs", null);
        doc(2, daysAgo(8), "IN_001", bolt, 10, 2.5);
        doc(3, daysAgo(6), "OUT_001", bolt, 4, 2.5);
        doc(1, daysAgo(4), "REM_001", bolt, 7, 2.5);
        doc(2, daysAgo(2), "IN_002", bolt, 3, 2);
        Database db = db();
        // Bolt traced from the documents: receipt 10 at 2.5 gives 10 and 25.00; release 4 gives 6
        // and 15.00; stocktake 7 resets it to 7 and 17.50; receipt 3 at 2 adds 6.00, giving 10 and
        // 23.50. Washer has no documents and stays at zero.
        assertEquals("Bolt 0.00 0.00;Washer 0.00 0.00", stock(db.getStock(daysAgo(9))));
        assertEquals("Bolt 10.00 25.00;Washer 0.00 0.00", stock(db.getStock(daysAgo(7))));
        assertEquals("Bolt 6.00 15.00;Washer 0.00 0.00", stock(db.getStock(daysAgo(5))));
        assertEquals("Bolt 7.00 17.50;Washer 0.00 0.00", stock(db.getStock(daysAgo(3))));
        assertEquals("Bolt 10.00 23.50;Washer 0.00 0.00", stock(db.getStock(new Date())));
    }

    @Test
    public void openDocumentsCountOnlyInTheStockWithUnfinished() {
        long bolt = item("Bolt", "1", "pcs", null);
        long nut = item("Nut", "2", "pcs", null);
        // One receipt carries two lines: Bolt 10 at 1 and Nut 2 at 1.
        doc(2, daysAgo(3), "IN_001", bolt, 10, 1, nut, 2, 1);
        Database db = db();
        db.updateUnfinishedDoc(doc(2, daysAgo(2), "IN_002", nut, 5, 1));
        db.updateUnfinishedRem(doc(1, daysAgo(1), "REM_001", bolt, 3, 1));
        assertEquals("Bolt 10.00 10.00;Nut 2.00 2.00", stock(db.getStock(new Date())));
        // getStock skips both unfinished documents, while getStockWithUnfinished applies them: Nut
        // 2+5=7, and the stocktake resets Bolt from 10 to 3.
        assertEquals("Bolt 3.00 3.00;Nut 7.00 7.00", stock(db.getStockWithUnfinished(new Date())));
    }
}
