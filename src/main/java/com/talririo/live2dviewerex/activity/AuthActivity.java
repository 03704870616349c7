package com.talririo.live2dviewerex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.talririo.live2dviewerex.R;
import com.talririo.live2dviewerex.entity.RxEventData;
import com.talririo.live2dviewerex.util.AppUtil;
import com.talririo.live2dviewerex.view.RxBus;

/**
 * 认证
 */
public class AuthActivity extends BaseActivity {
    /** 进度条 */
    private ProgressBar progressBar;

    public static void start(Context context) {
        Intent i = new Intent(context, AuthActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_auth);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        progressBar = findViewById(R.id.progressbar);
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);

        //清空WebView中已有的Cookies
        CookieManager cookieManager = CookieManager.getInstance();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        }else {
            cookieManager.removeAllCookie();
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                AuthActivity.this.setTitle(url);
                super.onPageStarted(view, url, favicon);

                if(!url.endsWith("store.steampowered.com/")){
                    return;
                }

                String cookieString = CookieManager.getInstance().getCookie(url);
                if(cookieString == null){
                    return;
                }

                String[] cookies = cookieString.split(";");
                if(cookies.length == 0){
                    return;
                }

                for(String cookie : cookies){
                    if(cookie == null) { continue; }

                    cookie = cookie.trim();

                    String[] splitCookie = cookie.split("=");
                    if(splitCookie.length < 2){
                        continue;
                    }

                    String key = splitCookie[0].trim();
                    if(key.equals("steamLogin") || key.equals("steamLoginSecure")){
                        String sessionId = splitCookie[1].trim().substring(0, 17);

                        RxEventData eventData = new RxEventData(RxEventData.EVENT.AUTH_REQUEST, sessionId);
                        RxBus.get().post(eventData);

                        finish();
                        break;
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }
        });

        webView.loadUrl("https://store.steampowered.com//login/?redir=");
        alert(R.string.message_auth_hint);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 100, 0, getString(R.string.text_authentication_legacy));
        menu.add(0, 101, 0, getString(R.string.text_authentication_web_browser));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case 100:
                AuthActivityLegacy.start(this);
                finish();
                return true;

            case 101:
                //用手机浏览器打开认证页面
                AppUtil.openUrl(this, "https://auth-server.example:8080/Live2DWeb/fvauth.jsp");
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
