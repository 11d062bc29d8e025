/*
 * Drives the app under Robolectric as a host would: activities one screen starts are taken off
 * Robolectric's started list and built, their results are delivered back, and views are found and
 * clicked by their shown text. Each action ends with idle(0), so work the app posts to the main
 * looper runs before the test asserts. The database helpers open the app's SQLite file on their
 * own connection and close it after each call.
 */
package com.dallalix.fakechatbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The host's part in the tests: starts the activity that the app asked for, hands its result
 * back, clicks popup menu items and reads the app's database.
 */
final class Ui {

    private Ui() {
    }

    /** Starts the activity that {@code from} asked for last, which must be of class {@code cls}. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Takes the intent off the started list, so it is handed out once; if nothing was started
        // it is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Passing the intent lets the activity read its extras; setup() takes it through create,
        // start and resume.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(0);
        return activity;
    }

    /** Hands the result of the finished {@code done} back to {@code to}, as Android does. */
    static void back(Activity to, Activity done) {
        // Only a finished activity has set its result.
        assertTrue(done.isFinishing());
        // Robolectric finds the request code under which to started done's intent and calls to's
        // onActivityResult with done's result, which is why done should be the one next() built.
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle(0);
    }

    /** Adds a chat named {@code name} from the chat list, through AddChat, as a user does. */
    static void addChat(MainFakeChatBot main, String name) {
        // The button must start AddChat or next() fails, and the save click must finish it or
        // back() fails.
        main.findViewById(R.id.addNewChat).performClick();
        AddChat add = next(main, AddChat.class);
        ((EditText) add.findViewById(R.id.getNewChatname)).setText(name);
        add.findViewById(R.id.saveNewChatbtn).performClick();
        back(main, add);
    }

    /** Takes every activity started so far off the started list, and gives their class names. */
    static List<String> started() {
        List<String> started = new ArrayList<>();
        // Reads the application's list, which holds starts from every activity, and stops at the
        // first null, so the list is left empty.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // An intent with no component is recorded by its action.
            started.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return started;
    }

    /**
     * Runs main looper tasks due within millis, advancing the clock that far: idle(0) runs only
     * what is already due, while a reply posted with a 1000 ms delay needs idle(1000).
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void clickMenu(String title) {
        // If no popup was shown this is null and the loop throws.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            // Only a whole-title match counts.
            if (item.getTitle().toString().equals(title)) {
                // Calls the popup's listener directly, as a tap on the item would.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                idle(0);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** The first view under {@code root} that shows {@code text}. */
    static View withText(View root, String text) {
        // Searches depth first, checking a view before its children; an EditText is a TextView, so
        // its content counts too.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(Activity activity, String text) {
        // If no view in the window shows text, withText gives null and this throws.
        withText(activity.getWindow().getDecorView(), text).performClick();
        idle(0);
    }

    /**
     * The row view at {@code position} of the list, scrolled into view; again if the app scrolled
     * the list meanwhile, as a chat does when a reply comes in.
     */
    static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = null;
        // Scrolling takes effect only when the looper runs, and a reply arriving then may scroll
        // the list elsewhere, so this retries up to three times before holder stays null and the
        // return throws.
        for (int tries = 0; holder == null && tries < 3; tries++) {
            list.scrollToPosition(position);
            idle(0);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder.itemView;
    }

    /** The texts of the list's rows, as shown. */
    static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView text = row(list, i).findViewById(textId);
            // A row with no textId view is recorded as typing, giving for example [hi, typing].
            texts.add(text == null ? "typing" : text.getText().toString());
        }
        return texts;
    }

    static SQLiteDatabase db() {
        // Each call opens a new connection that the caller closes.
        return RuntimeEnvironment.getApplication().openOrCreateDatabase("FakeChatBot.db", 0, null);
    }

    static void sql(String sql, Object... values) {
        SQLiteDatabase db = db();
        // Values bind to the ? placeholders in order; execSQL returns no rows, so this suits
        // writes only.
        db.execSQL(sql, values);
        db.close();
    }

    /** Every row of {@code sql}'s result, its columns joined by "|". */
    static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = db();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                // A NULL column comes back as null and is appended as null, so a row of 1, Bob and
                // NULL gives 1|Bob|null.
                row.append(i > 0 ? "|" : "").append(c.getString(i));
            }
            rows.add(row.toString());
        }
        c.close();
        db.close();
        return rows;
    }
}
