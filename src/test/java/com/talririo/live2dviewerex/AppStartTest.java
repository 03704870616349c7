/*
 * Robolectric tests of the launcher page. One runs with an application subclass that saves
 * landscape orientation before the real startup, then checks the main views, the version name and
 * the requested orientation. The other listens on RxBus for app-update events and runs the
 * workshop server. On the first launch an update dialog appears, and its confirm opens the update
 * link. After the server's version code is set to the installed one, a second launch still posts
 * an event but shows no dialog.
 */
package com.talririo.live2dviewerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;

import com.talririo.live2dviewerex.activity.MainActivity;
import com.talririo.live2dviewerex.entity.RxEventData;
import com.talririo.live2dviewerex.util.AppUtil;
import com.talririo.live2dviewerex.view.RxBus;
import com.talririo.workshop.WorkshopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /** The app as it starts after an earlier run saved the landscape orientation. */
    public static class SavedLandscapeApp extends Live2DApplication {
        @Override
        public void onCreate() {
            // commit, unlike apply, writes before super.onCreate runs, so startup already sees the
            // saved value; the test expects 2 to give landscape.
            getAppPreference().edit().putInt(PREF_SCREEN_ORIENTATION, 2).commit();
            super.onCreate();
        }
    }

    @Test
    @Config(application = SavedLandscapeApp.class)
    public void launcherShowsMainPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.switcher));
        assertNotNull(activity.findViewById(R.id.btn_menu));
        assertTrue(activity.isMainActivity());
        assertEquals(BuildConfig.VERSION_NAME, Live2DApplication.get().getAppVersion());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void mainPageOffersOnlyANewerVersion() throws Exception {
        final List<RxEventData> updates = new ArrayList<>();
        // The subscription is made before the activity starts, because the bus's PublishSubject
        // has no replay and an earlier event would be lost.
        RxBus.get().toObservable(RxEventData.class).subscribe(e -> {
            if (e.event == RxEventData.EVENT.APP_UPDATE) updates.add(e);
        });
        WorkshopServer server = WorkshopServer.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The update check runs on network threads, so the test polls instead of idling once.
            AppTestBase.waitFor(() -> updates.size() == 1);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("New version 25.7.0101", shadowOf(dialog).getTitle().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppTestBase.idle();
            assertEquals("https://example.org/app", shadowOf(activity).getNextStartedActivity().getDataString());

            // Matching the installed version code makes the server report no newer version.
            server.catalogue.getAsJsonObject("version").addProperty("versionCode", AppUtil.getAppVersionCode());
            MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppTestBase.waitFor(() -> updates.size() == 2);
            assertNull(second.getSupportFragmentManager().findFragmentByTag("alert dialog"));
        } finally {
            server.stop();
        }
    }
}
