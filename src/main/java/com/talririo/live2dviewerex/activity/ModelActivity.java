/*
 * Hosts three model lists in tabs: workshop items, LPK files and JSON files, each read straight
 * from UnityMessenger's resource data. Every list is a ModelFragment whose constructor sets the
 * layout and the Unity message codes. Taps, adds, removals and exports become UnityMessage sends
 * that carry row indexes, file paths or file ids, and a loading dialog shows first wherever the
 * list is changed. The tab last shown is kept in a static field and handed to PageActivity through
 * getLastPage and setLastPage.
 */
package com.talririo.live2dviewerex.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talririo.live2dviewerex.R;
import com.talririo.live2dviewerex.activity.workshop.MyWorkshopActivity;
import com.talririo.live2dviewerex.adapter.MultiSelectAdapter;
import com.talririo.live2dviewerex.adapter.TabPagerAdapter;
import com.talririo.live2dviewerex.entity.ModelData;
import com.talririo.live2dviewerex.entity.WorkshopData;
import com.talririo.live2dviewerex.fragment.BaseFragment;
import com.talririo.live2dviewerex.fragment.MultiSelectFragment;
import com.talririo.live2dviewerex.unity.UnityMessage;
import com.talririo.live2dviewerex.unity.UnityMessenger;
import com.talririo.live2dviewerex.viewholder.MultiSelectViewHolder;

import java.util.List;

/**
 * The models screen: workshop, LPK and JSON models from Unity's resource data.
 */
