/*
 * Content provider outside the public component set, so its openFile yields no finding.
 */
package com.example;

import android.content.ContentProvider;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

public class PrivateProvider extends ContentProvider {
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }
}
