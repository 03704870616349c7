/*
 * Holds the state and callbacks shared by the refreshable list views: listener slots, an empty
 * view, paging numbers and the refresh and load-more switches. The constructors that take an
 * AttributeSet read those switches and the layout type from the ExRecyclerView styleable, while
 * the one-argument constructor keeps the field defaults. Subclasses supply the adapter wiring, the
 * loading-state queries and the two completion callbacks that receive newly loaded data.
 */
package com.talririo.lib.exrecyclerview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.talririo.lib.R;
import com.talririo.lib.exrecyclerview.adapter.ExAdapter;

import java.util.List;

/**
 * Base for the refreshable list views. Refresh and load-more are enabled by default and layoutType
 * starts at 0 unless XML attributes override them.
 */
public abstract class ExBaseRecyclerView extends RelativeLayout {

	//监听器
	protected OnRefreshListener refreshListener;
	protected OnLoadMoreListener loadMoreListener;
	protected OnItemClickListener itemClickListener;
	protected OnItemLongClickListener itemLongClickListener;

	protected View emptyView;

	/**
	 * Starts at 0 and is only stored and returned here; subclasses decide what a page number
	 * means.
	 */
	protected int listPage;

	/**
	 * Stays -1 until setPageItemCount is called; this class never reads it itself.
	 */
	protected int pageItemCount = -1;

	protected boolean isRefreshEnable = true;
	protected boolean isLoadMoreEnable = true;

	protected int layoutType = 0;

	public interface OnRefreshListener{
		void OnRefresh();
	}

	public interface OnLoadMoreListener{
		void OnLoadMore();
	}

	public interface OnItemClickListener{
		void onItemClick(View view,int position);
	}

	public interface OnItemLongClickListener{
		void onItemLongClick(View view,int position);
	}

	public ExBaseRecyclerView(Context context) {
		super(context);
	}

	public ExBaseRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ExBaseRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	private void init(AttributeSet attrs){
		TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ExRecyclerView);
		// Each attribute is read only when the XML sets it, so an omitted attribute keeps the
		// field's initial value rather than the fallback passed to the getter.
		if(array.hasValue(R.styleable.ExRecyclerView_refreshEnable))
			isRefreshEnable = array.getBoolean(R.styleable.ExRecyclerView_refreshEnable,true);
		if(array.hasValue(R.styleable.ExRecyclerView_loadmoreEnable))
			isLoadMoreEnable = array.getBoolean(R.styleable.ExRecyclerView_loadmoreEnable,true);
		if(array.hasValue(R.styleable.ExRecyclerView_layoutType))
			layoutType = array.getInt(R.styleable.ExRecyclerView_layoutType,0);
		// The TypedArray is recycled only after the last read, because its values must not be used
		// once it is recycled.
		array.recycle();
	}


	public void setRefreshEnable(boolean isEnable){
		isRefreshEnable = isEnable;
	}

	public void setLoadMoreEnable(boolean isEnable){
		isLoadMoreEnable = isEnable;
	}

	public void setOnRefreshListener(OnRefreshListener listener){
		refreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener){
		loadMoreListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener){
		itemClickListener = listener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener){
		itemLongClickListener = listener;
	}

	public void setEmptyView(View view) {
		// The previous empty view is removed first, so repeated calls replace it instead of
		// stacking several views.
		if (emptyView != null) {
			this.removeView(emptyView);
		}
		emptyView = view;
		// A null view only clears the slot. Otherwise the view is inserted at index 0 with
		// MATCH_PARENT in both directions, so it fills this layout and is drawn beneath children
		// added later.
		if (view != null)
			addView(emptyView,0,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
	}
	public View getEmptyView(){
		return emptyView;
	}

	public void setListPage(int listPage) {
		this.listPage = listPage;
	}

	public int getListPage() {
		return listPage;
	}

	public int getPageItemCount(){
		return pageItemCount;
	}

	public void setPageItemCount(int pageItemCount){
		this.pageItemCount = pageItemCount;
	}

	/**
	 * Subclasses attach the adapter to their inner list; the refresh and load-more flags and the
	 * listeners set here are for them to act on.
	 */
	public abstract void setAdapter(ExAdapter adapter);

	public abstract boolean isLoadingMore(); //正在加载更多
	public abstract boolean isRefreshing(); //正在刷新数据

	/**
	 * 停止刷新动画
	 * @param newList 新加载的数据集合
	 */
	public abstract void onRefreshComplete(List<?> newList);

	/**
	 * 停止加载跟多的动画
	 * @param newList 加载的数据集合
	 */
	public abstract void onLoadMoreComplete(List<?> newList);

}
