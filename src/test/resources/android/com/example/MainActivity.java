/*
 * Sample activity reading string extras straight from getIntent(), through a local Intent, and
 * inside a try block.
 */
package com.example;

import android.app.Activity;
import android.content.Intent;

public class MainActivity extends Activity {
    void onCreate() {
        String a = getIntent().getStringExtra("a");
        Intent intent = getIntent();
        String b = intent.getStringExtra("b");
        try {
            String c = intent.getStringExtra("c");
        } catch (RuntimeException e) {
        }
    }
}
