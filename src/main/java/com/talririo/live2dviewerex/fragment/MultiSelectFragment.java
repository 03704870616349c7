/*
 * Base for list pages whose items can be tapped, long-pressed into a multi-select mode, and added,
 * removed, exported or updated from the page menu. Subclasses supply the view, recycler view,
 * adapter and items. onCreateView wires the adapter listeners and loads the first list, and menu
 * ids from PageActivity go to the abstract or overridable hooks. showRemoveOptions and
 * showAddOptions open option lists and pass the chosen position back through
 * OnOptionSelectListener. showItemEditTagDialog edits one item's user tags, stores them in
 * UnityMessenger's resource data and sends them through a UnityMessage. Select mode ends on back
 * press, on page change, and on a data change while the page is visible.
 */
package com.talririo.live2dviewerex.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talririo.live2dviewerex.R;
import com.talririo.live2dviewerex.activity.PageActivity;
import com.talririo.live2dviewerex.adapter.BaseAdapter;
import com.talririo.live2dviewerex.adapter.MultiSelectAdapter;
import com.talririo.live2dviewerex.unity.UnityMessage;
import com.talririo.live2dviewerex.unity.UnityMessenger;
import com.talririo.live2dviewerex.viewholder.MultiSelectViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiSelectFragment<T extends MultiSelectViewHolder,V> 
extends PageFragment {
	
	protected MultiSelectAdapter<T,V> adapter;
	
	/**
	 * option is the tapped position in the options array. index holds the checked positions for
	 * remove and is null for add.
	 */
	public interface OnOptionSelectListener {
		void onOptionSelected(int option,int[] index);
	}
	
	protected abstract View getView(LayoutInflater inflater, ViewGroup container);
	
	protected abstract RecyclerView getRecyclerView(View view);
	
	protected abstract MultiSelectAdapter<T,V> getAdapter();
	
	protected abstract List<V> getItems();
	
	protected abstract void onAdapterItemClick(int position,V item);

    protected abstract void onAddClick();

    protected abstract void onRemoveClick();

    protected void onExportClick() {}

    protected void onUpdateClick() {}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = getView(inflater,container);
		
		// The adapter must be attached and given its listeners before items are loaded. It is
		// stored in the field that every later handler reads.
		adapter = getAdapter();
		getRecyclerView(view).setAdapter(adapter);
		adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener(){

				@Override
				public void onClick(View view, int position) {
					// Taps are dropped while checkActivity() is false.
					if (!checkActivity()) return;
					onAdapterItemClick(position,adapter.getItem(position));
				}

			});
		adapter.setOnItemLongClickListener(new BaseAdapter.OnItemLongClickListener(){

				@Override
				public void onLongClick(View view, int position) {
					onLongClickListener(position);
				}

			});
		adapter.setItemList(getItems());

		return view;
    }
	
	/**
	 * By default a long press only enters select mode; subclasses may override this to do
	 * something else.
	 */
	protected void onLongClickListener(int position) {
		enableSelectMode();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        if (!checkActivity()) {
            return super.onOptionsItemSelected(item);
        }
		// The ids are PageActivity's menu items. Every path still returns the super result.
		switch (item.getItemId()) {
			case PageActivity.MENU_SELECT_ALL:
				adapter.selectAllOrClear();
				break;
			case PageActivity.MENU_DELETE:
				onRemoveClick();
				break;
			case PageActivity.MENU_ADD:
				onAddClick();
				break;
			case PageActivity.MENU_MULTI_SELECT:
				enableSelectMode();
				break;
            case PageActivity.MENU_EXPORT:
                onExportClick();
                break;
            case PageActivity.MENU_UPDATE:
                onUpdateClick();
                break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Does nothing if select mode is already on, the list is empty, or checkActivity() fails. The
	 * page's select mode is set before the adapter's.
	 */
	private void enableSelectMode() {
		if (!adapter.isMultiSelectEnabled() && !adapter.isEmpty() && checkActivity()) {
			setSelectMode(true);
			adapter.setMultiSelectEnabled(true);
		}
	}
	
	protected void showRemoveOptions(final OnOptionSelectListener listener) {
		// Taken when the dialog opens, so checks changed later do not alter what the callback
		// receives. With nothing checked, no dialog appears.
		final int[] indexs = adapter.getCheckedIndexes();
		if (indexs.length == 0) {
			return;
		}
		
		showOptions(R.string.text_remove_items,R.array.remove_options,new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null && checkActivity()) {
						// which is the chosen position in R.array.remove_options.
						listener.onOptionSelected(which,indexs);
					}
				}

			});
	}
	
	protected void showAddOptions(int optionsArrId, final OnOptionSelectListener listener) {
		showOptions(R.string.text_add_items,optionsArrId,new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null && checkActivity()) {
						listener.onOptionSelected(which,null);
					}
				}

			});
	}
	
	/**
	 * Ignored before onCreateView has made the adapter. The old list is cleared before the new one
	 * is set.
	 */
	protected void updateItems(List<V> items) {
		if (adapter == null) return;
		adapter.clearItemList();
		adapter.setItemList(items);
		adapter.notifyDataSetChanged();
	}
	
	protected void showItemEditTagDialog(final String fileId, final View.OnClickListener listener) {
		final List<String> tags = UnityMessenger.get().settingData.userTags;
		// With no user tags defined, an alert is shown instead of the editor.
		if (tags == null || tags.size() == 0) {
			AlertDialogFragment.alert(attachedActivity,
			R.string.message_user_tag_not_found,R.string.text_confirm);
			return;
		}
		final int len = tags.size();
		final CharSequence[] tagSequences = new CharSequence[len];
		final boolean[] checkedItems = new boolean[len];
		// A null list means the item has no tags yet, so every box starts unchecked.
		List<String> itemTags = UnityMessenger.get().resData.itemTags.get(fileId);
		for (int i=0;i<len;i++) {
			String tag = tags.get(i);
			tagSequences[i] = tag;
			if (itemTags != null && itemTags.contains(tag)) {
				checkedItems[i] = true;
			}
		}
		// The callback rebuilds the selection from checkedItems, so it takes whatever state that
		// same array holds when the dialog calls back.
		MultiChoiceDialogFragment.show(attachedActivity,
		R.string.text_edit_tag,tagSequences,checkedItems,new View.OnClickListener(){

				@Override
				public void onClick(View v){
					List<String> selectedTags = new ArrayList<>();
					for (int i=0;i<len;i++) {
						if (checkedItems[i]) {
							selectedTags.add(tags.get(i));
						}
					}
					// Replaces the item's whole tag list; tags are kept in the order of the user
					// tag list, not the order they were ticked.
					UnityMessenger.get().resData.itemTags.put(fileId,selectedTags);
					UnityMessage.get(UnityMessage.Msg.SetItemUserTags).setString(fileId).setStringArray(selectedTags.toArray(new String[0])).send();
					if (listener != null) {
						listener.onClick(v);
					}
				}

            });
	}
	
	@Override
	public boolean onBackPressed() {
		// Returns true to consume the back press only when it turned select mode off.
		if (adapter != null && adapter.isMultiSelectEnabled()) {
			adapter.setMultiSelectEnabled(false);
			return true;
		}
		return false;
	}

	@Override
	public boolean onPageChanged() {
		if (adapter != null) {
			adapter.setMultiSelectEnabled(false);
		}
		// Always reports true; turning off select mode is the only effect.
		return true;
	}

	@Override
	public void onDataChanged() {
		// Select mode is reset only while the page is visible, but the items are reloaded either
		// way.
		if (getUserVisibleHint() && adapter != null) {
			adapter.setMultiSelectEnabled(false);
		} 
		updateItems(getItems());
	}
	
}
