/*
 * A share channel that copies the share URL to the clipboard through AppUtils.copy and reports the
 * outcome to the listener at once, so onActivityResult has nothing to handle.
 */
package com.calvira.sdk.function.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calvira.sdk.base.exception.XJBaseException;
import com.calvira.sdk.base.share.CalviRaShareConfigInfo;
import com.calvira.sdk.base.share.ICalviRaShare;
import com.calvira.sdk.base.share.XJOnShareListener;
import com.calvira.sdk.base.share.XJShareInfo;
import com.calvira.sdk.util.common.AppUtils;

/**
 * The "copy link" share channel (XJSharePlatform.SHARE_PLATFORM_LINK): the share link goes onto the
 * clipboard, so the user can paste it anywhere.
 */
public class ShareCopyLinkImp implements ICalviRaShare {
    private Context context;

    @Override
    public void init(Context context, CalviRaShareConfigInfo configInfo) {
        this.context = context;
    }

    @Override
    public void startShare(Activity activity, XJShareInfo info, XJOnShareListener listener) {
        // Prefers the calling activity and falls back to the context stored by init; if both are
        // null, the share fails.
        Context target = activity != null ? activity : context;
        if (info != null && target != null && AppUtils.copy(target, info.shareUrl)) {
            listener.onShareSuc();
        } else {
            // A null info, a missing context and a failed copy all end here with the same error.
            // The listener is called without a null check, so it must not be null.
            listener.onShareError(new XJBaseException("没有可复制的分享链接"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
