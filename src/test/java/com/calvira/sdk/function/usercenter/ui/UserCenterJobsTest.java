/*
 * Drives the user-center pages of CalviRaActivity under Robolectric, each page opened from an
 * Intent whose int "page_type" extra picks it, for example 10 for the main page. Each test first
 * sets the server's switches, coins, phone or roles through a UserCenterTestSession, then calls
 * start(), and only then opens pages, so a page reads the state that was set. The static helpers
 * find views by resource name at run time, type and click with assertions, and read list rows
 * straight from adapters. Navigation is checked through the shadow's queue of started intents.
 * Server replies arrive asynchronously, so toasts, fragments and cached user fields are polled
 * with awaitUntil.
 */
package com.calvira.sdk.function.usercenter.ui;

import static com.calvira.sdk.MediaTestSupport.awaitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvira.sdk.MediaTestSupport;
import com.calvira.sdk.PrivacyPolicyDialog2;
import com.calvira.sdk.SdkConfig;
import com.calvira.sdk.ShadowPlatformConfigLoader;
import com.calvira.sdk.SpeedDialog;
import com.calvira.sdk.UserCenterTestSession;
import com.calvira.sdk.UserSession;
import com.calvira.sdk.function.base.CalviRaActivity;
import com.calvira.sdk.function.pay.XJPayActivity;
import com.selsalio.game.GameApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user center (issue 12): its main page and the page each menu row leads to, from a game
 * with a signed-in player, against the platform stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class, shadows = ShadowPlatformConfigLoader.class,
        instrumentedPackages = "com.calvira.sdk.PlatformConfigLoader")
public class UserCenterJobsTest {

    // ---------------------------------------------------------------- helpers

    static CalviRaActivity page(int pageType) {
        // setup() runs create, start and resume, so the returned activity already shows the page
        // chosen by pageType.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalviRaActivity.class);
        intent.putExtra("page_type", pageType);
        return Robolectric.buildActivity(CalviRaActivity.class, intent).setup().get();
    }

    /**
     * getIdentifier returns 0 for an unknown name, so a misspelt id does not fail here; it shows
     * up later as a null view.
     */
    static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(Activity activity, String name) {
        // The unchecked cast takes the type the caller assigns, so a view of another type fails
        // with ClassCastException at the call site.
        return (T) activity.findViewById(id(activity, name));
    }

    static String text(Activity activity, String name) {
        // The CharSequence is turned into a String so tests can compare it with equals.
        return String.valueOf(((TextView) view(activity, name)).getText());
    }

    static void type(Activity activity, String name, String text) {
        ((EditText) view(activity, name)).setText(text);
    }

    static void click(Activity activity, String name) {
        // performClick returns true only when a click listener is attached, so this assertion also
        // fails for a view that has no handler.
        assertTrue(name + " clickable", view(activity, name).performClick());
    }

