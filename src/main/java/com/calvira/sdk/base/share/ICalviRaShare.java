package com.calvira.sdk.base.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A share channel's adapter; XJShareManager loads the implementation by class name.
 */
public interface ICalviRaShare {
    void init(Context context, CalviRaShareConfigInfo configInfo);

    void startShare(Activity activity, XJShareInfo info, XJOnShareListener listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
