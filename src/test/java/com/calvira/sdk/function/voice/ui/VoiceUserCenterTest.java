/*
 * Drives the user center and the voice room pages under Robolectric against the stub platform
 * server, checking that the voice menu row, the voice bar and the member list follow what happens
 * in the room. Each test first builds a fresh VoiceTestRoom, which resets the voice manager
 * singleton and signs a player in. Helpers then walk the pages as a player would, building each
 * next activity from the Intent the previous page asked to start. Other players act only through
 * direct server posts with their own sessions, and every wait goes through awaitUntil because
 * requests answer asynchronously.
 */
package com.calvira.sdk.function.voice.ui;

import static com.calvira.sdk.MediaTestSupport.awaitUntil;
import static com.calvira.sdk.function.voice.ui.VoiceTestRoom.assertStarts;
import static com.calvira.sdk.function.voice.ui.VoiceTestRoom.click;
import static com.calvira.sdk.function.voice.ui.VoiceTestRoom.rows;
import static com.calvira.sdk.function.voice.ui.VoiceTestRoom.shows;
import static com.calvira.sdk.function.voice.ui.VoiceTestRoom.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvira.sdk.MediaTestSupport;
import com.calvira.sdk.PayTestSupport;
import com.calvira.sdk.VoiceChannelManager;
import com.calvira.sdk.ShadowPlatformConfigLoader;
import com.selsalio.game.GameApplication;
import com.calvira.sdk.entity.VoiceCheat;
import com.calvira.sdk.function.base.CalviRaActivity;
import com.calvira.sdk.util.XJGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Voice rooms from the user center (issue 14): its "语音对战" row, and its voice bar (speaking
 * tip, microphone, exit) kept in step with the room; what the voice service tells a member about
 * its room (issue 22).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class, shadows = ShadowPlatformConfigLoader.class,
        instrumentedPackages = "com.calvira.sdk.PlatformConfigLoader")
public class VoiceUserCenterTest {

    private VoiceTestRoom room;

