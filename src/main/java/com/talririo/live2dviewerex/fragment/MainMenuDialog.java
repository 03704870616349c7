/*
 * Builds the app's bottom main menu as a column of inflated rows, each tagged with a numeric
 * action id, and runs that action when a row is tapped. createView inflates the layout, and
 * initView adds the rows in display order. onClick reads the tag back and handleClick dispatches
 * on it. Model, workshop, settings and user act only while activity.isServiceOn() is true. About
 * and help open regardless, and reset asks for confirmation before deleting the autosave file,
 * stopping the floating-window service and exiting. A tap dismisses the menu in every case.
 */
package com.talririo.live2dviewerex.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talririo.live2dviewerex.Live2DApplication;
import com.talririo.live2dviewerex.R;
import com.talririo.live2dviewerex.activity.AboutActivity;
import com.talririo.live2dviewerex.activity.BaseActivity;
import com.talririo.live2dviewerex.activity.MainActivity;
import com.talririo.live2dviewerex.activity.ModelActivity;
import com.talririo.live2dviewerex.activity.SettingActivity;
import com.talririo.live2dviewerex.activity.WebActivity;
import com.talririo.live2dviewerex.activity.workshop.WorkshopActivity;
import com.talririo.live2dviewerex.floatingviewer.Live2DWindowService;
import com.talririo.live2dviewerex.unity.UnityMessage;

import java.io.File;
import java.util.Locale;

public class MainMenuDialog extends BottomDialogFragment
implements View.OnClickListener {
	
	/**
	 * Row kinds for addItemToView: TYPE_HEAD inflates a plain title row, and TYPE_ITEM an
	 * icon-and-title row that can be clicked.
	 */
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_HEAD = 1;
	
	private LinearLayout menuLayout;
	private MainActivity activity;

	/**
	 * Sets activity for the first build; initView reads it again from attachedActivity.
	 */
	public static void show(MainActivity activity) {
		MainMenuDialog dialog = new MainMenuDialog();
		dialog.activity = activity;
		dialog.show(BaseFragment.getFragmentManager(activity),"bottom_menu");
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.dialog_menu,container,false);
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		menuLayout = view.findViewById(R.id.menu_layout);
		// Read again here, because a menu re-created after rotation was not built by show().
		activity = (MainActivity) attachedActivity;
		
		// The last argument becomes the row's tag and is matched in handleClick. A new row needs a
		// matching case there, or a tap only dismisses the menu.
		addItemToView(TYPE_ITEM,R.string.text_model,R.drawable.ic_account_switch,100);
		addItemToView(TYPE_ITEM,R.string.text_workshop,R.drawable.ic_steam,902);
		addItemToView(TYPE_ITEM,R.string.text_setting,R.drawable.ic_menu_setting,900);
		addItemToView(TYPE_ITEM,R.string.text_user,R.drawable.account_star,905);
		addItemToView(TYPE_ITEM,R.string.text_help,R.drawable.ic_help,904);
		addItemToView(TYPE_ITEM,R.string.text_about,R.drawable.ic_menu_about,901);
		addItemToView(TYPE_ITEM,R.string.text_reset,R.drawable.backup_restore,906);
	}
	
	/**
	 * Returns the added view, or null for an unknown type, in which case nothing is added.
	 */
	private View addItemToView(int type,int titleRes,int iconRes,int id) {
		if (type == TYPE_HEAD) {
			View headView = LayoutInflater.from(attachedActivity).inflate(R.layout.viewholder_head,null);
			((TextView) headView).setText(attachedActivity.getString(titleRes));
			menuLayout.addView(headView);
			return headView;
			
		} else if (type == TYPE_ITEM) {
			View itemView = LayoutInflater.from(attachedActivity).inflate(R.layout.viewholder_model,null);
			ImageView ivIcon = itemView.findViewById(R.id.iv_icon);
			ivIcon.setImageResource(iconRes);
			TextView tvTitle = itemView.findViewById(R.id.tv_title);
			tvTitle.setText(attachedActivity.getString(titleRes));
			// The id is stored boxed and unboxed again in onClick, so each row passed to
			// setOnClickListener(this) needs an int tag.
			itemView.setTag(id);
			itemView.setOnClickListener(this);
			menuLayout.addView(itemView);
			return itemView;
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		handleClick((int) v.getTag());
	}
	
	private void handleClick(int id) {
		switch (id) {
			case 100:
            if (activity.isServiceOn()) {
                UnityMessage.get(UnityMessage.Msg.SelectModel).setInt(0).send();
                ModelActivity.start(attachedActivity);
            }
                break;
			case 900:
            if (activity.isServiceOn()) {
                SettingActivity.start(attachedActivity);
            }
                break;
			case 901:
				AboutActivity.start(attachedActivity);
				break;
			case 902:
                if (activity.isServiceOn()) {
                    WorkshopActivity.start(attachedActivity);
                }
                break;
			case 904:
            // The lang parameter comes from getLanguage, which yields one of four fixed codes.
            String url = "http://help.example/doc/?lang="+getLanguage()+"&goto=android";
				WebActivity.start(attachedActivity,url);
				break;
			case 905:
            if (activity.isServiceOn()) {
                UserDialogFragment.show((BaseActivity) attachedActivity,null);
            }
                break;
			case 906:
            // The confirmation is a plain dialog on the activity rather than a child of this
            // fragment, so dismiss() below closes the menu but leaves this dialog open.
            new AlertDialog.Builder(attachedActivity)
                .setMessage(getString(R.string.message_delete_save_data))
                .setPositiveButton(getString(R.string.text_delete_data), new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The save file is deleted first, then the window service is stopped, and
                        // only then does the process exit with status 1.
                        deleteAutoSaveData();
                        Live2DWindowService.StopService(Live2DApplication.get());
                        Live2DApplication.exit(1);
                    }
                })
                .setNegativeButton(getString(R.string.text_cancel),null)
                .create()
                .show();
                break;
		}
		// Runs for every id, including when the service is off and the action was skipped.
		dismiss();
	}
	
	/**
	 * Matching is by display name in the default locale. Both Chinese locales share one, so
	 * Taiwan, Hong Kong and Macau take the Traditional page. Anything unmatched becomes en-US.
	 */
	private String getLanguage() {
		Locale locale = Locale.getDefault();
		String language = locale.getDisplayLanguage();

		// For example, an en_US default yields "English", which matches none of the three, so the
		// result is en-US. A ja_JP default yields ja-JP. The country test must match the whole
		// country code.
		if (language.equals(Locale.SIMPLIFIED_CHINESE.getDisplayLanguage()) && !locale.getCountry().matches("TW|HK|MO")) {
			return "zh-CN";
		} else if (language.equals(Locale.TRADITIONAL_CHINESE.getDisplayLanguage())) {
			return "zh-HK";
		} else if (language.equals(Locale.JAPANESE.getDisplayLanguage())) {
			return "ja-JP";
		}
		return "en-US";
	}

	private void deleteAutoSaveData() {
		// getExternalFilesDir returns null when shared storage is unavailable. In that case, or
		// when the directory is missing, the method returns with nothing deleted.
		File saveDir = Live2DApplication.get().getExternalFilesDir("save");
		if (saveDir == null || !saveDir.exists()) {
			return;
		}
		File autosave = new File(saveDir,"autosave.dat");
		if (autosave.exists()) {
			// The result of delete is ignored, so a failed delete still lets the reset go on to
			// stop the service and exit.
			autosave.delete();
		}
	}
}
