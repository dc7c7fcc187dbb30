/*
 * Small static helpers for the Android clipboard and the screen size. Each helper takes the
 * Context it works through.
 */
package com.calvira.sdk.util.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public class AppUtils {

    /**
     * Puts the text on the clipboard. False when there is no text or no clipboard.
     */
    public static boolean copy(Context context, String text) {
        // TextUtils.isEmpty covers both null and "". Such input returns false before the clipboard
        // is touched, so an empty copy never replaces what the clipboard already holds.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        // Replaces the whole primary clip with one plain-text item labelled "text".
        // getClipboardContent later reads that item back as item 0.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }

    /**
     * The clipboard's first item as text, or "" when it holds nothing.
     */
    public static String getClipboardContent(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // hasPrimaryClip is checked first, so an empty clipboard returns "" without calling
        // getPrimaryClip.
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return "";
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // Only item 0 is read. coerceToText turns a URI or intent item into text, so a clip that
        // is not plain text still yields a string.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }

    public static int getPhoneWidthPixels(Context context) {
        // This is the width of the current display metrics, so it follows orientation: a 1080x2400
        // screen gives 1080 in portrait and 2400 in landscape.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getPhoneHeightPixels(Context context) {
        // Height follows orientation the same way, and it is read from the same display metrics as
        // the width.
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
