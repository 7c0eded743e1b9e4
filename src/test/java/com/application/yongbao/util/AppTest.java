package com.application.yongbao.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.yongbao.BuildConfig;
import com.application.yongbao.MainActivity;
import com.application.yongbao.object.ApiResult;
import com.application.yongbao.object.UrlInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the app against the stand-in server of stubs/, which the test command starts
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();

    private ApiManager newApiManager() {
        ApiManager apiManager = new ApiManager(app, new CustomCallBack((isSuccess, apiName, message) -> results.add(isSuccess + " " + apiName + " " + message)));
        apiManager.setHandler(new Handler(Looper.getMainLooper()));
        return apiManager;
    }

    /* Runs the main looper until no request is under way and no result waits */
    @After
    public void settle() throws InterruptedException {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) NetworkManager.EXECUTOR;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 300; i++) {
            looper.idle();
            Thread.sleep(100);
            if (executor.getCompletedTaskCount() == executor.getTaskCount() && looper.isIdle()) {
                return;
            }
        }
        fail("requests still under way");
    }

    @Test
    public void startChecksVersionTestsServersKeepsSessionAndChecksIp() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        String screen = ((TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        String apiServer = Utility.getApiServer(activity);
        assertEquals(Utility.getUrlInfoList().get(0).getDomain(), apiServer);
        assertEquals(3, Utility.getUrlInfoList().size());
        for (String shown : new String[]{"get_app_version: OK", "Testing servers", "test_domain: OK", "test_domain: failed -1",
                "API server: " + apiServer, "keep_session: OK", "get_ip_info: OK"}) {
            assertTrue(screen, screen.contains(shown));
        }
    }

    @Test
    public void failedVersionCheckIsAskedAgainOnceAndReportedOnTheSecondFailure() throws Exception {
        ApiManager apiManager = newApiManager();
        ApiResult failure = new ApiResult(500, "get_app_version", "", "", null);
        apiManager.onNetworkResult(failure);
        // A failed keep_session is not reported
        apiManager.onNetworkResult(new ApiResult(401, "keep_session", "", "", null));
        assertTrue(results.isEmpty());
        apiManager.onNetworkResult(failure);
        assertEquals(List.of("false get_app_version 500"), results);
        // A status other than "200" goes the same way
        ApiResult status = new ApiResult(200, "get_app_version", "", "", new JSONObject("{\"status\":\"401\"}"));
        apiManager.onNetworkResult(status);
        assertEquals(1, results.size());
        apiManager.onNetworkResult(status);
        assertEquals(List.of("false get_app_version 500", "false get_app_version 401"), results);
        // Each retry reached the stand-in, which served it
        settle();
        assertEquals(2, Collections.frequency(results, "true get_app_version "));
    }

    @Test
    public void serverTestRecordsReachableServersAndReportsOnlyTheFirst() throws InterruptedException {
        ApiManager apiManager = newApiManager();
        Utility.getUrlInfoList().clear();
        for (String domain : new String[]{"https://api.app-server.example", "https://www.app-server.example", "https://down.app-server.example"}) {
            apiManager.testDomain(domain);
        }
        settle();
        Collections.sort(results);
        assertEquals(List.of("false test_domain -1", "true test_domain "), results);
        List<String> reachable = Utility.getUrlInfoList().stream().map(UrlInfo::getDomain).sorted().collect(Collectors.toList());
        assertEquals(List.of("https://api.app-server.example", "https://www.app-server.example"), reachable);
        // An empty domain tests the current server, which is only recorded
        apiManager.testDomain("");
        settle();
        assertEquals(2, results.size());
        assertEquals(BuildConfig.API_SERVER_1, Utility.getUrlInfoList().get(2).getDomain());
    }

    @Test
    public void eachPushIsItsOwnNotificationThatOpensItsUrl() {
        for (int i = 1; i <= 2; i++) {
            app.sendBroadcast(new Intent("pushy.me").setPackage(app.getPackageName())
                    .putExtra("title", "Title " + i).putExtra("message", "Message " + i).putExtra("url", "https://example.com/" + i));
        }
        List<Notification> notifications = notifications();
        notifications.sort(Comparator.comparing(notification -> notification.extras.getString(Notification.EXTRA_TITLE)));
        int icon = app.getResources().getIdentifier("ic_launcher_jy", "mipmap", app.getPackageName());
        assertNotEquals(0, icon);
        for (int i = 1; i <= 2; i++) {
            Notification notification = notifications.get(i - 1);
            assertEquals("Title " + i, notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Message " + i, notification.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(icon, notification.getSmallIcon().getResId());
            assertEquals("pushy", notification.getChannelId());
        }
        assertEquals("https://example.com/1", tap(notifications.get(0)).getDataString());
    }

    @Test
    public void pushWithoutExtrasShowsDefaultsAndOpensNothing() {
        app.sendBroadcast(new Intent("pushy.me").setPackage(app.getPackageName()));
        Notification notification = notifications().get(0);
        assertEquals("jy", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("No Message!", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNull(tap(notification));
    }

    private List<Notification> notifications() {
        shadowOf(Looper.getMainLooper()).idle();
        return new ArrayList<>(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications());
    }

    /* Opens MainActivity as a tap on the notification does, and returns what it started */
    private Intent tap(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        return shadowOf(Robolectric.buildActivity(MainActivity.class, intent).create().get()).getNextStartedActivity();
    }
}
