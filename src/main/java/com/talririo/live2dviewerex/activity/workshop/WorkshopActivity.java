/*
 * Lists workshop items page by page and filters them by type, sort order, search text and chosen
 * tags. Every reload goes through reloadItems. Without a stored secretKey it first asks Unity for
 * one with a SyncWebInfo message, and the SYNC_WEB_INFO reply calls reloadItems again, which then
 * clears the list and calls loadItems for page 1. loadItems builds a QueryParam from the current
 * filter fields and hands it to HttpPresenter. The QUERY_FILES reply is marked with install states
 * by checkInstall and appended to the adapter, and scrolling to the end bumps listPage and loads
 * the next page with the same filters.
 */
package com.talririo.live2dviewerex.activity.workshop;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.talririo.lib.exrecyclerview.adapter.ExAdapter;
import com.talririo.live2dviewerex.R;
import com.talririo.live2dviewerex.activity.BaseRxActivity;
import com.talririo.live2dviewerex.adapter.WorkshopAdapter;
import com.talririo.live2dviewerex.entity.JsonResponse;
import com.talririo.live2dviewerex.entity.QueryItemData;
import com.talririo.live2dviewerex.entity.QueryParam;
import com.talririo.live2dviewerex.entity.RxEventData;
import com.talririo.live2dviewerex.entity.WorkshopData;
import com.talririo.live2dviewerex.fragment.AlertDialogFragment;
import com.talririo.live2dviewerex.fragment.TagFilterDialogFragment;
import com.talririo.live2dviewerex.presenter.HttpPresenter;
import com.talririo.live2dviewerex.unity.UnityMessage;
import com.talririo.live2dviewerex.unity.UnityMessenger;
import com.talririo.live2dviewerex.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter state lives in fields that the spinners, search view and tag dialog write and that
 * loadItems reads on each request, so a later page repeats the filters of the first.
 */
public class WorkshopActivity extends BaseRxActivity {

    // Item Type
    private static final int TYPE_ALL = 0;
    /**
     * These values match the type spinner positions one to one in onItemSelected; position 2
     * exists only when Spine is installed.
     */
    private static final int TYPE_LIVE2D = 1;
    private static final int TYPE_SPINE = 2;

    // Type String
    private static final String TagLive2D = "Live2D";
    /**
     * Tag names are compared with each item's tag.tag in checkInstall and sent as required tags by
     * loadItems.
     */
    private static final String TagSpine = "Spine";
    private static final String TagMobileVideo = "Mobile Video";

    RecyclerView rView;
    private HttpPresenter presenter = new HttpPresenter();
    private WorkshopAdapter adapter;
    private SearchView searchView;
    private Spinner typeSpinner;
    private ImageView ivFilter;
    private TagFilterDialogFragment.TagViewModel viewModel;
    private List<String> requireTags;
    private List<String> selectedTags;

    /**
     * Starts at 0, but reloadItems resets it to 1 and each load-more adds one, so the first page
     * requested is 1.
     */
    private int listPage = 0;
    private int type = TYPE_ALL;
    private int orderBy = 0;
    private String searchText = "";
    /**
     * Lets the sort spinner ignore its first selection callback, so only a real change of sort
     * order reloads.
     */
    private boolean spinnerInit = false;

    /**
     * Static, so it is kept across instances of this activity. Null or empty means reloadItems
     * must first request it from Unity, and the retry button clears it to force a new request.
     */
    private static String secretKey;

