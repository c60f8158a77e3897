/*
 * Checks the floating ball and the menu it opens: the ball follows login, hides on request, comes
 * back on a shake and opens the menu on a tap. Other tests seed the mock server with messages,
 * welfare, customer service, notices and a newer SDK version. They then read the menu tabs and
 * their badge dots, the account tab's avatar upload and account switch, and the dialogs shown
 * after registering or logging in. Views are looked up by resource name through the test base.
 */
package com.cylanex.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.sdk.SdkTestBase;
import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.ui.common.FloatView;
import com.cylanex.sdk.ui.data.db.AccountManager;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MenuTest extends SdkTestBase {
    /**
     * Fragment tag of the menu dialog.
     */
    private static final String MENU = "cylanex_menu_content";

    @Test
    public void floatWindowFollowsLoginShakeAndOpensTheMenuOnATap() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The fake accelerometer is added before login so it already exists when the SDK looks up
        // sensors.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        registerAndLogin("amy", "secret");
        assertTrue(YCSDKApi.with().isShowingFloatWindow());
        YCSDKApi.with().showFloatWindow(false);
        assertFalse(YCSDKApi.with().isShowingFloatWindow());

        // Two seconds of main-looper time pass before the shake event is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{30f, 0f, 9.8f}).build());
        assertTrue(YCSDKApi.with().isShowingFloatWindow());

        View ball = floatView(activity.findViewById(android.R.id.content));
        // Down and up at the same point 10 ms apart count as a tap, not a drag, so the menu opens.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertNotNull(fragment(MENU));
    }

    @Test
    public void menuNeedsLoginThenShowsTabsWithDotsAndContent() {
        server.addStartingMessage("系统消息", "欢迎");
        server.addWelfare("首充礼包", "充值即送");
        server.setCustomerService("800012345", "400-000-0000");
        assertNull(register(option("1001", ACCESS_KEY)));
        // Before login the menu is refused, and the privacy prompt of the login flow shows
        // instead.
        YCSDKApi.with().showMenu(true);
        assertNull(fragment(MENU));
        assertNotNull(fragment("PermissionsPromptDialog"));

        login("amy", "secret");
        YCSDKApi.with().showMenu(true);
        DialogFragment menu = fragment(MENU);
        ListView tabs = view(menu, "menu_list_view");
        // Four tabs; the server data seeded above puts dots on tabs 1 and 2.
        assertEquals(4, tabs.getCount());
        settle();
        assertEquals(List.of(false, true, true, false), dots(tabs));
        assertEquals("amy", text(menu, "account_nickname"));

        // Position and id are both the tab index; no row view is passed.
        tabs.performItemClick(null, 1, 1);
        settle();
        assertEquals(1, ((ListView) view(menu, "tab_list_view")).getCount());
        tabs.performItemClick(null, 2, 2);
        settle();
        // Opening tab 2 clears its dot, while tab 1 keeps its dot even after it has been opened.
        assertEquals(List.of(false, true, false, false), dots(tabs));
        tabs.performItemClick(null, 3, 3);
        settle();
        // Tab 3 shows the customer service QQ number set on the server.
        assertTrue(text(menu, "service_qq").contains("800012345"));

        YCSDKApi.with().showMenu(false);
        assertNull(fragment(MENU));
    }

    @Test
    public void accountTabUploadsTheAvatarAndSwitchesAccount() {
        registerAndLogin("amy", "secret");
        List<String> switches = new ArrayList<>();
        YCSDKApi.with().setOnSecondAccountSwitchCallbacks(() -> switches.add("switch"));
        YCSDKApi.with().setAfterSwitchAccountAutoLogin(true);
        YCSDKApi.with().showMenu(true);
        DialogFragment menu = fragment(MENU);

        view(menu, "account_avatar").performClick();
        // Tapping the avatar starts a picker for a result; the content resolver is told which
        // bytes the picked uri yields, and the result is handed back through
        // YCSDKApi.onActivityResult with the same request code.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picture = Uri.parse("content://media/picture/1");
        shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        YCSDKApi.with().onActivityResult(activity, pick.requestCode, Activity.RESULT_OK, new Intent().setData(picture));
        // The upload is asynchronous, so the test waits until the account's avatar is set to the
        // server's avatar URL for user 10001.
        waitFor(() -> !AccountManager.with().getAccount().getAvatar().isEmpty());
        assertEquals(server.url() + "/avatar/10001", AccountManager.with().getAccount().getAvatar());

        // Switching clears the token, fires the switch callback once and, with auto-login on,
        // opens the login flow again at the privacy prompt.
        click(menu, "account_switch");
        assertFalse(AccountManager.with().isAuthToken());
        assertEquals(List.of("switch"), switches);
        assertNotNull(fragment("PermissionsPromptDialog"));
    }

    @Test
    public void noticeShowsAfterLoginAndANewerVersionOffersItsUrl() {
        server.setNotice("开服公告", server.url() + "/notice");
        server.setNewVersion("2.1.0", server.url() + "/sdk.apk");
        assertNull(register(option("1001", ACCESS_KEY)));
        // The newer version on the server makes registration show an alert whose confirm opens the
        // download URL in a view intent.
        waitFor(() -> fragment("MsgAlertDialog") != null);
        click(fragment("MsgAlertDialog"), "msg_alert_confirm");
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(server.url() + "/sdk.apk", update.getDataString());

        login("amy", "secret");
        // The notice appears only after login, titled with the server's notice title.
        waitFor(() -> fragment("GameNoticeDialog") != null);
        assertEquals("开服公告", text(fragment("GameNoticeDialog"), "xt_tv_title"));
    }

    private String text(DialogFragment dialog, String idName) {
        return ((TextView) view(dialog, idName)).getText().toString();
    }

    private List<Boolean> dots(ListView tabs) {
        List<Boolean> dots = new ArrayList<>();
        for (int i = 0; i < tabs.getCount(); i++) {
            // Rows are built from the adapter with no recycled view, so each one reflects the
            // current badge state.
            View row = tabs.getAdapter().getView(i, null, tabs);
            // The badge id is resolved by name at run time, and a dot counts only when it is
            // VISIBLE.
            dots.add(row.findViewById(activity.getResources().getIdentifier("menu_nav_tab_badge", "id",
                    activity.getPackageName())).getVisibility() == View.VISIBLE);
        }
        return dots;
    }

    private static View floatView(ViewGroup parent) {
        // Children are scanned from last to first, so the most recently added FloatView is
        // returned; null if there is none.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            if (parent.getChildAt(i) instanceof FloatView) {
                return parent.getChildAt(i);
            }
        }
        return null;
    }
}
