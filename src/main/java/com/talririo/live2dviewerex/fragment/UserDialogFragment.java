/*
 * Shows the user's account type, point balance and rewarded-video controls in one dialog, and
 * gates point-costing actions behind it. Requests go out as UnityMessage sends, and replies come
 * back as RxEventData events on the RxBus, which onEventReceived applies to the views on the main
 * thread. Ad handling runs in a fixed order: load the ad settings, initialise AdManager, query the
 * ad state, get an AdSource, then react to its onStateChanged callbacks. A single static instance
 * is kept, and onDismiss clears it and disposes both subscriptions.
 */
package com.talririo.live2dviewerex.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talririo.ad.hub.AdData;
import com.talririo.ad.hub.AdSource;
import com.talririo.live2dviewerex.R;
import com.talririo.live2dviewerex.activity.AuthActivity;
import com.talririo.live2dviewerex.activity.BaseActivity;
import com.talririo.live2dviewerex.entity.RxEventData;
import com.talririo.live2dviewerex.floatingviewer.Live2DWindowService;
import com.talririo.live2dviewerex.presenter.HttpPresenter;
import com.talririo.live2dviewerex.unity.UnityMessage;
import com.talririo.live2dviewerex.unity.UnityMessenger;
import com.talririo.live2dviewerex.util.AdManager;
import com.talririo.live2dviewerex.util.AppUtil;
import com.talririo.live2dviewerex.view.RxBus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 使用者點數與廣告
 */

public class UserDialogFragment extends BaseDialogFragment implements AdSource.AdListener {

	/**
	 * Holds the one open dialog so that show() can reuse it; onDismiss sets it back to null so the
	 * next show() builds a fresh fragment.
	 */
	private static UserDialogFragment instance;
	private BaseActivity activity;
	private AlertDialogFragment steamDialog;

	private TextView tvUserType;
	private TextView tvPoints;
	private TextView tvUserNote;
	private TextView tvUserNote2;
	private TextView tvUserNote3;
	private Button btnWatchAd;
	private Button btnUpgrade;

	/**
	 * Set only when a GET_AD_STATE reply with code 0 arrives, and cleared by every queryAdState
	 * call, so ad callbacks are ignored while a query is pending.
	 */
	private boolean isAdAvailable = false;
	private AdSource.STATE adState;
	private AdSource adSource;

	/**
	 * Bus subscription made in onCreate and disposed in onDismiss.
	 */
	private Disposable dialogObserver;
	private Disposable adStateObserver;
	/**
	 * Auth payload passed to show() for a new dialog; onStart sends it once and then clears it.
	 */
	private String authData;

