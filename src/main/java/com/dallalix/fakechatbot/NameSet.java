/*
 * Form for a chat's name, activity label and color. onCreate prefills the name from the EnterName
 * extra, the radio buttons set the label, and the swatches set the color. SaveBtn writes the label
 * to ChatLang and returns all of it to the caller with result code 5.
 */
package com.dallalix.fakechatbot;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

public class NameSet extends AppCompatActivity {
    private EditText activtText;
    /**
     * Default when no radio button is touched; it matches the text seeded into ChatLang.
     */
    private String Activeago = "Active now";
    private EditText nameText;
    private ImageView clrImg = null;
    /**
     * Resource entry name of the chosen swatch; it stays c0 if none is tapped.
     */
    private String selectedClr = "c0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_set);

        activtText = findViewById(R.id.ActiveText);
        nameText = findViewById(R.id.enterName);


        if (getIntent().getExtras() != null) {
            String RecyclerListText = getIntent().getStringExtra("EnterName");
            nameText.setText(RecyclerListText);
        }
    }

    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        switch (view.getId()) {

            case R.id.RbActive:
                // Only the label update depends on checked; Activeago is assigned whenever the
                // handler runs for that button.
                if (checked)

                    activtText.setText("Active now");
                Activeago = "Active now";
                break;

            case R.id.RbActiveAgo:
                if (checked)

                    activtText.setText("Active 2 hours ago");
                Activeago = "Active 2 hours ago";
                break;
        }
    }

    public void SaveBtn(View view) {

        Intent intent = new Intent();

        // An empty name sets no result and keeps the form open behind a toast.
        if (!nameText.getText().toString().isEmpty()) {
            SQLiteDatabase db = openOrCreateDatabase("FakeChatBot.db", MODE_PRIVATE, null);

            ContentValues values = new ContentValues();
            values.put("ActiveNow", activtText.getText().toString());
            // Updates the single ChatLang row made at first launch (rowid 1) with the label text
            // as it now stands in the field.
            db.update("ChatLang", values, "rowid=?", new String[]{"1"});
            db.close();
            // Activeago holds the radio choice, while ActiveNow holds the field text, which the
            // user may have edited.
            intent.putExtra("Activeago", Activeago);
            intent.putExtra("ActiveNow", activtText.getText().toString());
            intent.putExtra("GetName", nameText.getText().toString());
            intent.putExtra("selectedClr", selectedClr);
            setResult(5, intent);
            finish();
        }
        else {
            Toast.makeText(this, "Please enter a name.", Toast.LENGTH_SHORT).show();
        }
    }

    public void colorSelector(View view) {
        ImageView swatch = (ImageView)view;
        swatch.setImageResource(R.drawable.tick);
        // Clears the tick from the previous swatch unless the same swatch was tapped again, so one
        // tick shows at a time.
        if (clrImg != null && clrImg != view) {
            clrImg.setImageDrawable(null);
        }
        clrImg = swatch;
        // getResourceEntryName gives the id's bare name, the part after R.id, without package or
        // type.
        selectedClr = getResources().getResourceEntryName(view.getId());
    }
}
