package me.jallarix.modsforminecraftpelite;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Explains how rules are composed and a mod is saved.
 */
public class HelpActivity extends AppCompatActivity {

    /**
     * Opened from CreateActivity's help menu item, as CreateActivityTest checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
    }

}