    static List<String> menu(Activity center) {
        ListView list = view(center, "lv_menu");
        List<String> labels = new ArrayList<>();
        // The adapter is asked for every position with no convertView, so each label comes from
        // the adapter's data even if the ListView has not laid out that row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            labels.add(String.valueOf(((TextView) row.findViewById(id(center, "tv_name"))).getText()));
        }
        return labels;
    }

    static View menuRow(Activity center, String label) {
        ListView list = view(center, "lv_menu");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // contentEquals compares against the CharSequence directly, so styled text still
            // matches its plain label.
            if (label.contentEquals(((TextView) row.findViewById(id(center, "tv_name"))).getText())) {
                return row;
            }
        }
        // The message lists the whole menu, so a failure shows which labels were present.
        throw new AssertionError("no menu row " + label + " in " + menu(center));
    }

    static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns from the queue, so each call yields
        // the next started activity, or null once none are left; each click in the row loop below
        // therefore pops exactly its own intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void assertPage(Intent started, int pageType) {
        assertEquals(CalviRaActivity.class.getName(), started.getComponent().getClassName());
        // The default of 0 makes a missing extra fail against any real page type.
        assertEquals(pageType, started.getIntExtra("page_type", 0));
    }

    static Fragment shown(CalviRaActivity host) {
        // The fragment now in the host's content container; fragment swaps change what this
        // returns, and the tests poll it.
        return host.getSupportFragmentManager().findFragmentById(id(host, "fl_content"));
    }

    static void awaitToast(String text) throws InterruptedException {
        // Only the latest toast is compared, so an earlier toast with the same text passes at
        // once; ShadowToast.reset() is needed before a repeated check.
        awaitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---------------------------------------------------------------- jobs

    /** Job 2: the main page (account, coins, eye, recharge, hide ball) and every row's page. */
    @Test
    public void mainPageShowsTheAccountAndLeadsEveryRowToItsPage() throws Exception {
        UserCenterTestSession session = UserCenterTestSession.open("main");
        // With these five switches at "100" the main menu has nine rows; the short-menu test sets
        // none of them and gets four.
        for (String name : new String[]{"suspendedBallBindingPhoneStatus", "actCodeStatus", "gameSpeedStatus",
                "suspendedBallPrivacyStatus", "accountDestroyStatu"}) {
            session.server.putConfig(name, "100");
        }
        session.server.setCoins(session.loginName, "88");
        session.start();

        CalviRaActivity center = page(10);
        assertEquals(session.loginName, text(center, "tv_login_name"));
        // The balance arrives from the server after the page opens, so it is polled rather than
        // read once.
        awaitUntil("coins", () -> "88".equals(text(center, "tv_coin")));
        TextView coin = view(center, "tv_coin");
        // Masking is done with a PasswordTransformationMethod on the TextView, and the eye toggle
        // removes it.
        assertTrue("balance masked at first", coin.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(center, "iv_eye");
        assertFalse("eye shows it", coin.getTransformationMethod() instanceof PasswordTransformationMethod);

        assertEquals(Arrays.asList("绑定手机号", "实名认证", "登陆管理", "激活码", "人工客服", "加速器", "礼包中心", "隐私政策", "账号注销"),
                menu(center));

        click(center, "tv_recharge");
        // The recharge intent is taken off the queue here, so the row loop below starts from an
        // empty queue.
        Intent pay = next(center);
        assertEquals(XJPayActivity.class.getName(), pay.getComponent().getClassName());

        // rows and pages are paired by index, for example "激活码" leads to page 16 and "人工客服" to
        // page 15; the cancellation and privacy rows are checked apart because they open another
        // activity and a dialog rather than a CalviRaActivity page.
        String[] rows = {"绑定手机号", "实名认证", "登陆管理", "激活码", "人工客服", "礼包中心"};
        int[] pages = {11, 12, 14, 16, 15, 19};
        for (int i = 0; i < rows.length; i++) {
            menuRow(center, rows[i]).performClick();
            assertPage(next(center), pages[i]);
        }
        menuRow(center, "账号注销").performClick();
        assertEquals(AccountCancellationActivity.class.getName(), next(center).getComponent().getClassName());
        menuRow(center, "隐私政策").performClick();
        // The privacy dialog is looked up with the framework FragmentManager, under its class's
        // simple name as tag, not through the support manager.
        awaitUntil("privacy policy", () -> center.getFragmentManager().findFragmentByTag(PrivacyPolicyDialog2.class.getSimpleName()) != null);

        // "hide ball": gone from the game, and it stays away when the game comes back
        click(center, "tv_hide_ball");
        // Hiding the ball takes it out of the session at once, and a pause and resume of the game
        // must not bring it back.
        assertNull(session.ball());
        session.pauseGame();
        session.resumeGame();
        assertNull(session.ball());

        // Job 9: the customer-service page hands over to CustomServiceActivity
        CalviRaActivity service = page(15);
        // Page 15 only forwards: it starts the service activity and finishes itself.
        assertEquals("com.calvira.sdk.activity.CustomServiceActivity", next(service).getComponent().getClassName());
        assertTrue(service.isFinishing());
    }

    /** Job 2: switches off give a shorter menu, and showHeartCoins 101 hides coins and recharge. */
    @Test
    public void switchesOffGiveTheShortMenuWithoutCoins() throws Exception {
        UserCenterTestSession session = UserCenterTestSession.open("short");
        // showHeartCoins is given the number 101, not a string, and with it both the coin block
        // and the recharge button are GONE.
        session.server.putConfig("showHeartCoins", 101);
        session.start();
        CalviRaActivity center = page(10);
        assertEquals(Arrays.asList("实名认证", "登陆管理", "人工客服", "礼包中心"), menu(center));
        assertEquals(View.GONE, view(center, "ll_coin").getVisibility());
        assertEquals(View.GONE, view(center, "tv_recharge").getVisibility());
    }

    /** Job 3: bind a phone (page 11), with a phone of the wrong form and a wrong code refused. */
    @Test
    public void bindPhone() throws Exception {
        // open() followed by start() returns the session, so it can be chained when no server
        // setup is needed.
        UserCenterTestSession session = UserCenterTestSession.open("bind").start();
        CalviRaActivity host = page(11);
        assertTrue(shown(host) instanceof XJBindPhoneFragment);

        // A seven-digit number is refused before any code is sent.
        type(host, "et_phone", "2380000");
        type(host, "et_code", "123456");
        click(host, "tv_bind_phone");
        awaitToast("请输入正确的手机号");

        // 10000000 plus a value below 89999999 always has eight digits, so with "138" the number
        // has eleven; for example 0.5 gives 138 followed by 54999999.
        String phone = "138" + (10000000 + (int) (Math.random() * 89999999));
        type(host, "et_phone", phone);
        click(host, "tv_send_code");
        awaitToast("获取验证码成功！");
        // The server keeps the last code sent to each phone, which lets the test type the right
        // code.
        String code = session.server.lastCode(phone);
        assertNotNull(code);

        // The wrong code is chosen to differ from the real one whatever the server sent.
        type(host, "et_code", code.equals("000000") ? "111111" : "000000");
        click(host, "tv_bind_phone");
        awaitToast("验证码错误");
        // A refused bind must leave the cached user without a bound phone.
        assertFalse(UserSession.getCachedUser().hasBindMobileNo());

        type(host, "et_code", code);
        click(host, "tv_bind_phone");
        awaitUntil("bound", () -> shown(host) instanceof XJOperateSucFragment);
        assertEquals("您已成功绑定手机号", text(host, "tv_message"));
        // A successful bind updates the cached user with the new number.
        assertEquals(phone, UserSession.getCachedUser().getNewBindMobileNo());
    }

    /** Job 3: change the bound phone, first checking a code sent to the old one. */
    @Test
    public void changeBoundPhoneChecksTheOldPhoneFirst() throws Exception {
        UserCenterTestSession session = UserCenterTestSession.open("change");
        session.server.putConfig("suspendedBallBindingPhoneStatus", "100");
        String oldPhone = "139" + (10000000 + (int) (Math.random() * 89999999));
        // Once a phone is bound, the menu row is labelled "换绑手机号" and opens the check of the old
        // phone instead of the binding page.
        session.server.setPhone(session.loginName, oldPhone);
        session.start();

        CalviRaActivity center = page(10);
        menuRow(center, "换绑手机号").performClick();
        awaitUntil("check page", () -> shown(center) instanceof XJCheckPhoneCodeFragment);
        // The tip ends with the old phone number, shown in full.
        assertTrue(text(center, "tv_tip").endsWith(oldPhone));

        click(center, "tv_send_code");
        awaitToast("获取验证码成功！");
        type(center, "et_code", session.server.lastCode(oldPhone));
        click(center, "tv_bind_phone");
        // After the old phone's code is accepted, the same host moves on to the binding page for
        // the new phone.
        awaitUntil("bind page", () -> shown(center) instanceof XJBindPhoneFragment);
    }

    /** Job 4: certification from the menu (page 12); once certified, its row leads to page 18. */
    @Test
    public void certificationFromTheMenu() throws Exception {
        UserCenterTestSession session = UserCenterTestSession.open("cert").start();
        CalviRaActivity host = page(12);
        // Page 12 forwards to the certification activity and finishes, like page 15.
        Intent certification = next(host);
        assertEquals("com.calvira.sdk.function.certification.XJCertificationActivity",
                certification.getComponent().getClassName());
        assertTrue(host.isFinishing());

        // The form is built from the forwarded intent, so it gets the extras page 12 put in.
        Activity form = Robolectric.buildActivity(
                com.calvira.sdk.function.certification.XJCertificationActivity.class, certification).setup().get();
        type(form, "et_real_name", "张三");
        type(form, "et_id_card", "110101199001011234");
        click(form, "btn_certification");
        // Certification is seen in the cached user as getIsCertification() equal to "1", which the
        // server reply sets some time after the click.
        awaitUntil("certified", () -> "1".equals(UserSession.getCachedUser().getIsCertification()));

        CalviRaActivity center = page(10);
        // Once certified, the row is labelled "已认证" and leads to page 18, which in turn forwards
        // to the check activity.
        menuRow(center, "已认证").performClick();
        assertPage(next(center), 18);
        Activity check = page(18);
        assertEquals("com.calvira.sdk.function.login.page.XJCheckCertificationActivity",
                next(check).getComponent().getClassName());
    }

    /** Job 5: with a bound phone the menu offers the password page. */
    @Test
    public void passwordFromTheMenu() throws Exception {
        UserCenterTestSession session = UserCenterTestSession.open("pwd");
        // A bound phone, here set on the server before start(), adds the "设置密码" row with no switch
        // needed.
        session.server.setPhone(session.loginName, "137" + (10000000 + (int) (Math.random() * 89999999)));
        session.start();
        CalviRaActivity center = page(10);
        menuRow(center, "设置密码").performClick();
        assertEquals("com.calvira.sdk.function.login.page.XJUpdatePasswordActivity",
                next(center).getComponent().getClassName());
    }

    /** Job 6: the devices the account logged in on (page 14), this one marked with its model. */
    @Test
    public void loginDevices() throws Exception {
        UserCenterTestSession session = UserCenterTestSession.open("devices").start();
        // The account gains a second login, so the device page is expected to list two rows.
        MediaTestSupport.otherPlayer(session.server, session.loginName);
        CalviRaActivity host = page(14);
        android.widget.LinearLayout rows = view(host, "ll_all");
        awaitUntil("device rows", () -> rows.getChildCount() == 2);
        View other = rows.getChildAt(1);
        // Row 1 is the other login: its self mark is INVISIBLE and its type is the unknown-device
        // text; row 0 is this device, marked and named by Build.MODEL.
        assertEquals(View.INVISIBLE, other.findViewById(id(host, "tv_self")).getVisibility());
        assertEquals("未知设备", String.valueOf(((TextView) other.findViewById(id(host, "tv_device_type"))).getText()));
        View row = rows.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(id(host, "tv_self")).getVisibility());
        assertEquals(android.os.Build.MODEL, String.valueOf(((TextView) row.findViewById(id(host, "tv_device_type"))).getText()));
        assertTrue(String.valueOf(((TextView) row.findViewById(id(host, "tv_addr"))).getText()).startsWith("登录IP:"));
        assertTrue(String.valueOf(((TextView) row.findViewById(id(host, "tv_time"))).getText()).startsWith("登录时间:"));
    }

    /** Job 7: redeem a code for a server and role (page 16); empty, unpicked and refused codes. */
    @Test
    public void activationCodeForAServerAndRole() throws Exception {
        UserCenterTestSession session = UserCenterTestSession.open("act").start();
        // Two roles on two servers let the test switch servers and see the role choice cleared.
        session.submitRole("s1", "一区", "r-1", "剑客");
        session.submitRole("s2", "二区", "r-2", "法师");
        session.server.addRoleActivationCode("ACT-OK");
        CalviRaActivity host = page(16);
        awaitUntil("tips", () -> "请选择要使用的角色".equals(text(host, "tv_tip")));

        // With nothing chosen, the server prompt comes first, before the role and code checks.
        click(host, "tv_act");
        awaitToast("请选择区服");

        click(host, "ll_server");
        pick(host, "二区");
        assertEquals("二区", text(host, "tv_server"));
        click(host, "tv_act");
        awaitToast("请选择发放奖品角色");

        click(host, "ll_role");
        pick(host, "法师");
        // another server after the role: its role is to be picked anew
        click(host, "ll_server");
        pick(host, "一区");
        // The role prompt was already the latest toast at 309, so without this reset awaitToast
        // would pass without a new toast.
        ShadowToast.reset();
        click(host, "tv_act");
        awaitToast("请选择发放奖品角色");
        click(host, "ll_role");
        pick(host, "剑客");
        click(host, "tv_act");
        // The empty code is checked only after server and role are both chosen.
        awaitToast("激活码不能为空");

        type(host, "et_code", "ACT-NO");
        click(host, "tv_act");
        // A code the server does not hold is refused with its own message.
        awaitToast("激活码无效或已被使用");

        type(host, "et_code", "ACT-OK");
        click(host, "tv_act");
        awaitUntil("redeemed", () -> shown(host) instanceof XJOperateSucFragment);
        assertEquals("激活成功", text(host, "tv_message"));
    }

    /** Job 8: gifts claimed for a chosen role (none chosen: no claim), then found in my gifts. */
    @Test
    public void giftCenterClaimsForTheChosenRole() throws Exception {
        UserCenterTestSession session = UserCenterTestSession.open("gift").start();
        String roleId = "role-" + session.loginName;
        session.submitRole("s1", "一区", roleId, "剑客");
        String giftName = "新手礼包" + session.loginName;
        session.server.addGift(giftName, "金币x100", 10);
        // Cleared so no role left by an earlier test counts as chosen.
        SdkConfig.giftRoleId = "";

        CalviRaActivity host = page(19);
        // The gift list loads from the server, so the row is polled until giftRow finds it.
        awaitUntil("gift row", () -> giftRow(host, giftName) != null);
        giftRow(host, giftName).findViewById(id(host, "button_receive")).performClick();
        android.app.DialogFragment picker = awaitDialog(host, "RoleSelectDialog");
        click(picker.getView(), host, "tv_confirm");
        // Confirming the picker with no role chosen leaves giftRoleId empty and the receive button
        // still shown, so no claim is made.
        assertEquals("no role chosen: nothing to claim for", "", SdkConfig.giftRoleId);
        assertEquals(View.VISIBLE, giftRow(host, giftName).findViewById(id(host, "button_receive")).getVisibility());

        giftRow(host, giftName).findViewById(id(host, "button_receive")).performClick();
        picker = awaitDialog(host, "RoleSelectDialog");
        // Only the server is picked; with one role on "一区", confirming yields that role's id.
        click(picker.getView(), host, "ll_server");
        pick(host, "一区");
        click(picker.getView(), host, "tv_confirm");
        assertEquals(roleId, SdkConfig.giftRoleId);
        // "选择角色" opens on the chosen role; confirming it as shown keeps it
        barButton(host, "选择角色").performClick();
        // Reopened from the bar, the picker shows the role chosen before.
        picker = awaitDialog(host, "RoleSelectDialog");
        assertEquals("剑客", String.valueOf(((TextView) picker.getView().findViewById(id(host, "tv_role"))).getText()));
        click(picker.getView(), host, "tv_confirm");
        assertEquals(roleId, SdkConfig.giftRoleId);

        // Confirming the picker reloads the list, so the row is looked up again rather than
        // reused.
        awaitUntil("fresh list", () -> giftRow(host, giftName) != null);
        giftRow(host, giftName).findViewById(id(host, "button_receive")).performClick();
        // A claimed gift shows its copy button, so its visibility is the sign that the claim came
        // back.
        awaitUntil("claimed", () -> giftRow(host, giftName) != null && giftRow(host, giftName)
                .findViewById(id(host, "button_copy")).getVisibility() == View.VISIBLE);
        View row = giftRow(host, giftName);
        String code = String.valueOf(((TextView) row.findViewById(id(host, "tv_code_value"))).getText());
        assertTrue(code.startsWith("GIFT"));
        row.findViewById(id(host, "button_copy")).performClick();
        // The copy button puts the code shown on the row onto the clipboard.
        assertEquals(code, com.calvira.sdk.util.common.AppUtils.getClipboardContent(host));

        // "我的礼包" on the gift bar leads to page 20, which lists the claimed gift with its code
        barButton(host, "我的礼包").performClick();
        // "我的礼包" starts page 20 rather than switching fragments in this host.
        assertPage(next(host), 20);
        CalviRaActivity mine = page(20);
        awaitUntil("my gift", () -> giftRow(mine, giftName) != null);
        assertEquals(code, String.valueOf(((TextView) giftRow(mine, giftName).findViewById(id(mine, "tv_code_value"))).getText()));
    }

    /**
     * Only direct children of tool_bar are scanned, and only TextViews among them are compared
     * with the label.
     */
    static TextView barButton(Activity host, String label) {
        android.view.ViewGroup bar = view(host, "tool_bar");
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView && label.contentEquals(((TextView) bar.getChildAt(i)).getText())) {
                return (TextView) bar.getChildAt(i);
            }
        }
        throw new AssertionError("no " + label);
    }

    static View giftRow(Activity host, String name) {
        ListView list = view(host, "list_view");
        // The gift page shows either list_view or gridView; when the list is not VISIBLE the grid
        // is read.
        android.widget.AbsListView shown = list.getVisibility() == View.VISIBLE ? list : (android.widget.AbsListView) view(host, "gridView");
        // A null adapter means the list has not loaded, and null lets awaitUntil keep polling.
        if (shown.getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < shown.getAdapter().getCount(); i++) {
            View row = shown.getAdapter().getView(i, null, shown);
            if (name.contentEquals(((TextView) row.findViewById(id(host, "tv_name"))).getText())) {
                return row;
            }
        }
        return null;
    }

    static android.app.DialogFragment awaitDialog(Activity host, String tag) throws InterruptedException {
        // The dialog must exist and have its view before callers look up buttons inside it.
        awaitUntil(tag, () -> host.getFragmentManager().findFragmentByTag(tag) != null
                && host.getFragmentManager().findFragmentByTag(tag).getView() != null);
        com.calvira.sdk.StartHarness.idle(400);
        return (android.app.DialogFragment) host.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Views in a dialog live in the dialog's window, not the activity's, so they are found from
     * the dialog's root view; the activity still supplies the package for the id.
     */
    static void click(View root, Activity host, String name) {
        assertTrue(name + " clickable", root.findViewById(id(host, name)).performClick());
    }

    /** Job 10: account cancellation needs the agreement, then the account is gone and Unity told. */
    @Test
    public void accountCancellationLogsOut() throws Exception {
        UserCenterTestSession session = UserCenterTestSession.open("cancel");
        session.server.putConfig("accountDestroyStatu", "100");
        session.start();
        CalviRaActivity center = page(10);
        menuRow(center, "账号注销").performClick();
        Activity cancel = Robolectric.buildActivity(AccountCancellationActivity.class, next(center)).setup().get();
        // Submit stays disabled until the agreement label is tapped.
        assertFalse(view(cancel, "btn_submit").isEnabled());
        click(cancel, "tv_agree_label");
        assertTrue(view(cancel, "btn_submit").isEnabled());

        // Earlier messages are cleared, so only messages sent by this submit are searched below.
        com.unity3d.player.UnityPlayer.clearSentMessages();
        click(cancel, "btn_submit");
        // Logging out clears the cached user, so polling for null waits for the server's reply.
        awaitUntil("logged out", () -> UserSession.getCachedUser() == null);
        assertFalse(session.server.hasAccount(session.loginName));
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        boolean told = false;
        for (com.unity3d.player.UnityPlayer.Message message : com.unity3d.player.UnityPlayer.getSentMessages()) {
            // Any sent message containing onLogoutSuccess counts; the flag stays true once set.
            told |= message.message != null && message.message.contains("onLogoutSuccess");
        }
        assertTrue("Unity hears onLogoutSuccess", told);
    }

    /** Job 11: the speed-up row opens SpeedDialog; the chosen speed is kept on confirm. */
    @Test
    public void speedUpFromItsRow() throws Exception {
        UserCenterTestSession session = UserCenterTestSession.open("speed");
        session.server.putConfig("gameSpeedStatus", "100");
        session.start();
        // Starting from 1, two taps on ib_add_speed give 1 to 2 to 3, shown as "+3" and stored as
        // 3 on confirm.
        SdkConfig.gameSpeed = 1;
        CalviRaActivity center = page(10);
        menuRow(center, "加速器").performClick();
        android.app.DialogFragment dialog = awaitDialog(center, SpeedDialog.class.getSimpleName());
        click(dialog.getView(), center, "ib_add_speed");
        click(dialog.getView(), center, "ib_add_speed");
        assertEquals("+3", String.valueOf(((TextView) dialog.getView().findViewById(id(center, "tv_speed"))).getText()));
        click(dialog.getView(), center, "btn_confirm");
        assertEquals(3, SdkConfig.gameSpeed);
    }

    /** Job 12: with btSuspendedBallStatus "100" the host shows the platform's pages of the account. */
    @Test
    public void webPagesWhenTheConfigSaysSo() throws Exception {
        UserCenterTestSession session = UserCenterTestSession.open("web");
        // With this switch at "100", page 10 hosts a web fragment instead of the native main page.
        session.server.putConfig("btSuspendedBallStatus", "100");
        session.start();
        CalviRaActivity center = page(10);
        assertTrue(shown(center) instanceof XJUserCenterMainWebFragment);
        String url = shadowOf((android.webkit.WebView) view(center, "webView")).getLastLoadedUrl();
        // The loaded URL starts with the server's URL, the userCenter path and the user's number,
        // and the fetched page names the account.
        assertTrue(url, url.startsWith(session.server.url() + "web/userCenter.jhtml?userNo=" + session.user.getUserNo()));
        assertTrue(MediaTestSupport.fetch(url).contains("账号：" + session.loginName));

        CalviRaActivity redPacket = page(21);
        // Page 21 likewise hosts a web fragment, loading the red-packet path.
        assertTrue(shown(redPacket) instanceof XJUserCenterMainWebRedPacketFragment);
        url = shadowOf((android.webkit.WebView) view(redPacket, "webView")).getLastLoadedUrl();
        assertTrue(url, url.startsWith(session.server.url() + "web/redPacket.jhtml?userNo="));
    }

    /** A rotation of the user center is broadcast to those listening for it. */
    @Test
    public void rotationIsToldToListeners() throws Exception {
        UserCenterTestSession.open("turn").start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalviRaActivity.class);
        intent.putExtra("page_type", 10);
        // The controller is kept, not just the activity, so a configuration change can be applied
        // to it.
        org.robolectric.android.controller.ActivityController<CalviRaActivity> center =
                Robolectric.buildActivity(CalviRaActivity.class, intent).setup();
        android.content.res.Configuration turned = new android.content.res.Configuration(center.get().getResources().getConfiguration());
        // The copy of the current configuration is set to portrait so the change is a rotation.
        turned.orientation = android.content.res.Configuration.ORIENTATION_PORTRAIT;
        center.configurationChange(turned);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked; its action and an "isOrientation" extra of true tell
        // listeners of the turn.
        assertEquals("calvira.orientation_change", sent.get(sent.size() - 1).getAction());
        assertTrue(sent.get(sent.size() - 1).getBooleanExtra("isOrientation", false));
    }

    /** Picks the row with that text in the drop-down now showing. */
    static void pick(Activity host, String label) {
        // The drop-down is the application's most recent PopupWindow, so pick must follow the
        // click that opened it.
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(id(host, "list"));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (label.contentEquals(((TextView) row.findViewById(id(host, "tv_country"))).getText())) {
                // The position is passed as both position and id, and the item click listener
                // chooses that row.
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no " + label);
    }
}
