/*
 * Robolectric tests of MainActivity against AppHost's local Pinterest server, which starts with
 * pins 1 and 2 on the first board and pin 3 on the second. Each test launches the activity and
 * waits for its board requests. It then drives menus, buttons, back presses and permission and
 * activity results. Finally it checks the started intents, toasts, views and saved preferences.
 */
package com.evtera.wallpaperzarnizar.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;

import com.android.volley.NetworkDispatcher;
import com.evtera.wallpaperzarnizar.R;

import java.time.Duration;

import config.AppConfig;
import gallery.Pin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Expected Play Store page of this app, used by the share text, the articles item and the rate
     * button.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.evtera.wallpaperzarnizar";

    @Rule
    public final AppHost host = new AppHost();

    /**
     * Ids of the activity's pins field, in load order.
     */
    private static int[] ids(MainActivity activity) {
        return activity.pins.stream().mapToInt(Pin::getId).toArray();
    }

    @Test
    public void launchSetsToolbarGridHiddenDialogAndAsksForNotifications() {
        // Three requests: boards one and two answer, and the third, unknown to the server, ends
        // the chain.
        MainActivity activity = host.launch(3);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(toolbar.getTitle(), activity.getSupportActionBar().getTitle());
        // The toolbar menu holds four items and the grid has two columns.
        assertEquals(4, toolbar.getMenu().size());
        assertEquals(2, ((GridLayoutManager) AppHost.grid(activity).getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, activity.findViewById(R.id.exit_dialog).getVisibility());
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void boardChainLoadsBoardsInOrderAndStopsAtABoardLackingAField() throws Exception {
        MainActivity activity = host.launch(3);
        assertArrayEquals(new int[]{1, 2, 3}, ids(activity));
        assertEquals(3, AppHost.grid(activity).getAdapter().getItemCount());

        // Adds a pin with a null description to board two and a pin to board three; the second
        // launch waits for 5 requests in all, of which two are its own.
        host.server.addPin(AppConfig.username, AppConfig.boardName2, 5, null);
        host.server.addPin(AppConfig.username, AppConfig.boardName3, 6, "Grey Rock");
        MainActivity second = host.launch(5);
        AppHost.idleUntil(() -> second.pins.size() == 3);
        // The pause gives the chain time to ask for board three. The count staying at 5 shows it
        // stopped at board two, keeping pins 1, 2 and 3 and never loading pin 6.
        Thread.sleep(300);
        assertEquals(5, host.server.requests.size());
        assertArrayEquals(new int[]{1, 2, 3}, ids(second));
    }

    private static long requestThreads() {
        // Counts live Volley dispatcher threads; each new request queue would add more of them.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void refreshReloadsEveryBoardWithNoPinTwiceAndNoNewRequestThreads() {
        MainActivity activity = host.launch(3);
        long threads = requestThreads();
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // Refresh asks for the three boards again, 3 + 3 = 6 requests. Ids staying 1, 2, 3 show
        // that no pin is added twice, and the unchanged thread count shows that no new request
        // queue was made.
        AppHost.idleUntil(() -> host.server.requests.size() >= 6);
        assertArrayEquals(new int[]{1, 2, 3}, ids(activity));
        assertEquals(3, AppHost.grid(activity).getAdapter().getItemCount());
        assertEquals(threads, requestThreads());
    }

    private static void assertShare(Intent intent) {
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertEquals("Look at this interesting app on the Play Store: " + STORE_PAGE,
                intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareMenuAndDialogButtonSendTheStoreLink() {
        MainActivity activity = host.launch(3);
        // dialogLayout is static and is reached through the class; showing it first lets the test
        // see share hide it.
        MainActivity.dialogLayout.setVisibility(View.VISIBLE);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertShare(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, MainActivity.dialogLayout.getVisibility());
        // The dialog's share button, called directly with a null view.
        activity.shareialog(null);
        assertShare(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storePagesOpenThisAppAndTheOtherListing() {
        MainActivity activity = host.launch(3);
        shadowOf(activity).clickMenuItem(R.id.action_articles);
        assertEquals(Uri.parse(STORE_PAGE), shadowOf(activity).getNextStartedActivity().getData());
        activity.ratedialog(null);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(STORE_PAGE), rate.getData());
        MainActivity.dialogLayout.setVisibility(View.VISIBLE);
        // The dialog's other-app button opens a second listing and hides the dialog.
        activity.iqInstall(null);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.aliendroid.squidiqgame"),
                shadowOf(activity).getNextStartedActivity().getData());
        assertEquals(View.GONE, MainActivity.dialogLayout.getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsOpensTheExitDialog() {
        MainActivity activity = host.launch(3);
        View dialog = activity.findViewById(R.id.exit_dialog);
        activity.onBackPressed();
        // The first press only toasts.
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, dialog.getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, dialog.getVisibility());
        activity.closedialog(null);
        assertEquals(View.GONE, dialog.getVisibility());

        // After 2000 ms the earlier press no longer counts, so this press shows a toast again, the
        // second one, and the dialog stays hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(View.GONE, dialog.getVisibility());
    }

    @Test
    public void notificationPermissionResultToastsAndSavesOnlyAGrant() {
        MainActivity activity = host.launch(3);
        SharedPreferences openAds = activity.getSharedPreferences("openads", Activity.MODE_PRIVATE);
        String[] permission = {Manifest.permission.POST_NOTIFICATIONS};
        // A denial only toasts, and the key stays unset.
        activity.onRequestPermissionsResult(1, permission, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Ouch, this is gonna hurt without notifications", ShadowToast.getTextOfLatestToast());
        assertFalse(openAds.contains("showOpenAds"));
        activity.onRequestPermissionsResult(1, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Woho, you have enabled notifications!", ShadowToast.getTextOfLatestToast());
        // A grant saves showOpenAds, which AppSetup.loadPromo reads before it shows an app-open
        // ad.
        assertTrue(openAds.getBoolean("showOpenAds", false));
    }

    @Test
    public void redirectFlagOpensTheUrlAndFinishes() {
        // AppConfig fields are static, so the test saves the originals and puts them back in
        // finally for later tests.
        String flag = AppConfig.redirectFlag;
        String url = AppConfig.redirectUrl;
        AppConfig.redirectFlag = "1";
        AppConfig.redirectUrl = "https://example.org/moved";
        try {
            MainActivity activity = host.launch(3);
            Intent redirect = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, redirect.getAction());
            assertEquals(Uri.parse("https://example.org/moved"), redirect.getData());
            // With redirectFlag "1", the activity opens redirectUrl and finishes.
            assertTrue(activity.isFinishing());
        } finally {
            AppConfig.redirectFlag = flag;
            AppConfig.redirectUrl = url;
        }
    }

    @Test
    public void updateFlowResultTakesThePersistableUriPermission() {
        MainActivity activity = host.launch(3);
        Uri uri = Uri.parse("content://com.example.files/update");
        Intent data = new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.onActivityResult(1, Activity.RESULT_OK, data);
        // Request code 1 takes no permission; only 17326 persists the read grant on the returned
        // URI.
        assertTrue(activity.getContentResolver().getPersistedUriPermissions().isEmpty());
        activity.onActivityResult(17326, Activity.RESULT_OK, data);
        assertEquals(uri, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
    }
}
