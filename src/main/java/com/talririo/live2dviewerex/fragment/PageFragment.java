/*
 * Base for fragments shown as pages of a PageActivity: subclasses report page and data changes,
 * handle back presses and supply normal and select-mode menu item ids, which the base turns into
 * menu updates on the host. Its helpers show loading, option-list and delete-confirmation dialogs
 * through the attached activity, and each one returns without effect when checkActivity() fails.
 */
package com.talririo.live2dviewerex.fragment;

import android.content.DialogInterface;

import androidx.annotation.ArrayRes;
import androidx.annotation.StringRes;

import com.talririo.live2dviewerex.R;
import com.talririo.live2dviewerex.activity.PageActivity;

public abstract class PageFragment extends BaseFragment {
    /**
     * Both id arrays are fetched from getMenuItem once, on the first setSelectMode call, and
     * reused afterwards, so later changes in what getMenuItem returns are not shown.
     */
    private int[] menuItem;
    private int[] menuItemInSelectMode;

    //页面切换时调用
    public abstract boolean onPageChanged();

    //当前Fragment的数据被更新时调用
    public abstract void onDataChanged();
    public void onUserTagChanged(){}

    //返回当前Fragment显示的菜单项，isSelectMode为true时返回选择模式下的菜单项
    public abstract int[] getMenuItem(boolean isSelectMode);

    //处理返回键
    public abstract boolean onBackPressed();

    //切换选择模式
    public void setSelectMode(boolean select) {
        // The cast below needs the attached activity to be a PageActivity; any other host throws
        // ClassCastException.
        if (!checkActivity())
            return;
        if (menuItem == null)
            menuItem = getMenuItem(false);
        if (menuItemInSelectMode == null)
            menuItemInSelectMode = getMenuItem(true);
        ((PageActivity) attachedActivity).showMenuItems(select ? menuItemInSelectMode : menuItem);
    }

    //显示Loading对话框
    protected void showLoadingDialog() {
        if (!checkActivity())
            return;
        ((PageActivity) attachedActivity).showLoadingDialog();
    }

    //显示带标题和选项的对话框
    protected void showOptions(@StringRes int title, @ArrayRes int option, DialogInterface.OnClickListener listener){
        if (!checkActivity())
            return;
        AlertDialogFragment.create(attachedActivity)
                .setTitle(title)
                .setItems(option, listener)
                .show();
    }
    /**
     * Same dialog as above, but the title is a literal string instead of a resource id.
     */
    protected void showOptions(String title, @ArrayRes int option, DialogInterface.OnClickListener listener){
        if (!checkActivity())
            return;
        AlertDialogFragment.create(attachedActivity)
                .setTitle(title)
                .setItems(option, listener)
                .show();
    }

    //显示删除确认对话框
    protected void showDeleteConfirmationDialog(DialogInterface.OnClickListener listener) {
        if (!checkActivity())
            return;
        AlertDialogFragment.create(attachedActivity)
                .setMessage(R.string.message_delete_confirmation)
                .setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null listener, confirm only closes the dialog, just like cancel.
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                })
                .setNegativeButton(R.string.text_cancel, null)
                .show();
    }
}
