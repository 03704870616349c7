package com.talririo.live2dviewerex.activity;

import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.talririo.exlib.fragment.edit.ModelEditArtmeshesDialogFragment;
import com.talririo.exlib.fragment.edit.ModelEditParametersDialogFragment;
import com.talririo.exlib.fragment.edit.ModelEditPartsDialogFragment;
import com.talririo.live2dviewerex.R;
import com.talririo.live2dviewerex.entity.RxEventData;
import com.talririo.live2dviewerex.floatingviewer.Live2DWindowService;
import com.talririo.live2dviewerex.fragment.MainMenuDialog;
import com.talririo.live2dviewerex.presenter.HttpPresenter;
import com.talririo.live2dviewerex.unity.UnityMessenger;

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
        switcher.setChecked(isServiceOn());
        switcher.setOnCheckedChangeListener(this);
        findViewById(R.id.btn_menu).setOnClickListener(v -> MainMenuDialog.show(this));

        new HttpPresenter().reportCrashIfNeed();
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
        Live2DWindowService.OnAppDestroy();
    }

    @Override
    protected void onEventReceived(RxEventData data) {
        switch (data.event) {
            case WINDOW_SERVICE_START:
            case WINDOW_SERVICE_STOP:
                switcher.setOnCheckedChangeListener(null);
                switcher.setChecked(data.event == RxEventData.EVENT.WINDOW_SERVICE_START);
                switcher.setOnCheckedChangeListener(this);
                break;
            case MODEL_EDIT_PARTS:
                ModelEditPartsDialogFragment.show(this, data.attachment, null);
                break;
            case MODEL_EDIT_PARAMETERS:
                ModelEditParametersDialogFragment.show(this, data.attachment, null);
                break;
            case MODEL_EDIT_ARTMESHES:
                ModelEditArtmeshesDialogFragment.show(this, data.attachment, null);
                break;
        }
    }
}
