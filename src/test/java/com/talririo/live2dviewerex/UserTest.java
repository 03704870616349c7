/*
 * Exercises the user dialog in the main menu, rewarded ads, the sign-in pages, the about page and
 * the help link. Before each test the ad manager is released, the viewer started and a
 * MainActivity set up. After each test that activity is paused, stopped and destroyed. Ad state
 * arrives as GET_AD_STATE events on RxBus. Outcomes are read from the messenger's sent codes and
 * point count, and from the activities the shadows record as started.
 */
package com.talririo.live2dviewerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.talririo.ad.hub.AdData;
import com.talririo.live2dviewerex.activity.AboutActivity;
import com.talririo.live2dviewerex.activity.AuthActivity;
import com.talririo.live2dviewerex.activity.AuthActivityLegacy;
import com.talririo.live2dviewerex.activity.MainActivity;
import com.talririo.live2dviewerex.activity.WebActivity;
import com.talririo.live2dviewerex.entity.RxEventData;
import com.talririo.live2dviewerex.unity.UnityMessenger;
import com.talririo.live2dviewerex.util.AdManager;
import com.talririo.live2dviewerex.view.RxBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserTest extends AppTestBase {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openMain() {
        // Released first, so AdManager.isInitialized reflects only what the current test does.
        AdManager.release();
        startViewer();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void closeMain() {
        // Runs the remaining lifecycle steps, so each test ends with its MainActivity destroyed.
        controller.pause().stop().destroy();
    }

    /**
     * Reuses this test's activity instead of building a new one, and returns the dialog that the
     * menu row opened.
     */
    private Dialog openMenuItem(int position) {
        main.findViewById(R.id.btn_menu).performClick();
        idle();
        ViewGroup menu = ShadowDialog.getLatestDialog().findViewById(R.id.menu_layout);
        menu.getChildAt(position).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Presses the positive button of the latest dialog, which must be a platform AlertDialog, then
     * lets the click's work run.
     */
    private static void confirm() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void userWatchesAdAndGetsReward() {
        // Menu row 3 opens the user dialog; a new user shows as free with 30 points.
        Dialog dialog = openMenuItem(3);
        assertEquals(main.getString(R.string.text_free_user), ((TextView) dialog.findViewById(R.id.tv_user_type)).getText().toString());
        assertEquals("30", ((TextView) dialog.findViewById(R.id.tv_points)).getText().toString());
        Button watch = dialog.findViewById(R.id.btn_watch_ad);
        watch.performClick();
        idle();
        // Confirming the first watch request sends code 1008 and initializes AdManager, and the
        // button then reads as watch-video. The second press raises point above 30, refreshes the
        // shown points, sends 1096 and turns the button into a countdown to the next video.
        confirm();
        assertTrue(sentCodes().contains(1008));
        assertTrue(AdManager.isInitialized());
        assertEquals(main.getString(R.string.text_watch_video), watch.getText().toString());
        watch.performClick();
        idle();
        assertTrue(UnityMessenger.get().point > 30);
        assertEquals(String.valueOf(UnityMessenger.get().point), ((TextView) dialog.findViewById(R.id.tv_points)).getText().toString());
        assertTrue(sentCodes().contains(1096));
        assertTrue(watch.getText().toString().startsWith("Next video in"));
    }

    @Test
    public void dialogHidesWindowAndOffersTaobaoInChina() throws Exception {
        java.util.Locale locale = java.util.Locale.getDefault();
        // The default locale is switched so the China-only upgrade choice appears. The finally
        // block restores the locale and stops the server so later tests see neither.
        java.util.Locale.setDefault(java.util.Locale.SIMPLIFIED_CHINESE);
        com.talririo.workshop.WorkshopServer server = null;
        try {
            server = com.talririo.workshop.WorkshopServer.start();
            Dialog dialog = openMenuItem(3);
            android.view.WindowManager.LayoutParams params = (android.view.WindowManager.LayoutParams)
                    FloatingViewerTest.window().getLayoutParams();
            // A width of 1 on the floating window's layout params is how the test confirms the
            // window is hidden while the dialog is open.
            assertEquals(1, params.width);
            dialog.findViewById(R.id.btn_upgrade).performClick();
            idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_taobao).performClick();
            idle();
            confirm();
            // The shop address comes from the local WorkshopServer over HTTP, so the test polls
            // until an activity start is recorded. peek leaves that start for the assert below to
            // take.
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            assertEquals("https://example.org/shop", shadowOf(main).getNextStartedActivity().getDataString());
        } finally {
            java.util.Locale.setDefault(locale);
            if (server != null) server.stop();
        }
    }

    @Test
    public void adStateCodes() {
        Dialog dialog = openMenuItem(3);
        UnityMessenger.get().adSetting = new AdData.AdSetting();
        Button watch = dialog.findViewById(R.id.btn_watch_ad);
        // Each posted array is read by the dialog: {1, 3, 0} gives the daily-limit text and {2, 1,
        // 30} gives the next-ad text with 30 filled in.
        RxBus.get().post(new RxEventData<>(RxEventData.EVENT.GET_AD_STATE, new int[]{1, 3, 0}));
        idle();
        assertEquals(main.getString(R.string.text_reach_daily_limit), watch.getText().toString());
        RxBus.get().post(new RxEventData<>(RxEventData.EVENT.GET_AD_STATE, new int[]{2, 1, 30}));
        idle();
        assertEquals(main.getString(R.string.text_next_ad_time, 30), watch.getText().toString());
        AdManager.init(new AdData.AdNetwork[0], main);
        // After init with an empty network array, {0, 1, 0} gives the no-ads text.
        RxBus.get().post(new RxEventData<>(RxEventData.EVENT.GET_AD_STATE, new int[]{0, 1, 0}));
        idle();
        assertEquals(main.getString(R.string.text_no_ads), watch.getText().toString());
    }

    @Test
    public void adManagerPicksOnlyKnownNetworks() {
        AdData.AdNetwork known = new AdData.AdNetwork();
        known.name = "ironsource.floatingviewer";
        AdData.AdNetwork unknown = new AdData.AdNetwork();
        unknown.name = "other";
        // With only the unrecognized name, init leaves AdManager uninitialized. With both names,
        // the recognized network becomes the source.
        AdManager.init(new AdData.AdNetwork[]{unknown}, main);
        assertTrue(!AdManager.isInitialized());
        AdManager.init(new AdData.AdNetwork[]{unknown, known}, main);
        assertEquals(known.name, AdManager.getSource(state -> { }).getName());
    }

    @Test
    public void signInIsRefused() {
        openMenuItem(3);
        AuthActivityLegacy legacy = Robolectric.buildActivity(AuthActivityLegacy.class).setup().get();
        WebView webView = legacy.findViewById(R.id.webView);
        // Calling the WebViewClient directly plays the page start after sign-in. The digits ending
        // the openid.identity value are sent as code 1003's string and the legacy page finishes,
        // yet the user stays unauthorized.
        shadowOf(webView).getWebViewClient().onPageStarted(webView,
                "https://live2dviewerex/signin/?openid.identity=https://steamcommunity.com/openid/id/7656", null);
        idle();
        assertEquals("7656", lastSent(1003).s);
        assertTrue(legacy.isFinishing());
        assertTrue(!UnityMessenger.get().isAuthorized);

        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        assertTrue(shadowOf((WebView) auth.findViewById(R.id.webView)).getLastLoadedUrl().contains("login"));
        // Menu item 100 opens the legacy sign-in page and 101 opens an external https page. Each
        // item is tried on its own AuthActivity.
        shadowOf(auth).clickMenuItem(100);
        assertEquals(AuthActivityLegacy.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        AuthActivity browser = Robolectric.buildActivity(AuthActivity.class).setup().get();
        shadowOf(browser).clickMenuItem(101);
        assertTrue(shadowOf(browser).getNextStartedActivity().getDataString().startsWith("https://"));
    }

    @Test
    public void aboutShowsVersionAndOpensLinks() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(BuildConfig.VERSION_NAME, ((TextView) about.findViewById(R.id.tvText)).getText().toString());
        // Called with null since no view is at hand. The intent it starts is fed to WebActivity to
        // check which page that activity loads.
        about.onSteamClick(null);
        Intent intent = shadowOf(about).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl().contains("store.steampowered.com"));
    }

    @Test
    public void helpOpensWebPageWithLanguage() {
        openMenuItem(4);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // The help URL carries the default locale as lang. getNextStartedActivity removes the
        // start it returns, so the null check shows only one activity was started.
        assertTrue(intent.getStringExtra("url").contains("lang=en-US"));
        assertNull(shadowOf(main).getNextStartedActivity());
        java.util.Locale.setDefault(java.util.Locale.TRADITIONAL_CHINESE);
        openMenuItem(4);
        // Under the traditional Chinese locale the same row gives lang=zh-HK.
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").contains("lang=zh-HK"));
    }
}
