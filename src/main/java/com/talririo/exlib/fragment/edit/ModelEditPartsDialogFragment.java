/*
 * Shows a bottom dialog that pages through model parts decoded from JSON and sets each part's
 * opacity between 0 and 1, sending changes to Unity as EditModelPartOpacity. show parses the list
 * and stores it, with the listener, in an activity-scoped ViewModel that onCreate reads back, so
 * show must come first. Every part uses the slider and there is no key/value stepper; the arrows
 * only page, and the value label opens numeric entry. Slider drags and typed values write into the
 * current OptData in the shared list before sending it.
 */
package com.talririo.exlib.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talririo.exlib.R;
import com.talririo.live2dviewerex.entity.ModelData;
import com.talririo.live2dviewerex.fragment.BaseDialogFragment;
import com.talririo.live2dviewerex.fragment.BaseFragment;
import com.talririo.live2dviewerex.fragment.BottomDialogFragment;
import com.talririo.live2dviewerex.fragment.InputDialogFragment;
import com.talririo.live2dviewerex.unity.UnityMessage;
import com.talririo.live2dviewerex.util.AppUtil;
import com.talririo.live2dviewerex.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class ModelEditPartsDialogFragment extends BottomDialogFragment
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, InputDialogFragment.OnConfirmListener {
    /**
     * Same activity-scoped instance that show filled. It is a nested class, so its default key in
     * the activity's store differs from another nested model with the same simple name.
     */
    private MEPViewModel viewModel;

    private TextView tvText;
    private TextView tvNumber;
    private TextView tvValue;
    private SeekBar sbOpacity;
    /**
     * Part at curId; edits go straight into this entry of the shared list, so they remain after
     * paging.
     */
    private ModelData.OptData curPart;
    private int curId;
    /**
     * Cached list length, the modulus for paging.
     */
    private int size;
    // When set, the next progress callback is ignored
    private boolean skipFrame = false;

    /**
     * Returns false and alerts when the input is null or decodes to an empty list; otherwise it
     * shows the dialog and returns true. The argument is cast to String and parsed as a JSON array
     * of OptData.
     */
    public static boolean show(AppCompatActivity activity, Object parts, BaseDialogFragment.OnStateListener listener){
        if(parts == null){
            showAlert(activity);
            return false;
        }
        ArrayList<ModelData.OptData> partsList  = new Gson().fromJson((String)parts, new TypeToken<List<ModelData.OptData>>(){}.getType());
        if(partsList == null || partsList.size() == 0){
            showAlert(activity);
            return false;
        }
        // Activity scope lets onCreate read back this same list and listener.
        MEPViewModel viewModel = new ViewModelProvider(activity).get(MEPViewModel.class);
        viewModel.parts = partsList;
        viewModel.listener = listener;
        ModelEditPartsDialogFragment dialog = new ModelEditPartsDialogFragment();
        dialog.show(BaseFragment.getFragmentManager(activity), "edit parts");
        return true;
    }

    static void showAlert(Context context){
        DialogHelper.showAlert(context, R.string.message_no_customizable_content);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(attachedActivity).get(MEPViewModel.class);
        setOnStateListener(viewModel.listener);
        setDismissOnPause(true);
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container){
        View view = LayoutInflater.from(attachedActivity).inflate(R.layout.dialog_edit_parts, null);
        view.findViewById(R.id.iv_arrow_left).setOnClickListener(this);
        view.findViewById(R.id.iv_arrow_right).setOnClickListener(this);
        tvText = view.findViewById(R.id.tv_text);
        sbOpacity = view.findViewById(R.id.sb_opacity);
        tvValue = view.findViewById(R.id.tv_value);
        tvNumber = view.findViewById(R.id.tv_number);
        tvValue.setOnClickListener(this);

        // Set before selectGroup(0); curId is still 0, so the first part is shown.
        size = viewModel.parts.size();
        sbOpacity.setOnSeekBarChangeListener(this);
        selectGroup(0);
        return view;
    }

    @Override
    public void onClick(View v){
        int id = v.getId();
        if(id == R.id.iv_arrow_left){
            selectGroup(-1);
        }else if(id == R.id.iv_arrow_right){
            selectGroup(1);
        }else if(id == R.id.tv_value){
            // Opens numeric entry prefilled with the shown value; the result comes back through
            // onConfirm.
            InputDialogFragment.show(attachedActivity, tvText.getText().toString(), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, tvValue.getText().toString(), this);
        }
    }
    /**
     * Moves one part with wrap-around, or just redraws for 0. With size 3, +1 from index 2 gives
     * 0. Progress is the opacity in hundredths, so 0.37 becomes 37; it is set without the
     * listener, so browsing changes and sends nothing.
     */
    private void selectGroup(int action){
        if(action > 0){
            curId = (curId + 1) % size;
        }else if(action < 0){
            curId = (curId - 1 + size) % size;
        }
        curPart = viewModel.parts.get(curId);
        tvText.setText(AppUtil.isNullOrEmpty(curPart.text) ? curPart.name : curPart.text);
        tvValue.setText(String.format("%.2f", curPart.value));
        tvNumber.setText(String.format("%s/%s", curId + 1, size));
        sbOpacity.setOnSeekBarChangeListener(null);
        sbOpacity.setProgress((int)(curPart.value * 100));
        sbOpacity.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
        // Ignores the one callback raised by onConfirm's setProgress, since onConfirm sends the
        // value itself.
        if(skipFrame){
            skipFrame = false;
            return;
        }
        // Progress 37 becomes 0.37. Ticks send without setBool, and the end of the drag resends
        // the value with setBool(true).
        curPart.value = progress / 100.0f;
        tvValue.setText(String.format("%.2f", curPart.value));
        UnityMessage.get(UnityMessage.Msg.EditModelPartOpacity)
                .setInt(curId)
                .setString(curPart.name)
                .setFloat(curPart.value)
                .send();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar){
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar){
        // Sends the last dragged opacity again, flagged with setBool(true), when the touch is
        // released.
        UnityMessage.get(UnityMessage.Msg.EditModelPartOpacity)
                .setInt(curId)
                .setString(curPart.name)
                .setFloat(curPart.value)
                .setBool(true)
                .send();
    }

    @Override
    public void onConfirm(String text){
        float value;
        try{
            // Unparseable text is logged and ignored, leaving everything unchanged and sending
            // nothing.
            value = Float.valueOf(text);
        }catch(Exception e){
            e.printStackTrace();
            return;
        }
        // Clamped to 0..1, so 1.5 becomes 1 and -0.2 becomes 0 before it reaches the slider and
        // Unity.
        curPart.value = Math.min(Math.max(0, value), 1);
        // Set before setProgress so the callback it fires sends no duplicate, and cleared after it
        // in case the progress did not change and no callback came.
        skipFrame = true;
        sbOpacity.setProgress((int)(curPart.value * 100));
        skipFrame = false;
        // The label shows the clamped value, not the raw input.
        tvValue.setText(String.format("%.2f", curPart.value));
        UnityMessage.get(UnityMessage.Msg.EditModelPartOpacity)
                .setInt(curId)
                .setString(curPart.name)
                .setFloat(curPart.value)
                .setBool(true)
                .send();
    }



    /**
     * Carries the list and listener from show to the fragment, and lives as long as the activity
     * across configuration changes.
     */
    public static class MEPViewModel extends ViewModel {
        public List<ModelData.OptData> parts;
        public BaseDialogFragment.OnStateListener listener;
    }
}
