/*
 * Drives real activities through Robolectric against the test server in the inherited server
 * field, and checks the screens, toasts, dialogs and session each account flow leaves behind. Each
 * test starts logged out and reaches its screen the way a user would: from the main grid through
 * the login prompt, or from the side panel's settings entry. It then types, taps and waits. The
 * tap, type, text, openStarted, waitUntil, allowClick, clickLatestDialog and signUp helpers come
 * from AppTestCase, and waitUntil is needed because server calls complete off the test's own flow.
 * Dialog checks compare against the dialog that was showing before the action, so an older dialog
 * is never read as the answer.
 */
package com.lanlaren.huairen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlaren.huairen.net.utils.HttpUtils;

import app.model.UserSession;
import app.util.FileStore;
import app.util.PathUtil;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs: register, log in, reset a forgotten password, settings and log
 * out, about us, the terms of service and contact us, each opened from the main screen.
 */
public class AccountTest extends AppTestCase {

    private static final String PHONE = "13900000001";

    @Before
    public void loggedOut() {
        // Runs before every test, so a session left by one test never leaks into the next.
        UserSession.logout();
    }

    @Test
    public void registerFromTheLoginPrompt() {
        // Register is reached the way a logged-out user meets it: the login prompt from a
        // main-grid entry.
        WCWelcomeActivity welcome = openLoginFromAnEntryThatNeedsIt();
        tap(welcome, R.id.welcome_linearlayout_register);
        WCWelcomeRegisterStep1Activity step1 = openStarted(welcome);
        assertEquals("手机注册", text(step1, R.id.nav_title_title_text));

        askForCode(step1, PHONE);
        // The code is read back from the server for this phone, just as if it had been received by
        // SMS.
        type(step1, R.id.welcome_register_step1_et_code, server.lastSecurityCode(PHONE));
        tap(step1, R.id.welcome_register_step1_btn_next_step);
        // The next screen starts only after the server accepts the code; peek leaves the intent
        // for openStarted to use.
        waitUntil(() -> shadowOf(step1).peekNextStartedActivity() != null);
        WCWelcomeRegisterActivity register = openStarted(step1);

        type(register, R.id.welcome_register_et_name, "老王");
        type(register, R.id.welcome_register_et_pwd, "secret1");
        type(register, R.id.welcome_register_et_pwd_conf, "secret1");
        // the agreement starts agreed to; without it 注册 is off
        CheckBox agree = (CheckBox) register.findViewById(R.id.welcome_register_checkbox_readagreement);
        assertTrue(agree.isChecked());
        agree.performClick();
        assertFalse(register.findViewById(R.id.welcome_register_btn_register).isEnabled());
        agree.performClick();
        tap(register, R.id.welcome_register_btn_register);
        // The screen finishes only after the server reply, so the test waits for it.
        waitUntil(register::isFinishing);

        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertEquals("老王", UserSession.getInstance().getUser().getUsername());
        assertEquals(PHONE, UserSession.getInstance().getUser().getPhone());
    }

    /**
     * Each wrong input must stop the flow with its own message and leave nothing started or logged
     * in.
     */
    @Test
    public void registerRefusesAWrongSmsCodeAndEmptyFields() {
        WCWelcomeActivity welcome = openLoginFromAnEntryThatNeedsIt();
        tap(welcome, R.id.welcome_linearlayout_register);
        WCWelcomeRegisterStep1Activity step1 = openStarted(welcome);

        askForCode(step1, PHONE);
        // An empty code is refused locally with a toast, before any request.
        tap(step1, R.id.welcome_register_step1_btn_next_step);
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());

        String code = server.lastSecurityCode(PHONE);
        // The wrong code is chosen so that it can never equal the real one.
        type(step1, R.id.welcome_register_step1_et_code, code.equals("000000") ? "111111" : "000000");
        Dialog before = ShadowAlertDialog.getLatestDialog();
        tap(step1, R.id.welcome_register_step1_btn_next_step);
        assertEquals("验证码错误", awaitDialogMessage(before));
        // No next screen may start after the wrong code.
        assertNull(shadowOf(step1).getNextStartedActivity());

