/*
 * Drives the voice room screens under Robolectric: the lobby, the create and search forms, the
 * room page with its controls, and the owner's member manager. A VoiceTestRoom made fresh before
 * each test gives the player (room.me), the server, and calls for other players to create, join
 * and query rooms. Each activity opened through open() is recorded, and tearDown pauses, stops and
 * destroys those still alive. A test goes from screen to screen by opening the intent the last one
 * started, reading the VoiceCheat in its "entity" extra. Room state is checked on the
 * VoiceChannelManager singleton and on the server, and member lists are awaited by polling row
 * counts.
 */
package com.calvira.sdk.function.voice.ui;

import static com.calvira.sdk.MediaTestSupport.awaitUntil;
import static com.calvira.sdk.function.voice.ui.VoiceTestRoom.assertStarts;
import static com.calvira.sdk.function.voice.ui.VoiceTestRoom.click;
import static com.calvira.sdk.function.voice.ui.VoiceTestRoom.row;
import static com.calvira.sdk.function.voice.ui.VoiceTestRoom.rowOf;
import static com.calvira.sdk.function.voice.ui.VoiceTestRoom.rows;
import static com.calvira.sdk.function.voice.ui.VoiceTestRoom.shows;
import static com.calvira.sdk.function.voice.ui.VoiceTestRoom.started;
import static com.calvira.sdk.function.voice.ui.VoiceTestRoom.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calvira.sdk.MediaTestSupport;
import com.calvira.sdk.SdkConfig;
import com.calvira.sdk.ShadowPlatformConfigLoader;
import com.selsalio.game.GameApplication;
import com.calvira.sdk.UiRouter;
import com.calvira.sdk.VoiceChannelManager;
import com.calvira.sdk.VoiceChannelUserAdapter;
import com.calvira.sdk.entity.VoiceCheat;
import com.calvira.sdk.entity.VoiceMemberUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Voice rooms (issue 14): the lobby, create, search and enter, the room page with its controls,
 * leaving, and the owner's member manager, against the platform server and voice stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class, shadows = ShadowPlatformConfigLoader.class,
        instrumentedPackages = "com.calvira.sdk.PlatformConfigLoader")
public class VoiceJobsTest {

