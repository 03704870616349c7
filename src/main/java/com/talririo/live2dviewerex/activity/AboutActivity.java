package com.talririo.live2dviewerex.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talririo.live2dviewerex.Live2DApplication;
import com.talririo.live2dviewerex.R;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {
    /** 启动 */
    public static void start(Context context) {
        Intent i = new Intent(context, AboutActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_about);

        TextView tvText = findViewById(R.id.tvText);
        tvText.setText(Live2DApplication.get().getAppVersion());
    }

    /** 点击微博 */
    public void onWeiboClick(View v) {
        WebActivity.start(this, "https://weibo.com/sample_studio");
    }

    /** 点击Steam商店 */
    public void onSteamClick(View v) {
        WebActivity.start(this, "https://store.steampowered.com/app/616720/Live2DViewerEX/");
    }
}
