/*
 * Checks the main screen's secondary features: a SQL console hidden behind taps on the logo, the
 * instruction and contact pages shown in PromoActivity, the buy button's store link, the crash
 * handler that opens ErrorActivity, and the analytics hit sent on start. run fills the console's
 * query field, taps one of its buttons and returns the result text. pageShown taps a button,
 * checks the PromoActivity intent and its mode extra, builds that activity, and returns the HTML
 * last loaded into its WebView.
 */
package com.telbenor.lomag.warehousemanagement;

import static com.telbenor.lomag.warehousemanagement.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.analytics.Tracker;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.SqlReader;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.DBTestDialogFragment;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.FileSelectorFragment;
import com.telbenor.lomag.warehousemanagement.utils.UnCaughtException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The main screen's other buttons and background duties: SQL console, pages, buy, crash screen, analytics. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * button selects either the query button, which lists rows, or the other button, for
     * statements that return no rows. The result text is read immediately after the click, so this
     * only works while the console fills it during the click.
     */
    private static String run(View console, String sql, int button) {
        ((EditText) console.findViewById(R.id.editTextQuery)).setText(sql);
        console.findViewById(button).performClick();
        return ((TextView) console.findViewById(R.id.textViewQueryResult)).getText().toString();
    }

    @Test
    public void sqlConsoleAfterTenLogoTaps() throws Exception {
        MainActivity a = startMain().get();
        View logo = a.findViewById(R.id.ImageViewLogo);
        // Nine taps must not open the console; the tenth one does.
        for (int i = 0; i < 9; i++) {
            logo.performClick();
        }
        idle();
        assertNull(fragment(a, DBTestDialogFragment.class));
        logo.performClick();
        idle();
        View console = fragment(a, DBTestDialogFragment.class).getView();

        // As asserted here, a result is the statement index, a colon, each value followed by "; ",
        // and then two newlines. For example, "0: kg; \n\n" is one row with one column.
        assertEquals("0: kg; \n\n", run(console, "SELECT UnitName FROM Units WHERE IDUnit = 2", R.id.buttonExecuteQuery));
        assertEquals("0: wykonano\n", run(console, "INSERT INTO Units(UnitName) VALUES('box')", R.id.buttonExecuteQueryOther));
        assertEquals("box", q("SELECT UnitName FROM Units WHERE IDUnit = 5"));
        String error = run(console, "SELECT * FROM Nowhere", R.id.buttonExecuteQuery);
        // An invalid statement does not throw. Its error text is shown in the result view after
        // the statement index.
        assertTrue(error, error.startsWith("0: no such table: Nowhere"));

        // load a script through the file selector
        File script = new File(new Database(ctx()).getDefaultFilePath(), "units.sql");
        // The script is written into the folder that getDefaultFilePath returns, where the file
        // selector below finds it.
        Files.write(script.toPath(), "SELECT UnitName FROM Units WHERE IDUnit = 5".getBytes());
        console.findViewById(R.id.buttonLoadScript).performClick();
        idle();
        DialogFragment selector = fragment(a, FileSelectorFragment.class);
        Button load = selector.getDialog().findViewById(R.id.buttonFileSave);
        // When the selector is opened from the console, its save button carries the import label
        // instead.
        assertEquals(ctx().getString(R.string.import_db_but), load.getText().toString());
        clickRow(selector.getDialog().findViewById(R.id.listViewFileList), "units.sql");
        load.performClick();
        idle();
        TextView loaded = console.findViewById(R.id.textViewQuery);
        assertEquals(View.VISIBLE, loaded.getVisibility());
        // The loaded script is shown with a trailing line separator, and the query button then
        // runs that text.
        assertEquals("SELECT UnitName FROM Units WHERE IDUnit = 5" + System.lineSeparator(), loaded.getText().toString());
        console.findViewById(R.id.buttonExecuteQuery).performClick();
        assertEquals("0: box; \n\n", ((TextView) console.findViewById(R.id.textViewQueryResult)).getText().toString());
    }

    private static String pageShown(MainActivity a, int button, int mode) {
        a.findViewById(button).performClick();
        Intent promo = shadowOf(a).getNextStartedActivity();
        assertEquals(PromoActivity.class.getName(), promo.getComponent().getClassName());
        assertEquals(mode, promo.getIntExtra("mode", -1));
        PromoActivity page = Robolectric.buildActivity(PromoActivity.class, promo).setup().get();
        idle();
        WebView web = page.findViewById(R.id.textViewPromoText);
        // getLastLoadDataWithBaseURL records the data passed in the WebView's last
        // loadDataWithBaseURL call.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void instructionPageShowsBundledText() {
        String html = pageShown(startMain().get(), R.id.buttonInstruction, MainActivity.INSTR_MODE);
        // The instruction page is the raw instruction resource read through SqlReader, unchanged.
        assertEquals(SqlReader.getSqlFromFile(ctx().getResources().openRawResource(R.raw.instruction)), html);
    }

    @Test
    public void contactPageHasMailLink() {
        String html = pageShown(startMain().get(), R.id.buttonHelp, MainActivity.CONTACT_MODE);
        assertTrue(html, html.contains("<a href=\"mailto:" + ctx().getString(R.string.promo_mail) + "?&subject="));
        assertTrue(html, html.contains(ctx().getString(R.string.contact_text2) + "</a>"));
    }

    /**
     * A normal start hides the buy button. After free() the button is shown, and it opens a store
     * page for the paid package.
     */
    @Test
    public void buyButtonOnlyInFreeVersionOpensStore() {
        MainActivity full = startMain().get();
        assertEquals(View.GONE, full.findViewById(R.id.buttonBuy).getVisibility());

        free();
        MainActivity free = startMain().get();
        View buy = free.findViewById(R.id.buttonBuy);
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        Intent store = shadowOf(free).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.telbenor.lomag.warehousemanagementpay"), store.getData());
    }

    @Test
    public void crashOpensErrorScreenWithMessage() {
        // Starting the app installs its own default handler. The previous handler is saved here
        // and restored in finally, so later tests in the same JVM keep it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            startMain();
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(handler instanceof UnCaughtException);
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("Stock list broken"));
            // The handler starts ErrorActivity through the application, so the intent is looked up
            // there rather than on an activity.
            Intent error = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
            ErrorActivity screen = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
            assertEquals("Stock list broken", ((TextView) screen.findViewById(R.id.textViewError)).getText().toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void startSendsScreenHit() {
        startMain();
        // A single start records exactly one hit, a screenview named after MainActivity.
        Tracker tracker = ((WarehouseManagementApplication) ctx()).getTracker();
        assertEquals(MainActivity.class.getName(), tracker.getScreenName());
        assertEquals(1, tracker.getHits().size());
        assertEquals("screenview", tracker.getHits().get(0).get("&t"));
    }
}
