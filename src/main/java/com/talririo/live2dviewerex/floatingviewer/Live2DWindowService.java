/*
 * Runs a floating overlay window that shows the Unity surface above other apps, and decides from
 * the foreground package and the screen state whether the window is visible. Almost every state
 * change is posted as an RxEventData on RxBus and handled in accept on the main thread; for
 * example, showWindow only sets a flag and posts WINDOW_SHOW, and accept then adds the view to the
 * WindowManager. Window bounds, kept separately for each orientation, and the user's preferences
 * live in a static WindowData. That WindowData is cached from SharedPreferences as Gson JSON and
 * saved after drags, resets and setting changes. Touch drags, edit-mode handles and broadcasts
 * change those bounds and then post WINDOW_UPDATE to push layoutParams to the window.
 */
package com.talririo.live2dviewerex.floatingviewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talririo.live2dviewerex.Live2DApplication;
import com.talririo.live2dviewerex.entity.RxEventData;
import com.talririo.live2dviewerex.util.AppUtil;
import com.talririo.live2dviewerex.view.RxBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 控制フローティングウィンドウ表示非表示
 */
public class Live2DWindowService extends UnityPlayerService implements View.OnTouchListener, View.OnLongClickListener, Consumer<RxEventData>
{
    public static final String ACTION = "com.talririo.live2dviewerex.Live2DWindowService";
    /**
     * The three ACTION_WINDOW_* strings are broadcast actions the receiver registered in onCreate
     * listens for; each becomes the RxBus event of the same meaning.
     */
    public static final String ACTION_WINDOW_RESET_POSITION = "action_window_reset_position";
    public static final String ACTION_WINDOW_LOCK_POSITION = "action_window_lock_position";
    public static final String ACTION_WINDOW_TOUCHABLE = "action_window_touchable";

    private static final String TAG = "Live2DWindowService";
    private static final String PREF_WINDOW = "pref_window";

    /**
     * Set at the end of onCreate and cleared at the start of onDestroy, so IsAlive and
     * GetWindowData report false or null while the service is still being built or torn down.
     */
    private static Live2DWindowService instance;

    public static boolean IsAlive() {
        return instance != null;
    }

    /**
     * Starts the service only when the saved isOn flag is set, no instance is alive, accessibility
     * access is on, and on Android 6.0 and later the overlay permission is granted; any missing
     * condition returns silently.
     */
    public static void StartServiceIfNeed(Context context) {
        if ( !GetWindowDataInternal().isOn ) return;
        if ( IsAlive() ) return;
        if ( !AppUtil.isAccessibilitySettingsOn(context) ) return;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Settings.canDrawOverlays(context) ) return;