        // The same step-one screen is reused after the error, with the right code this time.
        type(step1, R.id.welcome_register_step1_et_code, code);
        tap(step1, R.id.welcome_register_step1_btn_next_step);
        waitUntil(() -> shadowOf(step1).peekNextStartedActivity() != null);
        WCWelcomeRegisterActivity register = openStarted(step1);
        tap(register, R.id.welcome_register_btn_register);
        // An empty name is checked before the passwords.
        assertEquals("用户名最少2个字符", ShadowToast.getTextOfLatestToast());
        type(register, R.id.welcome_register_et_name, "老王");
        type(register, R.id.welcome_register_et_pwd, "secret1");
        // The two password fields differ on purpose, to trigger the mismatch message.
        type(register, R.id.welcome_register_et_pwd_conf, "secret2");
        tap(register, R.id.welcome_register_btn_register);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void logInFromSettings() throws Exception {
        // The user exists only on the server, so the app starts with no session.
        registerOnServer(PHONE, "老王");

        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class,
                settingsIntent()).setup();
        SettingsActivity settings = screen.get();
        // The spaced label on this button shows whether anyone is logged in.
        assertEquals("立 即 登 录", text(settings, R.id.settings_textview_logout));
        settings.findViewById(R.id.settings_textview_logout).performClick();
        WCWelcomeActivity welcome = openStarted(settings);

        logIn(welcome, PHONE, "secret1");
        waitUntil(welcome::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertEquals("老王", UserSession.getInstance().getUser().getUsername());

        // Pausing and resuming makes the settings screen read the session again, so the label
        // flips.
        screen.pause().resume();
        assertEquals("退 出 登 录", text(settings, R.id.settings_textview_logout));
    }

