package com.calvira.sdk;

import android.app.Application;

import com.calvira.sdk.base.channel.ChannelProbe;
import com.calvira.sdk.base.channel.IGameChannelProvider;
import com.calvira.sdk.base.channel.NoopGameChannelProvider;
import com.calvira.sdk.function.login.LoginSession;

/**
 * The channel the app is packaged for. A third-party channel pack (ChannelProbe: the app runs with
 * the pack's Application) gets the pack's glue, loaded by class name; any other app gets the no-op
 * provider.
 */
public final class ChannelManager {
    private static final String TAG = "ChannelManager";
    private static final String GLUE_CLASS = "com.calvira.sdk.channel.pack.ThirdPartyChannelGlue";
    private static final ChannelManager INSTANCE = new ChannelManager();
    private static final IGameChannelProvider NO_CHANNEL = new NoopGameChannelProvider();

    private IGameChannelProvider glue;

    private ChannelManager() {
    }

    public static ChannelManager getInstance() {
        return INSTANCE;
    }

    /** Packaging decides: true when the app runs as a third-party channel pack. */
    public boolean isThirdParty() {
        return ChannelProbe.isThirdPartyChannelPack();
    }

    /**
     * Called by the channel pack's Application: a fresh glue for this application binds the
     * channel's notifiers before the channel is initialized.
     */
    public synchronized void onAppCreate(Application application) {
        glue = null;
        getProvider().onAppCreate(application);
    }

    public synchronized IGameChannelProvider getProvider() {
        if (!isThirdParty()) {
            return NO_CHANNEL;
        }
        if (glue == null) {
            glue = loadGlue();
        }
        return glue;
    }

    /** True when a channel pack's glue is loaded. */
    public boolean isChannelLoaded() {
        return !(getProvider() instanceof NoopGameChannelProvider);
    }

    /** True when the loaded channel has been initialized. */
    public boolean isEnabled() {
        return isChannelLoaded() && getProvider().isActive();
    }

    /** In a channel pack every login is the channel's: one is running while a login session is open. */
    public boolean isChannelLoginInProgress() {
        return isChannelLoaded() && LoginSession.hasSession();
    }

    private static IGameChannelProvider loadGlue() {
        try {
            return (IGameChannelProvider) Class.forName(GLUE_CLASS).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            AppLogger.getDefault().error(TAG, "channel glue not loaded: " + e);
            return NO_CHANNEL;
        }
    }
}
