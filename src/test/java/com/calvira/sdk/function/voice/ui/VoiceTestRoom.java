package com.calvira.sdk.function.voice.ui;

import static com.calvira.sdk.MediaTestSupport.awaitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvira.sdk.MediaTestSupport;
import com.calvira.sdk.TestPlatform;
import com.calvira.sdk.VoiceChannelManager;
import com.calvira.sdk.entity.UserInfo;
import com.calvira.stub.server.PlatformServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The voice tests' common ground: the game started and authorized with voice switched on or off
 * by the config, a signed-in player, and helpers for views, rows and other players. Test classes
 * need {@code @Config(application = GameApplication.class, shadows = ShadowPlatformConfigLoader.class,
 * instrumentedPackages = "com.calvira.sdk.PlatformConfigLoader")}.
 */
final class VoiceTestRoom {
    private static int sequence;

    final PlatformServer server;
    final Activity game;
    final UserInfo me;

    VoiceTestRoom(boolean voiceOn) throws Exception {
        resetVoiceState();
        server = TestPlatform.start();
        server.putConfig("teamRoomStatus", voiceOn ? 100 : 101);
        server.putConfig("teamRoomAppId", "voice-app-1");
        game = MediaTestSupport.startGame(server);
        me = MediaTestSupport.signIn(server, name("me"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    static String name(String prefix) {
        return prefix + (++sequence) + Long.toHexString(System.nanoTime() & 0xffffff);
    }

    /** The voice state of a freshly started process (the manager is a process-wide singleton). */
    private static void resetVoiceState() throws Exception {
        VoiceChannelManager manager = VoiceChannelManager.getInstance();
        set(manager, "voiceAdapter", null);
        set(manager, "currentCheat", null);
        set(manager, "pendingCheat", null);
        set(manager, "channelSetupDone", false);
        set(manager, "micEnabled", false);
        set(manager, "speakerOn", true);
        set(manager, "members", new ArrayList<>());
        set(manager, "noListenUsers", new ArrayList<>());
        manager.isAdmin = false;
    }

    private static void set(Object target, String field, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    static int drawable(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(Activity activity, String name) {
        return (T) activity.findViewById(id(activity, name));
    }

    static void click(Activity activity, String name) {
        view(activity, name).performClick();
    }

    /** The page's own control with that id, not a list row's view of the same id. */
    static View control(Activity activity, String name) {
        View found = control(activity.getWindow().getDecorView(), id(activity, name));
        if (found == null) {
            throw new AssertionError("no control " + name);
        }
        return found;
    }

    private static View control(View view, int id) {
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = control(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Row i of the activity's lv_list, bound as the list shows it now. */
    static View row(Activity activity, int i) {
        ListView list = view(activity, "lv_list");
        return list.getAdapter().getView(i, null, list);
    }

    static int rows(Activity activity) {
        ListView list = view(activity, "lv_list");
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Whether the ImageView with that id under root shows the named drawable. */
    static boolean shows(Activity activity, View root, String imageId, String drawableName) {
        ImageView image = root.findViewById(id(activity, imageId));
        return image.getDrawable() != null
                && shadowOf(image.getDrawable()).getCreatedFromResId() == drawable(activity, drawableName);
    }

    /** The list row whose name shows that login name. */
    static int rowOf(Activity activity, String loginName) {
        for (int i = 0; i < rows(activity); i++) {
            TextView name = row(activity, i).findViewById(id(activity, "tv_name"));
            if (name.getText().toString().contains(loginName)) {
                return i;
            }
        }
        throw new AssertionError("no row for " + loginName);
    }

    /** Another player takes someone out of the room (as its owner may). */
    int otherKicks(String session, String roomId, String loginName) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("roomId", roomId);
        JsonArray names = new JsonArray();
        names.add(loginName);
        body.add("kickOutLoginName", names);
        return MediaTestSupport.post(server, "voice/kickOut", session, body).get("code").getAsInt();
    }

    /** The activity the page asked to start, waiting for it when a request answers first. */
    static Intent started(Activity activity) throws InterruptedException {
        awaitUntil("an activity started from " + activity.getClass().getSimpleName(),
                () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void assertStarts(Class<?> page, Intent intent) {
        assertEquals(page.getName(), intent.getComponent().getClassName());
    }

    /** Another player signed in on another device; creates a room there and returns its id. */
    String otherCreatesRoom(String session, String roomName, boolean othersMayJoin) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("roomName", roomName);
        body.addProperty("joinRoomStatus", othersMayJoin ? "100" : "101");
        body.addProperty("roomDurationStatus", "101");
        body.addProperty("microphoneStatus", "100");
        JsonObject answer = MediaTestSupport.post(server, "voice/createRoom", session, body);
        return answer.getAsJsonObject("data").get("roomId").getAsString();
    }

    /** Another player joins the room with its voice uid; returns the server's answer code. */
    int otherJoins(String session, String roomId, int uid) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("roomId", roomId);
        body.addProperty("uid", uid);
        return MediaTestSupport.post(server, "voice/joinRoom", session, body).get("code").getAsInt();
    }

    int otherLeaves(String session, String roomId) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("roomId", roomId);
        return MediaTestSupport.post(server, "voice/exitRoom", session, body).get("code").getAsInt();
    }

    /** The room's members as the server keeps them, seen by another player. */
    JsonObject member(String session, String roomId, String loginName) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("roomId", roomId);
        JsonElement data = MediaTestSupport.post(server, "voice/members", session, body).get("data");
        if (data != null && data.isJsonArray()) {
            for (JsonElement member : (JsonArray) data) {
                if (loginName.equals(member.getAsJsonObject().get("loginName").getAsString())) {
                    return member.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A member's microphone status as the server keeps it, or -1 when not in the room. */
    int micOf(String session, String roomId, String loginName) {
        try {
            JsonObject member = member(session, roomId, loginName);
            return member == null ? -1 : member.get("microphoneStatus").getAsInt();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
