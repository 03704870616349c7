/*
 * Robolectric tests for the model screen and the file picker. ModelActivity's ViewPager shows
 * workshop models on page 0 and lpk files on page 1. Tests switch page, click toolbar items
 * through the shadow activity and answer the dialogs that appear. They then check the messages
 * sent to Unity, the lists in the messenger's resource data, and which menu items are visible. A
 * folder of sample files on external storage feeds the picker tests.
 */
package com.talririo.live2dviewerex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talririo.live2dviewerex.activity.FileSelectActivity;
import com.talririo.live2dviewerex.activity.ModelActivity;
import com.talririo.live2dviewerex.activity.PageActivity;
import com.talririo.live2dviewerex.activity.workshop.MyWorkshopActivity;
import com.talririo.live2dviewerex.adapter.FileAdapter;
import com.talririo.live2dviewerex.fragment.UserDialogFragment;
import com.talririo.live2dviewerex.unity.UnityMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest extends AppTestBase {
    /**
     * Measuring with 0 (unspecified) and laying out at 480 × 1600 makes the RecyclerView bind view
     * holders, so findViewHolderForAdapterPosition finds them. Call it again whenever the
     * adapter's contents change.
     */
    private static void lay(RecyclerView rv) {
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 1600);
    }

    /**
     * Creates a models folder holding a subfolder, two lpk files created out of name order, a text
     * file and a hidden lpk file. The picker is expected to list only the parent entry, the
     * subfolder and the visible lpk files, sorted.
     */
    private File makeFolder() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "models");
        new File(dir, "sub").mkdirs();
        new File(dir, "b.lpk").createNewFile();
        new File(dir, "a.lpk").createNewFile();
        new File(dir, "notes.txt").createNewFile();
        new File(dir, ".hidden.lpk").createNewFile();
        return dir;
    }

    private ModelActivity openModels(int page) {
        ModelActivity activity = Robolectric.buildActivity(ModelActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(page);
        // idle runs after the page change so that work it posted is done before the test
        // continues.
        idle();
        return activity;
    }

    @Test
    public void addLpkFilesThroughPickerAfterPointCheck() throws Exception {
        startViewer();
        File dir = makeFolder();
        ModelActivity models = openModels(1);
        // Add opens a list dialog whose first entry starts the file picker.
        shadowOf(models).clickMenuItem(PageActivity.MENU_ADD);
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        Intent intent = shadowOf(models).getNextStartedActivity();
        assertEquals(FileSelectActivity.class.getName(), intent.getComponent().getClassName());

        FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class, intent).setup().get();
        RecyclerView rv = picker.findViewById(R.id.rview);
        lay(rv);
        // Index of the models folder in the picker's list. If the folder is missing it stays -1
        // and the click below fails.
        int folder = -1;
        FileAdapter adapter = (FileAdapter) rv.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) if (adapter.getItem(i).title.equals("models")) folder = i;
        rv.findViewHolderForAdapterPosition(folder).itemView.performClick();
        // Opening the folder changed the list, so the RecyclerView is laid out again.
        lay(rv);
        assertEquals(dir.getAbsolutePath(), ((TextView) picker.findViewById(R.id.tvDir)).getText().toString());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) titles.add(adapter.getItem(i).title);
        assertEquals(Arrays.asList("..", "sub", "a.lpk", "b.lpk"), titles);

        // Menu items 100 and 101 are clicked in turn, then the confirmation dialog's positive
        // button sends the chosen files.
        shadowOf(picker).clickMenuItem(100);
        shadowOf(picker).clickMenuItem(101);
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Both lpk paths are sent under code 3001, in name order.
        assertArrayEquals(new String[]{new File(dir, "a.lpk").getAbsolutePath(), new File(dir, "b.lpk").getAbsolutePath()}, lastSent(3001).sa);
        // The lpk list now holds three items, and the picker is closing.
        assertEquals(3, UnityMessenger.get().resData.lpkItems.size());
        assertTrue(picker.isFinishing());
        UserDialogFragment.show(models, null);
        idle();
        TextView points = ShadowDialog.getLatestDialog().findViewById(R.id.tv_points);
        assertEquals("20", points.getText().toString());
    }

    @Test
    public void pickerBackGoesUpUntilRoot() throws Exception {
        makeFolder();
        FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class,
                new Intent().putExtra("filters", new String[]{".lpk"})).setup().get();
        TextView tvDir = picker.findViewById(R.id.tvDir);
        String start = tvDir.getText().toString();
        // Back goes up one folder and reports the key as handled.
        assertTrue(picker.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(new File(start).getParent(), tvDir.getText().toString());
        while (!tvDir.getText().toString().equals("/")) picker.onKeyUp(KeyEvent.KEYCODE_BACK, null);
        // At the root, back is no longer handled, so the activity's default back handling applies.
        assertFalse(picker.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
    }

    /** The toolbar's visible actions, in their order. */
    private static List<Integer> shownActions(ModelActivity activity) {
        android.view.Menu menu = shadowOf(activity).getOptionsMenu();
        List<Integer> ids = new ArrayList<>();
        // Hidden items are skipped, and ids keep the menu's order.
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) ids.add(menu.getItem(i).getItemId());
        return ids;
    }

    @Test
    public void removeAndDeleteFromLists() {
        startViewer();
        ModelActivity models = openModels(1);
        shadowOf(models).clickMenuItem(PageActivity.MENU_MULTI_SELECT);
        shadowOf(models).clickMenuItem(PageActivity.MENU_SELECT_ALL);
        shadowOf(models).clickMenuItem(PageActivity.MENU_DELETE);
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        assertArrayEquals(new int[]{0}, lastSent(3011).ia);
        assertTrue(UnityMessenger.get().resData.lpkItems.isEmpty());
        // The spinner closes once Unity's new list arrives, and the screen takes input again.
        assertNull(models.getSupportFragmentManager().findFragmentByTag("loading"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The refreshed page shows its own menu again.
        assertEquals(Arrays.asList(PageActivity.MENU_MULTI_SELECT, PageActivity.MENU_ADD), shownActions(models));

        ((ViewPager) models.findViewById(R.id.viewPager)).setCurrentItem(0);
        idle();
        shadowOf(models).clickMenuItem(PageActivity.MENU_MULTI_SELECT);
        shadowOf(models).clickMenuItem(PageActivity.MENU_SELECT_ALL);
        shadowOf(models).clickMenuItem(PageActivity.MENU_DELETE);
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(UnityMessenger.get().resData.workshopModelItems.isEmpty());
        // Afterwards the workshop page's normal actions are shown again.
        assertEquals(Arrays.asList(PageActivity.MENU_UPDATE, PageActivity.MENU_MULTI_SELECT), shownActions(models));
    }

    @Test
    public void workshopModelsExportAndTags() {
        startViewer();
        ModelActivity models = openModels(0);
        shadowOf(models).clickMenuItem(PageActivity.MENU_MULTI_SELECT);
        shadowOf(models).clickMenuItem(PageActivity.MENU_SELECT_ALL);
        shadowOf(models).clickMenuItem(PageActivity.MENU_EXPORT);
        // Export sends the selected indexes under 3014 at once, before idle. The finished toast
        // appears after idle.
        assertArrayEquals(new int[]{0, 1}, lastSent(3014).ia);
        idle();
        assertEquals(models.getString(R.string.text_export_finished), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Back leaves multi-select so that the update action can be clicked.
        models.onBackPressed();
        shadowOf(models).clickMenuItem(PageActivity.MENU_UPDATE);
        assertEquals(MyWorkshopActivity.class.getName(), shadowOf(models).getNextStartedActivity().getComponent().getClassName());

        // The workshop page's RecyclerView, found in the ViewPager's first child.
        RecyclerView rv = ((ViewPager) models.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.rview);
        lay(rv);
        // Long-press the first model, pick the second entry of its menu, then the second entry of
        // the next list, and confirm.
        rv.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Code 1223 carries the model id 1001 and the tag list, and the messenger's tag map is
        // updated to match.
        assertEquals("1001", lastSent(1223).s);
        assertArrayEquals(new String[]{"Favorite", "Cute"}, lastSent(1223).sa);
        assertEquals(Arrays.asList("Favorite", "Cute"), UnityMessenger.get().resData.itemTags.get("1001"));
    }

    @Test
    public void menuVisibilityFollowsPageAndMode() {
        startViewer();
        ModelActivity models = openModels(0);
        assertEquals(Arrays.asList(PageActivity.MENU_UPDATE, PageActivity.MENU_MULTI_SELECT), shownActions(models));
        shadowOf(models).clickMenuItem(PageActivity.MENU_MULTI_SELECT);
        // Multi-select on the workshop page swaps in select all, delete and export.
        assertEquals(Arrays.asList(PageActivity.MENU_SELECT_ALL, PageActivity.MENU_DELETE, PageActivity.MENU_EXPORT), shownActions(models));
        ((ViewPager) models.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        assertEquals(Arrays.asList(PageActivity.MENU_MULTI_SELECT, PageActivity.MENU_ADD), shownActions(models));
        shadowOf(models).clickMenuItem(PageActivity.MENU_MULTI_SELECT);
        // The lpk page has no export in multi-select mode.
        assertEquals(Arrays.asList(PageActivity.MENU_SELECT_ALL, PageActivity.MENU_DELETE), shownActions(models));
        // Back leaves multi-select and restores the page's normal actions.
        models.onBackPressed();
        assertEquals(Arrays.asList(PageActivity.MENU_MULTI_SELECT, PageActivity.MENU_ADD), shownActions(models));
    }
}
