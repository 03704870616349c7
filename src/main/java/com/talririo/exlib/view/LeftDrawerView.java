/*
 * Builds and runs the start-side navigation drawer of a BaseActivity. The constructor finds the
 * drawer and its item list in the activity's layout, wires the menu button, and fills the list
 * with section heads and entries tagged with numeric ids. A tap on an entry closes the drawer and
 * sends its tag through handleClick, which starts an activity, sends a Unity message or opens a
 * dialog. The listener hears onOpen when a drag begins or when the menu button opens the drawer.
 */
package com.talririo.exlib.view;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.drawerlayout.widget.DrawerLayout;

import com.talririo.exlib.R;
import com.talririo.exlib.activity.AboutActivity;
import com.talririo.exlib.activity.BGActivity;
import com.talririo.exlib.activity.BaseActivity;
import com.talririo.exlib.activity.ModelActivity;
import com.talririo.exlib.activity.SettingActivity;
import com.talririo.exlib.activity.SnapshotActivity;
import com.talririo.exlib.activity.WebActivity;
import com.talririo.exlib.activity.effect.EffectActivity;
import com.talririo.exlib.activity.widget.WidgetActivity;
import com.talririo.exlib.activity.workshop.WorkshopActivity;
import com.talririo.exlib.fragment.AlertDialogFragment;
import com.talririo.exlib.fragment.UserDialogFragment;
import com.talririo.exlib.unity.UnityMessage;
import com.talririo.exlib.wallpaper.LiveWallpaperUtility;

import java.util.Locale;

public class LeftDrawerView implements View.OnClickListener {
	private BaseActivity activity;
	private DrawerLayout drawerLayout;
	private LinearLayout itemLayout;
	private OnMenuListener listener;

	/**
	 * Every open, close and isDrawerOpen call uses this side, so it must match the layout_gravity
	 * of the drawer view in the layout.
	 */
	private static final int GRAVITY = Gravity.START;

	public static final int TYPE_ITEM = 0;
	public static final int TYPE_HEAD = 1;

	public LeftDrawerView(BaseActivity activity, OnMenuListener listener) {
		this.activity = activity;
		this.listener = listener;
		initView();
	}

	private void initView() {
		drawerLayout = activity.findViewById(R.id.drawer_layout);
		drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				// Raising the moving drawer above its siblings on each slide step keeps it drawn
				// on top. requestLayout makes the new child order take effect.
				drawerLayout.bringChildToFront(drawerView);
				drawerLayout.requestLayout();
			}

