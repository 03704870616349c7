/*
 * Drives the pull-to-refresh header's visuals: a label, a flipping arrow, a progress bar, an
 * optional frame animation and a last-updated line. Callers report drag progress through
 * onBeginDrag and onDragging, which onEvent turns into status changes. The header is redrawn only
 * when the status changes, so repeated drag callbacks on the same side of the threshold do
 * nothing. onRefreshing switches to the loading look and onRefreshEnd switches back, stamping the
 * current time. onFinishInflate must run before any of these, because it binds the child views and
 * builds both rotations.
 */
package com.talririo.lib.exrecyclerview.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talririo.lib.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新动画
 *
 */
public class HeadLinearLayout extends HeadBaseLinearLayout {

    /**
     * Status codes compared by onEvent; only the first three have a branch there.
     */
    private static final int STATUS_BEGIN_DRAG = 0;
    private static final int STATUS_DRAGGING_NOT_ENOUGH = 1;
    private static final int STATUS_DRAGGING_ENOUGH = 2;
    private static final int STATUS_END_DRAG = 3;

    /**
     * Length in milliseconds of both arrow rotations.
     */
    static final int DEFAULT_ROTATION_ANIMATION_DURATION = 150;

    /**
     * Starts at 0, which equals STATUS_BEGIN_DRAG, so a first onBeginDrag call is absorbed by the
     * no-change check in onEvent.
     */
    private int status;

    private Animation mRotateAnimation;
    private Animation mResetRotateAnimation;

    private TextView mHeaderText;
    private ImageView headerAniImgV;
    private ImageView mHeaderImage;
    private ProgressBar mHeaderProgress;
    private AnimationDrawable headerAnimationDrawable;

    private TextView mRefreshViewLastUpdated;

    private String mPullLabel;
    private String mRefreshingLabel;
    private String mReleaseLabel;

    public HeadLinearLayout(Context context) {
        super(context);
    }

    public HeadLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public HeadLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHeaderText = findViewById(R.id.pull_to_refresh_text);
        headerAniImgV = findViewById(R.id.headerAniImgV);
        mHeaderImage = findViewById(R.id.pull_to_refresh_image);
        mHeaderProgress = findViewById(R.id.pull_to_refresh_progress);
        mRefreshViewLastUpdated = findViewById(R.id.pull_to_refresh_updated_at);

        // Load all of the animations we need in code, rather than through XML
        final Interpolator interpolator = new LinearInterpolator();
        // Turns the arrow from 0 to -180 degrees about its own centre; setFillAfter keeps it
        // flipped after the animation ends instead of snapping back.
        mRotateAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(interpolator);
        mRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
        mRotateAnimation.setFillAfter(true);

        // Mirror of the flip, from -180 back to 0, used when the drag drops below the threshold
        // again.
        mResetRotateAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mResetRotateAnimation.setInterpolator(interpolator);
        mResetRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
        mResetRotateAnimation.setFillAfter(true);
        mReleaseLabel = "松开可以刷新";
        mPullLabel = "下拉可以刷新";
        mRefreshingLabel = "数据加载中...";