    public static void start(Context context) {
        Intent intent = new Intent(context, WorkshopActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_workshop);
        initToolbar();

        selectedTags = new ArrayList<>();
        requireTags = new ArrayList<>();

        rView = findViewById(R.id.rview);
        ivFilter = findViewById(R.id.iv_filter);
        adapter = new WorkshopAdapter(this);
        // Load-more requests the next page with the current filters without clearing the list;
        // QUERY_FILES appends the results.
        adapter.setOnLoadMoreListener(new ExAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                listPage += 1;
                loadItems();
            }
        });
        adapter.setOnItemClickListener(new ExAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The item is passed to the detail screen carrying the type and state that
                // checkInstall set on it.
                WorkshopItemActivity.start(
                        getActivity(),
                        (QueryItemData) adapter.getItem(position));
            }
        });
        rView.setAdapter(adapter);
        rView.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) rView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setRecyclerView(rView);

        typeSpinner = findViewById(R.id.type_spinner);
        String[] typeNames;
        // Spine is offered only when it is installed, so the spinner has two or three entries
        // whose positions match the TYPE_ constants.
        if (UnityMessenger.get().isSpineInstalled)
            typeNames = new String[]{getString(R.string.text_all), getString(R.string.text_live2d), getString(R.string.text_spine)};
        else
            typeNames = new String[]{getString(R.string.text_all), getString(R.string.text_live2d)};
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, typeNames);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
        // type starts as TYPE_ALL, so the All entry is preselected.
        typeSpinner.setSelection(type);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Any type change reloads from page 1, including one made by the tag dialog
                // through setSelection. Tag filtering is offered only for a specific type, so the
                // filter icon is hidden for TYPE_ALL.
                switch (i) {
                    case 0:
                        type = TYPE_ALL;
                        break;
                    case 1:
                        type = TYPE_LIVE2D;
                        break;
                    case 2:
                        type = TYPE_SPINE;
                        break;
                }
                reloadItems();
                ivFilter.setVisibility(type == TYPE_ALL ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Spinner sortSpinner = findViewById(R.id.sort_spinner);
        String[] sortNames = new String[]{
                getString(R.string.text_trend),
                getString(R.string.text_publication),
                getString(R.string.text_vote)};
        ArrayAdapter<String> sortAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, sortNames);
        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortSpinner.setAdapter(sortAdapter);
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The first callback is skipped so that setting up the spinner does not start a
                // reload. Later choices store the position in orderBy, which loadItems maps to a
                // query_type.
                if (!spinnerInit) {
                    spinnerInit = true;
                    return;
                }
                orderBy = i;
                reloadItems();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ivFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilter();
            }
        });

        // The ViewModel passes the current type and tags to TagFilterDialogFragment and carries
        // its result back through this listener.
        viewModel = new ViewModelProvider(this).get(TagFilterDialogFragment.TagViewModel.class);
        viewModel.listener = new TagFilterDialogFragment.OnMultiSelectListener() {
            @Override
            public void onSelected(int type, List<String> selectedTags) {
                // selectedTags is replaced first so the reload sees it. If the dialog kept the
                // current type, the list reloads at once; otherwise setSelection changes the
                // spinner, and its listener updates type and reloads.
                WorkshopActivity.this.selectedTags = selectedTags;
                if (WorkshopActivity.this.type == type)
                    reloadItems();
                else typeSpinner.setSelection(type);
            }
        };
    }

    /**
     * Copies type and the selected tags into the shared ViewModel before showing the dialog,
     * replacing a null tag list with an empty one.
     */
    private void showFilter() {
        viewModel.type = type;
        if (selectedTags != null)
            viewModel.selectedTags = selectedTags;
        else viewModel.selectedTags = new ArrayList<>();

        TagFilterDialogFragment.show(this);
    }

    @Override
    protected void onEventReceived(RxEventData event) {
        switch (event.event) {
            case QUERY_FILES:
                // The loading dialog is closed for every reply. A null adapter means initView has
                // not run, so the reply is dropped.
                dismissLoadingDialog();
                if (adapter == null) return;
                if (event.attachment == null) {
                    showRequestFailedDialog();
                } else {
                    JsonResponse response = (JsonResponse) event.attachment;
                    // Result 100 asks the user to update the app, result 1 with content is a page
                    // of items, and anything else counts as a failure.
                    if (response.result == 100) {
                        showUpdateAppDialog();
                    } else if (response.result == 1 && response.content != null) {
                        List<QueryItemData> list = (List<QueryItemData>) response.content;
                        // States are worked out before the page is appended with
                        // onLoadMoreComplete, which is given the page size.
                        checkInstall(list);
                        adapter.onLoadMoreComplete(list, list.size());
                    } else {
                        showRequestFailedDialog();
                    }
                }
                break;

            case SYNC_WEB_INFO:
                if (event.attachment == null) {
                    showRequestFailedDialog();
                } else {
                    // The reply is the key used by every later query; a non-empty key makes
                    // reloadItems take its query branch.
                    secretKey = (String) event.attachment;
                    if (secretKey.isEmpty()) {
                        showRequestFailedDialog();
                    } else {
                        reloadItems();
                    }
                }
                break;

            case SYNC_RES_DATA:
                // Install data changed, so the states of all loaded items are recomputed and every
                // row is redrawn.
                dismissLoadingDialog();
                checkInstall(adapter.getItemList());
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_workshop, menu);
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        ((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(Color.WHITE);

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Reloads only when a search was in effect, so closing an empty search does not
                // refetch.
                if (!searchText.isEmpty()) {
                    searchText = "";
                    reloadItems();
                }
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Search runs only on submit; onQueryTextChange returns false and leaves typing to
                // the default handling.
                searchView.clearFocus();
                searchText = s;
                reloadItems();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * For each item with tags, sets type from the first tag that is Live2D (1), Spine (2) or
     * Mobile Video (3), then looks the item up in Unity's installed list: Mobile Video items in
     * workshopBGItems, others in workshopModelItems. A fileId match gives INSTALLED when ugcid
     * equals hcontent_file and NEED_UPDATE otherwise; no match leaves NOT_INSTALLED. For example,
     * tags Anime and Spine give type 2, and a model entry with the same id but ugcid A against
     * hcontent_file B gives NEED_UPDATE. Items with null tags are left unchanged.
     */
    private void checkInstall(List<QueryItemData> list) {
        for (int i = 0; i < list.size(); i++) {
            QueryItemData data = list.get(i);
            if (data.tags != null) {
                for (int j = 0; j < data.tags.length; j++) {
                    QueryItemData.Tag tag = data.tags[j];
                    if (tag != null) {
                        if (TagLive2D.equals(tag.tag))
                            data.type = 1;
                        else if (TagSpine.equals(tag.tag))
                            data.type = 2;
                        else if (TagMobileVideo.equals(tag.tag))
                            data.type = 3;
                        else continue;
                        // A matching tag ends the tag scan and other tags continue it; if none
                        // match, type keeps its previous value.
                        break;
                    }
                }
                data.state = QueryItemData.State.NOT_INSTALLED;

                List<WorkshopData> installedList;
                if (data.type == 3)
                    installedList = UnityMessenger.get().resData.workshopBGItems;
                else installedList = UnityMessenger.get().resData.workshopModelItems;
                // Without an installed list the item stays NOT_INSTALLED and the loop moves to the
                // next item.
                if (installedList == null) continue;

                for (int j = 0; j < installedList.size(); j++) {
                    WorkshopData wData = installedList.get(j);
                    if (data.publishedfileid.equals(wData.fileId)) {
                        data.state =
                                (wData.ugcid == null || !wData.ugcid.equals(data.hcontent_file)) ?
                                        QueryItemData.State.NEED_UPDATE : QueryItemData.State.INSTALLED;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first collapses an expanded search view and consumes the key; the activity handles
        // back as usual only when the view is already iconified.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!searchView.isIconified()) {
                searchView.onActionViewCollapsed();
                searchView.setIconified(true);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    private void showRequestFailedDialog() {
        AlertDialogFragment.create(this)
                .setMessage(getString(R.string.message_request_failed))
                .setPositiveButton(R.string.text_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Clearing the key makes the retry request a new one before querying
                        // again.
                        secretKey = null;
                        reloadItems();
                    }
                })
                .setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Shown for result 100; its only button closes the activity.
     */
    private void showUpdateAppDialog() {
        AlertDialogFragment.create(this)
                .setMessage(getString(R.string.message_update_app))
                .setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .show(false);
    }

    private void reloadItems() {
        // The loading dialog is dismissed in QUERY_FILES.
        showLoadingDialog();
        // Without a key, device data is sent to Unity and nothing is queried; the SYNC_WEB_INFO
        // reply calls this method again.
        if (secretKey == null || secretKey.isEmpty())
            UnityMessage.get(UnityMessage.Msg.SyncWebInfo)
                    .setStringArray(AppUtil.getDeviceData())
                    .send();
        else {
            // A reload always restarts at page 1 with an emptied list, unlike load-more, which
            // appends.
            listPage = 1;
            adapter.clearItemList();
            adapter.notifyDataSetChanged();

            loadItems();
        }
    }

    private void loadItems() {
        QueryParam param = new QueryParam();
        param.appVersion = AppUtil.getAppVersionCode();

        // Sort spinner positions map to query_type as follows: trend (0) gives 3, publication (1)
        // gives 1, and vote (2) gives 0.
        switch (orderBy) {
            case 0:
                param.query_type = 3;
                break;
            case 1:
                param.query_type = 1;
                break;
            case 2:
                param.query_type = 0;
                break;
            case 3:
                param.query_type = 12;
                break;
        }

        param.page = listPage;
        param.search_text = searchText;
        // requireTags is a reused field, so it is cleared before each request.
        requireTags.clear();
        switch (type) {
            // For all types the type tags are sent without setting matchAllTags, while a single
            // type requires its own tag and every selected tag. For example, Live2D with Anime
            // selected sends Live2D and Anime with matchAllTags true.
            case TYPE_ALL:
                requireTags.add(TagLive2D);
                if (UnityMessenger.get().isSpineInstalled)
                    requireTags.add(TagSpine);
                // don't add mobile video
                requireTags.addAll(selectedTags);
                break;
            case TYPE_LIVE2D:
                requireTags.add(TagLive2D);
                requireTags.addAll(selectedTags);
                param.matchAllTags = true;
                break;
            case TYPE_SPINE:
                requireTags.add(TagSpine);
                requireTags.addAll(selectedTags);
                param.matchAllTags = true;
                break;
        }
        param.requiredtags = requireTags.toArray(new String[0]);
        param.secretKey = secretKey;
        presenter.queryItems(param);
    }
}
