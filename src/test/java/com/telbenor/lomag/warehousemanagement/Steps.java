package com.telbenor.lomag.warehousemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.file_selector.FileData;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.ConfirmationDialog;
import com.telbenor.lomag.warehousemanagement.utils.DateParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

/**
 * Steps shared by the tests: start screens as Android would, wait for the app's work, write and
 * query the database, and read what a screen shows.
 */
final class Steps {

    private Steps() {
    }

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
    static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
    }

    /** Lets the main looper run what a person's next tap would find done (taps are 300 ms apart). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Waits for the app's worker thread, running what it posts to the main thread. */
    static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Starts the app from the launcher intent. */
    static ActivityController<MainActivity> startMain() {
        Intent launch = ctx().getPackageManager().getLaunchIntentForPackage(ctx().getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        return main;
    }

    static MainActivity main() {
        return startMain().get();
    }

    /** Starts the activity the app asked for last, with the intent it built. */
    static <A extends Activity> ActivityController<A> launch(Activity from, Class<A> cls) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<A> c = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return c;
    }

    static <A extends Activity> A start(Activity from, Class<A> cls) {
        return launch(from, cls).get();
    }

    /** Taps a view and starts the activity it asked for. */
    static <A extends Activity> A open(Activity from, int viewId, Class<A> cls) {
        from.findViewById(viewId).performClick();
        return start(from, cls);
    }

    static StockActivity stock() {
        return open(main(), R.id.linearLayoutMainStockState, StockActivity.class);
    }

    /** Taps a preference row as the list would. */
    static void click(PreferenceActivity screen, String key) {
        screen.findPreference(key).performClick(screen.getPreferenceScreen());
        idle();
    }

    /** Makes this run free, as the app's SQL console would. */
    static void free() {
        db().getWritableDatabase().execSQL("INSERT OR REPLACE INTO Settings VALUES(?, ?, ?)", new Object[]{17, "Boolean", "false"});
    }

    /** Installs a camera app that takes photos for others. */
    static void cameraApp() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(ctx().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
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
    static String q(String sql, Object... args) {
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) values[i] = String.valueOf(args[i]);
        Database db = db();
        Cursor c = db.getReadableDatabase().rawQuery(sql, values);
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

    /** The newest fragment of that class that is not being removed, or null. */
    static <F extends Fragment> F fragment(FragmentActivity a, Class<F> cls) {
        F found = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && !f.isRemoving()) found = cls.cast(f);
        }
        return found;
    }

    static Dialog dialog(FragmentActivity a, Class<? extends DialogFragment> cls) {
        return fragment(a, cls).getDialog();
    }

    /** Answers the ConfirmationDialog with its first button and returns the text it showed. */
    static String confirm(FragmentActivity a) {
        Dialog d = dialog(a, ConfirmationDialog.class);
        String text = text(d.getWindow().getDecorView(), R.id.textViewConfText);
        d.findViewById(R.id.buttonDelete).performClick();
        idle();
        return text;
    }

    /** The message of the dialog shown last. */
    static String dialogMessage() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The texts of the given ids in each row a list shows. */
    static String rows(ListView list, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View r = row(list, i);
            for (int j = 0; j < ids.length; j++) b.append(j > 0 ? " " : (i > 0 ? ";" : "")).append(text(r, ids[j]));
        }
        return b.toString();
    }

    /** Taps the file selector's row of that name. */
    static void clickRow(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((FileData) list.getItemAtPosition(i)).getFileName().equals(name)) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError(name + " not listed");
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
}
