/*
 * A screen with no logic of its own: it only inflates activity_help, which must hold the help_text
 * string.
 */
package com.dallalix.fakechatbot;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows a short text on how to use the app; MainFakeChatBot.buyNow opens it.
 */
public class Help extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
