/*
 * Shows a dialog with one text field and passes the typed text to a callback when confirmed. The
 * static show() methods place the title, input type, default text and listener in an
 * activity-scoped ViewModel and then add a new fragment. onCreateDialog reads them back, builds
 * the field in code inside a padded LinearLayout and wires the confirm button. Cancel has no
 * listener, so it only closes the dialog.
 */
package com.talririo.live2dviewerex.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.talririo.live2dviewerex.R;

public class InputDialogFragment extends BaseDialogFragment {
	
	private EditText etInput;
	
	public static class IViewModel extends ViewModel {
		public String title;
		public int inputType;
		public String defaultText;
		public OnConfirmListener listener;
	}
	
	public interface OnConfirmListener {
		void onConfirm(String input);
	}
	
	/**
	 * Resolves the title resource to a string and delegates to the other show().
	 */
	public static InputDialogFragment show(AppCompatActivity activity, int titleResId, int inputType,
	String defaultText, OnConfirmListener listener) {
		return show(activity,activity.getString(titleResId),inputType,defaultText,listener);
	}
	
	/**
	 * The returned fragment has no dialog yet: show() only commits a transaction, so etInput stays
	 * null until onCreateDialog runs.
	 */
	public static InputDialogFragment show(AppCompatActivity activity,String title,int inputType,
	String defaultText,OnConfirmListener listener) {
		IViewModel viewModel = new ViewModelProvider(activity).get(IViewModel.class);
		viewModel.title = title;
		viewModel.inputType = inputType;
		viewModel.defaultText = defaultText;
		viewModel.listener = listener;
		InputDialogFragment fragment = new InputDialogFragment();
		fragment.show(BaseFragment.getFragmentManager(activity),"input");
		return fragment;
	}
	
	@NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(attachedActivity);
        LinearLayout inflaterLayout = new LinearLayout(attachedActivity);
        inflaterLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));
        // getDimension returns pixels as a float, and the cast truncates it, so 63.9 becomes 63.
        int padding = (int) attachedActivity.getResources().getDimension(R.dimen.space_24);
        inflaterLayout.setPadding(padding,padding,padding,padding);

        final IViewModel viewModel = new ViewModelProvider(attachedActivity).get(IViewModel.class);

        etInput = new EditText(attachedActivity);
        etInput.setInputType(viewModel.inputType);
        // With a null default, the field starts empty.
        if (viewModel.defaultText != null) {
            etInput.setText(viewModel.defaultText);
        }

        LinearLayout.LayoutParams etInputLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
        etInput.setLayoutParams(etInputLp);
        inflaterLayout.addView(etInput);

        builder.setTitle(viewModel.title)
            .setView(inflaterLayout)
            .setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (viewModel.listener != null) {
                        // The text is read at click time, so it holds whatever the user typed,
                        // including an empty string.
                        viewModel.listener.onConfirm(etInput.getText().toString());
                    }
                }
            })
            .setNegativeButton(R.string.text_cancel,null);

        setDismissOnPause(true);

        return builder.create();
    }
	
}
