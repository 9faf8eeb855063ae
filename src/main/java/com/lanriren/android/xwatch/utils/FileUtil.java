package com.lanriren.android.xwatch.utils;

import com.lanriren.android.xwatch.AppContext;

import java.io.File;

public class FileUtil {

    /**
     * The app's external files folder, ending in a separator (CrashHandler adds "log").
     */
    public static String getAppFilesDir() {
        return AppContext.getInstance().getExternalFilesDir(null) + File.separator;
    }
}
