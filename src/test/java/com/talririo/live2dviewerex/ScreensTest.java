/*
 * Drives the main menu, model list, snapshot list and point check under Robolectric. Each test
 * checks which activity is started and which message codes reach the engine messenger, read back
 * through lastSent from AppTestBase. Tests that need a running viewer call startViewer first.
 * Activities are built with setup(), and idle() follows each click so that dialogs and posted
 * handlers run before the asserts.
 */
package com.talririo.live2dviewerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talririo.exlib.activity.widget.AnalogClockActivity;
import com.talririo.live2dviewerex.activity.MainActivity;
import com.talririo.live2dviewerex.activity.ModelActivity;
import com.talririo.live2dviewerex.activity.SnapshotActivity;
import com.talririo.live2dviewerex.fragment.UserDialogFragment;
import com.talririo.live2dviewerex.unity.UnityMessage;
import com.talririo.live2dviewerex.unity.UnityMessenger;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {
    /**
     * Builds a new MainActivity on each call, opens the menu dialog and clicks the menu row at
     * position. The idle() after each click lets the dialog show and the row's handler run before
     * the latest dialog is read.
     */
    private MainActivity openMenuItem(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_menu).performClick();
        idle();
        android.view.ViewGroup menu = ShadowDialog.getLatestDialog().findViewById(R.id.menu_layout);
        menu.getChildAt(position).performClick();
        idle();
        return main;
    }

    @Test
    public void menuOpensModelsOnlyWhileViewerRuns() {
        MainActivity main = openMenuItem(0);
        // Before startViewer, the first menu row starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        startViewer();
        main = openMenuItem(0);
        assertEquals(ModelActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // lastSent returns the most recent message sent with that code; here its int payload must
        // be 0.
        assertEquals(0, lastSent(1208).i);
        // A menu that rotation re-creates still checks the viewer.
        org.robolectric.android.controller.ActivityController<MainActivity> rotated = Robolectric.buildActivity(MainActivity.class).setup();
        rotated.get().findViewById(R.id.btn_menu).performClick();
        idle();
        // The click below comes after recreate, so it goes through the menu as it stands after
        // rotation, not the one opened before it.
        rotated.recreate();
        idle();
        ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.menu_layout)).getChildAt(0).performClick();
        assertEquals(ModelActivity.class.getName(), shadowOf(rotated.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void modelTapLoadsItem() {
        startViewer();
        ModelActivity activity = Robolectric.buildActivity(ModelActivity.class).setup().get();
        idle();
        RecyclerView rv = activity.findViewById(R.id.viewPager).findViewById(R.id.rview);
        // A RecyclerView creates no view holders until it is measured and laid out, so
        // findViewHolderForAdapterPosition would return null without these two calls.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The adapter position that was clicked (1) is the int sent with LoadWorkshopModel.
        assertEquals(1, lastSent(UnityMessage.Msg.LoadWorkshopModel).i);
    }

    /** In the legacy looper the stand-in's answer arrives inside the send, as the engine's may. */
    @Test
    @LooperMode(LooperMode.Mode.LEGACY)
    public void snapshotDeleteSendsCheckedIndexes() {
        startViewer();
        ActivityController<SnapshotActivity> controller = Robolectric.buildActivity(SnapshotActivity.class).setup();
        SnapshotActivity activity = controller.get();
        RecyclerView rv = activity.findViewById(R.id.rview);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        assertEquals(3, rv.getAdapter().getItemCount());
        // The long press on row 0 begins the selection that the click on row 2 adds to. The view
        // is laid out again so the holder for row 2 reflects the change.
        rv.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(activity).clickMenuItem(SnapshotActivity.MENU_DELETE);
        // The indexes sent with code 3030 are only {2}, so the long-pressed row 0 is not among
        // them. This assert runs before idle(), so the message goes out during the menu click
        // itself.
        assertTrue(Arrays.equals(new int[]{2}, lastSent(3030).ia));
        // idle() runs whatever the reply posted. After that, one of the three rows is gone and no
        // fragment tagged "loading" remains.
        idle();
        assertEquals(2, rv.getAdapter().getItemCount());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading"));

        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        // With nothing selected, a plain click on a row finishes the activity. Its code 4008
        // message is not sent until a MainActivity is set up, which then sends the clicked
        // position, 1.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(activity.isFinishing());
        assertNull(lastSent(4008));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, lastSent(4008).i);
    }


    @Test
    public void pointCheckBranches() {
        startViewer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array lets the lambda set a flag that the test can read.
        final boolean[] called = {false};
        // With point set to 10, arguments 5 and 3 give the not-enough toast. Arguments 5 and 2
        // give a confirm dialog, and only its positive button runs the callback.
        UnityMessenger.get().point = 10;
        UserDialogFragment.checkUserAuthAndPoint(main, 5, 3, v -> called[0] = true);
        idle();
        assertEquals(main.getString(R.string.message_point_not_enough), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        UserDialogFragment.checkUserAuthAndPoint(main, 5, 2, v -> called[0] = true);
        idle();
        assertTrue(!called[0]);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(called[0]);
        called[0] = false;
        UnityMessenger.get().isAuthorized = true;
        // An authorized user gets the callback at once, even with 100. The callback runs inside
        // this call, so resetting isAuthorized before the assert does not affect it.
        UserDialogFragment.checkUserAuthAndPoint(main, 5, 100, v -> called[0] = true);
        // The messenger returned by get() is shared, so the flag is put back straight away.
        UnityMessenger.get().isAuthorized = false;
        assertTrue(called[0]);
    }



}
