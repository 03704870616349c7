package com.talririo.live2dviewerex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.talririo.live2dviewerex.R;
import com.talririo.live2dviewerex.entity.RxEventData;
import com.talririo.live2dviewerex.view.RxBus;

/**
 * 认证
 */
public class AuthActivityLegacy extends BaseActivity {
    private final String REALM_PARAM = "Live2DViewerEX";

    /** 进度条 */
    private ProgressBar progressBar;

    /** WebView */
    private WebView webView;

    public static void start(Context context) {
        Intent i = new Intent(context, AuthActivityLegacy.class);
        context.startActivity(i);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_auth);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        progressBar = findViewById(R.id.progressbar);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                AuthActivityLegacy.this.setTitle(url);

                Uri uri = Uri.parse(url);
                String authority = uri.getAuthority();
                if(REALM_PARAM.toLowerCase().equals(authority)){
                    webView.stopLoading();
                    String openIdKey = "openid.identity";
                    String openid = uri.getQueryParameter(openIdKey);

                    uri = Uri.parse(openid);
                    String steamId = uri.getLastPathSegment();   //获取SteamID

                    RxEventData eventData = new RxEventData(RxEventData.EVENT.AUTH_REQUEST, steamId);
                    RxBus.get().post(eventData);

                    finish();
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

        String url = "https://steamcommunity.com/openid/login?";
        url += "openid.claimed_id=http://specs.openid.net/auth/2.0/identifier_select&";
        url += "openid.identity=http://specs.openid.net/auth/2.0/identifier_select&";
        url += "openid.mode=checkid_setup&";
        url += "openid.ns=http://specs.openid.net/auth/2.0&";

        String paramOpenIdReturn = "https://" + REALM_PARAM + "/";
        String paramOpenIdRealm = "https://" + REALM_PARAM;
        url += "openid.realm=" + paramOpenIdRealm + "&";
        url += "openid.return_to=" + paramOpenIdReturn;
        url += "signin" + "/";

        webView.loadUrl(url);
    }
}
