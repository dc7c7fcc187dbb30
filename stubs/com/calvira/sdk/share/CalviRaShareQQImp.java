/*
 * Stand-in for com.calvira.sdk.share.CalviRaShareQQImp, the share adapter aar that shares to
 * QQ through the Tencent QQ SDK (not rebuilt here). As with the QQ SDK, the share opens QQ for a
 * result (request code 10103) and the answer arrives through onActivityResult: RESULT_OK is a
 * success, anything else a cancel. Otherwise it answers as CalviRaShareStandIn describes.
 */
package com.calvira.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.calvira.sdk.base.share.XJOnShareListener;
import com.calvira.sdk.base.share.XJShareInfo;

public class CalviRaShareQQImp extends CalviRaShareStandIn {
    /** The QQ SDK's request code for a share (Constants.REQUEST_QQ_SHARE). */
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private XJOnShareListener pending;

    @Override
    protected String platformName() {
        return "QQ";
    }

    @Override
    protected void deliver(Activity activity, XJShareInfo info, String content, XJOnShareListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(QQ_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, info.title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        pending = listener;
        Log.i("CalviRaShare", "QQ opened to share \"" + info.title + "\" " + content);
        activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_QQ_SHARE || pending == null) {
            return;
        }
        XJOnShareListener listener = pending;
        pending = null;
        if (resultCode == Activity.RESULT_OK) {
            listener.onShareSuc();
        } else {
            listener.onShareCancel();
        }
    }
}
