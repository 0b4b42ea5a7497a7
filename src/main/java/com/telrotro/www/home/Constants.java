package com.telrotro.www.home;

import android.os.Environment;

/**
 * 应用常量
 */
public class Constants {

    /**
     * The app's folder on external storage (photos, crops, cache), ending in "/".
     */
    public static final String External_path = Environment.getExternalStorageDirectory().getPath()
            + "/telrotro/";
}
