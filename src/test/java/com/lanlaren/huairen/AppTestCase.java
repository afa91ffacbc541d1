/*
 * Shared base for the Robolectric screen tests. Before each test it starts a StubServer, publishes
 * its address in the huairen.baseUrl system property and registers a HttpConnectionService binder,
 * so a screen's bindService reaches a live service; afterwards it clears the property and stops
 * the server. The static helpers act as a user would: each tap first clears the FastClickUtils
 * guard, then waitUntil pumps the main looper until the screen has reacted. Screens a tap started
 * are then built with openStarted or openStartedForResult, and their results are handed back by
 * hand with returnResult.
 */
package com.lanlaren.huairen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.wheel.widget.WheelView;

import app.model.User2;
import app.model.HomeConfig;
import app.model.MenuItem;
import app.model.UserSession;
import app.util.FastClickUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.StubServer;

/**
 * Starts the backend stand-in for each test, points the app's base URL at it and lets the screens
 * bind the app's HttpConnectionService as they do on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Set anew in startServer for each test; tests read its baseUrl and lastSecurityCode.
     */
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        // Set before any screen is built so every request of the test goes to this server;
        // openMain reads it back to recognise this server's banners.
        System.setProperty("huairen.baseUrl", server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // setupService creates the service and runs its onCreate; its onBind binder is then
        // registered for the component, so a bindService call for HttpConnectionService is
        // answered with it.
        HttpConnectionService service = Robolectric.setupService(HttpConnectionService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HttpConnectionService.class), service.onBind(null));
    }

    @After
    public void stopServer() {
        // Undoes both steps of startServer, so the next test gets a new server instance and
        // address.
        System.clearProperty("huairen.baseUrl");
        server.stop();
    }

    /**
     * Runs the main looper, its clock going on, until the condition holds: requests answer from
     * their own threads, and a list's manual refresh starts once its header has scrolled in.
     */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is wall-clock, 10 s from the call. Each round advances the looper clock by
        // 10 ms and runs what is due, then sleeps 5 ms of real time. A condition that never holds
        // fails with "timed out" after about 10 s; looper time already advanced stays advanced.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs whatever was posted alongside the change that made the condition true.
        // With () -> true the loop body never runs and the call is only this idle, which is how
        // the helpers let a screen react after a tap.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Registers a user on the server through the app's own HTTP helper and keeps the answer in the
     * session, as the register screen does; returns the session's user id.
     */
    public static int signUp(StubServer server, String phone, String username) throws Exception {
        // Two posts in order: asking for a code makes the server record one for the phone, which
        // lastSecurityCode reads back. The same Bundle is reused, so the second post carries phone
        // and kind too. Every user made here has the password secret1.
        Bundle params = new Bundle();
        params.putString("phone", phone);
        params.putString("kind", "1");
        HttpUtils.doPost("site/generateSecurityCodeApi", params);
        params.putString("code", server.lastSecurityCode(phone));
        params.putString("username", username);
        params.putString("password", "secret1");
        JSONObject answer = new JSONObject(HttpUtils.doPost("user/createApi", params));
        // State 0 is success throughout these tests; the whole answer is the failure message, so a
        // refusal shows the server's reason.
        assertTrue(answer.toString(), answer.getInt("state") == 0);
        // After this the session's user is the new account, so later requests in the test are made
        // as that user.
        UserSession.getInstance().saveResponse(answer.getJSONObject("data"), username);
        return UserSession.getInstance().getUser().getId();
    }

    /** Registers a user, who is then the one logged in. */
    protected User2 user(String phone, String name) throws Exception {
        // ClubTest overrides this to also connect the chat.
        signUp(server, phone, name);
        return UserSession.getInstance().getUser();
    }

    /** Opens the screen that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openStarted(Activity from) {
        // getNextStartedActivity removes the entry it returns, so a second call for the same start
        // finds nothing. The intent must name its component, since the class is loaded from it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started", next != null);
        try {
            Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
            // setup runs create, start, postCreate, resume and visible; the started intent is
            // passed so the screen reads its extras.
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /* helpers the test classes share */

    /**
     * Lets the next tap through the app's 500 ms double-tap guard (FastClickUtils) and starts it at
     * the beginning of a millisecond, since some screens ask the guard twice for one tap.
     */
    public static void allowClick() {
        try {
            // lastClickTime is static, hence the null target for setLong. Zeroing it makes the
            // guard see a gap far wider than its window. If the field is renamed, this fails with
            // AssertionError.
            Field last = FastClickUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        long now = System.currentTimeMillis();
        // The spin lasts at most about one millisecond.
        while (System.currentTimeMillis() == now) {
            Thread.onSpinWait();
        }
    }

    /** A user's tap on a view: let through the guard, click, and let the screen react. */
    public static void click(View view) {
        allowClick();
        // performClick returns false when no OnClickListener is set, so a wrong id or an unwired
        // view fails here; tap skips this check.
        assertTrue(view.performClick());
        waitUntil(() -> true);
    }

    /** Taps the view of the given id, as {@link #click} without asking that a listener took it. */
    public static void tap(Activity activity, int id) {
        allowClick();
        activity.findViewById(id).performClick();
        waitUntil(() -> true);
    }

    public static void tapItem(AdapterView<?> view, int position) {
        allowClick();
        // Null view and id 0: only the position reaches the OnItemClickListener. Positions count
        // header views, which tapRow adds.
        view.performItemClick(null, position, 0);
        waitUntil(() -> true);
    }

    /**
     * Plain setText with no key events, so TextWatchers run but no editor action does.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        // Throws ClassCastException when the id is not a TextView and NullPointerException when it
        // is not in the tree.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static PullToRefreshListView listOf(View root, int id) {
        return (PullToRefreshListView) root.findViewById(id);
    }

    public static PullToRefreshListView listOf(Activity activity, int id) {
        return listOf(activity.getWindow().getDecorView(), id);
    }

    /** The rows of a list, without its header and footer views. */
    public static int rows(PullToRefreshListView list) {
        ListView view = list.getRefreshableView();
        // With one header view, no footer and three data rows, the adapter counts 4 and this
        // returns 3. A list with no adapter yet reads 0, so waitUntil(rows == n) simply keeps
        // polling.
        return view.getAdapter() == null ? 0
                : view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
    }

    public static View row(PullToRefreshListView list, int index) {
        ListView view = list.getRefreshableView();
        // Builds a fresh view from the adapter rather than reading a child on screen, so rows
        // scrolled out of view can be read too. convertView is null, so no recycled view's state
        // carries over.
        return view.getAdapter().getView(view.getHeaderViewsCount() + index, null, view);
    }

    public static void tapRow(PullToRefreshListView list, int index) {
        ListView view = list.getRefreshableView();
        tapItem(view, view.getHeaderViewsCount() + index);
    }

    /** Scrolls a list to its last row, as a user's fling does; the list's last-row listener runs. */
    public static void scrollToEnd(PullToRefreshListView ptr) {
        ListView list = ptr.getRefreshableView();
        int total = list.getAdapter().getCount();
        // onScroll with first visible 0 and visible count equal to the total n marks the last item
        // as shown; the idle state change then follows, as at the end of a fling.
        ptr.onScroll(list, 0, total, total);
        ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    public static String latestDialogMessage() {
        // String.valueOf makes a null message "null" instead of throwing. The latest dialog stays
        // recorded until ShadowAlertDialog.reset(), so tests reset before a step whose dialog must
        // not be confused with an earlier one.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    public static void clickLatestDialog(int which) {
        // which is a DialogInterface button constant such as BUTTON_POSITIVE; getButton is null
        // for a button the dialog lacks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        waitUntil(() -> true);
    }

    /** Presses the positive button of the dialog showing now, checking its title. */
    public static void confirm(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title check stops the test from pressing some other dialog that happens to be the
        // latest one.
        assertEquals(title, String.valueOf(shadowOf(dialog).getTitle()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
    }

    /** Presses the button of the action sheet showing over the screen. */
    public static void clickSheetButton(Activity activity, String title) {
        // Searches only the activity's own decor view, so the sheet must be in that window. The
        // match is on the exact button text.
        Button button = findButton(activity.getWindow().getDecorView(), title);
        assertTrue("no sheet button " + title, button != null);
        button.performClick();
        waitUntil(() -> true);
    }

    public static Button findButton(View view, String title) {
        // Depth-first; the first match in child order wins. Hidden buttons are not skipped.
        if (view instanceof Button && title.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <V extends View> V findView(View view, Class<V> type) {
        // The root itself is returned when it matches. findView(decor, ListView.class) gives the
        // first ListView in child order, invisible ones included.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view of the given id in the popups over the screen, the topmost first. */
    public static View popupView(Activity activity, int id) {
        // Drains the looper first so a popup shown by the previous tap is attached.
        waitUntil(() -> true);
        WindowManager windows = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        // Walking from the end of the window manager's list gives the last-added window priority;
        // a match that is not shown is passed over.
        for (int i = views.size() - 1; i >= 0; i--) {
            View found = views.get(i).findViewById(id);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        // The failure names the id's resource entry rather than its number.
        throw new AssertionError("no popup shows " + activity.getResources().getResourceEntryName(id));
    }

    /** Taps a picker's field, turns the wheel to the given item and confirms. */
    public static void pick(Activity screen, int fieldId, int item) {
        // Order matters: the click opens the wheel popup, setCurrentItem turns the wheel without a
        // touch, and the OK tap reads it.
        click(screen.findViewById(fieldId));
        ((WheelView) popupView(screen, R.id.pick_single_wheelview)).setCurrentItem(item);
        click(popupView(screen, R.id.pick_title_btn_ok));
    }

    public static MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the banners the main screen asks this test's server for are in before the user acts
        String base = System.getProperty("huairen.baseUrl");
        // Matching the image URL against this test's base URL stops banners left in the shared
        // HomeConfig by an earlier test's server from ending the wait early.
        waitUntil(() -> {
            List<MenuItem> banners = HomeConfig.getInstance().getHeaderBanners();
            return !banners.isEmpty() && banners.get(0).getImageUrl().startsWith(base);
        });
        return main;
    }

    /** Taps the given entry of the main screen's section menu and opens the screen it starts. */
    public static <T extends Activity> T openSection(MainActivity main, int position) {
        GridView menu = (GridView) main.findViewById(R.id.main_gridview_menu);
        allowClick();
        // Passes a freshly built row view and uses the position as the id too. No wait follows, so
        // the section must start on the item click itself.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        return openStarted(main);
    }

    /**
     * Opens the screen the given one started for a result, waiting for it if it starts on a
     * server's answer.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openStartedForResult(Activity from) {
        // A one-element array, because a lambda captures only effectively final locals; it carries
        // the entry out of the wait.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // plain starts are kept in the same record with request code -1
        waitUntil(() -> {
            // Each call removes one entry. Entries with a negative request code are dropped here,
            // so a plain start queued ahead of the wanted one is no longer there for openStarted.
            do {
                next[0] = shadowOf(from).getNextStartedActivityForResult();
            } while (next[0] != null && next[0].requestCode < 0);
            return next[0] != null;
        });
        try {
            Class<T> type = (Class<T>) Class.forName(next[0].intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, next[0].intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The last screen started for a result of the given class (or with no class), or null. */
    public static ShadowActivity.IntentForResult startedForResult(Activity from, String className) {
        ShadowActivity.IntentForResult found = null;
        // Drains the whole record and keeps the last match, so a second call returns null. A null
        // className matches only intents without a component.
        for (ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult(); next != null;
                next = shadowOf(from).getNextStartedActivityForResult()) {
            ComponentName component = next.intent.getComponent();
            if (className == null ? component == null : component != null && className.equals(component.getClassName())) {
                found = next;
            }
        }
        return found;
    }

    /** Hands the result of a finished screen back to the one that started it. */
    public static void returnResult(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        // The finished screen's own launch intent is passed as the request, so the starter's
        // record can pair it with its request code. This holds when the screen was built from the
        // started intent, as openStarted and openStartedForResult do.
        shadowOf(from).receiveResult(finished.getIntent(),
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        waitUntil(() -> true);
    }

    /** Posts to the server through the app's HTTP helper; the answer, which must say it went well. */
    public static JSONObject post(String action, Bundle params) throws Exception {
        JSONObject answer = new JSONObject(HttpUtils.doPost(action, params));
        // Any state other than 0 fails with the whole answer as message. To check a refusal,
        // callers use HttpUtils.doPost directly, as ClubTest does for state 1.
        assertEquals(answer.toString(), 0, answer.getInt("state"));
        return answer;
    }

    /** As {@link #post}, with the parameters given as names and values. */
    public static JSONObject call(String api, Object... namesAndValues) throws Exception {
        Bundle params = new Bundle();
        // Pairs by even index: call("a", 1, "b", true) posts a="1" and b="true". null becomes
        // "null", and an odd count throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.putString((String) namesAndValues[i], String.valueOf(namesAndValues[i + 1]));
        }
        return post(api, params);
    }

    /** Writes a small JPEG picture into the screen's cache; its path. */
    public static String picture(Activity screen) throws Exception {
        // createTempFile adds a unique part to the name, so repeated calls never overwrite one
        // another.
        File file = File.createTempFile("photo", ".jpg", screen.getCacheDir());
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.RGB_565);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** Slides in the log-in page when it is not in yet, fills it and taps 登录. */
    public static void logIn(WCWelcomeActivity welcome, String phone, String password) {
        // entered is read straight from the screen. waitUntil keeps advancing the looper until the
        // screen sets it. For a user made by signUp the password to type is secret1.
        if (!welcome.entered) {
            tap(welcome, R.id.welcome_linearlayout_login);
            waitUntil(() -> welcome.entered);
        }
        type(welcome, R.id.welcome_page2_et_phonenum, phone);
        type(welcome, R.id.welcome_page2_et_pwd, password);
        tap(welcome, R.id.welcome_page2_btn_dologin);
    }

    /**
     * Writes a picture into the screen's cache and puts it into the device's media store; the
     * content URI the gallery answers with.
     */
    public static Uri galleryPicture(Activity screen) throws Exception {
        // The static path is set before the provider is registered. Every query answers with it,
        // so only one gallery picture exists at a time. The URI ends in 1, which matches both the
        // row's _ID and the URI that insert returns.
        MediaStoreProvider.path = picture(screen);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
    }

    /** Hands back a crop as the crop screen does: the picture lands in the crop's output, which is not the picked image. */
    public static void crop(Activity screen, Intent crop, File picture) throws Exception {
        // The screen must ask for the crop action with an EXTRA_OUTPUT that differs from the
        // source URI. The picture's bytes are served for that output, and RESULT_OK comes with an
        // empty Intent, so the screen has to read the output URI, not the result data.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotEquals(crop.getData(), output);
        shadowOf(screen.getContentResolver()).registerInputStream(output, new FileInputStream(picture));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /** The device's media store: one picture, its file under "_data"; a camera's new photo is that row. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; galleryPicture writes
         * it before each registration.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert answers row 1 whatever the values, so a photo the app inserts resolves
            // to the same single row.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and order are ignored: there is always one row, with id 1 and
            // the current path, so any lookup of a _data column gives the picture file.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {1, path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