    private static CalviRaActivity userCenter() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalviRaActivity.class);
        // A new activity is built and fully set up on each call, so every caller gets its own user
        // center instance.
        intent.putExtra("page_type", 10);
        return Robolectric.buildActivity(CalviRaActivity.class, intent).setup().get();
    }

    /** The user center's menu row with that label, or null. */
    private static View menuRow(Activity center, String label) {
        ListView menu = view(center, "lv_menu");
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Each row is bound anew with no recycled view, and labels must match exactly through
            // contentEquals.
            View row = menu.getAdapter().getView(i, null, menu);
            TextView name = row.findViewById(VoiceTestRoom.id(center, "tv_name"));
            if (label.contentEquals(name.getText())) {
                return row;
            }
        }
        // Returning null here, rather than failing, is what lets
        // withVoiceOffByTheConfigThereIsNoVoice assert that the voice row is absent.
        return null;
    }

    /** The voice row with no room current opens the lobby. */
    private static Activity lobbyFromTheVoiceRow() {
        CalviRaActivity center = userCenter();
        menuRow(center, "语音对战").performClick();
        // This consumes the started intent; if the click started nothing, the intent is null and
        // assertStarts fails on it.
        Intent lobby = shadowOf(center).getNextStartedActivity();
        assertStarts(XJVoiceMainActivity.class, lobby);
        return Robolectric.buildActivity(XJVoiceMainActivity.class, lobby).setup().get();
    }

    /** From the voice row: the lobby, a search for the room and into it, with that many members. */
    private static XJVoiceChannelActivity joinFromTheVoiceRow(String roomName, int members) throws Exception {
        Activity lobby = lobbyFromTheVoiceRow();
        click(lobby, "btn_search_room");
        Activity search = Robolectric.buildActivity(XJVoiceSearchChannelActivity.class, shadowOf(lobby).getNextStartedActivity()).setup().get();
        ((EditText) view(search, "et_channel_id")).setText(roomName);
        click(search, "tv_search");
        // Exactly one result is expected, which holds because VoiceTestRoom.name gives each room a
        // unique name.
        awaitUntil("search result", () -> rows(search) == 1);
        VoiceTestRoom.row(search, 0).findViewById(VoiceTestRoom.id(search, "tv_add")).performClick();
        XJVoiceChannelActivity page = Robolectric.buildActivity(XJVoiceChannelActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        // The count includes the signed-in player, so joining another player's occupied room means
        // waiting for 2.
        awaitUntil(members + " members listed", () -> rows(page) == members);
        return page;
    }

    /** Another player's room with its owner in it; returns the owner's session. */
    private String othersRoom(String roomName) throws Exception {
        String ownerSession = MediaTestSupport.otherPlayer(room.server, VoiceTestRoom.name("host"));
        // The room is created open to others so the signed-in player can find and join it; the
        // owner joins with uid 9, and that answer code is not checked.
        room.otherJoins(ownerSession, room.otherCreatesRoom(ownerSession, roomName, true), 9);
        return ownerSession;
    }

    @Test
    public void voiceRowOpensTheLobby() throws Exception {
        room = new VoiceTestRoom(true);
        lobbyFromTheVoiceRow();
    }

    @Test
    public void withVoiceOffByTheConfigThereIsNoVoice() throws Exception {
        room = new VoiceTestRoom(false);
        assertNull(menuRow(userCenter(), "语音对战"));
        // Authorization set no voice service up, so no room can be joined.
        VoiceCheat cheat = new VoiceCheat();
        cheat.roomId = "1";
        // With no room ever set up, joinChannel reports false for any room id, so "1" only fills
        // the required field.
        assertFalse(VoiceChannelManager.getInstance().joinChannel(cheat));
    }

    @Test
    public void voiceBarFollowsTheRoom() throws Exception {
        room = new VoiceTestRoom(true);
        // A plain activity serves only as the context from which createIntent builds the create
        // page's intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        XJVoiceCreateChannelActivity create = Robolectric.buildActivity(XJVoiceCreateChannelActivity.class,
                XJVoiceCreateChannelActivity.createIntent(host)).setup().get();
        String roomName = VoiceTestRoom.name("吧台");
        ((EditText) view(create, "et_channel_name")).setText(roomName);
        ((CheckBox) view(create, "cb_voice_status")).setChecked(true);
        click(create, "btn_create");
        // started waits because the create request may answer after the click returns; the new
        // room's id then comes from the VoiceCheat serialized under "entity".
        Intent roomIntent = VoiceTestRoom.started(create);
        String roomId = ((VoiceCheat) roomIntent.getSerializableExtra("entity")).roomId;
        XJVoiceChannelActivity page = Robolectric.buildActivity(XJVoiceChannelActivity.class, roomIntent).setup().get();
        awaitUntil("joined", () -> rows(page) == 1);
        // This second player never joins; its session is only used to read the server's member
        // list through micOf and member.
        String session = com.calvira.sdk.MediaTestSupport.otherPlayer(room.server, VoiceTestRoom.name("ear"));

        // The user center is built after the room is joined, so its voice bar must show straight
        // away.
        CalviRaActivity center = userCenter();
        View bar = view(center, "ll_voice");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(true, shows(center, bar, "iv_out_channel", "ic_xj_kickout"));
        TextView tip = bar.findViewById(VoiceTestRoom.id(center, "tv_name"));

        // Microphone on: the player is heard, and the server is told.
        bar.findViewById(VoiceTestRoom.id(center, "iv_microphone")).performClick();
        awaitUntil("speaking tip", () -> ("用户 : " + room.me.getLoginName() + "正在讲话").contentEquals(tip.getText()));
        assertEquals(true, shows(center, bar, "iv_microphone", "ic_xj_microphone_status_1"));
        // micOf gives -1 for a player not in the room, so waiting for 100 also proves the player
        // is still a member.
        awaitUntil("mic on reported", () -> room.micOf(session, roomId, room.me.getLoginName()) == 100);

        // Microphone off: nobody is heard, the bar names the room.
        bar.findViewById(VoiceTestRoom.id(center, "iv_microphone")).performClick();
        awaitUntil("room tip", () -> ("房间:" + roomName).contentEquals(tip.getText()));
        assertEquals(true, shows(center, bar, "iv_microphone", "ic_xj_microphone_status_3"));
        awaitUntil("mic off reported", () -> room.micOf(session, roomId, room.me.getLoginName()) == 101);

        bar.findViewById(VoiceTestRoom.id(center, "iv_out_channel")).performClick();
        // Leaving through the bar is checked on four sides: the bar hides, a toast confirms, the
        // manager drops its current room, and the server no longer lists the player.
        awaitUntil("bar hidden", () -> bar.getVisibility() == View.GONE);
        assertEquals("退出房间成功！", ShadowToast.getTextOfLatestToast());
        assertNull(VoiceChannelManager.getInstance().getCurrentCheat());
        assertNull(room.member(session, roomId, room.me.getLoginName()));
    }

    @Test
    public void memberRemovedByTheOwnerIsOutOfTheRoom() throws Exception {
        room = new VoiceTestRoom(true);
        String roomName = VoiceTestRoom.name("散场");
        String ownerSession = othersRoom(roomName);
        XJVoiceChannelActivity page = joinFromTheVoiceRow(roomName, 2);
        // The manager's current room, set by the join, is where the room id comes from, since this
        // page was reached by search and not by creation.
        String roomId = VoiceChannelManager.getInstance().getCurrentCheat().roomId;

        // 100 is the answer code these tests treat as accepted; the page has to notice the removal
        // and close itself.
        assertEquals(100, room.otherKicks(ownerSession, roomId, room.me.getLoginName()));
        awaitUntil("room page closes", page::isFinishing);
        assertNull(VoiceChannelManager.getInstance().getCurrentCheat());
        // The voice row leads to the lobby again, not into the room.
        lobbyFromTheVoiceRow();
    }

    @Test
    public void anotherMemberComingAndGoingShowsInTheList() throws Exception {
        room = new VoiceTestRoom(true);
        String roomName = VoiceTestRoom.name("开黑");
        othersRoom(roomName);
        XJVoiceChannelActivity page = joinFromTheVoiceRow(roomName, 2);
        String roomId = VoiceChannelManager.getInstance().getCurrentCheat().roomId;
        // Debug mode makes the join and leave events reach the log that PayTestSupport.logged
        // searches; it is switched off again at the end.
        XJGame.setDebugMode(true);

        String mate = VoiceTestRoom.name("mate");
        String session = MediaTestSupport.otherPlayer(room.server, mate);
        // uid 7 is the number the log lines below must contain.
        assertEquals(100, room.otherJoins(session, roomId, 7));
        // Three rows are the owner, the signed-in player and the new mate.
        awaitUntil("the new member listed", () -> rows(page) == 3);
        // Used only as an assertion: rowOf throws when no row's name contains the mate's login
        // name.
        VoiceTestRoom.rowOf(page, mate);
        assertTrue(PayTestSupport.logged("有玩家加入语聊房间：7"));
        assertEquals(100, room.otherLeaves(session, roomId));
        awaitUntil("the member gone from the list", () -> rows(page) == 2);
        assertTrue(PayTestSupport.logged("有玩家离开语聊房间：7"));
        XJGame.setDebugMode(false);
    }
}
