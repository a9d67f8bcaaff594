/*
 * Left out of the public component set, so its getStringExtra goes unreported.
 */
package com.example;

import android.app.Activity;

public class HiddenActivity extends Activity {
    void onCreate() {
        String a = getIntent().getStringExtra("a");
    }
}
