/*
 * Shows a bottom dialog that pages through artmesh entries decoded from JSON and changes each
 * one's value, sending every change to Unity through UnityMessage. show parses the list and stores
 * it, with the state listener, in an activity-scoped ViewModel that onCreate reads back, so show
 * has to run before the fragment is created. createView wires the arrows and seek bar, then
 * selectGroup picks the current entry and shows either a 0..1 slider or a key/value stepper.
 * Slider drags, key steps and typed values all write into the current OptData in the shared list
 * before sending it.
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

public class ModelEditArtmeshesDialogFragment extends BottomDialogFragment
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, InputDialogFragment.OnConfirmListener {
    /**
     * The same activity-scoped instance that show filled, read back in onCreate.
     */
    private MEAViewModel viewModel;

    private TextView tvText;
    private TextView tvNumber;
    private TextView tvKey;
    private TextView tvValue;
    private SeekBar sbOpacity;
    private View layoutSlider;
    private View layoutKeyValue;
    /**
     * Entry at curId; edits are written straight into this object in the ViewModel's list, so they
     * are kept when paging away and back.
     */
    private ModelData.OptData curArtmesh;
    private int curId;
    /**
     * Index into curArtmesh.keyValues; it only has meaning while the stepper layout is shown.
     */
    private int curValueId;
    /**
     * Length of the list, cached in createView and used as the modulus for paging.
     */
    private int size;
    // When set, the next progress callback is ignored
    private boolean skipFrame = false;

    /**
     * Returns false and shows an alert when the input is null or decodes to an empty list;
     * otherwise it shows the dialog and returns true. The argument is cast to String and parsed as
     * a JSON array of OptData.
     */
    public static boolean show(AppCompatActivity activity, Object artmeshes, BaseDialogFragment.OnStateListener listener){
        if(artmeshes == null){
            showAlert(activity);
            return false;
        }
        ArrayList<ModelData.OptData> artmeshesList  = new Gson().fromJson((String)artmeshes, new TypeToken<List<ModelData.OptData>>(){}.getType());
        if(artmeshesList == null || artmeshesList.size() == 0){
            showAlert(activity);
            return false;
        }
        // Scoped to the activity, so the fragment's onCreate gets this same instance and its
        // fields back.
        MEAViewModel viewModel = new ViewModelProvider(activity).get(MEAViewModel.class);
        viewModel.artmeshes = artmeshesList;
        viewModel.listener = listener;
        ModelEditArtmeshesDialogFragment dialog = new ModelEditArtmeshesDialogFragment();
        dialog.show(BaseFragment.getFragmentManager(activity), "edit parts");
        return true;
    }

    static void showAlert(Context context){
        DialogHelper.showAlert(context, R.string.message_no_customizable_content);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(attachedActivity).get(MEAViewModel.class);
        setOnStateListener(viewModel.listener);
        setDismissOnPause(true);
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container){
        View view = LayoutInflater.from(attachedActivity).inflate(R.layout.dialog_edit_artmeshes, null);
        view.findViewById(R.id.iv_arrow_left).setOnClickListener(this);
        view.findViewById(R.id.iv_arrow_right).setOnClickListener(this);
        view.findViewById(R.id.iv_arrow_pre).setOnClickListener(this);
        view.findViewById(R.id.iv_arrow_next).setOnClickListener(this);
        tvText = view.findViewById(R.id.tv_text);
        sbOpacity = view.findViewById(R.id.sb_opacity);
        tvValue = view.findViewById(R.id.tv_value);
        tvNumber = view.findViewById(R.id.tv_number);
        tvValue.setOnClickListener(this);
        tvKey = view.findViewById(R.id.tv_key);
        layoutSlider = view.findViewById(R.id.layout_slider);
        layoutKeyValue = view.findViewById(R.id.layout_keyvalue);

        // Must be set before selectGroup(0), which uses size as its modulus; curId is still 0
        // here, so the first entry is shown.
        size = viewModel.artmeshes.size();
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
        }else if(id == R.id.iv_arrow_pre){
            selectValue(-1);
        }else if(id == R.id.iv_arrow_next){
            selectValue(1);
        }else if(id == R.id.tv_value){
            // Opens numeric entry prefilled with the two-decimal value on screen; the result
            // arrives in onConfirm.
            InputDialogFragment.show(attachedActivity, tvText.getText().toString(), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, tvValue.getText().toString(), this);
        }
    }
    /**
     * Moves one entry with wrap-around, or only redraws for 0: with size 4, -1 from index 0 gives
     * (0-1+4)%4 = 3. Entries with a non-empty keyValues array get the stepper, all others get the
     * slider.
     */
    private void selectGroup(int action){
        if(action > 0){
            curId = (curId + 1) % size;
        }else if(action < 0){
            curId = (curId - 1 + size) % size;
        }
        curArtmesh = viewModel.artmeshes.get(curId);
        tvText.setText(AppUtil.isNullOrEmpty(curArtmesh.text) ? curArtmesh.name : curArtmesh.text);
        tvNumber.setText(String.format("%s/%s", curId + 1, size));

        if(curArtmesh.keyValues != null && curArtmesh.keyValues.length > 0){
            layoutSlider.setVisibility(View.GONE);
            layoutKeyValue.setVisibility(View.VISIBLE);

            // Picks the pair whose value equals the current value exactly; if none matches, the
            // first key is shown, but value itself is left unchanged until the user steps.
            curValueId = 0;
            for(int i = 0; i < curArtmesh.keyValues.length; ++i){
                if(curArtmesh.keyValues[i].value == curArtmesh.value){
                    curValueId = i;
                    break;
                }
            }
            tvKey.setText(curArtmesh.keyValues[curValueId].key);
        }else{
            layoutKeyValue.setVisibility(View.GONE);
            layoutSlider.setVisibility(View.VISIBLE);

            tvValue.setText(String.format("%.2f", curArtmesh.value));
            // Progress is the value in hundredths, so 0.37 becomes 37 and anything finer than 0.01
            // is truncated. Set without the listener, so browsing changes and sends nothing.
            sbOpacity.setOnSeekBarChangeListener(null);
            sbOpacity.setProgress((int)(curArtmesh.value * 100));
            sbOpacity.setOnSeekBarChangeListener(this);
        }
    }
    /**
     * Steps through keyValues with wrap-around and applies the chosen pair at once, so each step
     * sends its value with setBool(true).
     */
    private void selectValue(int action){
        if(action > 0){
            curValueId = (curValueId + 1) % curArtmesh.keyValues.length;
        }else if(action < 0){
            curValueId = (curValueId - 1 + curArtmesh.keyValues.length) % curArtmesh.keyValues.length;
        }
        tvKey.setText(curValueId < curArtmesh.keyValues.length ? curArtmesh.keyValues[curValueId].key : "");
        curArtmesh.value = curArtmesh.keyValues[curValueId].value;
        UnityMessage.get(UnityMessage.Msg.EditModelArtmeshColor)
                .setInt(curId)
                .setString(curArtmesh.name)
                .setFloat(curArtmesh.value)
                .setBool(true)
                .send();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
        // Drops the single callback caused by onConfirm's own setProgress, since onConfirm sends
        // that value itself.
        if(skipFrame){
            skipFrame = false;
            return;
        }
        // Progress 37 becomes 0.37. Each tick sends without setBool, so a drag streams values, and
        // onStopTrackingTouch sends the final one with setBool(true).
        curArtmesh.value = progress / 100.0f;
        tvValue.setText(String.format("%.2f", curArtmesh.value));
        UnityMessage.get(UnityMessage.Msg.EditModelArtmeshOpacity)
                .setInt(curId)
                .setString(curArtmesh.name)
                .setFloat(curArtmesh.value)
                .send();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar){
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar){
        // Resends the last value set by onProgressChanged, now with setBool(true), once the drag
        // ends.
        UnityMessage.get(UnityMessage.Msg.EditModelArtmeshOpacity)
                .setInt(curId)
                .setString(curArtmesh.name)
                .setFloat(curArtmesh.value)
                .setBool(true)
                .send();
    }

    @Override
    public void onConfirm(String text){
        float value;
        try{
            // Text that does not parse is logged and ignored, leaving the value, seek bar and
            // label as they were, and nothing is sent.
            value = Float.valueOf(text);
        }catch(Exception e){
            e.printStackTrace();
            return;
        }
        // Clamped to 0..1, so 1.5 becomes 1 and -0.2 becomes 0.
        curArtmesh.value = Math.min(Math.max(0, value), 1);
        // Set before setProgress so the callback that call fires does not send a second update,
        // and cleared after it in case the progress did not change and no callback came.
        skipFrame = true;
        sbOpacity.setProgress((int)(curArtmesh.value * 100));
        skipFrame = false;
        // The label shows the clamped value, not the text that was typed.
        tvValue.setText(String.format("%.2f", curArtmesh.value));
        UnityMessage.get(UnityMessage.Msg.EditModelArtmeshOpacity)
                .setInt(curId)
                .setString(curArtmesh.name)
                .setFloat(curArtmesh.value)
                .setBool(true)
                .send();
    }



    /**
     * Carries the list and listener from show to the fragment instance, and outlives configuration
     * changes together with the activity.
     */
    public static class MEAViewModel extends ViewModel {
        public List<ModelData.OptData> artmeshes;
        public BaseDialogFragment.OnStateListener listener;
    }
}
