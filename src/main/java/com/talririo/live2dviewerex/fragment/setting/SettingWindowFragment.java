/*
 * Shows the floating viewer's window settings, fills each control from the window service's
 * current data, and posts every change on the RxBus so the window can react. When the
 * selected-apps control is tapped, the installed applications are loaded on an I/O thread and
 * sorted by label. They are then handed to that control with the already chosen packages checked,
 * while a progress dialog that cannot be cancelled covers the wait. Once loading completes, the
 * list opens on the main thread. The pending load is kept as a disposable and cancelled when the
 * fragment is destroyed.
 */
package com.talririo.live2dviewerex.fragment.setting;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talririo.live2dviewerex.R;
import com.talririo.live2dviewerex.entity.RxEventData;
import com.talririo.live2dviewerex.floatingviewer.Live2DWindowService;
import com.talririo.live2dviewerex.floatingviewer.WindowData;
import com.talririo.live2dviewerex.fragment.BaseFragment;
import com.talririo.live2dviewerex.view.RxBus;
import com.talririo.live2dviewerex.view.setting.SettingListPreference;
import com.talririo.live2dviewerex.view.setting.SettingMultiSelectPreference;
import com.talririo.live2dviewerex.view.setting.SettingPreference;
import com.talririo.live2dviewerex.view.setting.SettingSwitchPreference;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Registers itself as the change listener of all six preference controls, so one callback maps a
 * view id to its bus event.
 */
