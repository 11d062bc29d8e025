/*
 * Lets the user edit one message's text. The field is prefilled from the EnterName extra and the
 * iD extra is kept. On save, the new text goes back in Uname with the same iD under result code
 * 11, so the caller knows which message to update. Empty text is refused with a toast, and back
 * returns code 0 with no data.
 */
package com.dallalix.fakechatbot;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class EditMsg extends AppCompatActivity {

    private EditText newText;
    /**
     * Echoed back unchanged so the caller can match the edit to its message; it stays 0 when the
     * launching intent has no extras.
     */
    private int iD = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_msg);

        newText = findViewById(R.id.getNewChatname);
        Button SvChatbtn = findViewById(R.id.saveNewChatbtn);

        if (getIntent().getExtras() != null) {
            Intent intent = getIntent();
            String Mtxt = intent.getStringExtra("EnterName");
            iD = intent.getIntExtra("iD", 0);
            newText.setText(Mtxt);
        }

        SvChatbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!newText.getText().toString().equals("")) {

                    String getMsg = newText.getText().toString();

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("Uname", getMsg);
                    returnIntent.putExtra("iD", iD);
                    setResult(11, returnIntent);

                    finish();

                } else {
                    Toast.makeText(EditMsg.this, "Plz write some text.", Toast.LENGTH_SHORT).show();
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
