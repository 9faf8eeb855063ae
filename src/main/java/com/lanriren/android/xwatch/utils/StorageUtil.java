/*
 * Checks that shared external storage is mounted and has strictly more usable bytes than the size
 * asked for.
 */
package com.lanriren.android.xwatch.utils;

import android.os.Environment;

public class StorageUtil {

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isEnoughSDSpace(long size) {
        return Environment.getExternalStorageDirectory().getUsableSpace() > size;
    }
}
