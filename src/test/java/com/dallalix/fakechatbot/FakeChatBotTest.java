/*
 * Drives the chat screen under Robolectric, from the chat list through to the screens the chat
 * opens, and checks what it shows against what it stores in SQLite. Each test starts with
 * openChat, which launches the list, adds Alice and opens her chat, so main and chat always hold
 * the current pair of screens. The bot's replies come after delays, so timing tests read the clock
 * through until, which moves it in 0.1 s steps; expected times allow 0.5 s either way. The seeded
 * question and answer pairs, such as hi and Hello!, are what the replies come from.
 */
package com.dallalix.fakechatbot;

import static com.dallalix.fakechatbot.Ui.back;
import static com.dallalix.fakechatbot.Ui.idle;
import static com.dallalix.fakechatbot.Ui.next;
import static com.dallalix.fakechatbot.Ui.row;
import static com.dallalix.fakechatbot.Ui.rows;
import static com.dallalix.fakechatbot.Ui.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FakeChatBotTest {

    /**
     * Storage permission that the chat and gallery depend on; tests grant or deny it through the
     * shadow application.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * The list screen, kept so that reopen can click its first row again after chat has finished.
     */
    private MainFakeChatBot main;
    /**
     * The latest chat screen started from main; each reopen replaces it.
     */
    private FakeChatBot chat;

    /** Animations off, as on a device set up for tests, so that they move the clock no further. */
    @Before
    public void noAnimations() {
        // A zero scale makes every animator end at once, so animations add nothing to the delays
        // that until measures.
        ValueAnimator.setDurationScale(0);
    }

    /** Launches the app, adds the chat Alice and opens it from the list. */
    private void openChat() {
        // setup runs create, start and resume, so the list is on screen before addChat.
        main = Robolectric.buildActivity(MainFakeChatBot.class).setup().get();
        Ui.addChat(main, "Alice");
        reopen();
    }

    private void reopen() {
        // Alice is the only chat, so row 0 is hers, and clicking it starts the FakeChatBot that
        // becomes chat.
        row(main.<RecyclerView>findViewById(R.id.RecyclerViewID), 0).performClick();
        chat = next(main, FakeChatBot.class);
    }

    /** Picks {@code title} from the chat's menu, behind BlockBtn. */
    private void chatMenu(String title) {
        // The chat's menu hangs off BlockBtn, so the button must be clicked before a title can be
        // picked.
        chat.findViewById(R.id.BlockBtn).performClick();
        Ui.clickMenu(title);
    }

    private void send(String text) {
        ((EditText) chat.findViewById(R.id.sendText)).setText(text);
        // The click stores and shows the text at once, but the reply comes later, so callers idle
        // further or use until to see it.
        chat.findViewById(R.id.sendBtn).performClick();
        // Runs the posted work without moving the clock, so the sent row is shown but no reply
        // yet.
        idle(0);
    }

    private List<String> shown() {
        // Sent rows, typing rows and replies all put their text in sendMsgs, so the list reads as
        // "hi", "typing", "Hello!" in screen order.
        return texts(chat.<RecyclerView>findViewById(R.id.FakeChatRecyclerView), R.id.sendMsgs);
    }

    /**
     * Moves the clock on in steps of 0.1 s until the chat shows {@code expected}, and gives the
     * time that took. Drawn frames move the clock a little too, so times are measured, not set.
     */
    private long until(String... expected) {
        // The clock is read before the loop so the returned time counts every step, including the
        // time that drawn frames add.
        long start = SystemClock.uptimeMillis();
        while (!shown().equals(Arrays.asList(expected))) {
            // Fails after 20 s of clock time instead of looping forever, for example when a reply
            // text no longer matches.
            assertTrue("never shown: " + Arrays.toString(expected), SystemClock.uptimeMillis() - start < 20000);
            idle(100);
        }
        // Example: the typing row for how are you shows after about 2000 ms, and each step adds
        // 100 ms plus frame time, hence the 500 ms margin in the tests.
        return SystemClock.uptimeMillis() - start;
    }

    /**
     * The rows' view types as the chat's adapter tells its list of them, insert by insert and
     * removal by removal.
     */
    private List<Integer> toldTypes() {
        // Rebuilds the list the adapter has announced, not what it holds; only inserts and
        // removals are tracked, so a row reported only as changed keeps its old type in told.
        final RecyclerView.Adapter<?> adapter = chat.<RecyclerView>findViewById(R.id.FakeChatRecyclerView).getAdapter();
        final List<Integer> told = new ArrayList<>();
        // Registered after the chat is open, so told starts empty and holds only rows announced
        // from then on.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                for (int i = start; i < start + count; i++) {
                    // Inserted at index i, not appended, so a row put before the typing row lands
                    // in its right place; each type is read from the adapter's data right after
                    // the insert.
                    told.add(i, adapter.getItemViewType(i));
                }
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                // Clearing the sublist removes that range from told itself, just as the adapter
                // removed count rows at start.
                told.subList(start, start + count).clear();
            }
        });
        // The list keeps changing as the chat notifies, so tests read it only at the end.
        return told;
    }

    private int colour(int id) {
        // A null theme reads the plain resource colour, to compare with the toolbar's
        // ColorDrawable.
        return chat.getResources().getColor(id, null);
    }

    private int toolbarColour() {
        // The cast needs the toolbar's background to be a plain colour drawable.
        return ((ColorDrawable) chat.findViewById(R.id.toolbar2).getBackground()).getColor();
    }

    @Test
    public void showsTheChatWithItsStoredMessages() {
        openChat();
        send("hi");
        // 10 s is well past the one-word reply's 1 s + 2 s, so Hello! is stored before the chat
        // closes.
        idle(10000);
        chat.finish();
        // The reopened chat starts empty, so both messages must come back from the database, not
        // from memory.
        reopen();
        assertEquals("Alice", ((TextView) chat.findViewById(R.id.NameTxt)).getText().toString());
        assertEquals("Active now", ((TextView) chat.findViewById(R.id.activeAgo)).getText().toString());
        assertEquals(colour(R.color.c1), toolbarColour());
        assertEquals(Arrays.asList("hi", "Hello!"), shown());
    }

    @Test
    public void sendStoresTheMessageAndTheSplitRepliesComeEachAfterItsOwnDelay() {
        openChat();
        View sendBtn = chat.findViewById(R.id.sendBtn);
        ((EditText) chat.findViewById(R.id.sendText)).setText("how are you");
        // With text in the box, the send button takes the place of the like button.
        assertEquals(View.VISIBLE, sendBtn.getVisibility());
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.sendLike).getVisibility());
        sendBtn.performClick();
        idle(0);
        assertEquals(View.INVISIBLE, sendBtn.getVisibility());
        // Tbl1 is the table of Alice's chat, TableID 1; MsgType 1 marks a sent message and the
        // reply rows carry 2.
        assertEquals(Arrays.asList("how are you|1"), rows("Select * from Tbl1"));

        // The typing row appears about 2 s after the send, before any reply text.
        assertEquals(2000, until("how are you", "typing"), 500);
        // "I am fine, thanks." has four words: 4 s + 2 s; "And you?" has two: 2 s + 2 s.
        assertEquals(6000, until("how are you", "I am fine, thanks."), 500);
        // The second part of a <split> answer gets its own typing row, again after about 2 s.
        assertEquals(2000, until("how are you", "I am fine, thanks.", "typing"), 500);
        assertEquals(4000, until("how are you", "I am fine, thanks.", "And you?"), 500);
        // Each split part is stored as a row of its own, in the order shown.
        assertEquals(Arrays.asList("how are you|1", "I am fine, thanks.|2", "And you?|2"), rows("Select * from Tbl1"));
    }

    @Test
    public void answersByExactThenCaseInsensitiveThenSubstringThenWordsInOrder() {
        openChat();
        // Replaces the seeded pairs so only these four can match; the one insert with eight
        // arguments fills four rows.
        Ui.sql("DELETE FROM TChatBot1");
        Ui.sql("INSERT INTO TChatBot1 (SendMsgs, RecvMsgs) VALUES (?, ?), (?, ?), (?, ?), (?, ?)", "say hi to me",
                "substring", "HI", "upper", "hi", "lower", "how are you today", "words");
        // Each text can only match by one rule: hi exactly, Hi only when case is ignored, y hi t
        // only inside say hi to me, and how you only as words in order of how are you today.
        for (String text : new String[] {"hi", "Hi", "y hi t", "how you"}) {
            send(text);
            // Each reply here is one word, 1 s + 2 s, so 10 s lets it arrive before the next send.
            idle(10000);
        }
        // Hi gets upper, not lower: HI and hi both match when case is ignored, and HI comes first
        // in TChatBot1.
        assertEquals(Arrays.asList("hi", "lower", "Hi", "upper", "y hi t", "substring", "how you", "words"), shown());
        // Every text found an answer, so the teach prompt never opened.
        assertFalse(Ui.started().contains(TeachmeNotify.class.getName()));
    }

    @Test
    public void aReplyToALaterMessageWaitsItsTurn() {
        openChat();
        // Listening starts before the first send, so told covers every row this test adds.
        List<Integer> told = toldTypes();
        send("hi");
        send("bye");
        // "bye" waits until "Hello!" (one word: 1 s + 2 s) is shown, then gets its own typing row
        // and its reply (five words: 5 s + 2 s).
        until("hi", "bye", "typing");
        assertEquals(3000, until("hi", "bye", "Hello!"), 500);
        assertEquals(2000, until("hi", "bye", "Hello!", "typing"), 500);
        assertEquals(7000, until("hi", "bye", "Hello!", "Bye, talk to you soon."), 500);

        // A message sent while the typing row shows goes before it; the list is told each change.
        send("thank you");
        until("hi", "bye", "Hello!", "Bye, talk to you soon.", "thank you", "typing");
        // This bye is sent while thank you still waits for its reply, which arrives only after
        // this bye is shown.
        send("bye");
        until("hi", "bye", "Hello!", "Bye, talk to you soon.", "thank you", "bye", "You are welcome.");
        // 1 marks sent rows and 2 replies, as MsgType does in Tbl1, and no typing row is left at
        // the end.
        assertEquals(Arrays.asList(1, 1, 2, 2, 1, 1, 2), told);
    }

    @Test
    public void noAnswerPromptsToTeachUntilTheBoxIsChecked() {
        openChat();
        // you how has the words of how are you but not in order, so nothing matches and the chat
        // opens TeachmeNotify instead of replying.
        send("you how");
        TeachmeNotify notify = next(chat, TeachmeNotify.class);
        // Checking the box before saving stores SelectBot 1 in ChatLang, which stops later
        // prompts.
        notify.findViewById(R.id.checkBox).performClick();
        notify.findViewById(R.id.saveID).performClick();
        // Saving goes on to the teaching screen.
        next(notify, TrainChatBot.class);
        back(chat, notify);
        assertEquals(Arrays.asList("1"), rows("Select SelectBot from ChatLang"));

        send("you how");
        // The same unmatched text now gets neither a reply nor a prompt, so only the sent rows
        // show.
        idle(10000);
        assertFalse(Ui.started().contains(TeachmeNotify.class.getName()));
        assertEquals(Arrays.asList("you how", "you how"), shown());
    }

    @Test
    public void editsAMessage() {
        openChat();
        send("hi");
        idle(10000);
        RecyclerView list = chat.findViewById(R.id.FakeChatRecyclerView);
        // Row 1 is the reply Hello!, and tapping its text opens the message menu.
        row(list, 1).findViewById(R.id.sendMsgs).performClick();
        Ui.clickMenu("Edit");
        EditMsg edit = next(chat, EditMsg.class);
        EditText text = edit.findViewById(R.id.getNewChatname);
        assertEquals("Hello!", text.getText().toString());

        text.setText("");
        edit.findViewById(R.id.saveNewChatbtn).performClick();
        assertEquals("Plz write some text.", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        text.setText("Howdy");
        edit.findViewById(R.id.saveNewChatbtn).performClick();
        back(chat, edit);
        assertEquals(Arrays.asList("hi", "Howdy"), shown());
        // The edit rewrites the stored row in place and keeps its MsgType 2.
        assertEquals(Arrays.asList("hi|1", "Howdy|2"), rows("Select * from Tbl1"));
    }

    @Test
    public void deletesAMessage() {
        openChat();
        send("hi");
        idle(10000);
        // Deleting the sent row at position 0 leaves the reply, both on screen and in Tbl1.
        row(chat.<RecyclerView>findViewById(R.id.FakeChatRecyclerView), 0).findViewById(R.id.sendMsgs).performClick();
        Ui.clickMenu("Delete");
        assertEquals(Arrays.asList("Hello!"), shown());
        assertEquals(Arrays.asList("Hello!|2"), rows("Select * from Tbl1"));
    }

    @Test
    public void chatSettingsRenameRestateAndRetint() {
        openChat();
        chatMenu("Chat Settings");
        // The menu entry starts the same NameSet screen as tapping the name; it is closed at once,
        // since only the route is checked.
        next(chat, NameSet.class).finish();

        chat.findViewById(R.id.NameTxt).performClick();
        NameSet settings = next(chat, NameSet.class);
        EditText name = settings.findViewById(R.id.enterName);
        assertEquals("Alice", name.getText().toString());
        name.setText("");
        Ui.click(settings, "Save");
        assertEquals("Please enter a name.", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());

        name.setText("Bob");
        // RbActiveAgo gives the status Active 2 hours ago and c5 the colour resource c5, as the
        // checks below show.
        settings.findViewById(R.id.RbActiveAgo).performClick();
        settings.findViewById(R.id.c5).performClick();
        Ui.click(settings, "Save");
        back(chat, settings);
        assertEquals("Bob", ((TextView) chat.findViewById(R.id.NameTxt)).getText().toString());
        assertEquals("Active 2 hours ago", ((TextView) chat.findViewById(R.id.activeAgo)).getText().toString());
        assertEquals(colour(R.color.c5), toolbarColour());
        // The chat's row in ChatBotMain takes all three changes, and ChatLang's ActiveNow takes
        // the status too.
        assertEquals(Arrays.asList("Bob|1|Active 2 hours ago|c5"),
                rows("Select MsgName, TableID, ActiveAgo, ChatColor from ChatBotMain"));
        assertEquals(Arrays.asList("Active 2 hours ago"), rows("Select ActiveNow from ChatLang"));
    }

    @Test
    public void changesThePictureFromTheGallery() {
        // The permission and one picture are in place before the app starts, so the gallery can
        // list it at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        MediaStoreProvider.install("/sdcard/DCIM/cat.jpg", "Camera");
        openChat();
        chatMenu("Change Picture");
        // The menu route is only checked to start Gallery; the picture is then picked through
        // imageButton.
        next(chat, Gallery.class).finish();

        chat.findViewById(R.id.imageButton).performClick();
        Gallery gallery = next(chat, Gallery.class);
        row(gallery.<RecyclerView>findViewById(R.id.RecyclerViewID), 0).performClick();
        back(chat, gallery);
        // The picked path becomes the chat's stored MsgPic.
        assertEquals(Arrays.asList("/sdcard/DCIM/cat.jpg"), rows("Select MsgPic from ChatBotMain"));
    }

    @Test
    public void teachFromTheMenu() {
        openChat();
        chatMenu("Teach ChatBot");
        next(chat, TrainChatBot.class);
    }

    @Test
    public void deniedPermissionPointsToTheAppSettingsUntilGranted() {
        openChat();
        View permText = chat.findViewById(R.id.permText);
        assertEquals(View.GONE, permText.getVisibility());
        // Request code 1 with a denial, as the system would report it.
        chat.onRequestPermissionsResult(1, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, permText.getVisibility());

        // The link opens this app's details page in system settings, addressed by its package URI.
        permText.performClick();
        Intent settings = shadowOf(chat).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.dallalix.fakechatbot", settings.getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // Coming back from settings, the chat checks the permission again, finds it granted and
        // hides the text.
        shadowOf(chat).receiveResult(settings, 0, null);
        assertEquals(View.GONE, permText.getVisibility());
    }

    @Test
    public void backClosesTheChat() {
        openChat();
        // The toolbar's Back item, not the system back key.
        Ui.click(chat, "Back");
        assertTrue(chat.isFinishing());
    }
}
