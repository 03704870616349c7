/*
 * Wraps an AlertDialog.Builder in a dialog fragment so callers can chain setters and then show the
 * result through the activity's fragment manager. create() must come first: it makes the builder
 * and records the activity and fragment manager. Each setter forwards to the builder and returns
 * this, show() adds the fragment, and onCreateDialog turns the builder into the dialog. The
 * builder lives only in an instance field, so a fragment the framework rebuilds through the no-arg
 * constructor has none and is closed instead of shown.
 */
package com.talririo.live2dviewerex.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

public class AlertDialogFragment extends BaseDialogFragment {
	
	private AlertDialog.Builder builder;
	private FragmentManager fragmentManager;
	
	/**
	 * Sets every field the other methods rely on; an instance made with new skips this, so its
	 * setters would dereference a null builder.
	 */
	public static AlertDialogFragment create(AppCompatActivity activity) {
		AlertDialogFragment fragment = new AlertDialogFragment();
		fragment.builder = new AlertDialog.Builder(activity);
		fragment.attachedActivity = activity;
		fragment.fragmentManager = BaseFragment.getFragmentManager(activity);
		return fragment;
	}
	
	/**
	 * One-button message dialog: the null listener means the button does nothing beyond the
	 * builder's default of closing the dialog, and show() makes it cancelable.
	 */
	public static void alert(AppCompatActivity activity,int messageResource,int positiveBtnRes) {
		create(activity).setMessage(messageResource).setPositiveButton(positiveBtnRes,null).show();
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null builder means the framework re-created this fragment, for example after rotation.
        // It requests dismissal and still returns the base dialog, because this method must not
        // return null.
        if (builder == null) {
			postDismiss();
			return super.onCreateDialog(savedInstanceState);
		}
		return builder.create();
    }
	
	public void show() {
		show(true);
	}
	
	/**
	 * The flag covers the back key and outside touches. Without an attached activity nothing is
	 * shown, and no error is raised.
	 */
	public void show(boolean cancalable) {
		setCancelable(cancalable);
		if (attachedActivity != null) {
			show(fragmentManager,"alert dialog");
		}
	}
	
	public AlertDialogFragment setTitle(int messageId) {
		builder.setTitle(messageId);
		return this;
	}
	
	public AlertDialogFragment setTitle(CharSequence message) {
		builder.setTitle(message);
		return this;
	}
	
	public AlertDialogFragment setMessage(int messageId) {
		builder.setMessage(messageId);
		return this;
	}
	
	public AlertDialogFragment setMessage(String message) {
		builder.setMessage(message);
		return this;
	}
	
	public AlertDialogFragment setPositiveButton(int textId,DialogInterface.OnClickListener listener) {
		builder.setPositiveButton(textId,listener);
		return this;
	}
	
	public AlertDialogFragment setNegativeButton(int textId,DialogInterface.OnClickListener listener) {
		builder.setNegativeButton(textId, listener);
		return this;
	}
	
	public AlertDialogFragment setItems(int itemsId,DialogInterface.OnClickListener listener) {
		builder.setItems(itemsId,listener);
		return this;
	}
	
	public AlertDialogFragment setItems(CharSequence[] items,DialogInterface.OnClickListener listener) {
		builder.setItems(items,listener);
		return this;
	}
	
	public AlertDialogFragment setMultiChoiceItems(CharSequence[] items,boolean[] checkedItems,
	DialogInterface.OnMultiChoiceClickListener listener) {
		builder.setMultiChoiceItems(items,checkedItems,listener);
		return this;
	}
	
	public AlertDialogFragment setView(View view) {
		builder.setView(view);
		return this;
	}
	
}
