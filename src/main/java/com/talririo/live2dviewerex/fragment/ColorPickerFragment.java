/*
 * Shows an RGB colour picker dialog with three seek bars, a hex text field and a preview swatch,
 * and reports the chosen colour through a callback. show() stores the title, starting colour and
 * listener in an activity-scoped ViewModel before adding a new fragment, and onCreateDialog reads
 * them back from there, so they survive the fragment being rebuilt. Moving a bar refreshes the
 * preview and the hex text through updateColor. Typing hex and pressing done moves the bars, and
 * those moves refresh the preview in turn. Confirm reports an opaque colour made from the three
 * bar positions.
 */
package com.talririo.live2dviewerex.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.talririo.live2dviewerex.R;

public class ColorPickerFragment extends BaseDialogFragment {
	
	private ImageView ivColor;
	private EditText etHexColor;
	private SeekBar sbRed,sbGreen,sbBlue;

	/**
	 * The ViewModel is keyed by class in the activity's store, so a second show() overwrites the
	 * title, colour and listener of the first.
	 */
	public static class CPViewModel extends ViewModel {
		public String title;
		public int defaultColor;
		public OnResultListener listener;
	}

	public interface OnResultListener {
		void onResult(int rgb);
	}

	public static void show(AppCompatActivity activity,
	String title,int defaultColor, OnResultListener listener) {
		CPViewModel viewModel = new ViewModelProvider(activity).get(CPViewModel.class);
		viewModel.title = title;
		viewModel.defaultColor = defaultColor;
		viewModel.listener = listener;
		new ColorPickerFragment().show(BaseFragment.getFragmentManager(activity),"color picker");
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(attachedActivity);
		View dialogView = LayoutInflater.from(attachedActivity).inflate(R.layout.view_color_picker,null);
		ivColor = dialogView.findViewById(R.id.iv_color);
		etHexColor = dialogView.findViewById(R.id.et_hex_color);
		// Only the done action or Enter applies the text. Other actions return false so the
		// editor's default handling still runs.
		etHexColor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// the key event is null for soft keyboard actions
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					try {
						// Parsed as base-16, for example "ff8800" gives red 255, green 136 and
						// blue 0. Bad text, or a value too large for an int such as "80ff8800",
						// throws, the exception is caught, and the bars keep their positions.
						int color = Integer.parseInt(v.getText().toString(),16);
						sbRed.setProgress(Color.red(color));
						sbGreen.setProgress(Color.green(color));
						sbBlue.setProgress(Color.blue(color));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
				return false;
			}
		});
		// Every bar listener calls updateColor, which reads all three bars and ivColor, so all of
		// them must be found before the first setProgress call below.
		sbRed = dialogView.findViewById(R.id.sb_red);
		final TextView tvr = dialogView.findViewById(R.id.tv_red);
		sbRed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					tvr.setText(progress + "");
					updateColor();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
					
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
					
				}
		
			});
		sbGreen = dialogView.findViewById(R.id.sb_green);
		final TextView tvg = dialogView.findViewById(R.id.tv_green);
		sbGreen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					tvg.setText(progress + "");
					updateColor();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
					
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
					
				}

			});
		sbBlue = dialogView.findViewById(R.id.sb_blue);
		final TextView tvb = dialogView.findViewById(R.id.tv_blue);
		sbBlue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					tvb.setText(progress + "");
					updateColor();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
					
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
					
				}

			});

		final CPViewModel viewModel = new ViewModelProvider(attachedActivity).get(CPViewModel.class);
		// Changing progress fires the listeners, which redraw the preview and hex text. A bar
		// already at the target value fires nothing.
		sbRed.setProgress(Color.red(viewModel.defaultColor));
		sbGreen.setProgress(Color.green(viewModel.defaultColor));
		sbBlue.setProgress(Color.blue(viewModel.defaultColor));
		// Written directly, so the hex text is correct even when no bar moved. The mask drops
		// alpha, so 0xFF336699 becomes "336699", and %06x pads 0x00FF00 to "00ff00".
		etHexColor.setText(String.format("%06x",(int) (viewModel.defaultColor & 0x00FFFFFF)));
		builder.setTitle(viewModel.title)
			.setView(dialogView)
			.setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (viewModel.listener != null) {
						// Color.rgb fixes alpha at 255, so the result is always opaque whatever
						// alpha the starting colour had.
						viewModel.listener.onResult(Color.rgb(sbRed.getProgress(),sbGreen.getProgress(),sbBlue.getProgress()));
					}
				}
			})
			.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
				// Cancel closes the dialog without calling the listener.
				public void onClick(DialogInterface dialog, int id) {}
			});
		setDismissOnPause(true);
		return builder.create();
	}
	
	/**
	 * setText does not trigger the editor-action listener, so updating the hex text here cannot
	 * loop back into the bars.
	 */
	private void updateColor() {
		ivColor.setBackgroundColor(Color.argb(255,sbRed.getProgress(),sbGreen.getProgress(),sbBlue.getProgress()));
		int color = Color.rgb(sbRed.getProgress(),sbGreen.getProgress(),sbBlue.getProgress());
		etHexColor.setText(String.format("%06x",(int)(color & 0x00FFFFFF)));
	}

}