public class SettingWindowFragment extends BaseFragment
        implements SettingPreference.OnPreferenceChangedListener {
    private SettingSwitchPreference showToolBar;
    private SettingSwitchPreference touchable;
    private SettingSwitchPreference longPressMove;
    private SettingSwitchPreference showWindowBorder;
    private SettingListPreference displayMode;
    private SettingMultiSelectPreference selectedApps;

    /**
     * Snapshot taken from the window service in onCreateView; when it is null no control is filled
     * in and no listener is attached.
     */
    private WindowData windowData;
    /**
     * Only the latest app-list load is kept here; each tap overwrites it and onDestroy disposes
     * it.
     */
    private Disposable disposable;
    /**
     * Created on the first tap and reused after that; it cannot be cancelled, so it stays up until
     * the load callback dismisses it.
     */
    private ProgressDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_floatingviewer, null);

        showToolBar = view.findViewById(R.id.setting_fv_toolbar);
        touchable = view.findViewById(R.id.setting_fv_touchable);
        longPressMove = view.findViewById(R.id.setting_fv_long_press_move);
        showWindowBorder = view.findViewById(R.id.setting_fv_show_window_border);
        displayMode = view.findViewById(R.id.setting_fv_display_mode);
        selectedApps = view.findViewById(R.id.setting_fv_selected_apps);

        // Without window data the controls keep their layout defaults, and the early return skips
        // listener registration, so changes made in that state are not posted.
        windowData = Live2DWindowService.GetWindowData();
        if (windowData == null) {
            return view;
        }
        showToolBar.setChecked(windowData.showToolBar);
        touchable.setChecked(windowData.touchable);
        longPressMove.setChecked(windowData.longPressMove);
        showWindowBorder.setChecked(windowData.showWindowBorder);
        displayMode.setSelected(windowData.displayMode);

        // Intercepts the tap so the items are filled in first; showList is called only after
        // loading finishes.
        selectedApps.setOnInterceptClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog(attachedActivity);
                    loadingDialog.setIndeterminate(true);
                    loadingDialog.setCancelable(false);
                    loadingDialog.setMessage(getString(R.string.text_wait));
                }
                loadingDialog.show();

                // subscribeOn puts the loading work on an I/O thread and observeOn delivers the
                // result on the main thread, whatever their order in the chain.
                disposable = Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                        // Flag 0 requests application info with no optional extra data.
                        List<ApplicationInfo> packages = attachedActivity.getPackageManager().getInstalledApplications(0);
                        AppInfo[] appInfos = new AppInfo[packages.size()];
                        String[] entries = new String[packages.size()];
                        String[] entryValues = new String[packages.size()];
                        boolean[] checkedItems = new boolean[packages.size()];

                        // Builds one record per package so label, package name and checked state
                        // stay together through the sort; a package is checked when the window
                        // data's selected list contains its name.
                        for (int i = 0; i < appInfos.length; ++i) {
                            ApplicationInfo packageInfo = packages.get(i);
                            AppInfo info = new AppInfo();
                            info.entry = packageInfo.loadLabel(attachedActivity.getPackageManager()).toString();
                            info.entryValue = packageInfo.packageName;
                            if (SettingWindowFragment.this.windowData.selectedApps != null
                                    && SettingWindowFragment.this.windowData.selectedApps.contains(packageInfo.packageName)) {
                                info.checked = true;
                            }
                            appInfos[i] = info;
                        }

                        // Orders by display label with String.compareTo, which is case-sensitive,
                        // so "Zoo" sorts before "apple"; a null label on the left sorts first.
                        Arrays.sort(appInfos, new Comparator<AppInfo>() {
                            @Override
                            public int compare(AppInfo o1, AppInfo o2) {
                                if (o1.entry == null) {
                                    return o2.entry == null ? 0 : -1;
                                }
                                return o1.entry.compareTo(o2.entry);
                            }
                        });
                        // Splits the sorted records back into the three parallel arrays the
                        // control expects, keeping index i aligned across all three.
                        for (int i = 0; i < appInfos.length; ++i) {
                            AppInfo info = appInfos[i];
                            entries[i] = info.entry;
                            entryValues[i] = info.entryValue;
                            checkedItems[i] = info.checked;
                        }

                        selectedApps.setItems(entries, entryValues, checkedItems);

                        // The emitted value carries no data; it only tells the main-thread
                        // consumer that the items are ready.
                        e.onNext(0);
                        e.onComplete();
                    }
                })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                // The dialog is dismissed before the list opens so it does not
                                // cover the list.
                                loadingDialog.dismiss();
                                selectedApps.showList();
                            }
                        });
            }
        });

        showToolBar.setOnPreferenceChangedListener(this);
        touchable.setOnPreferenceChangedListener(this);
        longPressMove.setOnPreferenceChangedListener(this);
        showWindowBorder.setOnPreferenceChangedListener(this);
        displayMode.setOnPreferenceChangedListener(this);
        selectedApps.setOnPreferenceChangedListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposing stops the consumer from dismissing the dialog or opening the list after the
        // fragment is gone.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Each change is posted as a bus event carrying the control's new value: a Boolean for the
     * switches, the current selection for display mode, and the selected package names for the app
     * list; ids not listed are ignored.
     */
    @Override
    public void onPreferenceChanged(View view) {
        switch (view.getId()) {
            case R.id.setting_fv_toolbar:
                RxBus.get().post(new RxEventData<Object>(RxEventData.EVENT.WINDOW_PREF_TOOLBAR, showToolBar.isChecked()));
                break;
            case R.id.setting_fv_touchable:
                RxBus.get().post(new RxEventData<Object>(RxEventData.EVENT.WINDOW_PREF_TOUCHABLE, touchable.isChecked()));
                break;
            case R.id.setting_fv_long_press_move:
                RxBus.get().post(new RxEventData<Object>(RxEventData.EVENT.WINDOW_PREF_LONG_PRESS_MOVE, longPressMove.isChecked()));
                break;
            case R.id.setting_fv_show_window_border:
                RxBus.get().post(new RxEventData<Object>(RxEventData.EVENT.WINDOW_PREF_SHOW_WINDOW_BORDER, showWindowBorder.isChecked()));
                break;
            case R.id.setting_fv_display_mode:
                RxBus.get().post(new RxEventData<>(RxEventData.EVENT.WINDOW_PREF_DISPLAYMODE, displayMode.getSelected()));
                break;
            case R.id.setting_fv_selected_apps:
                RxBus.get().post(new RxEventData<Object>(RxEventData.EVENT.WINDOW_PREF_SELECTEDAPPS, selectedApps.getSelectedEntryValues()));
                break;
        }
    }

    /**
     * Holds one application's label, package name and checked state while the array is sorted.
     */
    private class AppInfo {
        public String entry;
        public String entryValue;
        public boolean checked;
    }
}