        context.startService(new Intent(context, Live2DWindowService.class));
    }

    /**
     * Unlike StartServiceIfNeed, this skips the permission checks and first persists isOn = true,
     * so later StartServiceIfNeed calls will bring the window back.
     */
    public static void StartService(Context context) {
        GetWindowDataInternal().isOn = true;
        SaveWindowData();
        context.startService(new Intent(context, Live2DWindowService.class));
    }

    /**
     * Clears and saves isOn before stopping, so StartServiceIfNeed no longer restarts the service.
     */
    public static void StopService(Context context) {
        GetWindowDataInternal().isOn = false;
        SaveWindowData();
        context.stopService(new Intent(context, Live2DWindowService.class));
    }

    /**
     * Process-wide cache, loaded once and then changed in place by the service, so each save
     * writes the latest in-memory values.
     */
    private static WindowData windowData;

    public static WindowData GetWindowData() {
        if ( instance == null ) return null;

        return GetWindowDataInternal();
    }

    /**
     * Lazily loads the settings: an absent or empty "json" entry gives a fresh WindowData,
     * otherwise Gson rebuilds the stored one; after that the cached object is returned even if the
     * preference changes.
     */
    private static WindowData GetWindowDataInternal() {
        if ( windowData != null ) return windowData;

        if ( sharedPref == null ) sharedPref = Live2DApplication.get().getSharedPreferences(PREF_WINDOW, Context.MODE_PRIVATE);
        String str = sharedPref.getString("json", null);
        if ( AppUtil.isNullOrEmpty(str) ) {
            windowData = new WindowData();
        } else {
            windowData = new Gson().fromJson(str, WindowData.class);
        }
        return windowData;
    }

    /**
     * Serialises the whole cached WindowData to the "json" key; apply() writes asynchronously, and
     * nothing is written before the first load.
     */
    private static void SaveWindowData() {
        if ( windowData == null ) return;
        if ( sharedPref == null ) sharedPref = Live2DApplication.get().getSharedPreferences(PREF_WINDOW, Context.MODE_PRIVATE);
        sharedPref.edit().putString("json", new Gson().toJson(windowData)).apply();
    }

    private static SharedPreferences sharedPref;

    private WindowManager winManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Refreshed by checkOrientation; screenHeight excludes the status bar and screenOrientation is
     * 0 for landscape and 1 for portrait, the index passed to getBounds.
     */
    private int screenWidth, screenHeight, screenOrientation;
    private FloatingLayout floatingLayout;
    private HandleLayout handleLayout;
    private SurfaceView unityContainer;
    private RelativeLayout borderLayout;

    private float startX, startY;            // Used to track the finger movements.
    private Disposable subscription;

    private int statusbarHeight;
    private Intent queryIntent;
    private String curPkgName;

    /**
     * onMoving marks a touch that moved more than 10 px without dragging, which stops a later long
     * press from starting a drag; canMoveWindow is true while the current gesture drags the
     * window; posLocked blocks dragging and is not part of WindowData, so it is never saved.
     */
    private boolean onMoving = false;
    private boolean canMoveWindow = false;
    private boolean posLocked = false;

    /**
     * isViewShowing changes as soon as show or hide is requested, before the WINDOW_SHOW or
     * WINDOW_HIDE event adds or removes the view; isHideInApp means the window is currently shrunk
     * while this app is in front.
     */
    private boolean isViewShowing = false;
    private boolean isScreenOn = true;
    private boolean isEditMode = false;
    private boolean isHideInApp = false;
    /**
     * Static, so SetHideInApp and SetModelScale work whether or not an instance exists;
     * shouldHideInApp is read only when this app's own package comes to the front, and scale only
     * when edit mode shows the handles.
     */
    private static boolean shouldHideInApp;
    private static float scale;

    /**
     * Hands every registered broadcast to onBroadcastReceived.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcastReceived(intent);
        }
    };

    public static void SetModelScale(float s) {
        scale = s;
    }

    public static void SetHideInApp(boolean b) {
        shouldHideInApp = b;
    }

    // サービスが動作していない場合、ライブ壁紙を終了するか、アプリを終了する
    public static void OnAppDestroy() {
        // The early return keeps the process up while the floating window service is alive;
        // otherwise the live wallpaper is shut down if it was initialised, or the app exits.
        if ( Live2DWindowService.IsAlive() ) return;

        LiveWallpaperManager serviceManager = LiveWallpaperManager.getServiceManager();
        if ( serviceManager.isInitialized() ) {
            serviceManager.deInit(Live2DApplication.get());
        } else {
            Live2DApplication.exit(0);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Starting with this app's own package makes the first WINDOW_CHANGE from onStartCommand
        // take the own-app branch of onWindowChanged and show the window.
        curPkgName = getPackageName();
        GetWindowDataInternal();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(ACTION_WINDOW_RESET_POSITION);
        filter.addAction(ACTION_WINDOW_LOCK_POSITION);
        filter.addAction(ACTION_WINDOW_TOUCHABLE);
        registerReceiver(mReceiver, filter);

        // winManager and statusbarHeight must be set before verifyData runs, because
        // checkOrientation reads both.
        winManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // When the status_bar_height resource is not found, statusbarHeight stays 0 and the full
        // display height is used.
        int statusbarHeightId = getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusbarHeightId > 0) statusbarHeight = getApplicationContext().getResources().getDimensionPixelSize(statusbarHeightId);

        floatingLayout = new FloatingLayout(this);
        unityContainer = new SurfaceView(this);
        // The Unity surface fills the whole floating window.
        floatingLayout.addView(unityContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        floatingLayout.setOnTouchListener(this);
        floatingLayout.setOnLongClickListener(this);

        // The border sits above the Unity surface and starts hidden; a drag shows it only when
        // showWindowBorder is set.
        borderLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_floating_border, null);
        floatingLayout.addView(borderLayout);
        borderLayout.setVisibility(View.GONE);
        isViewShowing = false;

        // 0: 横向き, 1: 縦向き
        verifyData(0);
        verifyData(1);

        layoutParams = new WindowManager.LayoutParams();

        // The handles window reports edge drags and whole-window moves in pixels; both change the
        // current orientation's bounds in place.
        handleLayout = HandleLayout.create(this, winManager, new HandleLayout.HandleListener() {
            @Override
            public void onResize(int dx, int dy, int direction) {
                WindowData.Bounds bounds = windowData.getBounds(screenOrientation);
                // Direction 0 moves the left edge, any other value the right edge; dy always moves
                // the bottom, so the top stays fixed. Example: direction 0 with dx = -30 lowers
                // left by 30 and widens the window by 30.
                if ( direction == 0 ) {
                    bounds.left += dx;
                } else {
                    bounds.right += dx;
                }
                bounds.bottom += dy;
                // Applied to the floating window at once; saved when editing ends.
                updateLayout();
                RxBus.get().post( new RxEventData(RxEventData.EVENT.WINDOW_UPDATE) );
            }

            @Override
            public void onMove(int dx, int dy) {
                updateWindowPosition(dx, dy);
            }

            @Override
            public Point getScreenSize() {
                return new Point(screenWidth, screenHeight);
            }
        });

        // If Unity is already running, the start is announced at once; otherwise accept posts
        // WINDOW_SERVICE_START when UNITY_STARTED arrives.
        if ( isUnityInstantiated() ) {
            RxBus.get().post( new RxEventData(RxEventData.EVENT.WINDOW_SERVICE_START) );
        }
        initUnityPlayer(unityContainer);

        // Events are handled on the main thread, where WindowManager and view calls must run; the
        // subscription is disposed when WINDOW_DESTROY is handled.
        subscription = RxBus.get().toObservable(RxEventData.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);

        startService(new Intent(this, WindowChangeDetectingService.class));
        if ( windowData.showToolBar ) {
            // The current lock and touch state is handed over before the notification service is
            // started.
            NotificationService.UpdateNotification(posLocked, windowData.touchable);
            startService(new Intent(this, NotificationService.class));
        }
        // Published last, so IsAlive turns true only after setup has finished.
        instance = this;
    }

    /**
     * An empty or inverted rectangle for the given orientation is reset to the top-left quarter of
     * the current screen. Each side is then forced to at least 200 px.
     */
    private void verifyData(int orientation) {
        WindowData.Bounds bounds = windowData.getBounds(orientation);
        if ( bounds.width() <= 0 || bounds.height() <= 0 ) {
            // 未設定の場合、画面の半分のサイズで初期化
            checkOrientation();
            bounds.set(0, 0, screenWidth/2, screenHeight/2);
        }

        // Example: left 100 and right 250 give right = max(300, 250) = 300, a width of 200.
        bounds.right = Math.max(bounds.left+200, bounds.right);
        bounds.bottom = Math.max(bounds.top+200, bounds.bottom);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system restarts a killed service with a null intent; such a
        // restart is stopped here instead of showing the window.
        if ( intent == null ) {
            Log.e("onStartCommand", "Service was stopped and automatically restarted by the system. Stopping self now.");
            stopSelf();
        } else {
            // Re-evaluates visibility for the last known package, which on the first start is this
            // app itself.
            RxBus.get().post( new RxEventData<>(RxEventData.EVENT.WINDOW_CHANGE, curPkgName) );
        }
        return START_STICKY;
    }

    /**
     * Rebuilds layoutParams for the current orientation but does not call the WindowManager;
     * callers follow it with addView, updateViewLayout or a WINDOW_UPDATE post.
     */
    private void updateLayout() {
        checkOrientation();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // reset the layout param
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // Flags are assigned rather than OR-ed, so turning touch back on drops a
        // FLAG_NOT_TOUCHABLE set by an earlier call.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        if ( !windowData.touchable ) layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;   // dispatch touch event to the behind view

        WindowData.Bounds bounds = windowData.getBounds(screenOrientation);
        layoutParams.width =  bounds.width();
        layoutParams.height =  bounds.height();
        updateLayoutTransform(bounds);
    }

    /**
     * A square display counts as portrait. Example: 1080×2340 with a 63 px status bar gives
     * screenWidth 1080, screenHeight 2277 and orientation 1.
     */
    private void checkOrientation() {
        Point size = new Point();
        winManager.getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y - statusbarHeight;
        screenOrientation = size.x > size.y ? 0 : 1;
    }

    @Override
    public void onDestroy() {
        // Cleared first, so IsAlive is already false during the rest of teardown.
        instance = null;
        unregisterReceiver(mReceiver);
        // Only posts WINDOW_HIDE; the view is removed when that event is handled.
        hideWindow();
        // Edit mode ends with the service: the handles window goes with the floating one.
        handleLayout.hide();
        RxBus.get().post( new RxEventData(RxEventData.EVENT.WINDOW_DESTROY) );
        stopService(new Intent(this, WindowChangeDetectingService.class));
        stopService(new Intent(this, NotificationService.class));

        // Final save of any bounds or preferences changed since the last save.
        SaveWindowData();
        RxBus.get().post( new RxEventData(RxEventData.EVENT.WINDOW_SERVICE_STOP) );
        super.onDestroy();
    }

    // 長押しで位置を移動する場合
    @Override
    public boolean onLongClick(View view) {
        // A long press enables dragging only in long-press mode, when the position is unlocked and
        // the finger has not already moved past the 10 px threshold.
        if ( !posLocked && windowData.longPressMove && !onMoving ) {
            canMoveWindow = true;
            if (windowData.showWindowBorder) borderLayout.setVisibility(View.VISIBLE);
        }
        // Returning false leaves the long click unconsumed.
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every event goes to onViewTouch first, whether or not the window is being dragged.
        onViewTouch(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getRawX();
                startY = event.getRawY();
                // With a lock or in long-press mode, touch down cannot start a drag; only
                // onLongClick can enable it.
                if ( posLocked || windowData.longPressMove ) {
                    canMoveWindow = false;
                } else {
                    canMoveWindow = true;
                    if ( windowData.showWindowBorder ) borderLayout.setVisibility(View.VISIBLE);
                }
                onMoving = false;
                break;

            case MotionEvent.ACTION_MOVE:
                float x = event.getRawX();
                float y = event.getRawY();
                // Deltas are measured from the previous event, not from touch down, because startX
                // and startY advance after each move. Example: raw x 100 then 112 gives dx 12.
                int dx = (int) (x - startX);
                int dy = (int) (y - startY);
                if ( canMoveWindow ) {
                    updateWindowPosition(dx, dy);
                } else {
                    // Example: a 12 px step with dragging off sets onMoving, so onLongClick will
                    // not enable a drag for this gesture.
                    if (Math.abs(dx) > 10 || Math.abs(dy) > 10) onMoving = true;
                }
                startX = x;
                startY = y;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The position is saved once when the gesture ends, not on every move.
                if ( canMoveWindow ) {
                    canMoveWindow = false;
                    if ( !isEditMode ) borderLayout.setVisibility(View.GONE);
                    SaveWindowData();

                    // Orientation is read again so the final transform uses the bounds of the
                    // orientation now on screen.
                    checkOrientation();
                    updateLayoutTransform(windowData.getBounds(screenOrientation));
                    RxBus.get().post(new RxEventData(RxEventData.EVENT.WINDOW_UPDATE));
                }
                onMoving = false;
                break;
        }

        // Returning false lets the view's own touch handling run, which is what detects the long
        // click.
        return false;
    }

    /**
     * Shifts the current orientation's bounds while keeping their size, then requests a layout
     * update; it does not save.
     */
    private void updateWindowPosition(int dx, int dy) {
        WindowData.Bounds bounds = windowData.getBounds(screenOrientation);
        bounds.offset(dx, dy);
        updateLayoutTransform(bounds);
        RxBus.get().post( new RxEventData(RxEventData.EVENT.WINDOW_UPDATE) );
    }

    private void updateLayoutTransform(WindowData.Bounds bounds) {
        // With LEFT|TOP gravity, x and y are offsets from the screen's top-left corner.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = bounds.left;
        layoutParams.y = bounds.top;
    }

    // 画面オン・オフと通知からの操作を受け取り、最後にWINDOW_CHANGEを送る
    private void onBroadcastReceived(Intent intent) {
        // Each broadcast is turned into RxBus events, so the state changes themselves happen in
        // accept.
        switch (intent.getAction()) {
            case Intent.ACTION_SCREEN_OFF:
                isScreenOn = false;
                break;
            case Intent.ACTION_SCREEN_ON:
                isScreenOn = true;
                break;

            case ACTION_WINDOW_RESET_POSITION:
                RxBus.get().post(new RxEventData(RxEventData.EVENT.WINDOW_RESET_POSITION));
                break;
            case ACTION_WINDOW_LOCK_POSITION:
                RxBus.get().post(new RxEventData(RxEventData.EVENT.WINDOW_LOCK_POSITION));
                break;
            case ACTION_WINDOW_TOUCHABLE:
                RxBus.get().post(new RxEventData(RxEventData.EVENT.WINDOW_TOUCHABLE));
                break;
        }
        // After screen off this hides the window and clears curPkgName. After screen on curPkgName
        // is null, so nothing is shown until a WINDOW_CHANGE with a package name arrives.
        RxBus.get().post( new RxEventData(RxEventData.EVENT.WINDOW_CHANGE, curPkgName) );
    }

    @Override
    public void accept(RxEventData data) throws Exception {
        switch (data.event) {
            case UNITY_STARTED:
                RxBus.get().post(new RxEventData(RxEventData.EVENT.WINDOW_SERVICE_START));
                break;

            case WINDOW_EDIT_MODE:
                // The attachment must be a Boolean; a request for the mode already active is
                // ignored.
                boolean isEdit = (boolean) data.attachment;
                if ( isEditMode == isEdit ) break;

                isEditMode = isEdit;
                if ( isEditMode ) {
                    WindowData.Bounds bounds = windowData.getBounds(screenOrientation);
                    handleLayout.show(bounds.left, bounds.top, bounds.width(), bounds.height(), scale);
                } else {
                    handleLayout.hide();
                    // Leaving edit mode re-applies the layout and saves the resized bounds through
                    // WINDOW_SETTING_UPDATE.
                    RxBus.get().post( new RxEventData(RxEventData.EVENT.WINDOW_SETTING_UPDATE) );
                }
                break;

            case MODEL_EDIT_WINDOW:
                // Unity's window editing: the model's scale comes along, and a second request ends
                // editing.
                SetModelScale((float) data.attachment);
                RxBus.get().post( new RxEventData<>(RxEventData.EVENT.WINDOW_EDIT_MODE, !isEditMode) );
                break;

            case WINDOW_SHOW:
                // The layout is rebuilt just before addView, so the window appears with the latest
                // bounds and flags; the guard in showWindow keeps the view from being added twice.
                updateLayout();
                if ( floatingLayout != null ) {
                    winManager.addView(floatingLayout, layoutParams);
                    onVisibilityChanged(true);
                }
                break;

            case WINDOW_HIDE:
                onVisibilityChanged(false);
                // Paired with WINDOW_SHOW through the isViewShowing guard in hideWindow.
                if ( floatingLayout != null ) winManager.removeView(floatingLayout);
                break;

            case WINDOW_UPDATE:
                // Skipped while hidden, since updateViewLayout needs an attached view.
                if ( isViewShowing && floatingLayout != null ) winManager.updateViewLayout(floatingLayout, layoutParams);
                break;

            case WINDOW_HIDE_IN_APP:
                if ( isHideInApp ) {
                    // The window stays attached but shrinks to 1×1 px; restoring takes size and
                    // position from the current orientation's bounds.
                    layoutParams.width = 1;
                    layoutParams.height = 1;
                } else {
                    WindowData.Bounds bounds = windowData.getBounds(screenOrientation);
                    layoutParams.width =  bounds.width();
                    layoutParams.height =  bounds.height();
                    updateLayoutTransform(bounds);
                }
                // isHideInApp is set by onWindowChanged or onConfigurationChanged's caller path
                // before this event is posted.
                RxBus.get().post( new RxEventData(RxEventData.EVENT.WINDOW_UPDATE) );
                break;

            case WINDOW_CHANGE:
                String pkgName = (String) data.attachment;
                onWindowChanged(pkgName);
                break;

            case WINDOW_SETTING_UPDATE:
                // Only an attached view can be updated; while hidden, the new settings apply on
                // the next WINDOW_SHOW.
                if ( isViewShowing ) {
                    updateLayout();
                    winManager.updateViewLayout(floatingLayout, layoutParams);
                }

                // プリファレンスが変わったことを保存
                SaveWindowData();

                if ( windowData.showToolBar ) {
                    NotificationService.UpdateNotification(posLocked, windowData.touchable);
                }
                break;

            case WINDOW_TOUCHABLE:
                // The toggle is saved and its touch flag rebuilt through WINDOW_SETTING_UPDATE.
                windowData.touchable = !windowData.touchable;
                {
                    int id = windowData.touchable ? R.string.text_touch_enabled : R.string.text_touch_disabled;
                    Toast.makeText(this, getString(id), Toast.LENGTH_SHORT).show();
                }
                RxBus.get().post( new RxEventData(RxEventData.EVENT.WINDOW_SETTING_UPDATE) );
                break;

            case WINDOW_LOCK_POSITION:
                // Changes only this instance's field and the notification; it is not saved.
                posLocked = !posLocked;
                {
                    int id = posLocked ? R.string.text_locked : R.string.text_unlocked;
                    Toast.makeText(this, getString(id), Toast.LENGTH_SHORT).show();
                }

                if ( windowData.showToolBar ) {
                    NotificationService.UpdateNotification(posLocked, windowData.touchable);
                }
                break;

            case WINDOW_RESET_POSITION:
                WindowData.Bounds bounds = windowData.getBounds(screenOrientation);
                // Offsetting by the negated corner moves the window to 0,0 and keeps its size.
                // Example: left 300, top 500 gives an offset of -300, -500.
                updateWindowPosition(-bounds.left, -bounds.top);

                SaveWindowData();
                break;

            case WINDOW_PREF_SHOW_WINDOW_BORDER:
                windowData.showWindowBorder = (boolean) data.attachment;
                SaveWindowData();
                break;
            case WINDOW_PREF_DISPLAYMODE:
                windowData.displayMode = (int) data.attachment;
                SaveWindowData();
                // Runs the visibility decision again for the package last seen in front.
                onWindowChanged(curPkgName);
                break;
            case WINDOW_PREF_SELECTEDAPPS:
                //noinspection unchecked
                windowData.selectedApps = (List<String>) data.attachment;
                SaveWindowData();
                break;
            case WINDOW_PREF_TOUCHABLE:
                // No direct save; WINDOW_SETTING_UPDATE saves and applies it.
                windowData.touchable = (boolean) data.attachment;
                RxBus.get().post( new RxEventData(RxEventData.EVENT.WINDOW_SETTING_UPDATE) );
                break;
            case WINDOW_PREF_LONG_PRESS_MOVE:
                windowData.longPressMove = (boolean) data.attachment;
                SaveWindowData();
                break;
            case WINDOW_PREF_TOOLBAR:
                windowData.showToolBar = (boolean) data.attachment;
                SaveWindowData();
                // The notification service is started or stopped at once to match the toggle.
                if ( windowData.showToolBar ) {
                    NotificationService.UpdateNotification(posLocked, windowData.touchable);
                    startService(new Intent(this, NotificationService.class));
                } else {
                    stopService(new Intent(this, NotificationService.class));
                }
                break;

            case WINDOW_DESTROY:
                // Disposing first stops further events from reaching accept before onViewDestroy
                // runs.
                if ( subscription != null && !subscription.isDisposed() ) subscription.dispose();
                onViewDestroy();
                break;
        }
    }

    private void showWindow() {
        // The guard means repeated calls post WINDOW_SHOW at most once until the window is hidden
        // again.
        if ( isViewShowing ) return;

        isViewShowing = true;
        RxBus.get().post( new RxEventData(RxEventData.EVENT.WINDOW_SHOW) );
    }

    private void hideWindow() {
        if ( !isViewShowing ) return;

        isViewShowing = false;
        RxBus.get().post( new RxEventData(RxEventData.EVENT.WINDOW_HIDE) );
    }

    /**
     * Screen off always hides. This app's own package always shows the window, shrunk when
     * shouldHideInApp is set. An unchanged package is ignored. Otherwise displayMode decides: 0
     * only launchers, 1 everywhere, 2 only selected apps, 3 all but selected apps; any other value
     * hides.
     */
    private void onWindowChanged(String pkgName) {
        if ( !isScreenOn ) {
            curPkgName = null;
            hideWindow();
            return;
        }
        if ( pkgName == null ) return;

        // 自分のApp自体の場合、特別対応
        if ( getPackageName().equals(pkgName) ) {
            curPkgName = pkgName;
            showWindow();

            isHideInApp = shouldHideInApp;
            RxBus.get().post( new RxEventData(RxEventData.EVENT.WINDOW_HIDE_IN_APP) );
            return;
        } else if ( isHideInApp ) {
            // Leaving this app restores the full size before the normal checks run.
            isHideInApp = false;
            RxBus.get().post( new RxEventData(RxEventData.EVENT.WINDOW_HIDE_IN_APP) );
        }

        // Same package as last time: the current state is kept.
        if ( curPkgName != null && curPkgName.equals(pkgName) ) return;
        curPkgName = pkgName;

        boolean showWindow = false;

        int displayMode = windowData.displayMode;
        switch (displayMode) {
            case 1:
                showWindow = true;
                break;
            case 0:
                showWindow = isHome(pkgName);
                break;
            case 2:
                showWindow = isSelectedApp(pkgName, windowData.selectedApps);
                break;
            case 3:
                showWindow = !isSelectedApp(pkgName, windowData.selectedApps);
                break;
        }

        // スクリーンオンを二重チェックする
        if ( showWindow && isScreenOn ) {
            showWindow();
        } else {
            hideWindow();
        }
    }

    /**
     * Linear search of the stored package names; a null or empty list means no app is selected.
     */
    private boolean isSelectedApp(String curPkg, List<String> selectedApps) {
        if ( selectedApps == null || selectedApps.size() == 0 ) return false;
        for (int i = 0, size = selectedApps.size(); i < size; i++) {
            String pkg = selectedApps.get(i);
            if ( pkg.equals(curPkg) ) return true;
        }

        return false;
    }

    /**
     * Builds the home-intent query once, but asks the PackageManager on every call; any app that
     * resolves the home intent counts, not only the current default launcher.
     */
    private boolean isHome(String curPkgName) {
        if (queryIntent == null) {
            queryIntent = new Intent(Intent.ACTION_MAIN);
            queryIntent.addCategory(Intent.CATEGORY_HOME);
        }

        List<ResolveInfo> resolves = getPackageManager().queryIntentActivities(queryIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : resolves) {
            if ( curPkgName.equals(info.activityInfo.packageName) ) return true;
        }

        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Ignored while the window is hidden.
        if ( !isViewShowing ) return;

        checkOrientation();

        // 画面の向きが変わる場合、編集モードを解除する
        RxBus.get().post( new RxEventData(RxEventData.EVENT.WINDOW_HIDE_IN_APP) );
        RxBus.get().post( new RxEventData(RxEventData.EVENT.WINDOW_EDIT_MODE, false) );
    }
}
