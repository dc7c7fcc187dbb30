package com.selsalio.game;

import android.content.Context;

import com.calvira.sdk.util.common.FileUtil;

import java.io.IOException;

/**
 * Reads the game's packaged text files.
 */
public class FileHelper {

    /**
     * The whole asset as UTF-8 text; "" when it is missing or unreadable, which makes the caller's
     * JSON parse fail.
     */
    public static String getTxtContent(Context context, String assetName) {
        try {
            return FileUtil.getFromAssets(context, assetName);
        } catch (IOException e) {
            return "";
        }
    }
}
