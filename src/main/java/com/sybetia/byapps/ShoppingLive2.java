package com.sybetia.byapps;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The second live-commerce viewer screen. While it is open, {@link #instance} holds it, so that the main
 * screen can end it with closeLive() when the app exits.
 */
public class ShoppingLive2 extends AppCompatActivity {

    public static Activity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    public void closeLive() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clear the field only while it still points here; a newer instance may already have
        // replaced it in onCreate.
        if (instance == this) instance = null;
        super.onDestroy();
    }
}
