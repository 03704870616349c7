package com.talririo.live2dviewerex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talririo.live2dviewerex.Live2DApplication;
import com.talririo.live2dviewerex.R;
import com.talririo.live2dviewerex.floatingviewer.Live2DWindowService;
import com.talririo.live2dviewerex.fragment.LoadingDialogFragment;
import com.talririo.live2dviewerex.util.AdManager;
import com.talririo.live2dviewerex.util.DialogHelper;
import com.talririo.live2dviewerex.view.BaseView;

public abstract class BaseActivity extends AppCompatActivity implements BaseView {
    /** TAG */
    private static final String TAG = BaseActivity.class.getSimpleName();

    /** 加载框 */
    private LoadingDialogFragment loadingDialog;

    /** 等待显示Loading对话框 */
    private boolean showLoadingDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Live2DApplication.get().addActivity(this);
        initBaseView();
        initView();
    }

    /**
     * 初始化Toolbar
     */
    public void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 页面结束时从Application的Activity列表中移除
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Live2DApplication.get().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.onResume(this);

        //非主页时在应用内隐藏悬浮窗
        Live2DWindowService.SetHideInApp(!isMainActivity());

        //补显示因状态已保存而推迟的Loading对话框
        if(showLoadingDialog) {
            showLoadingDialog = false;
            showLoadingDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdManager.onPause(this);
    }

    /**
     * 初始化
     */
    protected abstract void initView();

    /**
     * 是否为主页
     */
    public boolean isMainActivity() { return false; }

    /**
     * 初始化基础View
     */
    private void initBaseView() {
        loadingDialog = new LoadingDialogFragment();
    }

    /**
     * 显示Loading对话框
     */
    @Override
    public void showLoadingDialog() {
        if(loadingDialog != null && !loadingDialog.isVisible()) {
            if (getSupportFragmentManager().isStateSaved()) {
                showLoadingDialog = true;
            }
            else {
                loadingDialog.show(this);
            }
        }
    }

    /**
     * 关闭Loading对话框
     */
    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog == null) {
            return;
        }

        showLoadingDialog = false;

        if (loadingDialog.isVisible()) {
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * 显示警告对话框
     */
    public void alert(int msgId) {
        DialogHelper.showAlert(this, msgId);
    }

    /**
     * 获取Activity对象
     */
    @Override
    public Activity getActivity() {
        return this;
    }
}