    @Test
    public void logInRefusesAWrongPasswordAndAnEmptyOne() throws Exception {
        registerOnServer(PHONE, "老王");
        WCWelcomeActivity welcome = openLoginFromAnEntryThatNeedsIt();

        // An empty password is refused locally with a toast, before any request.
        logIn(welcome, PHONE, "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        Dialog before = ShadowAlertDialog.getLatestDialog();
        // A wrong password is refused by the server, shown as a dialog instead of a toast.
        logIn(welcome, PHONE, "wrong1");
        assertEquals("手机号或密码错误", awaitDialogMessage(before));
        assertFalse(welcome.isFinishing());
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void resetAForgottenPasswordThenLogIn() throws Exception {
        registerOnServer(PHONE, "老王");
        WCWelcomeActivity welcome = openLoginFromAnEntryThatNeedsIt();
        // Opens the login page first, because the forgot-password button lives there.
        tap(welcome, R.id.welcome_linearlayout_login);
        tap(welcome, R.id.welcome_page2_btn_forgetpwd);
        WCWelcomeRegisterStep1Activity step1 = openStarted(welcome);
        // The same step-one screen serves both registration and password reset; the title tells
        // which flow it is in.
        assertEquals("找回密码", text(step1, R.id.nav_title_title_text));

        askForCode(step1, PHONE);
        type(step1, R.id.welcome_register_step1_et_code, server.lastSecurityCode(PHONE));
        tap(step1, R.id.welcome_register_step1_btn_next_step);
        waitUntil(() -> shadowOf(step1).peekNextStartedActivity() != null);
        WCWelcomeForgetPwdActivity reset = openStarted(step1);

        // An empty new password is refused before any request.
        tap(reset, R.id.welcome_forgetpwd_btn_next_step);
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.welcome_forgetpwd_et_pwd, "secret2");
        type(reset, R.id.welcome_forgetpwd_et_pwd_conf, "secret2");
        Dialog before = ShadowAlertDialog.getLatestDialog();
        tap(reset, R.id.welcome_forgetpwd_btn_next_step);
        assertEquals("密码已重置，请使用新密码登录", awaitDialogMessage(before));
        // The negative button of the success dialog leads back to the login screen.
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        Intent back = shadowOf(reset).getNextStartedActivity();
        assertEquals(WCWelcomeActivity.class.getName(), back.getComponent().getClassName());
        // The clear-top flag drops the reset screens from the back stack.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Robolectric doesn't start the intent itself, so a login screen is built from it.
        WCWelcomeActivity login = Robolectric.buildActivity(WCWelcomeActivity.class, back).setup().get();
        before = ShadowAlertDialog.getLatestDialog();
        // After the reset the old password must fail and the new one must succeed.
        logIn(login, PHONE, "secret1");
        assertEquals("手机号或密码错误", awaitDialogMessage(before));
        logIn(login, PHONE, "secret2");
        waitUntil(login::isFinishing);
        assertTrue(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void settingsLogOutClearsTheSessionAndTheUsersFiles() throws Exception {
        // After signUp the settings screen must show the logged-in label.
        signUp(server, PHONE, "老王");
        // The session is stored on its own thread.
        File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gd_magi_caoo.info");
        // The test waits for that thread to write the session file, so the check after logout is
        // meaningful.
        waitUntil(stored::isFile);
        // A file saved under the user's path shows that logout also deletes cached user data.
        File cached = new File(PathUtil.getUserPath("myshops.info"));
        assertTrue(FileStore.saveObject("cached", cached.getPath()));

        SettingsActivity settings = openSettings();
        assertEquals("退 出 登 录", text(settings, R.id.settings_textview_logout));

        tap(settings, R.id.settings_relativelayout_24_feedback);
        // Feedback opens a mail composer with an empty mailto address.
        Intent feedback = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:", feedback.getDataString());

        settings.findViewById(R.id.settings_textview_logout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出吗？", shadowOf(confirm).getTitle().toString());
        // Confirming the dialog logs out, deletes both files, closes settings and goes back to the
        // welcome screen.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);

        assertFalse(stored.isFile());
        assertFalse(cached.exists());
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertTrue(settings.isFinishing());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(WCWelcomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aboutUsSharesTheApp() {
        SettingsActivity settings = openSettings();
        tap(settings, R.id.settings_relativelayout_31_aboutus);
        SettingsAboutUsActivity about = openStarted(settings);
        // Only the start of the about text is fixed, so the rest may change.
        assertTrue(text(about, R.id.about_us_textview_text).startsWith("在怀仁 v1.0"));

        tap(about, R.id.settings_about_us_linearlayout_share_app);
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("【在怀仁】怀仁人都在玩的手机软件", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("把怀仁装进口袋，在指尖演绎生活。 http"));
    }

    @Test
    public void agreementLoadsTheTermsFromTheServer() {
        SettingsActivity settings = openSettings();
        tap(settings, R.id.settings_relativelayout_33_agreement);
        SettingsAgreementActivity agreement = openStarted(settings);
        assertEquals("在怀仁服务条款", text(agreement, R.id.nav_title_title_text));

        TextView content = (TextView) agreement.findViewById(R.id.settings_agreement_tv_content);
        // The terms load asynchronously; on success the reload panel stays hidden.
        waitUntil(() -> content.getText().toString().startsWith("在怀仁用户协议"));
        assertEquals(View.GONE,
                agreement.findViewById(R.id.no_net_click_to_reload_relativelayout_main).getVisibility());
    }

    @Test
    public void agreementOffersAReloadWhenTheServerIsDown() {
        // With the server stopped the terms request fails, which shows the reload panel and hides
        // the content.
        server.stop();
        SettingsActivity settings = openSettings();
        tap(settings, R.id.settings_relativelayout_33_agreement);
        SettingsAgreementActivity agreement = openStarted(settings);

        View reload = agreement.findViewById(R.id.no_net_click_to_reload_relativelayout_main);
        waitUntil(() -> reload.getVisibility() == View.VISIBLE);
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, agreement.findViewById(R.id.settings_agreement_tv_content).getVisibility());
    }

    @Test
    public void contactUsListsTheContactsAndDialsAPhone() {
        SettingsActivity settings = openSettings();
        tap(settings, R.id.settings_relativelayout_21_recommendtofriend);
        ContactUsActivity contactUs = openStarted(settings);
        assertEquals("联系我们", text(contactUs, R.id.nav_title_title_text));

        ListView list = (ListView) contactUs.findViewById(R.id.contact_us_listview);
        // The list is filled from the server, so the test waits for all five rows; only rows 1 and
        // 3 are checked.
        waitUntil(() -> list.getAdapter().getCount() == 5);
        assertEquals("客服电话 (13800000001)", rowText(list, 1));
        assertEquals("客服QQ: 10000", rowText(list, 3));

        // The phone row opens the dialer with its number, without placing a call.
        list.performItemClick(null, 1, 0);
        Intent dial = shadowOf(contactUs).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());

        // Only phone contacts dial.
        list.performItemClick(null, 3, 0);
        assertNull(shadowOf(contactUs).getNextStartedActivity());
    }

    /* steps */

    private WCWelcomeActivity openLoginFromAnEntryThatNeedsIt() {
        // Grid position 12 is used as an entry that needs a login, so it brings up the prompt.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView menu = (GridView) main.findViewById(R.id.main_gridview_menu);
        // Called before each performItemClick on the main screen, as in settingsIntent.
        allowClick();
        menu.performItemClick(null, 12, 12);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还没有登录，请先登录", shadowOf(prompt).getMessage().toString());
        // Accepting the prompt starts the login screen, which openStarted builds.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        return openStarted(main);
    }

    /**
     * A fresh settings screen, reached through the side panel each time.
     */
    private SettingsActivity openSettings() {
        return Robolectric.buildActivity(SettingsActivity.class, settingsIntent()).setup().get();
    }

    /** Opens the side panel of the main screen and taps 设置; the intent it starts. */
    private Intent settingsIntent() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The title button must make the panel visible before its list is tapped; row 1 is the
        // settings entry.
        main.findViewById(R.id.main_title_btn_panel).performClick();
        ListView panel = (ListView) main.findViewById(R.id.main_panel_listview);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_panel_linearlayout).getVisibility());
        allowClick();
        panel.performItemClick(null, 1, 1);
        // The intent is returned instead of started, so callers can build the activity themselves
        // or keep its controller.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void askForCode(WCWelcomeRegisterStep1Activity step1, String phone) {
        type(step1, R.id.welcome_register_step1_et_phonenum, phone);
        Dialog before = ShadowAlertDialog.getLatestDialog();
        tap(step1, R.id.welcome_register_step1_btn_get_code);
        // A successful code request shows this dialog; the negative button closes it and leaves
        // step one ready for the code.
        assertEquals("请输入收到的短信验证码，然后点击‘下一步’按钮", awaitDialogMessage(before));
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
    }

    /** Registers a user on the server only, through the app's own HTTP helper. */
    private void registerOnServer(String phone, String username) throws Exception {
        Bundle params = new Bundle();
        params.putString("phone", phone);
        params.putString("kind", "1");
        HttpUtils.doPost("site/generateSecurityCodeApi", params);
        params.putString("code", server.lastSecurityCode(phone));
        params.putString("username", username);
        params.putString("password", "secret1");
        assertEquals(0, new JSONObject(HttpUtils.doPost("user/createApi", params)).getInt("state"));
    }

    /* helpers */

    private static String rowText(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // The row view is built straight from the adapter, so no laid-out list is needed.
        View row = adapter.getView(position, null, list);
        return ((TextView) row.findViewById(R.id.listview_contact_us_textview_text)).getText().toString();
    }

    /** Waits for an alert dialog other than the given one and the progress dialogs; its message. */
    private static String awaitDialogMessage(Dialog before) {
        waitUntil(() -> {
            Dialog latest = ShadowAlertDialog.getLatestDialog();
            // ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly; isShowing
            // skips dialogs that were already dismissed.
            return latest != before && latest instanceof AlertDialog && !(latest instanceof ProgressDialog)
                    && latest.isShowing();
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
