/*
 * Shows a switch that mirrors whether Live2DWindowService is alive and starts or stops it when
 * toggled, plus a button that opens MainMenuDialog. On creation it asks HttpPresenter to report
 * crashes and check for updates. The update answer, together with the service and model-edit
 * events, comes back through onEventReceived, which keeps the switch in sync and opens the
 * matching dialogs.
 */
package com.talririo.live2dviewerex.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.talririo.exlib.fragment.edit.ModelEditArtmeshesDialogFragment;
import com.talririo.exlib.fragment.edit.ModelEditParametersDialogFragment;
import com.talririo.exlib.fragment.edit.ModelEditPartsDialogFragment;
import com.talririo.live2dviewerex.R;
import com.talririo.live2dviewerex.entity.RxEventData;
import com.talririo.live2dviewerex.entity.VersionData;
import com.talririo.live2dviewerex.floatingviewer.Live2DWindowService;
import com.talririo.live2dviewerex.fragment.AlertDialogFragment;
import com.talririo.live2dviewerex.fragment.MainMenuDialog;
import com.talririo.live2dviewerex.presenter.HttpPresenter;
import com.talririo.live2dviewerex.unity.UnityMessenger;
import com.talririo.live2dviewerex.util.AppUtil;

/**
 * The launcher page: turns the floating viewer on and off and opens the main menu.
 */
public class MainActivity extends BaseRxActivity implements CompoundButton.OnCheckedChangeListener {
    private SwitchCompat switcher;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        switcher = findViewById(R.id.switcher);
        // The initial state is set before the listener is attached, so it does not start or stop
        // the service.
        switcher.setChecked(isServiceOn());
        switcher.setOnCheckedChangeListener(this);
        findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainMenuDialog.show(MainActivity.this);
            }
        });

        // Both requests run on every call to initView; an update result arrives later as an
        // APP_UPDATE event.
        HttpPresenter presenter = new HttpPresenter();
        presenter.reportCrashIfNeed();
        presenter.checkUpdate();
    }

    @Override
    public boolean isMainActivity() {
        return true;
    }

    public boolean isServiceOn() {
        return Live2DWindowService.IsAlive();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) Live2DWindowService.StartService(this);
        else Live2DWindowService.StopService(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UnityMessenger.get().sendMessages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the event subscription is already disposed when the
        // service is told the app is going away.
        Live2DWindowService.OnAppDestroy();
    }

    @Override
    protected void onEventReceived(RxEventData data) {
        switch (data.event) {
            case WINDOW_SERVICE_START:
            case WINDOW_SERVICE_STOP:
                // The listener is detached while the switch follows the service; otherwise
                // setChecked would call onCheckedChanged and start or stop the service again.
                switcher.setOnCheckedChangeListener(null);
                switcher.setChecked(data.event == RxEventData.EVENT.WINDOW_SERVICE_START);
                switcher.setOnCheckedChangeListener(this);
                break;
            case MODEL_EDIT_PARTS:
                // The attachment is passed as it is to the edit dialog of the event's kind.
                ModelEditPartsDialogFragment.show(this, data.attachment, null);
                break;
            case MODEL_EDIT_PARAMETERS:
                ModelEditParametersDialogFragment.show(this, data.attachment, null);
                break;
            case MODEL_EDIT_ARTMESHES:
                ModelEditArtmeshesDialogFragment.show(this, data.attachment, null);
                break;
            case APP_UPDATE:
                showUpdate((VersionData) data.attachment);
                break;
        }
    }

    /** Offers the server's version when it is newer than this one; a failed check (null) shows nothing. */
    private void showUpdate(final VersionData version) {
        // With versionCode 12 from the server and 12 installed, nothing shows; with 13 the dialog
        // shows, and its update button opens version.url.
        if (version == null || version.versionCode <= AppUtil.getAppVersionCode()) return;
        AlertDialogFragment.create(this)
                .setTitle(getString(R.string.text_new_version, version.versionName))
                .setMessage(version.description)
                .setPositiveButton(R.string.text_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtil.openUrl(MainActivity.this, version.url);
                    }
                })
                .setNegativeButton(R.string.text_cancel, null)
                .show();
    }
}
