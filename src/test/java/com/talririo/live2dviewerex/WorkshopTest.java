/*
 * Runs the workshop browser, item page, image viewer and my-workshop screens against a local
 * WorkshopServer, started before each test and stopped after it. The screens ask the messenger for
 * a key (code 1010), then fetch pages over HTTP and fill a RecyclerView. For that reason the tests
 * poll with waitFor instead of relying on one idle(). list() repeats measure and layout before
 * each read, because rows only get view holders after layout. Results are checked in the adapters,
 * in the messenger's resData and sent codes, and in what the server received.
 */
package com.talririo.live2dviewerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talririo.live2dviewerex.activity.workshop.ImageActivity;
import com.talririo.live2dviewerex.activity.workshop.MyWorkshopActivity;
import com.talririo.live2dviewerex.activity.workshop.WorkshopActivity;
import com.talririo.live2dviewerex.activity.workshop.WorkshopItemActivity;
import com.talririo.live2dviewerex.entity.QueryItemData;
import com.talririo.live2dviewerex.entity.RxEventData;
import com.talririo.live2dviewerex.entity.VersionData;
import com.talririo.live2dviewerex.presenter.HttpPresenter;
import com.talririo.live2dviewerex.unity.UnityMessenger;
import com.talririo.live2dviewerex.view.RxBus;
import com.talririo.workshop.WorkshopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorkshopTest extends AppTestBase {
    private WorkshopServer server;

    @Before
    public void startServer() throws Exception {
        server = WorkshopServer.start();
        startViewer();
        // The Spine expansion is bought, not granted by the engine stand-in: these runs own it.
        UnityMessenger.get().isSpineInstalled = true;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Measures and lays the list out at 480x800 so visible rows have view holders. Called again
     * after any change that can add or rebind rows.
     */
    private static RecyclerView list(android.app.Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.rview);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    /**
     * Returns only after the first page has arrived, so callers always see a filled list.
     */
    private WorkshopActivity openBrowser() {
        WorkshopActivity activity = Robolectric.buildActivity(WorkshopActivity.class).setup().get();
        waitFor(() -> list(activity).getAdapter().getItemCount() > 0);
        return activity;
    }

    @Test
    public void browserPagesWithKeyAndInstallStates() {
        WorkshopActivity activity = openBrowser();
        assertTrue(sentCodes().contains(1010));
        RecyclerView rv = list(activity);
        // The first page holds exactly PAGE_SIZE items. Scrolling to the last of them is what
        // starts loading the next page.
        assertEquals(WorkshopServer.PAGE_SIZE, rv.getAdapter().getItemCount());
        rv.scrollToPosition(WorkshopServer.PAGE_SIZE - 1);
        list(activity);
        // With more pages to load, the footer's height is kept free below the last row.
        assertTrue(rv.getLayoutManager().getBottomDecorationHeight(rv.getLayoutManager().findViewByPosition(WorkshopServer.PAGE_SIZE - 1)) > 0);
        waitFor(() -> list(activity).getAdapter().getItemCount() > WorkshopServer.PAGE_SIZE);
        // The Live2D and Spine items of the 14 in the catalogue; the two video items are not asked for.
        assertEquals(12, rv.getAdapter().getItemCount());
        // Across both pages, exactly one row with id 1001 must be marked installed and exactly one
        // with id 1002 must need an update.
        int installed = 0, updatable = 0;
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            QueryItemData item = ((com.talririo.live2dviewerex.adapter.WorkshopAdapter) rv.getAdapter()).getItem(i);
            if (item.publishedfileid.equals("1001")) installed += item.state == QueryItemData.State.INSTALLED ? 1 : 0;
            if (item.publishedfileid.equals("1002")) updatable += item.state == QueryItemData.State.NEED_UPDATE ? 1 : 0;
        }
        assertEquals(1, installed);
        assertEquals(1, updatable);
    }

    @Test
    public void searchNarrowsTheQueryFromAnEmptyList() {
        WorkshopActivity activity = openBrowser();
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        ((androidx.appcompat.widget.SearchView) menu.findItem(R.id.search).getActionView()).setQuery("spine", true);
        // Emptied for the new query while more pages were enabled, the list still draws.
        list(activity).draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888)));
        // Polls until the narrowed query's four results have replaced the list.
        waitFor(() -> list(activity).getAdapter().getItemCount() == 4);
    }

    @Test
    public void typeAndTagFilterNarrowTheQuery() {
        WorkshopActivity activity = openBrowser();
        ((android.widget.Spinner) activity.findViewById(R.id.type_spinner)).setSelection(1);
        idle();
        activity.findViewById(R.id.iv_filter).performClick();
        idle();
        android.app.Dialog filter = ShadowDialog.getLatestDialog();
        ((android.view.ViewGroup) filter.findViewById(R.id.cg_tag_live2d)).getChildAt(0).performClick();
        ((android.view.ViewGroup) filter.findViewById(R.id.cg_tag_live2d)).getChildAt(1).performClick();
        ((androidx.appcompat.app.AlertDialog) filter).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Live2D items that are Recommended and have the Voice tag: items 01 and 08.
        waitFor(() -> list(activity).getAdapter().getItemCount() == 2);
        ((android.widget.Spinner) activity.findViewById(R.id.sort_spinner)).setSelection(2);
        idle();
        // Sorted by vote: item 08 scores above item 01.
        waitFor(() -> list(activity).getAdapter().getItemCount() >= 2);
        QueryItemData first = ((com.talririo.live2dviewerex.adapter.WorkshopAdapter) list(activity).getAdapter()).getItem(0);
        assertEquals("1008", first.publishedfileid);
        // Reopened, the filter shows both checked tags again.
        activity.findViewById(R.id.iv_filter).performClick();
        idle();
        android.view.ViewGroup tags = ShadowDialog.getLatestDialog().findViewById(R.id.cg_tag_live2d);
        assertTrue(((android.widget.CompoundButton) tags.getChildAt(0)).isChecked());
        assertTrue(((android.widget.CompoundButton) tags.getChildAt(1)).isChecked());
        // Confirmed again, the filter keeps both tags.
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // selectedTags lives in a ViewModel scoped to the activity, so a provider built on the
        // activity returns the instance the dialog wrote to.
        assertEquals(java.util.Arrays.asList("Recommended", "Voice"), new androidx.lifecycle.ViewModelProvider(activity)
                .get(com.talririo.live2dviewerex.fragment.TagFilterDialogFragment.TagViewModel.class).selectedTags);
    }

    @Test
    public void failedQueryOffersRetry() {
        // With the server stopped, the first query fails and an error AlertDialog is shown.
        server.stop();
        Robolectric.buildActivity(WorkshopActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        final android.app.AlertDialog failed = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Counts the 1010 sends before the retry, so exactly one more can be checked after it.
        int keys = java.util.Collections.frequency(sentCodes(), 1010);
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Retry asks Unity for a new key and queries again, which fails again.
        assertEquals(keys + 1, java.util.Collections.frequency(sentCodes(), 1010));
        // The second failure shows a new dialog instance, not the one already clicked.
        waitFor(() -> ShadowDialog.getLatestDialog() != failed && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void oldAppIsAskedToUpdate() {
        // Setting the installed versionCode to 80 makes the browser show an update dialog.
        // Confirming that dialog finishes the browser.
        org.robolectric.Shadows.shadowOf(Live2DApplication.get().getPackageManager())
                .getInternalMutablePackageInfo(Live2DApplication.get().getPackageName()).versionCode = 80;
        WorkshopActivity activity = Robolectric.buildActivity(WorkshopActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void itemDownloadsAndInstalls() {
        WorkshopActivity browser = openBrowser();
        QueryItemData item = null;
        RecyclerView rv = list(browser);
        // Item 1003 is taken from the browser's list and passed in the intent under "data".
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            QueryItemData d = ((com.talririo.live2dviewerex.adapter.WorkshopAdapter) rv.getAdapter()).getItem(i);
            if (d.publishedfileid.equals("1003")) item = d;
        }
        Intent intent = new Intent().putExtra("data", item);
        WorkshopItemActivity activity = Robolectric.buildActivity(WorkshopItemActivity.class, intent).setup().get();
        Button action = activity.findViewById(R.id.btn_action);
        assertEquals(activity.getString(R.string.text_download), action.getText().toString());
        assertEquals("Spine", item.tags[0].tag);
        // Download asks for confirmation first. Afterwards code 3009 is sent with the downloaded
        // file's path as its third string, and the button ends up showing installed and disabled.
        action.performClick();
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> lastSent(3009) != null);
        assertTrue(new File(lastSent(3009).sa[2]).exists());
        waitFor(() -> action.getText().toString().equals(activity.getString(R.string.text_installed)));
        assertFalse(action.isEnabled());
    }

    @Test
    public void itemDetailsAreFormatted() {
        QueryItemData item = new QueryItemData();
        item.publishedfileid = "1";
        item.hcontent_file = "2";
        // 1536 bytes show as 1.50KB (1536 / 1024 = 1.5). The expected text is built with
        // String.format so it uses the same default locale.
        item.file_size = 1536;
        item.short_description = "[b]Bold[/b]";
        // Type 2 is shown with the Spine label, and the [b] markup is stripped from the
        // description, leaving "Bold".
        item.type = 2;
        WorkshopItemActivity activity = Robolectric.buildActivity(WorkshopItemActivity.class,
                new Intent().putExtra("data", item)).setup().get();
        TextView size = (TextView) ((android.view.ViewGroup) activity.findViewById(R.id.tv_size)).getChildAt(1);
        assertEquals(String.format("%.2fKB", 1.5), size.getText().toString());
        TextView type = (TextView) ((android.view.ViewGroup) activity.findViewById(R.id.tv_type)).getChildAt(1);
        assertEquals(activity.getString(R.string.text_spine), type.getText().toString());
        assertEquals("Bold", ((TextView) activity.findViewById(R.id.tv_desc)).getText().toString());
    }

    @Test
    public void imageViewerLoadsAndClosesOnTap() {
        WorkshopActivity browser = openBrowser();
        // Under Robolectric, start only records the intent. The test reads that intent back and
        // builds the activity from it.
        ImageActivity.start(browser, server.getUrl() + "preview.png");
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class,
                org.robolectric.Shadows.shadowOf(browser).getNextStartedActivity()).setup().get();
        android.widget.ImageView photo = activity.findViewById(R.id.photoView);
        // The image loads from the server in the background. Once the drawable is set, the
        // progress bar is gone, and a tap on the photo finishes the activity.
        waitFor(() -> photo.getDrawable() != null);
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
        photo.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myWorkshopUpdatesAndDeletes() {
        // With type 0 the server returns two of the user's own items, listed with Item 01 first.
        MyWorkshopActivity activity = Robolectric.buildActivity(MyWorkshopActivity.class,
                new Intent().putExtra("type", 0)).setup().get();
        waitFor(() -> list(activity).getAdapter().getItemCount() == 2);
        RecyclerView rv = list(activity);
        TextView title = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title);
        assertTrue(title.getText().toString().startsWith("Item 01"));
        // Row 1 has an update. Confirming it must change that stored item's ugcid to 5002, after
        // which the button is hidden.
        android.view.View update = rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_action);
        assertEquals(android.view.View.VISIBLE, update.getVisibility());
        update.performClick();
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "5002".equals(UnityMessenger.get().resData.workshopModelItems.get(1).ugcid));
        waitFor(() -> list(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_action).getVisibility() == android.view.View.GONE);
        // Delete sends code 3020 with the published id as its first string, and then the item
        // leaves resData.
        list(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_delete).performClick();
        assertEquals("1002", lastSent(3020).sa[0]);
        waitFor(() -> UnityMessenger.get().resData.workshopModelItems.size() == 1);
    }

    @Test
    public void webServiceCalls() throws Exception {
        final List<RxEventData> events = new ArrayList<>();
        // The subscription is made before the calls so that both results are caught. The results
        // are keyed by event, so their arrival order does not matter.
        RxBus.get().toObservable(RxEventData.class).subscribe(events::add);
        new HttpPresenter().checkUpdate();
        new HttpPresenter().getTaobaoUrl();
        waitFor(() -> events.size() >= 2);
        java.util.Map<RxEventData.EVENT, Object> byEvent = new java.util.HashMap<>();
        for (RxEventData e : events) byEvent.put(e.event, e.attachment);
        assertEquals(92, ((VersionData) byEvent.get(RxEventData.EVENT.APP_UPDATE)).versionCode);
        assertEquals("https://example.org/shop", byEvent.get(RxEventData.EVENT.GET_TAOBAO_URL));
        // A crash log in the external "log" folder is uploaded by reportCrashIfNeed and then
        // deleted. The server keeps each body it receives, and the first body must contain the
        // written text.
        File log = new File(Live2DApplication.get().getExternalFilesDir("log"), "crash_1.log");
        log.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(log)) {
            w.write("java.lang.IllegalStateException: boom");
        }
        new HttpPresenter().reportCrashIfNeed();
        waitFor(() -> !log.exists());
        assertTrue(server.crashReports.get(0).contains("boom"));
    }
}
