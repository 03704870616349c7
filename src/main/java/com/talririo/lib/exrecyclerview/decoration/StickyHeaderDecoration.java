/*
 * Pins a copy of the current section's header over the top of a RecyclerView and lets the next
 * header push it upward as it arrives. setAdapterItems supplies a list indexed like adapter
 * positions whose elements are cast to StickyHeader. onDrawOver walks back from the first visible
 * position to the nearest header and inflates one reusable header view on first need. It calls
 * OnStickyHeaderListener to bind that view only when the header index changes. The constructor
 * registers a StickyHeaderTouchListener that forwards taps with the current header index.
 */
package com.talririo.lib.exrecyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talririo.lib.exrecyclerview.listener.StickyHeaderTouchListener;

import java.util.List;

/*粘性头部*/
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * A value of -1 means nothing is bound yet, so the first header found always differs from it
     * and triggers binding.
     */
    private int curHeader = -1;//当前header索引
    private List<?> headerList;
    private View headerView;// 要悬停的头部view
    private OnStickyHeaderListener onStickyHeaderListener;
    private int headerResId;

    /**
     * Each construction adds a new touch listener to the given RecyclerView.
     */
    public StickyHeaderDecoration(RecyclerView recyclerView, int headerResId, OnStickyHeaderListener onStickyHeaderListener) {
        this.headerResId = headerResId;
        this.onStickyHeaderListener = onStickyHeaderListener;
        recyclerView.addOnItemTouchListener(new StickyHeaderTouchListener(recyclerView, this, new StickyHeaderTouchListener.OnHeaderClickListener() {
            @Override
            public void onClick(int x, int y) {
                if (onStickyHeaderListener != null) {
                    onStickyHeaderListener.onHeaderClick(headerView, curHeader, x, y);
                }
            }
        }));
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (headerList == null || headerList.size() == 0) {
            return;
        }
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || adapter.getItemCount() <= 0) {
            return;
        }

        LinearLayoutManager mLayoutManager = (LinearLayoutManager) parent.getLayoutManager();
        // If no position is available, this is -1, and the backward loop in updateHeaderView does
        // not run.
        int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
        View firstVisibleLayout = mLayoutManager.findViewByPosition(firstVisibleItemPosition);

        updateHeaderView(parent, firstVisibleItemPosition, firstVisibleLayout);

        c.save();
        // Push-up effect: with a 60px header and the next header's top at 40, the canvas moves up
        // by 20px, so the pinned header's bottom meets the incoming header.
        if (headerView != null && firstVisibleItemPosition + 1 < headerList.size()
                && ((StickyHeader) headerList.get(firstVisibleItemPosition + 1)).isHeader()) {
            View preHeaderView = mLayoutManager.findViewByPosition(firstVisibleItemPosition + 1);
            int preHeaderTop = preHeaderView.getTop();
            int headerHeight = headerView.getHeight();
            if (preHeaderTop <= headerHeight) {
                c.translate(0, preHeaderTop - headerHeight);
            }
        }

        if (headerView != null) {
            headerView.draw(c);
        }
        c.restore();
    }

    /**
     * Clearing the view and the index makes the next draw inflate a fresh header and bind it
     * again.
     */
    public void setAdapterItems(List<?> headerList) {
        this.headerList = headerList;
        headerView = null;
        curHeader = -1;
    }

    /**
     * With position 7 first visible and headers at 0 and 5, the loop stops at 5. If no header lies
     * at or above the first position, the view and index stay unchanged.
     */
    private void updateHeaderView(RecyclerView parent, int firstVisibleItemPosition, View firstVisibleLayout) {
        //取出列表的item，如果是头部就注入头部数据
        for (int adapterPosition = firstVisibleItemPosition; adapterPosition >= 0; adapterPosition--) {
            if (((StickyHeader) headerList.get(adapterPosition)).isHeader()) {
                // Binding only on a change avoids calling onDrawHeader on every frame.
                if (curHeader != adapterPosition) {
                    if (headerView == null) {
                        measureHeader(parent, firstVisibleLayout);
                    }
                    if (onStickyHeaderListener != null) {
                        onStickyHeaderListener.onDrawHeader(headerView, adapterPosition);
                    }
                    curHeader = adapterPosition;
                }
                break;
            }
        }
    }

    /**
     * The header takes the first visible item's exact measured width and height and borrows its
     * layout params, and this sizing happens only when no header view exists yet.
     */
    private void measureHeader(RecyclerView parent, View firstVisibleLayout) {
        headerView = LayoutInflater.from(parent.getContext()).inflate(headerResId, null);

        int width = firstVisibleLayout.getMeasuredWidth();
        int height = firstVisibleLayout.getMeasuredHeight();

        headerView.setLayoutParams(firstVisibleLayout.getLayoutParams());
        headerView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
    }

    /**
     * 获取当前悬停头部的矩形
     */
    public Rect getHeaderRect() {
        // This returns null until a header view has been inflated.
        if (headerView == null) {
            return null;
        }
        return new Rect(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
    }

    public interface OnStickyHeaderListener {

        void onDrawHeader(View headerView, int adapterPosition);

        void onHeaderClick(View headerView, int adapterPosition, int x, int y);
    }

    /**
     * Every element of the list passed to setAdapterItems is cast to this type, so an element that
     * does not implement it throws ClassCastException.
     */
    public interface StickyHeader {
        boolean isHeader();
    }
}
