/*
 * Checks the unread-message red dot on the user center's "人工客服" row. The session's config points
 * the SDK's message socket at a MessageSocketServer on the local machine. Opening CalviRaActivity
 * with page_type 10 connects for the player's userNo, a message sent to that userNo makes the dot
 * visible, and pausing the page closes the connection. The SocketClient counters are then checked.
 * tearDown switches cimRedDotStatus back off on the shared server, so later tests start without
 * the dot.
 */
package com.calvira.sdk;

import static com.calvira.sdk.MediaTestSupport.awaitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvira.sdk.function.base.CalviRaActivity;
import com.calvira.stub.server.MessageSocketServer;
import com.selsalio.game.GameApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The unread-message red dot (issue 12, job 13): the main page opens SocketClient's connection to
 * the message service (its stand-in on 127.0.0.1), a message for the player puts the dot on the
 * customer-service row, and leaving the page closes the connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class, shadows = ShadowPlatformConfigLoader.class,
        instrumentedPackages = "com.calvira.sdk.PlatformConfigLoader")
public class UserCenterRedDotJobsTest {

    @After
    public void tearDown() throws Exception {
        // Later tests in this sandbox get the platform without the red dot: a user center they
        // leave open would keep reconnecting to this test's stopped message service.
        TestPlatform.start().putConfig("cimRedDotStatus", "101");
    }

    private static View customerServiceDot(CalviRaActivity center) {
        // Ids are looked up by name, since the row layout is resolved from resources at run time.
        int name = center.getResources().getIdentifier("tv_name", "id", center.getPackageName());
        int dot = center.getResources().getIdentifier("iv_customer_msg", "id", center.getPackageName());
        ListView menu = center.findViewById(center.getResources().getIdentifier("lv_menu", "id", center.getPackageName()));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // getView is called with no view to reuse, so each call builds a fresh row from the
            // adapter's current state, and a dot switched on later shows up.
            View row = menu.getAdapter().getView(i, null, menu);
            if ("人工客服".contentEquals(((TextView) row.findViewById(name)).getText())) {
                return row.findViewById(dot);
            }
        }
        throw new AssertionError("no customer-service row");
    }

    @Test
    public void messageForThePlayerPutsTheDotOnCustomerService() throws Exception {
        MessageSocketServer messages = MessageSocketServer.start();
        try {
            UserCenterTestSession session = UserCenterTestSession.open("dot");
            session.server.putConfig("cimRedDotStatus", "100");
            session.server.putConfig("cimRedDotPersonalCenterStatus", "100");
            // Host and port of the message server go into the config, so the SDK connects to this
            // test's server.
            session.server.putConfig("cimRedDotUrl", messages.host());
            session.server.putConfig("cimRedDotUrlPort", String.valueOf(messages.port()));
            session.start();
            String userNo = session.user.getUserNo();

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalviRaActivity.class);
            intent.putExtra("page_type", 10);
            ActivityController<CalviRaActivity> page = Robolectric.buildActivity(CalviRaActivity.class, intent).setup();
            CalviRaActivity center = page.get();
            // Connections are counted per userNo, so the count of 1 shows the SDK connected as the
            // signed-in player.
            awaitUntil("connected", () -> messages.connections(userNo) == 1);
            assertEquals(View.GONE, customerServiceDot(center).getVisibility());

            messages.addMessage(userNo);
            awaitUntil("red dot", () -> customerServiceDot(center).getVisibility() == View.VISIBLE);

            // Pausing the page is what closes the socket; the test then waits until the server
            // sees no connection.
            page.pause();
            awaitUntil("closed", () -> messages.connections(userNo) == 0);
            // After close, messageCount is back to 0 while lastMessageCount keeps the 1 message
            // seen before.
            assertEquals(0, SocketClient.messageCount);
            assertEquals(1, SocketClient.lastMessageCount);
        } finally {
            messages.stop();
        }
    }

    /** Leaving the page within the 500 ms before the socket starts closes nothing and goes on. */
    @Test
    public void leavingThePageBeforeTheSocketStarts() throws Exception {
        // Reflection sets the private worker field to null so the socket starts from scratch.
        java.lang.reflect.Field worker = SocketClient.class.getDeclaredField("worker");
        worker.setAccessible(true);
        worker.set(SocketClient.getInstance(), null); // as in a fresh process
        UserCenterTestSession session = UserCenterTestSession.open("dotquick");
        session.server.putConfig("cimRedDotStatus", "100");
        session.server.putConfig("cimRedDotPersonalCenterStatus", "100");
        session.start();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalviRaActivity.class);
        intent.putExtra("page_type", 10);
        ActivityController<CalviRaActivity> page = Robolectric.buildActivity(CalviRaActivity.class, intent).setup();
        // Pauses right after setup, inside the start delay described above, with no message server
        // running.
        page.pause();
        // No messages were counted, and the test reaching this line shows the early pause did not
        // throw.
        assertEquals(0, SocketClient.messageCount);
    }
}
