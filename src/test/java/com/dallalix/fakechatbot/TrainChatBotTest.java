/*
 * Checks the teaching screen, which lists the question and answer pairs of TChatBot1 and adds,
 * edits and deletes them through TeachMe. open goes through the main screen so that the six seeded
 * pairs exist. After each change the test compares both the list and the stored rows, which must
 * stay in the same order.
 */
package com.dallalix.fakechatbot;

import static com.dallalix.fakechatbot.Ui.back;
import static com.dallalix.fakechatbot.Ui.next;
import static com.dallalix.fakechatbot.Ui.row;
import static com.dallalix.fakechatbot.Ui.rows;
import static com.dallalix.fakechatbot.Ui.texts;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrainChatBotTest {

    /**
     * The seeded questions in stored order, which the list shows unchanged.
     */
    private static final List<String> SEEDED = Arrays.asList("hi", "how are you", "what is your name",
            "good morning", "thank you", "bye");

    private TrainChatBot train;

    /** Launches the app, which seeds the pairs, and opens the teaching screen from it. */
    private void open() {
        MainFakeChatBot main = Robolectric.buildActivity(MainFakeChatBot.class).setup().get();
        Ui.click(main, "Teach");
        train = next(main, TrainChatBot.class);
    }

    private RecyclerView list() {
        return train.findViewById(R.id.FakeChatBotRC);
    }

    @Test
    public void listsTheTaughtPairs() {
        open();
        assertEquals(SEEDED, texts(list(), R.id.QtxtID));
        // Answers show raw, with the <split> marker kept.
        assertEquals("I am fine, thanks.<split>And you?", texts(list(), R.id.ansTxtID).get(1));
    }

    @Test
    public void teachesANewPairWithASplitAnswer() {
        open();
        train.findViewById(R.id.teachBtn).performClick();
        TeachMe teach = next(train, TeachMe.class);
        ((EditText) teach.findViewById(R.id.MsgID)).setText("ping");
        EditText answer = teach.findViewById(R.id.AnsID);
        answer.setText("pongpong");
        // The cursor sits after the first pong, at position 4 of pongpong, so Split inserts the
        // marker there.
        answer.setSelection(4);
        Ui.click(teach, "Split");
        teach.findViewById(R.id.saveID).performClick();
        back(train, teach);
        // The new pair is appended as the seventh row, index 6, after the six seeded ones.
        assertEquals("ping|pong<split>pong", rows("Select SendMsgs, RecvMsgs from TChatBot1").get(6));
        assertEquals("ping", texts(list(), R.id.QtxtID).get(6));
        assertEquals("pong<split>pong", texts(list(), R.id.ansTxtID).get(6));
    }

    @Test
    public void editsAPair() {
        open();
        // Row 2 is what is your name; its Edit entry opens TeachMe filled with that pair.
        row(list(), 2).performClick();
        Ui.clickMenu("Edit");
        TeachMe teach = next(train, TeachMe.class);
        assertEquals("what is your name", ((EditText) teach.findViewById(R.id.MsgID)).getText().toString());
        EditText answer = teach.findViewById(R.id.AnsID);
        assertEquals("I am your chat bot.", answer.getText().toString());
        answer.setText("Call me Bot.");
        teach.findViewById(R.id.saveID).performClick();
        back(train, teach);
        assertEquals("what is your name|Call me Bot.", rows("Select SendMsgs, RecvMsgs from TChatBot1").get(2));
        assertEquals("Call me Bot.", texts(list(), R.id.ansTxtID).get(2));
        // Saving an edit updates the row in place, so there are still six rows and the pair keeps
        // its position.
        assertEquals(6, rows("Select * from TChatBot1").size());
    }

    @Test
    public void deletesAPair() {
        open();
        row(list(), 1).performClick();
        Ui.clickMenu("Delete");
        // Deleting how are you removes it from both list and table, and the others keep their
        // order.
        List<String> left = Arrays.asList("hi", "what is your name", "good morning", "thank you", "bye");
        assertEquals(left, texts(list(), R.id.QtxtID));
        assertEquals(left, rows("Select SendMsgs from TChatBot1"));
    }
}