			@Override
			public void onDrawerStateChanged(int newState) {
				super.onDrawerStateChanged(newState);
				// Only the start of a drag reports onOpen, and a drag that begins closing an open
				// drawer counts as well. Settling and idle states report nothing.
				if (newState == DrawerLayout.STATE_DRAGGING) {
					if (listener != null) {
						listener.onOpen();
					}
				}
			}
		});
		itemLayout = activity.findViewById(R.id.left_drawer_layout);
		activity.findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button toggles the drawer: it closes an open drawer, or else it notifies the
				// listener first and then opens it.
				if (drawerLayout.isDrawerOpen(GRAVITY)) {
					drawerLayout.closeDrawer(GRAVITY);
				} else {
					if (listener != null) {
						listener.onOpen();
					}
					drawerLayout.openDrawer(GRAVITY);
				}
			}
		});

		// Rows appear in call order, and each head starts a section that holds the entries after
		// it. The last argument becomes the tag that onClick reads back and handleClick switches
		// on. Heads pass -1 for icon and id because they take no clicks.
		addItemToView(TYPE_HEAD, R.string.text_change, -1, -1);
		addItemToView(TYPE_ITEM, R.string.text_model_1, R.drawable.ic_account_switch, 100);
		addItemToView(TYPE_ITEM, R.string.text_model_2, R.drawable.ic_account_switch_accent, 110);
		addItemToView(TYPE_ITEM, R.string.text_background, R.drawable.ic_menu_background, 200);
		addItemToView(TYPE_ITEM, R.string.text_effect, R.drawable.creation, 400);
		addItemToView(TYPE_ITEM, R.string.text_widget, R.drawable.ic_widgets, 401);
		addItemToView(TYPE_HEAD, R.string.text_snapshot, -1, -1);
		addItemToView(TYPE_ITEM, R.string.text_load, R.drawable.ic_photo_camera_24dp, 300);
		addItemToView(TYPE_ITEM, R.string.text_create, R.drawable.ic_add_a_photo_24dp, 301);
		addItemToView(TYPE_HEAD, R.string.text_general, -1, -1);
		addItemToView(TYPE_ITEM, R.string.text_workshop, R.drawable.ic_steam, 902);
		addItemToView(TYPE_ITEM, R.string.text_setting, R.drawable.ic_menu_setting, 900);
		addItemToView(TYPE_ITEM, R.string.text_set_wallpaper, R.drawable.ic_menu_wallpaper, 903);
		addItemToView(TYPE_ITEM, R.string.text_user, R.drawable.account_star, 905);
		addItemToView(TYPE_ITEM, R.string.text_help, R.drawable.ic_help, 904);
		addItemToView(TYPE_ITEM, R.string.text_about, R.drawable.ic_menu_about, 901);
	}

	/**
	 * Inflates the row for the given type, adds it to itemLayout and returns it. An unknown type
	 * adds nothing and returns null. Rows are inflated with no parent, so the row root's own
	 * layout params are dropped.
	 */
	private View addItemToView(int type, @StringRes int textId, int icon, int id) {
		View view;
		switch (type) {
			case TYPE_ITEM:
				view = LayoutInflater.from(activity).inflate(R.layout.viewholder_model, null);
				((ImageView) view.findViewById(R.id.iv_icon)).setImageResource(icon);
				((TextView) view.findViewById(R.id.tv_title)).setText(activity.getString(textId));
				// onClick casts this tag straight to int, so every clickable row must carry an
				// Integer here.
				view.setTag(id);
				view.setOnClickListener(this);
				itemLayout.addView(view);
				break;
			case TYPE_HEAD:
				view = LayoutInflater.from(activity).inflate(R.layout.viewholder_head, null);
				((TextView) view).setText(activity.getString(textId));
				itemLayout.addView(view);
				break;
			default:
				view = null;
		}
		return view;
	}

	/**
	 * Maps a row id to its action, and ids with no case do nothing. Entries 100 and 110 tell Unity
	 * to select model 0 or 1 before ModelActivity opens.
	 */
	private void handleClick(int id) {
		switch (id) {
			case 100:
				UnityMessage.get(UnityMessage.Msg.SelectModel).setInt(0).send();
				ModelActivity.start(activity);
				break;
			case 110:
				UnityMessage.get(UnityMessage.Msg.SelectModel).setInt(1).send();
				ModelActivity.start(activity);
				break;
			case 102:
				UnityMessage.get(UnityMessage.Msg.SelectModel).setInt(0).send();
				activity.showLoadingDialog();
				UnityMessage.get(UnityMessage.Msg.ModelCustomization).send();
				break;
			case 112:
				UnityMessage.get(UnityMessage.Msg.SelectModel).setInt(1).send();
				activity.showLoadingDialog();
				UnityMessage.get(UnityMessage.Msg.ModelCustomization).send();
				break;
			case 904: {
				// The help page language comes from getLanguage. For example, a Japanese default
				// locale yields lang=ja-JP.
				String language = getLanguage();
				String url = "http://docs.example/doc/?lang=" + language + "&goto=android/manual/";
				WebActivity.start(activity, url);
			}
			break;
			case 905:
				UserDialogFragment.show(activity, null);
				break;
			case 200:
				BGActivity.start(activity);
				break;
			case 300:
				SnapshotActivity.start(activity);
				break;
			case 301:
				UnityMessage.get(UnityMessage.Msg.TakeSnapshot).send();
				activity.showLoadingDialog();
				break;
			case 901:
				AboutActivity.start(activity);
				break;
			case 400:
				EffectActivity.start(activity);
				break;
			case 401:
				WidgetActivity.start(activity);
				break;
			case 900:
				SettingActivity.start(activity);
				break;
			case 902:
				WorkshopActivity.start(activity, 0);
				break;
			case 903:
				AlertDialogFragment.create(activity).setItems(
						R.array.set_wallpaper_options, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Option index 1 passes true as the third argument, and every
								// other choice passes false.
								boolean wallpaper = which == 1;
								LiveWallpaperUtility.openWallpaperPreview(
										activity, false, wallpaper);
							}
						}).show();
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// The drawer starts closing before the action runs, so it is already sliding shut when the
		// new screen or dialog appears.
		drawerLayout.closeDrawer(GRAVITY);
		handleClick((int) v.getTag());
	}

	private String getLanguage() {
		// Matched by display name in the default locale, which both Chinese locales share, so
		// Taiwan, Hong Kong and Macau take zh-HK; any language not listed falls back to en-US.
		String language = Locale.getDefault().getDisplayLanguage();
		// Example: zh_CN gives the shared Chinese display name and country CN, so the result is
		// zh-CN. zh_TW matches the name but fails the country test, and the next branch gives
		// zh-HK.
		if (language.equals(Locale.SIMPLIFIED_CHINESE.getDisplayLanguage()) && !Locale.getDefault().getCountry().matches("TW|HK|MO")) {
			language = "zh-CN";
		} else if (language.equals(Locale.TRADITIONAL_CHINESE.getDisplayLanguage())) {
			language = "zh-HK";
		} else if (language.equals(Locale.JAPANESE.getDisplayLanguage())) {
			language = "ja-JP";
		} else {
			language = "en-US";
		}
		return language;
	}

	/**
	 * The owner may pass null for this listener, and every call site checks for that.
	 */
	public interface OnMenuListener {
		void onOpen();
	}
}
