package com.calvira.sdk;

import android.content.Context;
import android.os.Looper;

import com.calvira.stub.server.PlatformServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a decrypted platform config gives a test: ApiConfig.apiUrl pointing at the platform
 * server stand-in, which uses the project's encryption settings (strings_net.xml). One server
 * per test sandbox; tests seed their own accounts and orders in it.
 */
public final class TestPlatform {

    private static PlatformServer server;

    private TestPlatform() {
    }

    public static synchronized PlatformServer start() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        if (server == null) {
            server = PlatformServer.start(app.getString(R.string.xj_net_crypto_transformation),
                    app.getString(R.string.xj_net_crypto_key), app.getString(R.string.xj_net_crypto_iv),
                    app.getString(R.string.xj_net_pay_key), app.getString(R.string.xj_net_pay_iv));
        }
        ApiConfig.apiUrl = server.url();
        CryptoHelper.getInstance().attach(app);
        return server;
    }

    /**
     * Runs the main looper until the reference is set (HttpClient delivers there), at most 10 s.
     */
    public static <T> T await(AtomicReference<T> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return result.get();
    }
}
