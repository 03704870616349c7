/*
 * Reserves space below the final item and paints an inflated footer view there while load-more is
 * enabled. Callers push state in through setItemCount and setLoadMoreEnable, and both
 * getItemOffsets and onDraw read it. Whichever of them first needs the footer inflates, measures
 * and lays it out through measureFooter, and that one view is reused from then on.
 * onLoadMoreComplete clears the loading flag.
 */
package com.talririo.lib.exrecyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a footer below the last item once it is visible. itemCount must be kept equal to the
 * adapter's count, because every position check compares against itemCount - 1.
 */
public class LoadMoreDecoration extends RecyclerView.ItemDecoration {
    private boolean isLoadingMore = false;//是否正在加载中
    private boolean isLoadMoreEnable = false;//是否可以加载更多
    private int resId;
    private View footerView;//底部布局
    private LoadMoreListener listener;
    private int itemCount;

    /**
     * resId is the footer layout, and it is only inflated later, the first time a draw or offset
     * pass needs it.
     */
    public LoadMoreDecoration(int resId, LoadMoreListener listener) {
        this.resId = resId;
        this.listener = listener;
    }

    public void onLoadMoreComplete() {
        isLoadingMore = false;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        this.isLoadMoreEnable = loadMoreEnable;
    }

    /** While more can load, the footer's height stays free below the last item, where onDraw draws it. */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLoadMoreEnable && parent.getChildAdapterPosition(view) == itemCount - 1) {
            if (footerView == null) {
                measureFooter(parent);
            }
            // The gap equals the footer's measured height, so a footer measured at 48px leaves
            // 48px of empty space under the last item.
            outRect.bottom = footerView.getMeasuredHeight();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        // The cast requires a LinearLayoutManager, and any other manager type makes this throw
        // ClassCastException.
        LinearLayoutManager manager = (LinearLayoutManager) parent.getLayoutManager();
        int lastVisiblePos = manager.findLastVisibleItemPosition();
        Log.e("LoadMoreDecoration", "lastVisiblePos: " + lastVisiblePos + " getChildCount: " + itemCount);
        // With itemCount 5 and every item fitting on screen, the first fully visible position is 0
        // and the last is 4, so drawing stops here even while getItemOffsets keeps reserving the
        // gap.
        if ((manager.findFirstCompletelyVisibleItemPosition() == 0 && manager.findLastCompletelyVisibleItemPosition() == itemCount - 1)) {
            return;// 所有条目都完整可见时，不显示加载更多 footer
        }
        if (isLoadMoreEnable) {
            // The footer shows only when the last visible position is the final item, e.g.
            // position 19 when itemCount is 20. An empty list has no last item to draw below.
            if (itemCount > 0 && lastVisiblePos == itemCount - 1) {
                Log.e("LoadMoreDecoration", "draw load more");
                if (footerView == null) {
                    measureFooter(parent);
                }
                // Because lastVisiblePos equals itemCount - 1, the final item is attached, so a
                // view is found for it.
                View lastVisibleView = manager.findViewByPosition(itemCount - 1);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) lastVisibleView.getLayoutParams();
                int top = lastVisibleView.getBottom();
                int bottom = layoutParams.bottomMargin;
                canvas.save();
                // The canvas is shifted to the item's bottom edge plus its bottom margin; with a
                // bottom of 1200 and a margin of 8, the footer starts at y = 1208.
                canvas.translate(0, top + bottom);
                footerView.draw(canvas);
                canvas.restore();
            }
        }
    }

    private void measureFooter(RecyclerView parent) {
        // The footer is inflated with no parent, so WRAP_CONTENT params are set on it explicitly
        // below.
        footerView = LayoutInflater.from(parent.getContext()).inflate(resId, null);
        footerView.setBackgroundColor(Color.WHITE);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(layoutParams);
        int width = parent.getMeasuredWidth();
        int height = footerView.getMeasuredHeight();
        Log.e("LoadMoreDecoration", "measure: " + width + ", " + height);
        // The width is fixed to the RecyclerView's measured width, so the footer spans the list.
        footerView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), height);

        Log.e("LoadMoreDecoration", "measure footer: " + footerView.getMeasuredWidth() + ", " + footerView.getMeasuredHeight());
        // Laying the footer out at the origin lets it draw at the translated canvas origin.
        footerView.layout(0, 0, footerView.getMeasuredWidth(), footerView.getMeasuredHeight());
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