public class ModelActivity extends PageActivity {
    /**
     * Static, so it outlives this activity instance but not the process.
     */
    private static int lastPage = 0;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ModelActivity.class));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_model;
    }

    @Override
    protected TabLayout getTabLayout() {
        return findViewById(R.id.tabLayout);
    }

    @Override
    protected ViewPager getViewPager() {
        return findViewById(R.id.viewPager);
    }

    @Override
    protected TabPagerAdapter getTapPagerAdapter() {
        // The order of the fragments fixes the tab indexes stored in lastPage: 0 workshop, 1 LPK,
        // 2 JSON.
        TabPagerAdapter adapter = new TabPagerAdapter(BaseFragment.getFragmentManager(this));
        adapter.addFragment(new WorkshopModelFragment(), getString(R.string.text_workshop));
        adapter.addFragment(new LpkModelFragment(), getString(R.string.text_lpk));
        adapter.addFragment(new JsonModelFragment(), getString(R.string.text_json));
        return adapter;
    }

    @Override
    protected int getLastPage() {
        return lastPage;
    }

    @Override
    protected void setLastPage(int value) {
        lastPage = value;
    }

    /**
     * A page of models: tap loads with loadMsg, add picks files of the extension and sends addMsg,
     * remove takes them off the list with removeMsg or deletes them with deleteMsg.
     */
    public abstract static class ModelFragment<V> extends MultiSelectFragment<MultiSelectViewHolder, V> {
        /**
         * Set by each subclass constructor before the fragment creates its view; a code left unset
         * stays 0.
         */
        protected int layout, loadMsg, addMsg, removeMsg, deleteMsg;
        protected String extension;

        @Override
        protected View getView(LayoutInflater inflater, ViewGroup container) {
            return inflater.inflate(layout, container, false);
        }

        @Override
        protected RecyclerView getRecyclerView(View view) {
            RecyclerView rv = view.findViewById(R.id.rview);
            rv.setLayoutManager(new LinearLayoutManager(getContext()));
            return rv;
        }

        @Override
        protected MultiSelectAdapter<MultiSelectViewHolder, V> getAdapter() {
            return new MultiSelectAdapter<>(getContext(), MultiSelectViewHolder.class, R.layout.viewholder_file_detail_multi_select);
        }

        @Override
        protected void onAdapterItemClick(int position, V item) {
            // Only the row index is sent, so it refers to the position in the list that getItems
            // returns from Unity's resource data.
            UnityMessage.get(loadMsg).setInt(position).send();
        }

        @Override
        public int[] getMenuItem(boolean isSelectMode) {
            return isSelectMode ? new int[]{MENU_DELETE, MENU_SELECT_ALL} : new int[]{MENU_ADD, MENU_MULTI_SELECT};
        }

        @Override
        protected void onAddClick() {
            // The option chosen from add_file_options sets two flags of FileSelectActivity.start:
            // option 1 sets the first and option 0 the second. The picker is limited to this
            // fragment's extension.
            showAddOptions(R.array.add_file_options, new OnOptionSelectListener() {
                @Override
                public void onOptionSelected(int option, int[] index) {
                    FileSelectActivity.start(attachedActivity, extension, option == 1, false, option == 0,
                            new String[]{extension}, new FileSelectActivity.OnSelectedListener() {
                                @Override
                                public void onSelected(String[] paths) {
                                    // The loading dialog is shown before the picked paths go to
                                    // Unity with addMsg.
                                    showLoadingDialog();
                                    UnityMessage.get(addMsg).setStringArray(paths).send();
                                }
                            }, false);
                }
            });
        }

        @Override
        protected void onRemoveClick() {
            showRemoveOptions(new OnOptionSelectListener() {
                @Override
                public void onOptionSelected(int option, int[] indexes) {
                    showLoadingDialog();
                    // Option 0 only takes the rows off the list with removeMsg; any other option
                    // deletes them with deleteMsg. The checked indexes go along either way.
                    UnityMessage.get(option == 0 ? removeMsg : deleteMsg).setIntArray(indexes).send();
                }
            });
        }
    }

    public static class WorkshopModelFragment extends ModelFragment<WorkshopData> {
        /**
         * Sets only layout and loadMsg; addMsg, removeMsg, deleteMsg and extension keep their
         * defaults. Its menu has no add item, and it replaces onRemoveClick.
         */
        public WorkshopModelFragment() {
            layout = R.layout.fragment_workshop_model;
            loadMsg = UnityMessage.Msg.LoadWorkshopModel;
        }

        @Override
        protected List<WorkshopData> getItems() {
            return UnityMessenger.get().resData.workshopModelItems;
        }

        @Override
        public int[] getMenuItem(boolean isSelectMode) {
            return isSelectMode ? new int[]{MENU_DELETE, MENU_SELECT_ALL, MENU_EXPORT} : new int[]{MENU_UPDATE, MENU_MULTI_SELECT};
        }

        /** A long press offers multi-select or the item's tags. */
        @Override
        protected void onLongClickListener(final int position) {
            // Option 0 falls back to the base long-press behaviour; any other option opens the tag
            // dialog for the row's fileId.
            showOptions(adapter.getItem(position).title, R.array.item_options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) WorkshopModelFragment.super.onLongClickListener(position);
                    else showItemEditTagDialog(adapter.getItem(position).fileId, null);
                }
            });
        }

        @Override
        protected void onRemoveClick() {
            // Indexes are read before the confirmation dialog and kept final, so the dialog
            // deletes the rows that were checked when remove was pressed.
            final int[] indexes = adapter.getCheckedIndexes();
            if (indexes.length == 0) return;
            showDeleteConfirmationDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Workshop deletions are sent as file ids, looked up from the checked rows,
                    // instead of as indexes.
                    String[] fileIds = new String[indexes.length];
                    for (int i = 0; i < indexes.length; i++) fileIds[i] = adapter.getItem(indexes[i]).fileId;
                    showLoadingDialog();
                    UnityMessage.get(UnityMessage.Msg.DeleteModelWorkshopFiles).setStringArray(fileIds).send();
                }
            });
        }

        @Override
        protected void onExportClick() {
            int[] indexes = adapter.getCheckedIndexes();
            // Nothing is sent when no row is checked.
            if (indexes.length == 0) return;
            showLoadingDialog();
            UnityMessage.get(UnityMessage.Msg.ExportWorkshopItems).setIntArray(indexes).send();
        }

        @Override
        protected void onUpdateClick() {
            MyWorkshopActivity.start(attachedActivity, 0);
        }
    }

    public static class LpkModelFragment extends ModelFragment<ModelData.LPKData> {
        /**
         * The LPK and JSON fragments differ only in layout, message codes, extension and list
         * source.
         */
        public LpkModelFragment() {
            layout = R.layout.fragment_lpk_model;
            loadMsg = UnityMessage.Msg.LoadLpkModel;
            addMsg = UnityMessage.Msg.AddModelLpkFiles;
            removeMsg = UnityMessage.Msg.RemoveModelLpkFiles;
            deleteMsg = UnityMessage.Msg.DeleteModelLpkFiles;
            extension = ".lpk";
        }

        @Override
        protected List<ModelData.LPKData> getItems() {
            return UnityMessenger.get().resData.lpkItems;
        }
    }

    public static class JsonModelFragment extends ModelFragment<String> {
        public JsonModelFragment() {
            layout = R.layout.fragment_json_model;
            loadMsg = UnityMessage.Msg.LoadJsonModel;
            addMsg = UnityMessage.Msg.AddModelJsonFiles;
            removeMsg = UnityMessage.Msg.RemoveModelJsonFiles;
            deleteMsg = UnityMessage.Msg.DeleteModelJsonFiles;
            extension = ".json";
        }

        @Override
        protected List<String> getItems() {
            return UnityMessenger.get().resData.jsonItems;
        }
    }
}
