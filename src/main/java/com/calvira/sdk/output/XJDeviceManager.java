package com.calvira.sdk.output;

import android.text.TextUtils;

import com.calvira.sdk.SdkConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Device identifiers for the game. The OAID is read asynchronously during authorization
 * (SdkConfig.initDevice); a listener asking before it is known is answered when it arrives.
 */
public class XJDeviceManager {

    private static final XJDeviceManager INSTANCE = new XJDeviceManager();

    private final List<OnXJGetOAIResultListener> pending = new ArrayList<>();
    private boolean oaidResultSent;

    private XJDeviceManager() {
    }

    public static XJDeviceManager getInstance() {
        return INSTANCE;
    }

    /**
     * The device id the platform knows the device by: the IMEI, which falls back to the virtual
     * IMEI without consent, else the GUID; "" before authorization set them.
     */
    public String getDeviceId() {
        if (!TextUtils.isEmpty(SdkConfig.imei)) {
            return SdkConfig.imei;
        }
        return SdkConfig.guid == null ? "" : SdkConfig.guid;
    }

    /**
     * Answers at once when the OAID is known (restored or fetched); otherwise when the fetch ends.
     */
    public void getADId(OnXJGetOAIResultListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (this) {
            if (!oaidResultSent && TextUtils.isEmpty(SdkConfig.oaid)) {
                pending.add(listener);
                return;
            }
        }
        listener.onGetODIDResult(SdkConfig.oaid == null ? "" : SdkConfig.oaid);
    }

    /** The OAID fetch has ended: every waiting listener gets SdkConfig.oaid. */
    public void sendOaidResult() {
        List<OnXJGetOAIResultListener> listeners;
        synchronized (this) {
            oaidResultSent = true;
            listeners = new ArrayList<>(pending);
            pending.clear();
        }
        String oaid = SdkConfig.oaid == null ? "" : SdkConfig.oaid;
        for (OnXJGetOAIResultListener listener : listeners) {
            listener.onGetODIDResult(oaid);
        }
    }
}