        mHeaderImage.setImageResource(R.drawable.pulltorefresh_down_arrow);
        // Puts the header in its idle look: pull label, arrow visible and progress hidden.
        reset();
    }

    public void onBeginDrag() {
        onEvent(STATUS_BEGIN_DRAG);
    }

    public void onDragging(float scrollLength, float fireLocation) {
        // Example: with fireLocation 120, a scrollLength of 150 gives DRAGGING_ENOUGH and a
        // scrollLength of 100 gives NOT_ENOUGH. A short drag right after onBeginDrag leaves the
        // status at BEGIN_DRAG, so the reverse rotation plays only after the arrow has flipped.
        if (scrollLength > fireLocation)
            onEvent(STATUS_DRAGGING_ENOUGH);
        else if (status != STATUS_BEGIN_DRAG) {
            onEvent(STATUS_DRAGGING_NOT_ENOUGH);
        }
    }

    public void onEndDrag(float scrollLength, float fireLocation) {
    }

    public void onRefreshing() {
        refreshing();
    }

    public void onRefreshEnd() {
        // Passes whole seconds, which toDateAndTime multiplies back to milliseconds, so the
        // sub-second part is dropped.
        setLastUpdate(toDateAndTime(System.currentTimeMillis()/1000));
        reset();
    }

    private void onEvent(int event){
        // A repeated event returns early, which keeps the rotations from restarting on every drag
        // callback.
        if(status == event) return;
        status = event;
        switch (event){
            case STATUS_BEGIN_DRAG:
                reset();
                break;
            case STATUS_DRAGGING_NOT_ENOUGH:
                pullToRefresh();
                break;
            case STATUS_DRAGGING_ENOUGH:
                releaseToRefresh();
                break;

            default:
                break;
        }
    }

    public void reset() {
        mHeaderText.setText(mPullLabel);
        mHeaderImage.clearAnimation();
        mHeaderImage.setVisibility(View.VISIBLE);
        mHeaderProgress.setVisibility(View.GONE);

        if (headerAniImgV.getDrawable() != null) {
            // The frame animation runs only if headerAniImgV has a drawable, and that drawable
            // must be an AnimationDrawable for the cast to succeed; every state starts it again.
            headerAnimationDrawable = (AnimationDrawable) headerAniImgV.getDrawable();
            headerAnimationDrawable.start();
        }
    }

    public void releaseToRefresh() {

        mHeaderText.setText(mReleaseLabel);
        mHeaderImage.clearAnimation();
        // Clearing first drops any rotation still running, so the flip starts from a known angle.
        mHeaderImage.startAnimation(mRotateAnimation);
        if (headerAniImgV.getDrawable() != null) {
            headerAnimationDrawable = (AnimationDrawable) headerAniImgV.getDrawable();
            headerAnimationDrawable.start();
        }

    }

    public void refreshing() {
        mHeaderText.setText(mRefreshingLabel);
        mHeaderImage.clearAnimation();
        // INVISIBLE rather than GONE keeps the arrow's layout space while the progress bar shows
        // in its place.
        mHeaderImage.setVisibility(View.INVISIBLE);
        mHeaderProgress.setVisibility(View.VISIBLE);
        if (headerAniImgV.getDrawable() != null) {
            headerAnimationDrawable = (AnimationDrawable) headerAniImgV.getDrawable();
            headerAnimationDrawable.start();
        }
    }

    public void pullToRefresh() {
        mHeaderText.setText(mPullLabel);
        mHeaderImage.clearAnimation();
        mHeaderImage.startAnimation(mResetRotateAnimation);
        mHeaderProgress.setVisibility(View.GONE);
        if (headerAniImgV.getDrawable() != null) {
            headerAnimationDrawable = (AnimationDrawable) headerAniImgV.getDrawable();
            headerAnimationDrawable.start();
        }
    }

    /**
     * The label setters only store the text; it appears at the next state change that sets the
     * label.
     */
    public void setPullLabel(String pullLabel) {
        mPullLabel = pullLabel;
    }

    public void setRefreshingLabel(String refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
    }

    public void setReleaseLabel(String releaseLabel) {
        mReleaseLabel = releaseLabel;
    }

    public void setTextColor(int color) {
        mHeaderText.setTextColor(color);
    }


    public void setLastUpdate(CharSequence lastUpdated) {
        // A null value hides the last-updated line entirely instead of showing empty text.
        if (lastUpdated != null) {
            mRefreshViewLastUpdated.setVisibility(View.VISIBLE);
            mRefreshViewLastUpdated.setText(lastUpdated);
        } else {
            mRefreshViewLastUpdated.setVisibility(View.GONE);
        }
    }

    public static String toDateAndTime(long secondsInt) {
        // Uses the device's default locale and time zone, with a new formatter on each call. For
        // example, 0 seconds formats as 1970-01-01 00:00:00 when the zone is UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date(secondsInt * 1000L)).toString(); // unix

        return date;
    }




}
