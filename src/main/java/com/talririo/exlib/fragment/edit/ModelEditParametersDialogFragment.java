/*
 * Shows a bottom dialog that pages through model parameters decoded from JSON and sets each one's
 * value, sending every change to Unity as EditModelParameterValue. show parses the list and stores
 * it, with the listener, in an activity-scoped ViewModel that onCreate reads back, so show must
 * run first. selectGroup shows either a key/value stepper or a slider whose range is rebuilt for
 * each parameter from minValue and maxValue in hundredths, shifted by sbMin so that progress
 * starts at 0. Slider, stepper and typed input all write into the current OptData in the shared
 * list before sending it.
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

public class ModelEditParametersDialogFragment extends BottomDialogFragment
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, InputDialogFragment.OnConfirmListener{
    /**
     * The same activity-scoped instance that show filled.
     */
    private MEPViewModel viewModel;

    private TextView tvText;
    private TextView tvNumber;
    private TextView tvKey;
    private TextView tvValue;
    private SeekBar sbParameter;
    private View layoutSlider;
    private View layoutKeyValue;
    /**
     * Entry at curId; edits are written directly into this object in the shared list, so they
     * persist while paging.
     */
    private ModelData.OptData curParam;
    private int curId;
    private int curValueId;
    /**
     * Cached list length, used as the modulus for paging.
     */
    private int size;
    // When set, the next progress callback is ignored
    private boolean skipFrame = false;
    // Seek bar progress offset: progress 0 maps to minValue
    private int sbMin;

    /**
     * Returns false with an alert when the input is null or decodes to an empty list; otherwise it
     * shows the dialog and returns true. The argument is cast to String and parsed as a JSON array
     * of OptData.
     */
    public static boolean show(AppCompatActivity activity, Object parameters, BaseDialogFragment.OnStateListener listener){
        if(parameters == null){
            showAlert(activity);
            return false;
        }
        ArrayList<ModelData.OptData> parametersList  = new Gson().fromJson((String)parameters, new TypeToken<List<ModelData.OptData>>(){}.getType());
        if(parametersList == null || parametersList.size() == 0){
            showAlert(activity);
            return false;
        }
        // Activity scope lets onCreate fetch this same instance with its list and listener.
        MEPViewModel viewModel = new ViewModelProvider(activity).get(MEPViewModel.class);
        viewModel.parameters = parametersList;
        viewModel.listener = listener;
        ModelEditParametersDialogFragment dialog = new ModelEditParametersDialogFragment();
        dialog.show(BaseFragment.getFragmentManager(activity), "edit parameters");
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
        View view = LayoutInflater.from(attachedActivity).inflate(R.layout.dialog_edit_parameters, null);
        view.findViewById(R.id.iv_arrow_left).setOnClickListener(this);
        view.findViewById(R.id.iv_arrow_right).setOnClickListener(this);
        view.findViewById(R.id.iv_arrow_pre).setOnClickListener(this);
        view.findViewById(R.id.iv_arrow_next).setOnClickListener(this);
        tvText = view.findViewById(R.id.tv_text);
        // Looked up by the sb_opacity id, but here it drives parameter values of any range.
        sbParameter = view.findViewById(R.id.sb_opacity);
        tvValue = view.findViewById(R.id.tv_value);
        tvNumber = view.findViewById(R.id.tv_number);
        tvValue.setOnClickListener(this);
        tvKey = view.findViewById(R.id.tv_key);
        layoutSlider = view.findViewById(R.id.layout_slider);
        layoutKeyValue = view.findViewById(R.id.layout_keyvalue);

        // Needed before selectGroup(0); curId is still 0, so the first parameter is shown.
        size = viewModel.parameters.size();
        sbParameter.setOnSeekBarChangeListener(this);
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
            InputDialogFragment.show(attachedActivity, tvText.getText().toString(), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, tvValue.getText().toString(), this);
        }
    }
    /**
     * Moves one parameter with wrap-around, or just redraws for 0; with size 5, +1 from index 4
     * gives (4+1)%5 = 0.
     */
    private void selectGroup(int action){
        if(action > 0){
            curId = (curId + 1) % size;
        }else if(action < 0){
            curId = (curId - 1 + size) % size;
        }
        curParam = viewModel.parameters.get(curId);
        tvText.setText(AppUtil.isNullOrEmpty(curParam.text) ? curParam.name : curParam.text);
        tvNumber.setText(String.format("%s/%s", curId + 1, size));

        if(curParam.keyValues != null && curParam.keyValues.length > 0){
            layoutSlider.setVisibility(View.GONE);
            layoutKeyValue.setVisibility(View.VISIBLE);

            // An exact float match picks the shown key; with no match the first key is shown,
            // while value keeps its old number until a step.
            curValueId = 0;
            for(int i = 0; i < curParam.keyValues.length; ++i){
                if(curParam.keyValues[i].value == curParam.value){
                    curValueId = i;
                    break;
                }
            }
            tvKey.setText(curParam.keyValues[curValueId].key);
        }else{
            layoutKeyValue.setVisibility(View.GONE);
            layoutSlider.setVisibility(View.VISIBLE);

            tvValue.setText(String.format("%.2f", curParam.value));
            // Example: minValue -30 and maxValue 30 give sbMin -3000 and max 3000-(-3000) = 6000,
            // so value 0 sits at progress 3000. The int casts truncate toward zero, which cuts
            // anything finer than 0.01.
            sbMin = (int)(curParam.minValue * 100);
            // Set without the listener: setMax reports the old progress, and showing a parameter
            // must not change or send its value.
            sbParameter.setOnSeekBarChangeListener(null);
            sbParameter.setMax((int)(curParam.maxValue * 100) - sbMin);
            sbParameter.setProgress((int)(curParam.value * 100) - sbMin);
            sbParameter.setOnSeekBarChangeListener(this);
        }
    }
    /**
     * Steps keyValues with wrap-around and sends each chosen value at once, with setBool(true).
     */
    private void selectValue(int action){
        if(action > 0){
            curValueId = (curValueId + 1) % curParam.keyValues.length;
        }else if(action < 0){
            curValueId = (curValueId - 1 + curParam.keyValues.length) % curParam.keyValues.length;
        }
        tvKey.setText(curValueId < curParam.keyValues.length ? curParam.keyValues[curValueId].key : "");
        curParam.value = curParam.keyValues[curValueId].value;
        UnityMessage.get(UnityMessage.Msg.EditModelParameterValue)
                .setInt(curId)
                .setString(curParam.name)
                .setFloat(curParam.value)
                .setBool(true)
                .send();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
        // Swallows the one callback caused by onConfirm's setProgress, which sends its own
        // message.
        if(skipFrame){
            skipFrame = false;
            return;
        }
        // Undoes the offset: with sbMin -3000, progress 4500 gives (4500-3000)/100 = 15.0. Ticks
        // send without setBool; the end of the drag sends with it.
        curParam.value = (progress + sbMin) / 100.0f;
        tvValue.setText(String.format("%.2f", curParam.value));
        UnityMessage.get(UnityMessage.Msg.EditModelParameterValue)
                .setInt(curId)
                .setString(curParam.name)
                .setFloat(curParam.value)
                .send();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar){
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar){
        // Resends the last dragged value with setBool(true) when the touch ends.
        UnityMessage.get(UnityMessage.Msg.EditModelParameterValue)
                .setInt(curId)
                .setString(curParam.name)
                .setFloat(curParam.value)
                .setBool(true)
                .send();
    }

    @Override
    public void onConfirm(String text){
        float value;
        try{
            // Text that does not parse is logged and dropped, so nothing changes and nothing is
            // sent.
            value = Float.valueOf(text);
        }catch(Exception e){
            e.printStackTrace();
            return;
        }
        // Held to minValue..maxValue, so 45 becomes 30 for a -30..30 parameter.
        curParam.value = Math.min(Math.max(curParam.minValue, value), curParam.maxValue);
        // Raised before setProgress so the resulting callback sends nothing extra, and cleared
        // after it in case the progress did not change and no callback came.
        skipFrame = true;
        // Uses the same offset as selectGroup: 30 on a -30..30 parameter maps to 3000+3000 = 6000,
        // the slider's max.
        sbParameter.setProgress((int)(curParam.value * 100) - sbMin);
        skipFrame = false;
        // The label shows the clamped value rather than the text that was typed.
        tvValue.setText(String.format("%.2f", curParam.value));
        UnityMessage.get(UnityMessage.Msg.EditModelParameterValue)
                .setInt(curId)
                .setString(curParam.name)
                .setFloat(curParam.value)
                .setBool(true)
                .send();
    }



    /**
     * Carries the list and listener from show to the fragment, and outlives configuration changes
     * together with the activity.
     */
    public static class MEPViewModel extends ViewModel {
        public List<ModelData.OptData> parameters;
        public BaseDialogFragment.OnStateListener listener;
    }
}
