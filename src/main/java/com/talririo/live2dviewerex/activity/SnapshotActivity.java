/*
 * Lists the snapshot items from UnityMessenger's resData in a three-column grid. Tapping an item
 * posts its position to Unity as a load request and closes the screen. A long press turns on
 * multi-select and shows the Delete and Select All items. Delete sends the checked indexes to
 * Unity and shows a loading dialog. When SYNC_RES_DATA arrives, the list reloads, select mode ends
 * and the dialog closes.
 */
package com.talririo.live2dviewerex.activity;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talririo.live2dviewerex.R;
import com.talririo.live2dviewerex.adapter.BaseAdapter;
import com.talririo.live2dviewerex.adapter.MultiSelectAdapter;
import com.talririo.live2dviewerex.entity.RxEventData;
import com.talririo.live2dviewerex.unity.UnityMessage;
import com.talririo.live2dviewerex.unity.UnityMessenger;
import com.talririo.live2dviewerex.viewholder.MultiSelectImageViewHolder;

public class SnapshotActivity extends BaseRxActivity
{
    public static void start(Context context)
    {
        Intent intent = new Intent(context, SnapshotActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same values as the matching PageActivity IDs; only these two items exist on this screen.
     */
    public static final int MENU_DELETE = 101;
    public static final int MENU_SELECT_ALL = 102;

    /**
     * Set in onCreateOptionsMenu; setSelectMode uses them without null checks, so it needs the
     * menu to exist.
     */
    protected MenuItem menuDelete;
    protected MenuItem menuSelectAll;

    private MultiSelectAdapter<MultiSelectImageViewHolder, String> adapter;

    @Override
    protected void initView()
    {
        this.setContentView(R.layout.activity_snapshot);

        this.initToolbar();

        RecyclerView rview = findViewById(R.id.rview);
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        rview.setLayoutManager(manager);
        this.adapter = new MultiSelectAdapter<>(this, MultiSelectImageViewHolder.class,
            R.layout.viewholder_image_multi_select);
        rview.setAdapter(this.adapter);

        this.adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener()
        {
            // The position is the item's index in resData.snapshotItems, the list the adapter was
            // filled from, and it is sent to Unity as the snapshot to load.
            @Override
            public void onClick(View view, int position)
            {
                // tell Unity which snapshot was picked
                UnityMessenger.get().postMessage(UnityMessage.create(UnityMessage.Msg.LoadSnapshot).setInt(position));

                SnapshotActivity.this.finish();
            }
        });

        this.adapter.setOnItemLongClickListener(new BaseAdapter.OnItemLongClickListener()
        {
            @Override
            public void onLongClick(View view, int position)
            {
                // A long press while multi-select is already on is ignored, so the current
                // selection is kept.
                if(adapter.isMultiSelectEnabled()) return;

                adapter.setMultiSelectEnabled(true);
                setSelectMode(true);
            }
        });

        this.updateItems();
    }

    /**
     * Replaces the adapter contents with the shared snapshot list and redraws. It runs once at
     * startup and again after each SYNC_RES_DATA.
     */
    protected void updateItems()
    {
        this.adapter.clearItemList();
        this.adapter.setItemList(UnityMessenger.get().resData.snapshotItems);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        this.menuSelectAll = menu.add(0, MENU_SELECT_ALL, 0,  "").setIcon(R.drawable.checkbox_multiple_marked);

        this.menuDelete = menu.add(0, MENU_DELETE, 0, "").setIcon(R.drawable.ic_delete);

        this.menuSelectAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        this.menuDelete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Both items start hidden and appear only once multi-select is turned on.
        this.setSelectMode(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case MENU_DELETE:
                // The Delete and Select All items stay visible here until the SYNC_RES_DATA
                // handler calls setSelectMode(false).
                this.adapter.setMultiSelectEnabled(false);
                // The dialog shows before the request, as Unity may answer inside the send;
                // it stays until SYNC_RES_DATA arrives, which reloads the list and dismisses it.
                this.showLoadingDialog();
                // ask Unity to delete the checked snapshots
                UnityMessage.get(UnityMessage.Msg.DeleteSnapshot).setIntArray(this.adapter.getCheckedIndexes()).send();
                break;
            case MENU_SELECT_ALL:
                this.adapter.selectAllOrClear();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * True shows both selection actions and false hides them.
     */
    public void setSelectMode(boolean mode)
    {
        this.menuDelete.setVisible(mode);
        this.menuSelectAll.setVisible(mode);
    }

    @Override
    public void onBackPressed()
    {
        // In multi-select, the first back press only leaves selection; the next one closes the
        // screen.
        if(this.adapter.isMultiSelectEnabled())
        {
            this.adapter.setMultiSelectEnabled(false);
            this.setSelectMode(false);
        }
        else super.onBackPressed();
    }

    @Override
    protected void onEventReceived(RxEventData data)
    {
        switch (data.event)
        {
            // Refreshes the list after Unity syncs its data, such as after a delete request, and
            // closes the dialog opened for that request.
            case SYNC_RES_DATA:
                this.updateItems();
                this.setSelectMode(false);
                this.dismissLoadingDialog();
                break;
        }
    }
}
