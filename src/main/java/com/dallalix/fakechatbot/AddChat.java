/*
 * Creates a new chat row in the ChatBotMain table of the app's private FakeChatBot.db from a name
 * the user types. The row gets the bundled new_chat_pic drawable as its picture, "Active now",
 * colour "c0" and the isGroup flag passed in by the caller. Saving always ends the screen with
 * result code 1, even when the insert reports an error. Back ends it with code 0. An empty name
 * only shows a toast and keeps the screen open.
 */
package com.dallalix.fakechatbot;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class AddChat extends AppCompatActivity {

    private EditText newName;
    /**
     * Written into the new row's isGroup column; it stays 0 unless the launching intent carries an
     * isGroup extra.
     */
    private int isGroup=0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_chat);

        newName=findViewById(R.id.getNewChatname);
        Button SvChatbtn=findViewById(R.id.saveNewChatbtn);

        if (getIntent().getExtras()!=null) {
            Intent intent = getIntent();
            isGroup =intent.getIntExtra("isGroup",0);
        }

        SvChatbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!newName.getText().toString().equals("")) {

                    String inCommingNm=newName.getText().toString();

                    // A resource URI pointing at the bundled drawable, stored as text in the
                    // MsgPic column.
                    String imageUri = "android.resource://" + getPackageName() + "/" + R.drawable.new_chat_pic;

                    SQLiteDatabase ssdb = openOrCreateDatabase("FakeChatBot.db", Context.MODE_PRIVATE, null);
                    Cursor cTblID = ssdb.rawQuery("Select TableID from ChatBotMain", null);


                    // The new TableID is one more than the TableID on the last row this query
                    // returns, so a last value of 4 gives 5. The getCount check guards the read,
                    // because moveToLast fails on an empty cursor, and an empty table starts at 1
                    // in the else branch.
                    cTblID.moveToLast();

                    if (cTblID.getCount()>0) {
                        int tableId = cTblID.getInt(0);
                        tableId++;

                        try {
                            ContentValues sendData = new ContentValues();
                            sendData.put("MsgName",inCommingNm);
                            sendData.put("TableID", tableId);
                            sendData.put("MsgPic", imageUri);
                            sendData.put("ActiveAgo", "Active now");
                            sendData.put("isGroup", isGroup);
                            sendData.put("ChatColor", "c0");

                            ssdb.insert("ChatBotMain", null, sendData);

                        } catch (SQLException e1) {
                            // An error here only shows its message; the code after the branches
                            // still closes the database and returns result 1.
                            Toast.makeText(AddChat.this, e1.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {

                        try {
                            ContentValues sendData = new ContentValues();
                            sendData.put("MsgName", inCommingNm);
                            sendData.put("TableID", 1);
                            sendData.put("MsgPic", imageUri);
                            sendData.put("ActiveAgo", "Active now");
                            sendData.put("isGroup", isGroup);
                            sendData.put("ChatColor", "c0");

                            ssdb.insert("ChatBotMain", null, sendData);

                        } catch (SQLException e1) {
                            Toast.makeText(AddChat.this, e1.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // The cursor and database are opened inside this click, so they are closed
                    // here before the screen finishes.
                    cTblID.close();
                    ssdb.close();
                    setResult(1);
                    finish();


                } else {
                    Toast.makeText(AddChat.this, "Plz Enter a Name.", Toast.LENGTH_SHORT).show();
                }


            }
        });




    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(0);
        finish();
    }
}
