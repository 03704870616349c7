/*
 * A settings row that shows the chosen drawable in a 40 dp image at its end. A tap opens a
 * five-column grid dialog built from the icons array; picking a cell dismisses the dialog, stores
 * that resource id and calls notifyChanged. setIcons must be called before a tap, or the grid has
 * no cells.
 */
package com.talririo.live2dviewerex.view.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A row showing one of a set of icons; a tap opens a grid to pick another.
 */
public class SettingIconPreference extends SettingPreference {
    private final ImageView ivIcon;
    private int[] icons = new int[0];
    private int icon;

    public SettingIconPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        ivIcon = new ImageView(context);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        row.addView(ivIcon, new LayoutParams(size, size));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showIcons();
            }
        });
    }

    private void showIcons() {
        GridView grid = new GridView(getContext());
        grid.setNumColumns(5);
        List<Integer> list = new ArrayList<>();
        for (int id : icons) list.add(id);
        // Layout id 0 is never inflated, because getView builds or reuses a bare ImageView itself.
        grid.setAdapter(new ArrayAdapter<Integer>(getContext(), 0, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView iv = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                iv.setImageResource(getItem(position));
                return iv;
            }
        });
        // The item listener is set after show so that it can capture the dialog and dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(getTitle()).setView(grid).show();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // The grid position indexes icons directly, because the adapter list was copied
                // from that array in the same order.
                setIcon(icons[position]);
                notifyChanged();
            }
        });
    }

    public void setIcons(int[] icons) {
        // The array reference is kept and read again at each tap.
        this.icons = icons;
    }

    public void setIcon(int resId) {
        icon = resId;
        ivIcon.setImageResource(resId);
    }

    public int getIcon() {
        return icon;
    }
}
