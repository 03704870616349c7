/*
 * Shows one remote image full screen. Callers open it through start with a URL extra, and initView
 * has Glide load that URL into a zoomable PhotoView with a cross-fade. The progress bar stays
 * visible until the listener reports the image ready, and tapping the image closes the screen.
 */
package com.talririo.live2dviewerex.activity.workshop;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.talririo.live2dviewerex.R;
import com.talririo.live2dviewerex.activity.BaseActivity;

public class ImageActivity extends BaseActivity {
    PhotoView photoView;
    ProgressBar progressBar;

    /**
     * Both callbacks return false, so Glide still does its own handling and sets the drawable on
     * the view; only a successful load hides the progress bar.
     */
    private RequestListener listener = new RequestListener() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            progressBar.setVisibility(View.GONE);
            return false;
        }
    };

    /**
     * The "url" extra key must match the one read in initView.
     */
    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, ImageActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_image);
        photoView = findViewById(R.id.photoView);
        progressBar = findViewById(R.id.progressbar);

        String url = getIntent().getStringExtra("url");
        // A missing or empty URL returns before any load starts and before the tap-to-close
        // listener is attached.
        if (TextUtils.isEmpty(url)) return;

        progressBar.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(listener)
                .into(photoView);

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
