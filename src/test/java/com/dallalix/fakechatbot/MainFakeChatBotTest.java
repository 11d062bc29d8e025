package com.dallalix.fakechatbot;

import static com.dallalix.fakechatbot.Ui.back;
import static com.dallalix.fakechatbot.Ui.next;
import static com.dallalix.fakechatbot.Ui.row;
import static com.dallalix.fakechatbot.Ui.rows;
import static com.dallalix.fakechatbot.Ui.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainFakeChatBotTest {

    private MainFakeChatBot main;

    private MainFakeChatBot launch() {
        ActivityController<MainFakeChatBot> controller = Robolectric.buildActivity(MainFakeChatBot.class).setup();
        Ui.idle(0);
        return main = controller.get();
    }

    private RecyclerView list() {
        return main.findViewById(R.id.RecyclerViewID);
    }

    private void addChat(String name) {
        main.findViewById(R.id.addNewChat).performClick();
        AddChat add = next(main, AddChat.class);
        ((EditText) add.findViewById(R.id.getNewChatname)).setText(name);
        add.findViewById(R.id.saveNewChatbtn).performClick();
        back(main, add);
    }

    @Test
    public void firstLaunchSeedsTheBotAndListsTheChats() {
        launch();
        assertEquals(Arrays.asList("hi|Hello!", "how are you|I am fine, thanks.<split>And you?"),
                rows("Select SendMsgs, RecvMsgs from TChatBot1").subList(0, 2));
        assertEquals(Arrays.asList("Active now|null"), rows("Select ActiveNow, SelectBot from ChatLang"));

        Ui.sql("INSERT INTO ChatBotMain VALUES ('Team', 1, 'pic', 'Active now', 1, 'c2')");
        launch();
        assertEquals(Arrays.asList("Team"), texts(list(), R.id.QtxtID));
        assertEquals(View.VISIBLE, row(list(), 0).findViewById(R.id.groupImg).getVisibility());
    }
}
