/*
 * Editor for one message/answer pair of the bot. With no extras iD stays -1, and Save inserts the
 * pair into TChatBot1 and returns result 1. With extras the fields are prefilled, and Save returns
 * the edited texts and iD with result 2 without touching the database.
 */
package com.dallalix.fakechatbot;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class TeachMe extends AppCompatActivity {

    /**
     * -1 marks a new pair; any other value is the id of the pair being edited.
     */
    int iD = -1;
    private EditText MsgTxt;
    private EditText AnsTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teach_me);

        Button btn = findViewById(R.id.saveID);
        MsgTxt = findViewById(R.id.MsgID);
        AnsTxt = findViewById(R.id.AnsID);

        //editText contents
        if (getIntent().getExtras() != null) {
            String RecyclerListText = getIntent().getStringExtra("QTxt");
            String RecyclerAnswerText = getIntent().getStringExtra("ATxt");
            // Any extras switch to edit mode: without an iD extra, iD becomes 0, not -1.
            iD = getIntent().getIntExtra("iD", 0);
            MsgTxt.setText(RecyclerListText);
            AnsTxt.setText(RecyclerAnswerText);
        }
        //on click button
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If either field has no text object, Save leaves the activity open and sets no
                // result.
                if (MsgTxt.getText() == null) {
                    return;
                }
                if (AnsTxt.getText() == null) {
                    return;
                }
                String mTxt = MsgTxt.getText().toString();
                String aTxt = AnsTxt.getText().toString();

                if (iD == -1) {
                    //insert to table
                    SQLiteDatabase db = openOrCreateDatabase("FakeChatBot.db", MODE_PRIVATE, null);
                    ContentValues values = new ContentValues();
                    values.put("SendMsgs", mTxt);
                    values.put("RecvMsgs", aTxt);
                    // MsgType is left unset, so it is null for the new row, as on the seeded rows.
                    db.insert("TChatBot1", null, values);
                    db.close();
                    Intent intent = new Intent();
                    intent.putExtra("YourMsg", mTxt);
                    intent.putExtra("RoboAns", aTxt);
                    // Both result codes return the texts under YourMsg and RoboAns; only code 2
                    // adds iD.
                    setResult(1, intent);
                }
                else {

                    Intent intent = new Intent();
                    intent.putExtra("YourMsg", mTxt);
                    intent.putExtra("RoboAns", aTxt);
                    intent.putExtra("iD", iD);
                    setResult(2, intent);
                }
                finish();
            }
        });
    }

    //inserts a split marker at the cursor of the answer text
    public void btnSplit(View view) {
        // With a selection, the marker goes before the selected text without replacing it.
        AnsTxt.getText().insert(AnsTxt.getSelectionStart(), "<split>");
    }
}
