/*
 * Lists the user's workshop items of one kind, models for type 0 and backgrounds otherwise, in
 * pages of up to count entries. The shared list from UnityMessenger's resData is copied into a
 * queue. Each loadItems call polls one page into appendDatas and asks HttpPresenter for its
 * details; the QUERY_USER_FILES event merges the replies and hands the page to the adapter. Update
 * fetches a file URL, downloads a zip into the external cache and sends Unity an install message,
 * while delete sends a delete message. SYNC_RES_DATA events rebuild the shown list from the
 * current shared data in the order already displayed.
 */
package com.talririo.live2dviewerex.activity.workshop;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.talririo.lib.exrecyclerview.adapter.ExAdapter;
import com.talririo.live2dviewerex.R;
import com.talririo.live2dviewerex.activity.BaseRxActivity;
import com.talririo.live2dviewerex.adapter.MyWorkshopAdapter;
import com.talririo.live2dviewerex.entity.QueryItemData;
import com.talririo.live2dviewerex.entity.RxEventData;
import com.talririo.live2dviewerex.entity.WorkshopData;
import com.talririo.live2dviewerex.fragment.DownloadDialogFragment;
import com.talririo.live2dviewerex.fragment.UserDialogFragment;
import com.talririo.live2dviewerex.presenter.HttpPresenter;
import com.talririo.live2dviewerex.unity.UnityMessage;
import com.talririo.live2dviewerex.unity.UnityMessenger;
import com.talririo.live2dviewerex.util.AppUtil;
import com.talririo.live2dviewerex.view.RxBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MyWorkshopActivity extends BaseRxActivity {
    private RecyclerView rView;
    private MyWorkshopAdapter adapter;
    private HttpPresenter presenter = new HttpPresenter();
    /**
     * 0 selects model items; any other value selects background items, and it also picks which
     * Unity delete message is sent.
     */
    private int type;
    /**
     * Item last chosen for update or delete; GET_FILE reads its ids when the async reply arrives,
     * so a later tap before that reply replaces it.
     */
    private WorkshopData data;

    /**
     * Items not yet shown; loadItems drains it one page at a time.
     */
    private Queue<WorkshopData> queue;
    /**
     * The page currently being queried; cleared at the start of every loadItems call and handed to
     * the adapter when QUERY_USER_FILES arrives.
     */
    private List<WorkshopData> appendDatas;
    /**
     * Page size used by loadItems and reported to the adapter with each page.
     */
    private int count = 20;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, MyWorkshopActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_workshop);
        initToolbar();

        type = getIntent().getIntExtra("type", 0);

        rView = findViewById(R.id.rview);
        adapter = new MyWorkshopAdapter(this);
        adapter.setOnLoadMoreListener(new ExAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadItems();
            }
        });
        adapter.setOnItemClickListener(new ExAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        adapter.setOnItemActionListener(new MyWorkshopAdapter.OnItemActionListener() {

            @Override
            public void OnUpdate(int position) {
                data = adapter.getItem(position);
                // Without query details there is no published file id or content file to fetch, so
                // the tap is ignored.
                if (data.itemData == null) return;

                // The listener given here requests the file URL; the result comes back as a
                // GET_FILE event handled in onEventReceived.
                UserDialogFragment.checkUserAuthAndPoint(MyWorkshopActivity.this, 1, UnityMessenger.get().adSetting.downloadCostPoint, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoadingDialog();
                        presenter.getFile(data.itemData.publishedfileid, data.itemData.hcontent_file);
                    }
                });
            }

            @Override
            public void OnDelete(int position) {
                data = adapter.getItem(position);
                if (data.itemData == null) return;

                if (AppUtil.isNullOrEmpty(data.itemData.publishedfileid)) return;

                // 3020 deletes a model item, 3024 a background item
                UnityMessage.get(type == 0 ? UnityMessage.Msg.DeleteModelWorkshopFiles : UnityMessage.Msg.DeleteBGWorkshopFiles)
                        .setStringArray(new String[]{data.itemData.publishedfileid})
                        .send();

                // The loading dialog stays up until a SYNC_RES_DATA event dismisses it.
                showLoadingDialog();
                // SYNC_RES_DATA later rebuilds the list and calls notifyDataSetChanged.
                adapter.getItemList().remove(position);
                adapter.notifyItemRemoved(position);
            }
        });

        rView.setAdapter(adapter);
        rView.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) rView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setRecyclerView(rView);

        appendDatas = new ArrayList<>();
        // Paging polls this copy, so the shared list in UnityMessenger keeps all its items.
        queue = new ConcurrentLinkedQueue<>(getWorkshopDatas());
        // The dialog shown before the first page is dismissed when the QUERY_USER_FILES event
        // arrives.
        showLoadingDialog();
        loadItems();
    }

    @Override
    protected void onEventReceived(RxEventData data) {
        switch (data.event) {
            case SYNC_RES_DATA:
                dismissLoadingDialog();
                onResSync();
                // onResSync replaced the whole adapter list, so a full refresh is needed.
                adapter.notifyDataSetChanged();
                break;
            case QUERY_USER_FILES:
                dismissLoadingDialog();
                // A null attachment, which loadItems itself posts once the queue is empty, skips
                // merging; the page is still handed over and is empty in that case because
                // appendDatas was cleared.
                if (data.attachment != null)
                    onDataChanged((List<QueryItemData>) data.attachment);
                adapter.onLoadMoreComplete(appendDatas, count);
                break;
            case GET_FILE:
                dismissLoadingDialog();
                if (data.attachment == null) {
                    alert(R.string.text_download_failed);
                    return;
                }

                // The zip goes into the app's external cache named fileId_contentFile.zip, so id
                // 123 and content file 456 give 123_456.zip.
                File dir = getExternalCacheDir();
                if (dir == null) {
                    alert(R.string.text_download_failed);
                    return;
                }

                // this.data is the chosen item; the plain data here is the event.
                if (this.data == null || this.data.itemData == null) {
                    alert(R.string.text_download_failed);
                    return;
                }

                String fileId = this.data.itemData.publishedfileid;
                String contentFile = this.data.itemData.hcontent_file;
                if (AppUtil.isNullOrEmpty(fileId) || AppUtil.isNullOrEmpty(contentFile)) {
                    alert(R.string.text_download_failed);
                    return;
                }

                DownloadDialogFragment.show(this,
                        (String) data.attachment,
                        new File(dir, fileId + "_" + contentFile + ".zip").getAbsolutePath(),
                        new DownloadDialogFragment.OnFinishListener() {
                            @Override
                            public void onFinish(boolean isSucess, File file) {
                                if (isSucess && file != null && file.exists()) {
                                    // This dialog is dismissed by a later SYNC_RES_DATA or
                                    // IMPORT_INSTALL_FAILED event.
                                    showLoadingDialog();
                                    // 3009 installs the downloaded workshop file
                                    UnityMessage.get(UnityMessage.Msg.InstallWorkshopItem)
                                            .setStringArray(new String[]{fileId, contentFile, file.getAbsolutePath()})
                                            .send();
                                } else {
                                    alert(R.string.text_download_failed);
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                break;

            case IMPORT_INSTALL_FAILED:
                dismissLoadingDialog();
                alert(R.string.text_import_install_failed);
                break;
            default:
                break;
        }
    }

    /**
     * Takes at most count items per call: with 45 queued and count 20, successive calls take 20,
     * 20, then 5. With an empty queue it posts QUERY_USER_FILES with no data so the adapter
     * receives an empty page.
     */
    private void loadItems() {
        appendDatas.clear();

        if (queue.size() == 0) {
            RxBus.get().post(new RxEventData<>(RxEventData.EVENT.QUERY_USER_FILES, null));
            return;
        }

        int c = count;
        c = Math.min(queue.size(), c);
        StringBuilder builder = new StringBuilder();
        while (c > 0) {
            c--;

            WorkshopData data = queue.poll();
            if (data != null) {
                appendDatas.add(data);
                builder.append(data.fileId);
                // c has already been decremented, so the last id gets no trailing comma, for
                // example "a,b,c".
                if (c > 0) builder.append(",");
            }
        }
        String ids = builder.toString();

        presenter.queryUserFiles(ids);
    }

    //등록 취소음 or 업데이트된 데이터를 동기화 처리한다.
    private void onResSync() {
        // Walks the shown items in order and swaps each for the entry with the same fileId in the
        // fresh shared list. Shown items missing from that list drop out, and shared entries not
        // yet paged in are not added. Fetched itemData carries over and its state is recomputed.
        List<WorkshopData> items = adapter.getItemList();

        List<WorkshopData> list = new ArrayList<>();
        List<WorkshopData> target = getWorkshopDatas();
        for (WorkshopData item : items) {
            for (WorkshopData data : target) {
                if (!data.fileId.equals(item.fileId)) continue;

                if (item.itemData != null) {
                    data.itemData = item.itemData;
                    checkState(data);
                }
                list.add(data);
                break;
            }
        }
        adapter.setItemList(list);
    }

    /**
     * Attaches each reply to the page entry whose fileId equals its publishedfileid; entries
     * without a reply keep itemData null, so OnUpdate and OnDelete ignore them.
     */
    private void onDataChanged(List<QueryItemData> itemObjs) {
        List<WorkshopData> appendList = appendDatas;

        for (WorkshopData data : appendList) {
            for (QueryItemData itemData : itemObjs) {
                if (!itemData.publishedfileid.equals(data.fileId)) continue;
                data.itemData = itemData;
                checkState(data);
            }
        }
    }

    private List<WorkshopData> getWorkshopDatas() {
        // Returns the list object held by resData directly.
        return type == 0 ? UnityMessenger.get().resData.workshopModelItems : UnityMessenger.get().resData.workshopBGItems;
    }

    private void checkState(WorkshopData data) {
        if (data.itemData == null) return;

        // With ugcid "77", content file "77" is INSTALLED and "80" is NEED_UPDATE; a null ugcid
        // with a non-empty content file is NEED_UPDATE.
        if (AppUtil.isNullOrEmpty(data.itemData.hcontent_file) ||
                (data.ugcid != null && data.ugcid.equals(data.itemData.hcontent_file))) {
            data.itemData.state = QueryItemData.State.INSTALLED;
        } else {
            data.itemData.state = QueryItemData.State.NEED_UPDATE;
        }
    }
}
