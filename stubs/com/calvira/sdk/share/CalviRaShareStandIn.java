/*
 * Shared part of the stand-ins for the share adapter aars (CalviRaShare{WX,WB,DY,QQ}Imp), which
 * wrap the vendors' share SDKs and apps (not rebuilt here). A share of a link needs the link, a
 * share of an image needs the image path; with that content it reports success. A test may choose
 * instead that the next share is cancelled or fails (cancelNext, failNext).
 */
package com.calvira.sdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.calvira.sdk.base.exception.XJBaseException;
import com.calvira.sdk.base.share.CalviRaShareConfigInfo;
import com.calvira.sdk.base.share.ICalviRaShare;
import com.calvira.sdk.base.share.XJOnShareListener;
import com.calvira.sdk.base.share.XJShareInfo;
import com.calvira.sdk.base.share.XJShareType;

public abstract class CalviRaShareStandIn implements ICalviRaShare {
    private static boolean cancelNext;
    private static String failNextMessage;

    protected Context context;
    protected CalviRaShareConfigInfo configInfo;

    /**
     * The user cancels the next share, on whichever platform.
     */
    public static void cancelNext() {
        cancelNext = true;
    }

    /**
     * The next share, on whichever platform, fails with this message.
     */
    public static void failNext(String message) {
        failNextMessage = message;
    }

    /**
     * The vendor's name, as the log shows it.
     */
    protected abstract String platformName();

    @Override
    public void init(Context context, CalviRaShareConfigInfo configInfo) {
        this.context = context;
        this.configInfo = configInfo;
    }

    @Override
    public void startShare(Activity activity, XJShareInfo info, XJOnShareListener listener) {
        if (cancelNext) {
            cancelNext = false;
            listener.onShareCancel();
            return;
        }
        if (failNextMessage != null) {
            String message = failNextMessage;
            failNextMessage = null;
            listener.onShareError(new XJBaseException(message));
            return;
        }
        String content = info.shareType == XJShareType.SHARE_TYPE_IMAGE.getType() ? info.imageUrl : info.shareUrl;
        if (TextUtils.isEmpty(content)) {
            listener.onShareError(new XJBaseException(platformName() + ": nothing to share"));
            return;
        }
        deliver(activity, info, content, listener);
    }

    /**
     * Hands the content to the vendor. Here the vendor takes it at once and answers success; a
     * vendor whose app answers through the activity result overrides this and onActivityResult.
     */
    protected void deliver(Activity activity, XJShareInfo info, String content, XJOnShareListener listener) {
        Log.i("CalviRaShare", platformName() + " shared \"" + info.title + "\" " + content + " scene=" + info.scene);
        listener.onShareSuc();
    }

    /**
     * The vendor apps answer through the listener here, so no activity result is pending.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
