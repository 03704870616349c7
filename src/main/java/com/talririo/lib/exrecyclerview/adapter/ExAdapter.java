/*
 * Keeps a growing list of pages and asks for the next page when the last row scrolls into view.
 * setRecyclerView wires a LoadMoreDecoration and a scroll listener, and both route into loadMore,
 * whose flags let at most one request run at a time. The owner answers through onLoadMoreComplete,
 * which appends the page, decides whether more pages exist and updates the decoration.
 * clearItemList resets the flags so paging can start over.
 */
package com.talririo.lib.exrecyclerview.adapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talririo.lib.R;
import com.talririo.lib.exrecyclerview.decoration.LoadMoreDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * A paging list adapter: when the last row shows and the last page was full, it asks its
 * listener for the next page and draws the loading footer until onLoadMoreComplete.
 */
public abstract class ExAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    protected Context context;
    private List<T> itemList = new ArrayList<>();
    private OnLoadMoreListener loadMoreListener;
    private OnItemClickListener itemClickListener;
    private LoadMoreDecoration decoration;
    private boolean loadMoreEnable = true;
    /**
     * Set by loadMore and cleared only in onLoadMoreComplete or clearItemList, so further scroll
     * events are ignored while a page is pending.
     */
    private boolean loadingMore = false;

    public ExAdapter(Context context) {
        this.context = context;
    }

    protected abstract void onBindItem(RecyclerView.ViewHolder holder, T item, int position);

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Must be called before paging works; without it decoration stays null and no scroll ever
     * reaches loadMore. The layout manager is cast to LinearLayoutManager, so the view needs that
     * manager or a subclass of it.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        decoration = new LoadMoreDecoration(R.layout.layout_list_load_more, new LoadMoreDecoration.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        recyclerView.addItemDecoration(decoration);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) rv.getLayoutManager();
                // With 30 rows, loadMore is tried once position 29 is the last visible one; an
                // empty list never triggers it from here.
                if (manager != null && getItemCount() > 0
                        && manager.findLastVisibleItemPosition() == getItemCount() - 1) {
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        // Allows one request at a time, and none after a short page or while no listener is set.
        if (!loadMoreEnable || loadingMore || loadMoreListener == null) return;
        loadingMore = true;
        loadMoreListener.onLoadMore();
    }

    /** Appends a page; a page shorter than pageSize, or an empty one, was the last. */
    public void onLoadMoreComplete(List<T> list, int pageSize) {
        loadingMore = false;
        if (list != null) itemList.addAll(list);
        // With pageSize 20, a page of 20 keeps paging on; a page of 7, an empty page or a null
        // page turns it off.
        loadMoreEnable = list != null && !list.isEmpty() && list.size() >= pageSize;
        if (decoration != null) {
            decoration.onLoadMoreComplete();
            decoration.setItemCount(itemList.size());
            decoration.setLoadMoreEnable(loadMoreEnable);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it follows rows that have moved since
                // binding.
                if (itemClickListener != null) itemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        onBindItem(holder, itemList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public T getItem(int position) {
        return itemList.get(position);
    }

    public List<T> getItemList() {
        return itemList;
    }

    public void setItemList(List<T> list) {
        // Stores the given list itself; it neither redraws nor changes the paging flags.
        itemList = list != null ? list : new ArrayList<>();
        if (decoration != null) decoration.setItemCount(itemList.size());
    }

    /** Empties the list and starts paging again. */
    public void clearItemList() {
        itemList = new ArrayList<>();
        loadMoreEnable = true;
        loadingMore = false;
        if (decoration != null) decoration.setItemCount(0);
    }
}