	/**
	 * Authorised users get the callback at once with a null view and no dialog; other users need
	 * count > 0 and enough points, or they are sent to this dialog with a toast.
	 */
	public static void checkUserAuthAndPoint(BaseActivity activity, int perPoint, int count, View.OnClickListener confirmCallback) {
		UnityMessenger messenger = UnityMessenger.get();
		if(messenger.isAuthorized) {
			confirmCallback.onClick(null);
		} else if(count > 0 && messenger.point >= perPoint * count) {
			// 免費使用者需要在這邊扣點數再繼續
			int totalPoint = perPoint * count;
			// The total cost is perPoint times count: with perPoint 5, count 3 and 20 points, 15
			// <= 20, so the confirm dialog asks about 15 of the 20 points. With count 0 this
			// branch is skipped and the else branch runs.
			AlertDialogFragment.create(activity)
				.setMessage(activity.getString(R.string.message_use_point_confirm, totalPoint, messenger.point))
				.setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(confirmCallback != null) {
							confirmCallback.onClick(null);
						}
					}
				})
				.setNegativeButton(R.string.text_cancel, null)
				.show();
		} else {
			// Passing null auth data opens the dialog or leaves an open one unchanged, since
			// show() only forwards non-null data.
			UserDialogFragment.show(activity, null);
			AppUtil.toast(R.string.message_point_not_enough);
		}
	}

	/**
	 * If a live dialog already exists, no second one is created, and the auth data is sent
	 * straight through doAuth on the existing instance.
	 */
	public static void show(BaseActivity parent, String authData) {
		if(instance == null || !instance.isAlive()) {
			instance = new UserDialogFragment();
			instance.authData = authData;
			instance.show(BaseFragment.getFragmentManager(parent), "user_dialog");
		} else if(authData != null) {
			instance.doAuth(authData);
		}
	}

	/**
	 * Shows the activity's loading dialog; the AUTH_UPDATE event dismisses it.
	 */
	private void doAuth(String authData) {
		activity.showLoadingDialog();
		UnityMessage.get(UnityMessage.Msg.SyncAuth)
			.setString(authData)
			.setStringArray(AppUtil.getDeviceData())
			.setBool(true)
			.send();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The auth request is held until onStart because doAuth needs the activity field that
		// onCreate sets.
		if(authData != null) {
			doAuth(authData);
		}
		authData = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (BaseActivity) attachedActivity;

		// Events are delivered on the main thread so the handler can touch views directly.
		dialogObserver = RxBus.get().toObservable(RxEventData.class)
			.observeOn(AndroidSchedulers.mainThread())
			.subscribeOn(Schedulers.io())
			.subscribe(new Consumer<RxEventData>() {
				@Override
				public void accept(RxEventData data) throws Exception {
					onEventReceived(data);
				}
			}, new Consumer<Throwable>() {
				@Override
				public void accept(Throwable throwable) throws Exception {
					throwable.printStackTrace();
				}
			});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the floating window while the dialog is in front; onDismiss shows it again only
		// when the host is the main activity.
		hideLive2DWindow(true);
	}

	private void onEventReceived(RxEventData data) {
		// isAlive is not a pure check: when the activity is missing it also shows a toast and
		// dismisses the dialog.
		if(!isAlive()) {
			return;
		}
		switch(data.event) {
		case AUTH_UPDATE:
			activity.dismissLoadingDialog();

			boolean isAuthorized = UnityMessenger.get().isAuthorized;
			tvUserType.setText(isAuthorized ?
				R.string.text_steam_user : R.string.text_free_user);

			// A true attachment means an alert reports success or failure; otherwise only the
			// labels are refreshed.
			if((Boolean) data.attachment) {
				if(isAuthorized) {
					tvUserNote.setVisibility(View.GONE);
					btnUpgrade.setText(R.string.text_update_steam_auth);
					AlertDialogFragment.alert(activity, R.string.message_auth_success, R.string.text_confirm);
				} else {
					AlertDialogFragment.alert(activity, R.string.message_auth_failed, R.string.text_confirm);
				}
			} else if(isAuthorized) {
				tvUserNote.setVisibility(View.GONE);
				btnUpgrade.setText(R.string.text_update_steam_auth);
			}
			break;
		case SYNC_POINT:
			tvPoints.setText(Integer.toString(UnityMessenger.get().point));
			break;
		case CLAIM_POINT:
			tvPoints.setText(Integer.toString(UnityMessenger.get().point));
			AppUtil.toast(getString(R.string.message_get_point_reward, (int)data.attachment));
			break;
		case SYNC_AD_DATA:
			// A null attachment means loading the ad settings failed, so the button is re-enabled
			// to let the user retry. AdManager is initialised only once, then the ad state is
			// queried.
			if(data.attachment == null) {
				btnWatchAd.setEnabled(true);
				btnWatchAd.setText(R.string.text_load_ad_placement_failed);
			} else if(!AdManager.isInitialized()) {
				AdManager.init((AdData.AdNetwork[]) data.attachment, attachedActivity);
				queryAdState();
			}
			break;
		case GET_AD_STATE:
			int[] state = (int[]) data.attachment;
			// Code 0 stops polling and fetches an ad source, code 1 stops polling and shows the
			// daily-limit text, and code 2 shows the wait value from state[2] and starts polling
			// once a second until code 0 or 1 arrives.
			switch(state[0]) {
			case 0:
				stopLoopQueryAdState();
				isAdAvailable = true;
				updateAdSource();
				break;
			case 1:
				stopLoopQueryAdState();
				isAdAvailable = false;
				btnWatchAd.setEnabled(false);
				btnWatchAd.setText(R.string.text_reach_daily_limit);
				break;
			case 2:
				isAdAvailable = false;
				btnWatchAd.setEnabled(false);
				btnWatchAd.setText(getString(R.string.text_next_ad_time, state[2]));
				startLoopQueryAdState();
				break;
			}
			// state[1] is passed on as the watched count shown in the third note.
			updateUserNotes(state[1]);
			break;
		case AUTH_REQUEST:
			activity.showLoadingDialog();
			UnityMessage.get(UnityMessage.Msg.SyncAuth)
				.setString((String) data.attachment)
				.setStringArray(AppUtil.getDeviceData())
				.send();
			break;
		case GET_TAOBAO_URL:
			activity.dismissLoadingDialog();

			// A null URL shows the request-failed alert, and an empty URL opens nothing.
			if(data.attachment == null) {
				AlertDialogFragment.alert(activity, R.string.text_request_failed, R.string.text_confirm);
			} else {
				String url = (String) data.attachment;
				if(!url.isEmpty()) {
					AppUtil.openUrl(activity, url);
				}
			}

			break;
		}
	}

	private void startLoopQueryAdState() {
		// The guard keeps repeated code-2 replies from stacking several timers.
		if(adStateObserver != null) {
			return;
		}
		// Sends the first query one second after subscribing and repeats every second; each tick
		// disables the button and clears isAdAvailable through queryAdState.
		adStateObserver = Observable.interval(1, 1, TimeUnit.SECONDS)
			.observeOn(AndroidSchedulers.mainThread())
			.subscribeOn(Schedulers.io())
			.subscribe(new Consumer<Long>() {
				@Override
				public void accept(Long aLong) throws Exception {
					queryAdState();
				}
			});
	}

	private void stopLoopQueryAdState() {
		if(adStateObserver == null) {
			return;
		}
		if(!adStateObserver.isDisposed()) {
			adStateObserver.dispose();
		}
		// Resetting to null lets startLoopQueryAdState begin a new timer later.
		adStateObserver = null;
	}

	/**
	 * Fills the three notes from the shared ad setting: costs per import and download, the reward
	 * range, and the caps together with the watched count.
	 */
	private void updateUserNotes(int watched) {
		AdData.AdSetting setting = UnityMessenger.get().adSetting;

		tvUserNote.setText(
			getString(R.string.message_user_note,
				setting.importCostPoint,
				setting.downloadCostPoint));

		tvUserNote2.setText(
			getString(R.string.message_user_note_2,
				setting.minWatchReward,
				setting.maxWatchReward));

		tvUserNote3.setText(
			getString(R.string.message_user_note_3,
				setting.freqCap,
				setting.amountCap,
				watched));

		// The cost note applies only to unauthorised users.
		tvUserNote.setVisibility(UnityMessenger.get().isAuthorized ? View.GONE : View.VISIBLE);
		tvUserNote3.setVisibility(View.VISIBLE);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(attachedActivity);
		View view = LayoutInflater.from(attachedActivity).inflate(R.layout.dialog_user, null);

		tvUserType = view.findViewById(R.id.tv_user_type);
		tvPoints = view.findViewById(R.id.tv_points);
		tvUserNote = view.findViewById(R.id.tv_user_note);
		tvUserNote2 = view.findViewById(R.id.tv_user_note_2);
		tvUserNote3 = view.findViewById(R.id.tv_user_note_3);
		btnWatchAd = view.findViewById(R.id.btn_watch_ad);
		btnUpgrade = view.findViewById(R.id.btn_upgrade);

		// The notes stay hidden until the first ad-state reply runs updateUserNotes.
		tvUserNote.setVisibility(View.GONE);
		tvUserNote3.setVisibility(View.GONE);

		boolean isAuthorized = UnityMessenger.get().isAuthorized;
		tvUserType.setText(isAuthorized ? R.string.text_steam_user : R.string.text_free_user);
		tvPoints.setText(Integer.toString(UnityMessenger.get().point));

		if(isAuthorized) {
			btnUpgrade.setText(R.string.text_update_steam_auth);
		} else {
			btnUpgrade.setText(R.string.text_upgrade_to_steam_user);
		}
		btnUpgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Authorisation is checked at click time, so a user who became authorised while
				// the dialog was open goes straight to AuthActivity.
				if(UnityMessenger.get().isAuthorized) {
					AuthActivity.start(attachedActivity);
				} else {
					showUpgradeDialog();
				}
			}
		});

		btnWatchAd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isAlive()) {
					return;
				}
				// Before AdManager is initialised, a click loads the ad settings instead, asking
				// for confirmation first when not on Wi-Fi.
				if(!AdManager.isInitialized()) {
					if(AppUtil.isWifi(attachedActivity)) {
						loadAdSetting();
					} else {
						AlertDialogFragment.create(activity)
							.setTitle(R.string.text_caution)
							.setMessage(R.string.message_data_traffic_alert)
							.setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									loadAdSetting();
								}
							})
							.setNegativeButton(R.string.text_cancel, null)
							.show();
					}
					return;
				}
				// An ad is shown only when all three conditions hold; the button is disabled first
				// so a second tap cannot start another showAd while the ad opens.
				if(isAdAvailable && adSource != null && adState == AdSource.STATE.AD_LOADED) {
					btnWatchAd.setEnabled(false);
					btnWatchAd.setText(R.string.text_try_to_play);
					adSource.showAd(attachedActivity);
				}
			}
		});
		// With AdManager already initialised, the state is queried at once; otherwise the button
		// invites the user to load the ad settings.
		if(AdManager.isInitialized()) {
			queryAdState();
		} else {
			btnWatchAd.setEnabled(true);
			btnWatchAd.setText(R.string.text_load_rewarded_video);
		}

		builder.setTitle(R.string.text_user).setView(view);
		return builder.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The activity check protects the window update, which calls activity.getPackageName().
		if(activity != null && activity.isMainActivity()) {
			hideLive2DWindow(false);
		}
		if(dialogObserver != null && !dialogObserver.isDisposed()) {
			dialogObserver.dispose();
		}

		stopLoopQueryAdState();

		// Clearing the static reference lets the next show() create a new dialog.
		instance = null;
		super.onDismiss(dialog);
	}

	private void hideLive2DWindow(boolean hide) {
		Live2DWindowService.SetHideInApp(hide);
		// Posts WINDOW_CHANGE with the package name so bus listeners can react to the new hide
		// flag.
		RxBus.get().post(new RxEventData(RxEventData.EVENT.WINDOW_CHANGE, activity.getPackageName()));
	}

	private void showUpgradeDialog() {
		if(!isAlive()) {
			return;
		}
		View view = activity.getLayoutInflater().inflate(R.layout.view_tips_steam, null);
		view.findViewById(R.id.btn_steam).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(steamDialog != null) {
					steamDialog.dismissAllowingStateLoss();
				}
				AppUtil.openUrl(activity, "https://store.steampowered.com/app/616720/Live2DViewerEX/");
			}
		});
		View btn_taobao = view.findViewById(R.id.btn_taobao);
		Locale local = Locale.getDefault();
		// The extra purchase button appears only when both language and country match
		// Locale.SIMPLIFIED_CHINESE (zh_CN).
		if(local.getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage())
			&& local.getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
			btn_taobao.setVisibility(View.VISIBLE);
			btn_taobao.findViewById(R.id.btn_taobao).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(steamDialog != null) {
						steamDialog.dismissAllowingStateLoss();
					}
					showTaobaoDialog();
				}
			});
		} else {
			btn_taobao.setVisibility(View.GONE);
		}
		// steamDialog is kept so that either button inside its view can dismiss it before opening
		// a page or the next dialog.
		steamDialog = AlertDialogFragment.create(activity)
			.setTitle(R.string.text_upgrade_to_steam_user)
			.setView(view)
			.setPositiveButton(R.string.text_authenticate, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AuthActivity.start(attachedActivity);
				}
			})
			.setNegativeButton(R.string.text_cancel, null);
		steamDialog.show();
	}

	private void showTaobaoDialog() {
		if(!isAlive()) {
			return;
		}
		View view = activity.getLayoutInflater().inflate(R.layout.view_tips_taobao, null);
		view.findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtil.openUrl(activity, "https://store.steampowered.com/account/registerkey");
			}
		});
		view.findViewById(R.id.btn_redeem).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtil.openUrl(activity, "https://alds.agiso.com/?SHOP_ID");
			}
		});
		AlertDialogFragment.create(activity)
			.setTitle(R.string.text_taobao_title)
			.setView(view)
			.setPositiveButton(R.string.text_buy, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.showLoadingDialog();
					// The loading dialog shown here is dismissed by the GET_TAOBAO_URL branch of
					// onEventReceived.
					new HttpPresenter().getTaobaoUrl();
				}
			})
			.setNegativeButton(R.string.text_cancel, null)
			.show();
	}

	@Override
	public void onStateChanged(final AdSource.STATE state) {
		// Callbacks are dropped while no ad-state reply has enabled ads, or when no activity is
		// attached.
		if(!isAdAvailable || attachedActivity == null) {
			return;
		}
		attachedActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A repeated state is ignored, so each transition triggers its toast or message
				// only once.
				if(adState == state) {
					return;
				}
				adState = state;
				switch(adState) {
				case AD_LOAD_FAILED:
					AppUtil.toast(R.string.text_load_failed);
					queryAdState();
					break;
				case AD_SHOW_FAILED:
					AppUtil.toast(R.string.text_play_failed);
					queryAdState();
					break;
				case AD_COMPLETED:
					// Asks for the reward; the CLAIM_POINT branch of onEventReceived updates the
					// balance and shows the amount.
					UnityMessage.create(UnityMessage.Msg.ClaimPoint).send();
					break;
				case AD_LOADING:
					btnWatchAd.setEnabled(false);
					btnWatchAd.setText(R.string.text_loading_rewarded_video);
					break;
				case AD_LOADED:
					btnWatchAd.setEnabled(true);
					btnWatchAd.setText(R.string.text_watch_video);
					break;
				case AD_CLOSED:
					UnityMessage.create(UnityMessage.Msg.OnAdClosed).send();
					queryAdState();   // 廣告關閉時，確認下一次廣告剩餘時間
					break;
				}
			}
		});
	}

	private void queryAdState() {
		// Disables the button until the GET_AD_STATE reply decides what it shows next.
		isAdAvailable = false;
		btnWatchAd.setEnabled(false);
		UnityMessage.create(UnityMessage.Msg.GetAdState).send();
	}

	private void updateAdSource() {
		if(!isAdAvailable) {
			return;
		}
		// Registers this fragment as the source's listener, so its changes arrive in
		// onStateChanged; a null source leaves the button disabled with the no-ads text.
		adSource = AdManager.getSource(this);
		if(adSource == null) {
			btnWatchAd.setEnabled(false);
			btnWatchAd.setText(R.string.text_no_ads);
		}
	}

	private void loadAdSetting() {
		btnWatchAd.setEnabled(false);
		btnWatchAd.setText(R.string.text_load_ad_setting);
		UnityMessage.create(UnityMessage.Msg.SyncAdData).setString(AppUtil.getPublishChannel()).send();
	}

	/**
	 * Returns false only when onCreate found no activity, and callers return early in that case.
	 */
	private boolean isAlive() {
		if(activity == null) {
			AppUtil.toast(R.string.message_internal_error);
			dismissAllowingStateLoss();
			return false;
		}
		return true;
	}
}
