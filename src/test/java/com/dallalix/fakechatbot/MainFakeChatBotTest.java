/*
 * Checks the chat list screen: the seeding of TChatBot1 and ChatLang on first launch, adding and
 * deleting chats in ChatBotMain, the extras handed to an opened chat, and the Share, Help and
 * Teach menu actions. Each launch builds a fresh activity over the same database, so later
 * launches see what earlier ones stored. controller is kept for the test that walks the lifecycle
 * by hand.
 */
package com.dallalix.fakechatbot;

import static com.dallalix.fakechatbot.Ui.next;
import static com.dallalix.fakechatbot.Ui.row;
import static com.dallalix.fakechatbot.Ui.rows;
import static com.dallalix.fakechatbot.Ui.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainFakeChatBotTest {

    /**
     * Kept so a test can pause, stop and restart the same activity instead of building a new one.
     */
    private ActivityController<MainFakeChatBot> controller;
    private MainFakeChatBot main;

    private void launch() {
        controller = Robolectric.buildActivity(MainFakeChatBot.class).setup();
        Ui.idle(0);
        // Read after idling so the list has loaded before tests look at it.
        main = controller.get();
    }

    private RecyclerView list() {
        return main.findViewById(R.id.RecyclerViewID);
    }

    @Test
    public void firstLaunchSeedsTheBotAndListsTheChats() {
        launch();
        // The first seeded pairs in stored order; a <split> in an answer marks where it is cut
        // into two replies.
        assertEquals(Arrays.asList("hi|Hello!", "how are you|I am fine, thanks.<split>And you?"),
                rows("Select SendMsgs, RecvMsgs from TChatBot1").subList(0, 2));
        // One ChatLang row, with status Active now and SelectBot still null until the teach
        // prompt's box is checked.
        assertEquals(Arrays.asList("Active now|null"), rows("Select ActiveNow, SelectBot from ChatLang"));

        // The fifth value, 1, makes the row show groupImg, as checked below.
        Ui.sql("INSERT INTO ChatBotMain VALUES (?, ?, ?, ?, ?, ?)", "Team", 1, "pic", "Active now", 1, "c2");
        launch();
        // Seeded once per database: the second launch adds no pairs and no ChatLang row.
        assertEquals(6, rows("Select * from TChatBot1").size());
        assertEquals(1, rows("Select * from ChatLang").size());
        assertEquals(Arrays.asList("Team"), texts(list(), R.id.QtxtID));
        assertEquals(View.VISIBLE, row(list(), 0).findViewById(R.id.groupImg).getVisibility());

        // Rows scrolled past are reused for later chats, which show no group mark.
        for (int id = 2; id < 22; id++) {
            Ui.sql("INSERT INTO ChatBotMain VALUES (?, ?, ?, ?, ?, ?)", "Chat", id, "pic", "Active now", 0, "c0");
        }
        launch();
        // Every later row must hide groupImg, even when its holder last showed Team.
        for (int i = 1; i < 21; i++) {
            assertEquals(View.GONE, row(list(), i).findViewById(R.id.groupImg).getVisibility());
        }
    }

    @Test
    public void addChatStoresTheNextTableIdAndListsIt() throws Exception {
        launch();
        Ui.addChat(main, "Alice");
        assertEquals(Arrays.asList("Alice"), texts(list(), R.id.QtxtID));
        // A first chat gets TableID 1, status Active now, 0 in the fifth column and colour c0.
        assertEquals(Arrays.asList("Alice|1|android.resource://com.dallalix.fakechatbot/2131230816|Active now|0|c0"),
                rows("Select * from ChatBotMain"));
        // The stored picture is the app's own new-chat drawable, which opens.
        assertNotNull(main.getContentResolver().openInputStream(
                android.net.Uri.parse("android.resource://com.dallalix.fakechatbot/2131230816")));

        main.findViewById(R.id.addNewChat).performClick();
        AddChat add = next(main, AddChat.class);
        // Saving with an empty name is refused by a toast, and nothing is added.
        add.findViewById(R.id.saveNewChatbtn).performClick();
        assertEquals("Plz Enter a Name.", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(1, rows("Select * from ChatBotMain").size());
    }

    @Test
    public void tableIdFollowsTheLastRowAlsoAfterADelete() {
        launch();
        Ui.addChat(main, "A");
        Ui.addChat(main, "B");
        Ui.addChat(main, "C");
        // Deleting B at position 1 leaves A 1 and C 3, so D gets 4: one more than the last row's
        // TableID, not the row count plus one.
        deleteChat(1);
        Ui.addChat(main, "D");
        assertEquals(Arrays.asList("A|1", "C|3", "D|4"), rows("Select MsgName, TableID from ChatBotMain"));
        // Deleting D, the last row, leaves C with 3 as the last row, so E gets 4 again.
        deleteChat(2);
        Ui.addChat(main, "E");
        assertEquals(Arrays.asList("A|1", "C|3", "E|4"), rows("Select MsgName, TableID from ChatBotMain"));
        assertEquals(Arrays.asList("A", "C", "E"), texts(list(), R.id.QtxtID));
    }

    private void deleteChat(int position) {
        // Each chat row has a moreM button whose menu holds Delete.
        row(list(), position).findViewById(R.id.moreM).performClick();
        Ui.clickMenu("Delete");
    }

    @Test
    public void openingAChatPassesItsExtrasAndComingBackReloadsTheList() {
        launch();
        Ui.addChat(main, "Alice");
        row(list(), 0).performClick();
        // Only the intent is checked; FakeChatBot is not run.
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(FakeChatBot.class.getName(), chat.getComponent().getClassName());
        assertEquals("Alice", chat.getStringExtra("Name"));
        assertEquals("android.resource://com.dallalix.fakechatbot/2131230816", chat.getStringExtra("Uri"));
        assertEquals(1, chat.getIntExtra("TableId", 0));
        assertEquals("Active now", chat.getStringExtra("ActiveAgo"));
        assertEquals("c0", chat.getStringExtra("ChatColor"));

        // The chat renames itself while open; back on the list, the new name shows.
        Ui.sql("UPDATE ChatBotMain SET MsgName = ?", "Alicia");
        // Walking the lifecycle back to resume reloads the list from ChatBotMain, so Alicia shows.
        controller.pause().stop().restart().start().resume();
        Ui.idle(0);
        main = controller.get();
        assertEquals(Arrays.asList("Alicia"), texts(list(), R.id.QtxtID));
    }

    @Test
    public void deletingAChatDropsItsRowAndTables() {
        launch();
        Ui.addChat(main, "Alice");
        Ui.addChat(main, "Bob");
        // The tables of TableID 1 are made by hand, so the check below can see both Tbl1 and UTbl1
        // dropped.
        Ui.sql("CREATE TABLE Tbl1 (SendMsgs String, MsgType INT)");
        Ui.sql("CREATE TABLE UTbl1 (SendMsgs String)");
        deleteChat(0);
        assertEquals(Arrays.asList("Bob"), texts(list(), R.id.QtxtID));
        assertEquals(Arrays.asList("Bob"), rows("Select MsgName from ChatBotMain"));
        // No table whose name ends in Tbl1 remains.
        assertEquals(Arrays.asList(), rows("Select name from sqlite_master where name like '%Tbl1'"));
    }

    @Test
    public void asksForStorageAtStart() {
        launch();
        // Asked at launch, with no user action.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void sharesTheStoreLink() {
        launch();
        Ui.click(main, "Share");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.dallalix.fakechatbot",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void helpShowsHowToUseTheApp() {
        launch();
        Ui.click(main, "Help");
        Help help = next(main, Help.class);
        // The whole help_text string must show somewhere in the help window.
        assertNotNull(Ui.withText(help.getWindow().getDecorView(), help.getString(R.string.help_text)));
    }

    @Test
    public void teachOpensTheTeachingScreen() {
        launch();
        Ui.click(main, "Teach");
        next(main, TrainChatBot.class);
    }
}