    /**
     * Made again before every test by setUp.
     */
    private VoiceTestRoom room;
    /**
     * Every controller opened through open(), so tearDown can take them down in any order.
     */
    private final List<ActivityController<?>> pages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        room = new VoiceTestRoom(true);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> page : pages) {
            // Pages the code under test has already destroyed are skipped; only live ones are
            // paused, stopped and destroyed.
            if (!page.get().isDestroyed()) {
                page.pause().stop().destroy();
            }
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        pages.add(controller);
        return controller.get();
    }

    private Activity host() {
        // A bare Activity with no intent, used only as the context for createIntent and navigate
        // calls.
        return open(Activity.class, null);
    }

    /** Fills the create form and submits it; returns the room page's intent. */
    private Intent createRoom(String roomName, boolean othersMayJoin, boolean showTime, boolean micOn) throws Exception {
        XJVoiceCreateChannelActivity create = open(XJVoiceCreateChannelActivity.class, XJVoiceCreateChannelActivity.createIntent(host()));
        ((EditText) view(create, "et_channel_name")).setText(roomName);
        ((CheckBox) view(create, "cb_voice_status")).setChecked(othersMayJoin);
        ((CheckBox) view(create, "cb_show_time")).setChecked(showTime);
        ((CheckBox) view(create, "cb_microphone_status")).setChecked(micOn);
        // A valid form starts the room page and finishes itself, so the started intent is the
        // room's.
        click(create, "btn_create");
        Intent roomIntent = started(create);
        assertTrue(create.isFinishing());
        return roomIntent;
    }

    /** Opens the room page and waits until it lists that many members. */
    private XJVoiceChannelActivity enter(Intent roomIntent, int members) throws Exception {
        XJVoiceChannelActivity page = open(XJVoiceChannelActivity.class, roomIntent);
        // Members come from the server after the page opens, so the row count is polled.
        awaitUntil(members + " members listed", () -> rows(page) == members);
        return page;
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    @Test
    public void lobbyOpensCreateAndSearch() throws Exception {
        Activity userCenter = host();
        // With no current room, the user center's voice entry opens the lobby; the same call at
        // 670, with a room current, opens that room.
        UiRouter.navigate(userCenter, 10);
        Intent lobbyIntent = shadowOf(userCenter).getNextStartedActivity();
        assertStarts(XJVoiceMainActivity.class, lobbyIntent);

        XJVoiceMainActivity lobby = open(XJVoiceMainActivity.class, lobbyIntent);
        click(lobby, "btn_create_room");
        assertStarts(XJVoiceCreateChannelActivity.class, shadowOf(lobby).getNextStartedActivity());
        click(lobby, "btn_search_room");
        assertStarts(XJVoiceSearchChannelActivity.class, shadowOf(lobby).getNextStartedActivity());
    }

    @Test
    public void createdRoomIsJoinedWithItsSettingsAndTheOwnerMark() throws Exception {
        XJVoiceCreateChannelActivity form = open(XJVoiceCreateChannelActivity.class, XJVoiceCreateChannelActivity.createIntent(host()));
        click(form, "btn_create");
        // An empty name is refused with a toast, and peekNextStartedActivity confirms that nothing
        // started without taking an intent off the queue.
        assertEquals("请输入正确的房间名称！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).peekNextStartedActivity());

        Intent roomIntent = createRoom("开黑一号", true, true, true);
        assertStarts(XJVoiceChannelActivity.class, roomIntent);
        VoiceCheat cheat = (VoiceCheat) roomIntent.getSerializableExtra("entity");
        assertEquals("开黑一号", cheat.roomName);
        // Each checked box is sent as 100 in its VoiceCheat field.
        assertEquals(100, cheat.joinRoomStatus);
        assertEquals(100, cheat.roomDurationStatus);
        assertEquals(100, cheat.microphoneStatus);

        XJVoiceChannelActivity page = enter(roomIntent, 1);
        assertEquals(cheat.roomId, VoiceChannelManager.getInstance().getCurrentCheat().roomId);
        assertEquals("房间ID: " + cheat.roomId, text(page, "tv_title"));
        // With showTime on, the subtitle shows the time in the room as two digits each of hours,
        // minutes and seconds.
        assertTrue(text(page, "tv_subtitle").matches("\\d\\d:\\d\\d:\\d\\d"));
        // The owner: admin mark, settings menu, and the microphone on as the room says.
        assertTrue(VoiceChannelManager.getInstance().isAdmin);
        assertTrue(shows(page, row(page, 0), "iv_logo", "ic_xj_admin"));
        assertEquals(View.VISIBLE, view(page, "iv_menu").getVisibility());
        assertTrue(shows(page, view(page, "iv_menu").getRootView(), "iv_menu", "ic_xj_setting"));
        assertEquals("关闭麦克风", text(page, "tv_microphone"));

        click(page, "tv_title");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the title copies the room id to the clipboard.
        assertEquals(cheat.roomId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("房间ID复制成功！", ShadowToast.getTextOfLatestToast());

        // With a room current, the user center's voice entry leads back into it.
        Activity userCenter = host();
        UiRouter.navigate(userCenter, 10);
        Intent back = shadowOf(userCenter).getNextStartedActivity();
        assertStarts(XJVoiceChannelActivity.class, back);
        assertEquals(cheat.roomId, ((VoiceCheat) back.getSerializableExtra("entity")).roomId);
    }

    /** The owner's settings wait for the member list, even when the first tick comes before it. */
    @Test
    public void ownerSettingsWaitForTheMemberList() throws Exception {
        Intent roomIntent = createRoom("慢", true, false, true);
        XJVoiceChannelActivity page;
        // While this monitor is held, the main looper is advanced 1100 ms, so timed page work due
        // in that window runs before any member list can arrive.
        synchronized (room.server) { // the server answers no member query meanwhile
            page = open(XJVoiceChannelActivity.class, roomIntent);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        }
        awaitUntil("listed", () -> rows(page) == 1);
        assertEquals("关闭麦克风", text(page, "tv_microphone"));
    }

    /** A manager row reused for another member leaves the first member's choice as it was. */
    @Test
    public void recycledManagerRowKeepsEachChoice() {
        VoiceMemberUserInfo chosen = new VoiceMemberUserInfo();
        chosen.isSelect = true;
        VoiceMemberUserInfo other = new VoiceMemberUserInfo();
        Activity host = host();
        VoiceChannelUserAdapter adapter = new VoiceChannelUserAdapter(host, java.util.Arrays.asList(chosen, other));
        android.widget.ListView list = new android.widget.ListView(host);
        // The view made for position 0 is passed back as convertView for position 1; the selection
        // of each member must stay with its own data.
        adapter.getView(1, adapter.getView(0, null, list), list);
        assertTrue(chosen.isSelect);
        assertFalse(other.isSelect);
    }

    @Test
    public void micSpeakerAndMutingAMember() throws Exception {
        Intent roomIntent = createRoom("麦序", true, false, true);
        String roomId = ((VoiceCheat) roomIntent.getSerializableExtra("entity")).roomId;
        XJVoiceChannelActivity page = enter(roomIntent, 1);
        String other = VoiceTestRoom.name("mate");
        String session = MediaTestSupport.otherPlayer(room.server, other);
        // otherJoins returns the server's status, 100 for a successful join.
        assertEquals(100, room.otherJoins(session, roomId, 7));
        // The page refreshes the member list from the server while it shows.
        awaitUntil("the new member listed", () -> rows(page) == 2);

        VoiceTestRoom.control(page, "iv_microphone").performClick();
        assertEquals("开启麦克风", text(page, "tv_microphone"));
        // The other player's session reads this player's mic state from the server: 101 after it
        // is turned off, 100 after it is turned on.
        awaitUntil("mic off reported", () -> room.micOf(session, roomId, room.me.getLoginName()) == 101);
        VoiceTestRoom.control(page, "iv_microphone").performClick();
        awaitUntil("mic on reported", () -> room.micOf(session, roomId, room.me.getLoginName()) == 100);

        click(page, "iv_voice");
        assertEquals("开启听筒", text(page, "tv_voice"));
        // Turning the earpiece off makes the manager report the speaker as off.
        assertFalse(VoiceChannelManager.getInstance().isSpeakerOn());
        click(page, "iv_voice");
        assertEquals("关闭听筒", text(page, "tv_voice"));

        // With two rows, 1 - mate is this player's own row, for example mate 0 gives own row 1.
        int mate = rowOf(page, other);
        assertTrue(shows(page, row(page, mate), "iv_microphone", "ic_xj_microphone_status_1"));
        row(page, mate).findViewById(VoiceTestRoom.id(page, "iv_microphone")).performClick();
        awaitUntil("member muted", () -> shows(page, row(page, mate), "iv_microphone", "ic_xj_microphone_status_3"));
        // Unmuting still works after the list was refreshed from the server in between.
        Object listed = VoiceChannelManager.getInstance().getMembers().get(0);
        awaitUntil("members refreshed", () -> VoiceChannelManager.getInstance().getMembers().get(0) != listed);
        row(page, mate).findViewById(VoiceTestRoom.id(page, "iv_microphone")).performClick();
        awaitUntil("member heard again", () -> shows(page, row(page, mate), "iv_microphone", "ic_xj_microphone_status_1"));
        // Tapping one's own row changes nothing.
        row(page, 1 - mate).findViewById(VoiceTestRoom.id(page, "iv_microphone")).performClick();
        // Pending work is let run first, so the assertion sees that the tap really changed
        // nothing.
        MediaTestSupport.settle();
        assertTrue(shows(page, row(page, 1 - mate), "iv_microphone", "ic_xj_microphone_status_1"));
    }

    @Test
    public void searchEnterAndLeaveAsAMember() throws Exception {
        String owner = VoiceTestRoom.name("host");
        String ownerSession = MediaTestSupport.otherPlayer(room.server, owner);
        String roomName = VoiceTestRoom.name("夜猫子");
        // A room made by another player, so this player joins as a member, not as owner.
        String roomId = room.otherCreatesRoom(ownerSession, roomName, true);
        room.otherJoins(ownerSession, roomId, 9);

        XJVoiceSearchChannelActivity search = open(XJVoiceSearchChannelActivity.class, XJVoiceSearchChannelActivity.createIntent(host()));
        click(search, "tv_search");
        // An empty search is refused before any query.
        assertEquals("请输入正确的房间号！", ShadowToast.getTextOfLatestToast());
        ((EditText) view(search, "et_channel_id")).setText(roomName);
        click(search, "tv_search");
        // Searching by the room's name finds one row, and its add button starts the room page and
        // finishes the search.
        awaitUntil("search result", () -> rows(search) == 1);
        row(search, 0).findViewById(VoiceTestRoom.id(search, "tv_add")).performClick();
        Intent roomIntent = shadowOf(search).getNextStartedActivity();
        assertStarts(XJVoiceChannelActivity.class, roomIntent);
        assertEquals(roomId, ((VoiceCheat) roomIntent.getSerializableExtra("entity")).roomId);
        assertTrue(search.isFinishing());

        // Two members: the owner and this player.
        XJVoiceChannelActivity page = enter(roomIntent, 2);
        assertFalse(VoiceChannelManager.getInstance().isAdmin);
        // A member's menu icon is the leave icon instead of the settings icon.
        assertTrue(shows(page, view(page, "iv_menu").getRootView(), "iv_menu", "ic_xj_voice_out"));
        // Joining a room where others may speak starts with one's own microphone off.
        assertEquals("开启麦克风", text(page, "tv_microphone"));
        int ownerRow = rowOf(page, owner);
        assertTrue(shows(page, row(page, ownerRow), "iv_logo", "ic_xj_admin"));
        assertTrue(shows(page, row(page, 1 - ownerRow), "iv_logo", "ic_xj_member"));

        click(page, "iv_menu");
        awaitUntil("left", page::isFinishing);
        assertEquals("退出房间成功！", ShadowToast.getTextOfLatestToast());
        assertNull(VoiceChannelManager.getInstance().getCurrentCheat());
        // After leaving, the manager has no current room and the server no longer lists this
        // player in it.
        assertNull(room.member(ownerSession, roomId, room.me.getLoginName()));
    }

    @Test
    public void ownerKicksAMemberAndDissolvesTheRoom() throws Exception {
        Intent roomIntent = createRoom("管理", true, false, false);
        String roomId = ((VoiceCheat) roomIntent.getSerializableExtra("entity")).roomId;
        XJVoiceChannelActivity page = enter(roomIntent, 1);
        String other = VoiceTestRoom.name("mate");
        String session = MediaTestSupport.otherPlayer(room.server, other);
        room.otherJoins(session, roomId, 7);
        awaitUntil("the new member listed", () -> rows(page) == 2);

        click(page, "iv_menu");
        Intent managerIntent = shadowOf(page).getNextStartedActivity();
        assertStarts(XJVoiceMemberManagerActivity.class, managerIntent);
        XJVoiceMemberManagerActivity manager = open(XJVoiceMemberManagerActivity.class, managerIntent);
        // The manager lists one row: the other member, without the owner.
        assertEquals(1, rows(manager));
        ((CheckBox) view(manager, "cb_select_all")).setChecked(true);
        click(manager, "btn_remove");
        awaitUntil("member removed", () -> rows(manager) == 0);
        // Removal is checked both on the server and on the room page's list.
        assertNull(room.member(session, roomId, other));
        awaitUntil("room page lists the owner alone", () -> rows(page) == 1);

        // The member comes back; the owner opens the manager twice (the second one to dissolve).
        room.otherJoins(session, roomId, 7);
        awaitUntil("the member listed again", () -> rows(page) == 2);
        click(page, "iv_menu");
        managerIntent = shadowOf(page).getNextStartedActivity();
        // Both managers come from one intent; stale is used after the room is dissolved from the
        // other.
        XJVoiceMemberManagerActivity stale = open(XJVoiceMemberManagerActivity.class, managerIntent);
        XJVoiceMemberManagerActivity dissolve = open(XJVoiceMemberManagerActivity.class, managerIntent);
        click(dissolve, "iv_menu");
        awaitUntil("dissolved", dissolve::isFinishing);
        assertEquals("解散房间成功！", ShadowToast.getTextOfLatestToast());
        awaitUntil("room page closes", page::isFinishing);
        assertNull(VoiceChannelManager.getInstance().getCurrentCheat());
        // After dissolving, a join is refused with status 1011.
        assertEquals(1011, room.otherJoins(session, roomId, 7));

        // A kick in the room that is gone fails with its own message.
        ((CheckBox) view(stale, "cb_select_all")).setChecked(true);
        click(stale, "btn_remove");
        awaitUntil("kick refused", () -> "移除成员失败！".contentEquals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The failed kick leaves the member row in the stale manager.
        assertEquals(1, rows(stale));
    }

    @Test
    public void joinFailsWhenRecordingIsDeniedOrTheVoiceServiceRefuses() throws Exception {
        VoiceCheat cheat = new VoiceCheat();
        // A cheat built by hand; it reaches the join step only to fail there.
        cheat.roomId = "9999";
        cheat.token = "t";

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        XJVoiceChannelActivity denied = open(XJVoiceChannelActivity.class, XJVoiceChannelActivity.createIntent(host(), cheat));
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // The denial is delivered by calling the result callback directly, as the system would
        // after the prompt.
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        MediaTestSupport.settle();
        assertEquals("加入房间失败", ShadowToast.getTextOfLatestToast());
        // A denied recording permission ends with the join-failed toast and the page finishing.
        assertTrue(denied.isFinishing());

        // The voice service refuses a join when it was set up without an app id.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SdkConfig.config.teamRoomAppId = "";
        VoiceChannelManager.getInstance().initVoice(RuntimeEnvironment.getApplication(), SdkConfig.config);
        // Reset so the assertion below sees only the toast from this second join.
        ShadowToast.reset();
        XJVoiceChannelActivity refused = open(XJVoiceChannelActivity.class, XJVoiceChannelActivity.createIntent(host(), cheat));
        assertEquals("加入房间失败", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
        // A refused join leaves no current room in the manager.
        assertNull(VoiceChannelManager.getInstance().getCurrentCheat());
    }
}
