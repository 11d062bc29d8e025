/*
 * Prompt screen that leads to TrainChatBot, with the checkbox state tracked in chk. If the box is
 * checked, leaving by the save button or by Back sets SelectBot to 1 in ChatLang's single row and
 * returns result 12 with ChkInt. If it is unchecked, neither path sets a result. Only the save
 * button opens TrainChatBot.
 */
package com.dallalix.fakechatbot;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public class TeachmeNotify extends AppCompatActivity {
    private CheckBox checkBox;
    /**
     * 1 while the checkbox is checked and 0 otherwise, updated on each click.
     */
    private int chk = 0;

    static {
        // Lets AppCompat inflate vector drawables from resources on older platforms; it runs once
        // when the class loads, before any layout is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teachme_notify);

        Button btn = findViewById(R.id.saveID);
        checkBox = findViewById(R.id.checkBox);

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkBox.isChecked()) {
                    chk = 1;

                }
                else {
                    chk = 0;
                }
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {

        @Override
            public void onClick(View v) {
                if (chk == 1) {
                    // rowid 1 is the ChatLang row created at first launch in MainFakeChatBot.
                    SQLiteDatabase db = openOrCreateDatabase("FakeChatBot.db", MODE_PRIVATE, null);
                    ContentValues values = new ContentValues();
                    values.put("SelectBot", "1");
                    db.update("ChatLang", values, "rowid=?", new String[]{"1"});
                    db.close();
                }
                Intent intent = new Intent(TeachmeNotify.this, TrainChatBot.class);
                startActivity(intent);
                // The result is set before finish so the caller receives code 12; without it the
                // caller gets the default cancelled result.
                if (chk == 1) {
                    Intent intent1 = new Intent();
                    intent1.putExtra("ChkInt", "Notnull");
                    setResult(12, intent1);
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Repeats the save path's database write and result, but finishes without opening
        // TrainChatBot.
        if (chk == 1) {
            SQLiteDatabase db = openOrCreateDatabase("FakeChatBot.db", MODE_PRIVATE, null);
            ContentValues values = new ContentValues();
            values.put("SelectBot", "1");
            db.update("ChatLang", values, "rowid=?", new String[]{"1"});
            db.close();
            Intent intent1 = new Intent();
            intent1.putExtra("ChkInt", "Notnull");
            setResult(12, intent1);
        }
        finish();
    }
}
