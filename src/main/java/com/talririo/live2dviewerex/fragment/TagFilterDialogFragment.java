/*
 * Shows a tag filter dialog with three check groups: a multi-check features group and single-check
 * type and rating groups. The selection is kept in an activity-scoped TagViewModel. Building the
 * dialog checks the boxes named in selectedTags, and confirming rebuilds that list from the groups
 * and passes it, with the view model's type, to its listener. Callers set type and listener on
 * that same view model, since the dialog never does.
 */
package com.talririo.live2dviewerex.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.talririo.live2dviewerex.R;
import com.talririo.live2dviewerex.view.CheckGroup;

import java.util.ArrayList;
import java.util.List;

public class TagFilterDialogFragment extends BaseDialogFragment {
    /**
     * Each array index must match the child index of its CheckGroup in the layout, because checked
     * indexes are mapped straight back to these strings.
     */
    private static final String[] live2dTags = new String[]{
            "Recommended", "Voice", "Text", "Drag Areas",
            "Intimacy System", "Microphone"};
    private static final String[] live2dTypeTags = new String[]{"Female", "Male", "Other"};
    private static final String[] ratingTags = new String[]{"G", "PG-12", "R-15", "R-18"};

    private CheckGroup cgTagLive2d;
    private CheckGroup cgTagType;
    private CheckGroup cgTagRating;

    public static void show(AppCompatActivity context) {
        new TagFilterDialogFragment().show(BaseFragment.getFragmentManager(context), "tag filter");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(attachedActivity);
        View v = LayoutInflater.from(attachedActivity).inflate(R.layout.fragment_tag_filter, null);
        cgTagLive2d = v.findViewById(R.id.cg_tag_live2d);
        cgTagLive2d.setMultiCheck(true);
        cgTagType = v.findViewById(R.id.cg_tag_type);
        cgTagRating = v.findViewById(R.id.cg_tag_rating);
        // Scoping to the activity lets the selection outlive this dialog and be shared with other
        // code using the same TagViewModel.
        TagViewModel viewModel = new ViewModelProvider(attachedActivity).get(TagViewModel.class);
        // A new view model starts with null tags, and an empty list checks nothing.
        if (viewModel.selectedTags == null)
            viewModel.selectedTags = new ArrayList<>();
        // Type and rating each report one checked index, so the first matching tag is the one
        // restored; every matching live2d tag is restored, as that group is multi-check.
        for (int i=0; i<live2dTypeTags.length; i++) {
            if (viewModel.selectedTags.contains(live2dTypeTags[i])) {
                cgTagType.setCheckedAt(i);
                break;
            }
        }
        for (int i=0; i<live2dTags.length; i++) {
            if (viewModel.selectedTags.contains(live2dTags[i])) {
                cgTagLive2d.setCheckedAt(i);
            }
        }
        for (int i=0; i<ratingTags.length; i++) {
            if (viewModel.selectedTags.contains(ratingTags[i])) {
                cgTagRating.setCheckedAt(i);
                break;
            }
        }
        builder.setView(v)
                .setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewModel.selectedTags.clear();
                        // Clearing first keeps only what is checked now, so any string not in the
                        // three arrays is dropped. Features come first, then type, then rating.
                        // For example, feature index 1, type 1 and rating 2 give Voice, Male,
                        // R-15.
                        List<Integer> ids = cgTagLive2d.getCheckedIndexes();
                        for (int i=0; i<ids.size(); i++) {
                            viewModel.selectedTags.add(live2dTags[ids.get(i)]);
                        }
                        int type = cgTagType.getCheckedIndex();
                        // A negative index means nothing in the group is checked, and then the
                        // group adds no tag.
                        if (type >= 0) {
                            viewModel.selectedTags.add(live2dTypeTags[type]);
                        }
                        int rating = cgTagRating.getCheckedIndex();
                        if (rating >= 0) {
                            viewModel.selectedTags.add(ratingTags[rating]);
                        }
                        // The tags stay in the view model even when there is no listener, so the
                        // next dialog reopens with them.
                        if (viewModel.listener != null) {
                            viewModel.listener.onSelected(viewModel.type, viewModel.selectedTags);
                        }
                    }
                })
                .setNegativeButton(R.string.text_cancel, null);
        setDismissOnPause(true);
        return builder.create();
    }

    public interface OnMultiSelectListener {
        void onSelected(int type, List<String> result);
    }

    /**
     * Public fields carry state between the caller and the dialog. type is only passed through to
     * the listener.
     */
    public static class TagViewModel extends ViewModel {
        public int type;
        public List<String> selectedTags;
        public OnMultiSelectListener listener;
    }
}
