/*
 * Shows one workshop item received from the list screen and lets the user download and install it.
 * initView fills the views from the QueryItemData extra and sets the action button from the item's
 * state through checkState. The button checks the user's auth and points, then asks HttpPresenter
 * for the file. The GET_FILE reply carries a URL that DownloadDialogFragment saves into the
 * external cache, and a finished download is handed to Unity with an InstallWorkshopItem message.
 * SYNC_RES_DATA recomputes the state from Unity's installed lists, and every failure path calls
 * checkState to restore the button.
 */
package com.talririo.live2dviewerex.activity.workshop;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.talririo.live2dviewerex.AppDefine;
import com.talririo.live2dviewerex.R;
import com.talririo.live2dviewerex.activity.BaseRxActivity;
import com.talririo.live2dviewerex.activity.WebActivity;
import com.talririo.live2dviewerex.entity.QueryItemData;
import com.talririo.live2dviewerex.entity.RxEventData;
import com.talririo.live2dviewerex.entity.WorkshopData;
import com.talririo.live2dviewerex.fragment.DownloadDialogFragment;
import com.talririo.live2dviewerex.fragment.UserDialogFragment;
import com.talririo.live2dviewerex.presenter.HttpPresenter;
import com.talririo.live2dviewerex.unity.UnityMessage;
import com.talririo.live2dviewerex.unity.UnityMessenger;
import com.talririo.live2dviewerex.util.AppUtil;
import com.talririo.live2dviewerex.util.BBCodeParser;
import com.talririo.live2dviewerex.view.BBCodeTextView;
import com.talririo.live2dviewerex.view.widget.GridTextPair;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class WorkshopItemActivity extends BaseRxActivity {

    ImageView ivPreview;
    TextView tvTitle;
    TextView tvCreator;
    RatingBar rbScore;
    BBCodeTextView tvDescrption;
    ImageView ivAvatar;
    TextView tvUsername;
    TextView tvUrl;
    GridTextPair tvCreated;
    GridTextPair tvUpdated;
    GridTextPair tvSize;
    GridTextPair tvSubscriptions;
    GridTextPair tvTags;
    GridTextPair tvType;
    Button btnAction;
    View warningLayout;

    private HttpPresenter presenter = new HttpPresenter();
    /**
     * Set once in initView from the intent extra; every handler below reads it, and its state
     * decides the button.
     */
    private QueryItemData data;

    /**
     * Returns without starting when data is null, because initView reads the extra without a null
     * check.
     */
    public static void start(Context context, QueryItemData data) {
        if (data == null) return;
        Intent intent = new Intent(context, WorkshopItemActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_workshop_item);
        initToolbar();

        ivPreview = findViewById(R.id.iv_thumb);
        tvTitle = findViewById(R.id.tv_title);
        tvCreator = findViewById(R.id.tv_creator);
        rbScore = findViewById(R.id.rb_score);
        tvDescrption = findViewById(R.id.tv_desc);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvUsername = findViewById(R.id.tv_username);
        tvUrl = findViewById(R.id.tv_url);
        tvCreated = findViewById(R.id.tv_created);
        tvUpdated = findViewById(R.id.tv_updated);
        tvSize = findViewById(R.id.tv_size);
        tvSubscriptions = findViewById(R.id.tv_subscriptions);
        tvTags = findViewById(R.id.tv_tags);
        tvType = findViewById(R.id.tv_type);
        btnAction = findViewById(R.id.btn_action);
        warningLayout = findViewById(R.id.warning_layout);

        // Opens the creator's profile page only when the item, its creator info and the URL are
        // all present.
        findViewById(R.id.layout_creator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (data != null && data.creatorinfo != null && data.creatorinfo.profileurl != null) {
                    WebActivity.start(WorkshopItemActivity.this, data.creatorinfo.profileurl);
                }
            }
        });

        data = (QueryItemData) getIntent().getSerializableExtra("data");
        Glide.with(this)
                .load(data.preview_url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(ivPreview);
        tvTitle.setText(data.title);
        if (!AppUtil.isNullOrEmpty(data.short_description)) {
            tvDescrption.setHtml(BBCodeParser.bbcode2Html(data.short_description));
        }
        if (data.vote_data != null) {
            // The score is scaled by 5 for the rating bar, so 0.8 shows as 4 stars.
            rbScore.setRating((float) (data.vote_data.score * 5.0));
        }
        if (data.creatorinfo != null) {
            tvCreator.setText(data.creatorinfo.personaname);
            Glide.with(this)
                    .load(data.creatorinfo.avatarfull)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(ivAvatar);
            tvUsername.setText(data.creatorinfo.personaname);
            tvUrl.setText(data.creatorinfo.profileurl);
        }
        tvCreated.setContent(getFormatTime(data.time_created));
        tvUpdated.setContent(getFormatTime(data.time_updated));
        tvSize.setContent(getFormatSize(data.file_size));
        tvSubscriptions.setContent(String.valueOf(data.subscriptions));
        tvType.setContent(getString(AppDefine.GetTypeStringId(data.type)));
        if (data.tags != null) {
            // Tags are joined with a comma and space and no trailing separator, so Live2D and
            // Anime give "Live2D, Anime".
            StringBuilder sb = new StringBuilder();
            int length = data.tags.length;
            for (int i = 0; i < length; i++) {
                sb.append(data.tags[i].tag);
                if (i < length - 1)
                    sb.append(", ");
            }
            tvTags.setContent(sb.toString());
        }
        // The state was set by the list screen's checkInstall and travels with the serialized
        // item.
        checkState();

        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The download request runs only in the callback passed to checkUserAuthAndPoint,
                // which is given the configured downloadCostPoint.
                UserDialogFragment.checkUserAuthAndPoint(
                        WorkshopItemActivity.this,
                        1,
                        UnityMessenger.get().adSetting.downloadCostPoint,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The button stays disabled while the request runs; checkState
                                // re-enables it after a failure, a cancel or new install data.
                                btnAction.setEnabled(false);
                                showLoadingDialog();
                                presenter.getFile(data.publishedfileid, data.hcontent_file);
                            }
                        });
            }
        });

        ivPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageActivity.start(getActivity(), data.preview_url);
            }
        });

        // The warning is only shown for video items
        warningLayout.setVisibility(data.type == 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * Picks the unit with steps of 1024: 500 gives 500B, 1536 gives 1.50KB and 3145728 gives
     * 3.00MB.
     */
    private String getFormatSize(long bytes) {
        if (bytes < 1024)
            return String.format("%dB", bytes);
        else if (bytes < 1024 * 1024)
            return String.format("%.2fKB", (double) bytes / 1024d);
        else return String.format("%.2fMB", (double) bytes / (1024d * 1024d));
    }

    /**
     * Timestamps are in seconds and are multiplied by 1000 to get milliseconds; kk prints hours 1
     * to 24, in the device's default time zone.
     */
    private String getFormatTime(long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        return format.format(timestamp * 1000);
    }

    @Override
    protected void onEventReceived(RxEventData event) {
        switch (event.event) {
            // A null attachment means no download URL was returned.
            case GET_FILE:
                dismissLoadingDialog();
                if (event.attachment == null) {
                    alert(R.string.text_download_failed);
                    checkState();
                } else {
                    // getExternalCacheDir returns null when shared storage is unavailable, and
                    // then the download cannot start.
                    File cacheDir = getExternalCacheDir();
                    if (cacheDir == null) {
                        alert(R.string.text_download_failed);
                        checkState();
                    } else {
                        String fileId = data.publishedfileid;
                        String hcontentId = data.hcontent_file;
                        if (AppUtil.isNullOrEmpty(fileId) || AppUtil.isNullOrEmpty(hcontentId)) {
                            alert(R.string.text_download_failed);
                        } else {
                            // Saves to fileId_hcontentId.zip in the cache, so id 123 with content
                            // 456 gives 123_456.zip, and a new content id gets a new file name.
                            DownloadDialogFragment.show(this,
                                    (String) event.attachment,
                                    new File(cacheDir, fileId + "_" + hcontentId + ".zip").getAbsolutePath(),
                                    new DownloadDialogFragment.OnFinishListener() {
                                        @Override
                                        public void onFinish(boolean isSuccess, File file) {
                                            // Both ids and the file path are sent to Unity; the
                                            // loading dialog stays until SYNC_RES_DATA or
                                            // IMPORT_INSTALL_FAILED dismisses it.
                                            if (isSuccess && file != null && file.exists()) {
                                                showLoadingDialog();
                                                UnityMessage.get(UnityMessage.Msg.InstallWorkshopItem)
                                                        .setStringArray(new String[]{fileId, hcontentId, file.getAbsolutePath()})
                                                        .send();
                                            } else {
                                                alert(R.string.text_download_failed);
                                                checkState();
                                            }
                                        }

                                        @Override
                                        public void onCancel() {
                                            checkState();
                                        }
                                    });
                        }
                    }
                }
                break;

            case SYNC_RES_DATA:
                dismissLoadingDialog();
                List<WorkshopData> installedList;
                // Uses the same rule as the list screen: Mobile Video items (type 3) are looked up
                // among background items and the rest among model items.
                if (data.type == 3)
                    installedList = UnityMessenger.get().resData.workshopBGItems;
                else installedList = UnityMessenger.get().resData.workshopModelItems;
                // With no installed list, the state and the button are left as they were.
                if (installedList == null) return;

                // The state is reset first so an item no longer in the list shows as not
                // installed; a matching id gives INSTALLED only when ugcid equals hcontent_file.
                data.state = QueryItemData.State.NOT_INSTALLED;
                for (int j = 0; j < installedList.size(); j++) {
                    WorkshopData wData = installedList.get(j);
                    if (data.publishedfileid.equals(wData.fileId)) {
                        data.state =
                                (wData.ugcid == null || !wData.ugcid.equals(data.hcontent_file)) ?
                                        QueryItemData.State.NEED_UPDATE : QueryItemData.State.INSTALLED;
                        break;
                    }
                }
                checkState();
                break;

            case IMPORT_INSTALL_FAILED:
                dismissLoadingDialog();
                alert(R.string.text_import_install_failed);
                checkState();
                break;
        }
    }

    /**
     * INSTALLED disables the button. NEED_UPDATE and every other state keep it enabled with an
     * update or download label, since both start the same download.
     */
    private void checkState() {
        switch (data.state) {
            case INSTALLED:
                btnAction.setEnabled(false);
                btnAction.setText(R.string.text_installed);
                break;
            case NEED_UPDATE:
                btnAction.setEnabled(true);
                btnAction.setText(R.string.text_updatable);
                break;
            default:
                btnAction.setEnabled(true);
                btnAction.setText(R.string.text_download);
                break;
        }
    }
}
