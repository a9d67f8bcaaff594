/*
 * Not in the public component set, so its getIntExtra outside a try block goes unreported.
 */
package com.example;

import android.app.Service;
import android.content.Intent;

public class LocalService extends Service {
    public int onStartCommand(Intent intent, int flags, int startId) {
        return intent.getIntExtra("n", 0);
    }
}
