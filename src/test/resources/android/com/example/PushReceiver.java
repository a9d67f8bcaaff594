/*
 * Sample broadcast receiver reading an int extra, with default 0, from the received intent.
 */
package com.example;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("id", 0);
    }
}
