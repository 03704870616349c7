/*
 * Base for a tabbed screen whose pages are PageFragment instances: subclasses supply the layout,
 * tab bar, pager, adapter and a stored last-page index, and initView wires them together and
 * restores that page. A page-change listener keeps curFragment pointing at the selected page and
 * writes the new index back through setLastPage. Six icon-only menu items are built in
 * onCreateOptionsMenu; their clicks go to the fragment on the pager's current item, and
 * showMenuItems or setSelectMode switch their visibility. Events are broadcast to every page, and
 * initView must run before menu clicks, back presses or events, since those use the adapter and
 * curFragment.
 */
package com.talririo.live2dviewerex.activity;

import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talririo.live2dviewerex.R;
import com.talririo.live2dviewerex.adapter.TabPagerAdapter;
import com.talririo.live2dviewerex.entity.RxEventData;
import com.talririo.live2dviewerex.fragment.PageFragment;
import com.talririo.live2dviewerex.util.AppUtil;

public abstract class PageActivity extends BaseRxActivity
{
    /**
     * Menu item IDs; showMenuItems maps each one to a slot in menuItemFlags, from MENU_ADD at 0 to
     * MENU_MULTI_SELECT at 5.
     */
    public static final int MENU_ADD = 100;
    public static final int MENU_DELETE = 101;
    public static final int MENU_SELECT_ALL = 102;
    public static final int MENU_EXPORT = 103;
    public static final int MENU_UPDATE = 104;
    public static final int MENU_MULTI_SELECT = 105;

    protected TabPagerAdapter adapter;
    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    /**
     * Fragment of the selected page, set in initView and on each page change; back presses and
     * SYNC_RES_DATA act on it.
     */
    private PageFragment curFragment;

    /**
     * One visibility flag per menu item, so its length must match the six IDs above.
     */
    protected boolean[] menuItemFlags = new boolean[6];

    /**
     * These stay null until onCreateOptionsMenu runs, which is why the visibility methods check
     * each one.
     */
    protected MenuItem menuAdd;
    protected MenuItem menuDelete;
    protected MenuItem menuSelectAll;
    protected MenuItem menuExport;
    protected MenuItem menuUpdate;
    protected MenuItem menuMultiSelect;

    @Override
    protected void initView()
    {
        this.setContentView(this.getLayout());

        this.initToolbar();

        this.tabLayout = this.getTabLayout();
        this.viewPager = this.getViewPager();

        this.adapter = this.getTapPagerAdapter();
        this.viewPager.setAdapter(this.adapter);
        // With the limit equal to the page count, the pager keeps every page's fragment instead of
        // destroying those far from the current one.
        this.viewPager.setOffscreenPageLimit(this.adapter.getCount());
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.tabLayout.setTabMode(TabLayout.MODE_FIXED);
        this.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // When initView calls setCurrentItem with the stored page, this fires for a
                // position that equals getLastPage, and returning here keeps curFragment and its
                // select mode as they are.
                if (PageActivity.this.getLastPage() == position) return;
                if (PageActivity.this.curFragment != null)
                {
                    // The page being left is notified before curFragment moves to the new page.
                    PageActivity.this.curFragment.onPageChanged();
                }
                PageActivity.this.curFragment = (PageFragment) PageActivity.this.adapter.getItem(position);
                PageActivity.this.setLastPage(position);
                PageActivity.this.curFragment.setSelectMode(false);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        // curFragment is set here because onPageSelected skips the stored position, and for page 0
        // it does not fire at all.
        int pos = this.getLastPage();
        this.curFragment = (PageFragment) this.adapter.getItem(pos);
        this.viewPager.setCurrentItem(pos);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The items are icons only, with empty titles, and appear in the order they are added.
        this.menuUpdate = menu.add(0, MENU_UPDATE, 0, "").setIcon(R.drawable.cloud_sync);
        this.menuMultiSelect = menu.add(0,MENU_MULTI_SELECT,0,"").setIcon(R.drawable.ic_playlist_add_check_24dp);
        this.menuAdd = menu.add(0, MENU_ADD, 0,   "").setIcon(R.drawable.ic_add);
        this.menuSelectAll = menu.add(0, MENU_SELECT_ALL, 0,  "").setIcon(R.drawable.checkbox_multiple_marked);
        this.menuDelete = menu.add(0, MENU_DELETE, 0, "").setIcon(R.drawable.ic_delete);
        this.menuExport = menu.add(0, MENU_EXPORT, 0, "").setIcon(R.drawable.ic_archive_24dp);

        this.menuUpdate.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        this.menuAdd.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        this.menuSelectAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        this.menuDelete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        this.menuExport.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        this.menuMultiSelect.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Each time the menu is built, the current page is put back out of select mode.
        if (this.curFragment != null)
        {
            this.curFragment.setSelectMode(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The fragment is looked up from the pager's current item rather than curFragment; its return
     * value is ignored and super is always called.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // the page currently shown handles the menu action
        PageFragment curPage = (PageFragment) this.adapter.getItem(this.viewPager.getCurrentItem());
        curPage.onOptionsItemSelected(item);

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows exactly the listed IDs and hides the rest; unknown IDs are ignored and an empty array
     * hides all six. For example, {MENU_ADD, MENU_UPDATE} sets flags 0 and 4, so only Add and
     * Update stay visible.
     */
    public void showMenuItems(int[] menuItems)
    {
        // Clearing first hides any item that a previous call showed but this call does not list.
        for (int i = 0; i < this.menuItemFlags.length; i++)
        {
            this.menuItemFlags[i] = false;
        }

        for (int i = 0; i < menuItems.length; i++)
        {
            switch (menuItems[i])
            {
                case MENU_ADD:
                    this.menuItemFlags[0] = true;
                    break;
                case MENU_DELETE:
                    this.menuItemFlags[1] = true;
                    break;
                case MENU_SELECT_ALL:
                    this.menuItemFlags[2] = true;
                    break;
                case MENU_EXPORT:
                    this.menuItemFlags[3] = true;
                    break;
                case MENU_UPDATE:
                    this.menuItemFlags[4] = true;
                    break;
                case MENU_MULTI_SELECT:
                    this.menuItemFlags[5] = true;
                    break;
            }
        }

        // The flags are stored even before the menu exists, but they are only applied to items
        // already created.
        if (this.menuAdd != null)
        {
            this.menuAdd.setVisible(this.menuItemFlags[0]);
        }
        if (this.menuDelete != null)
        {
            this.menuDelete.setVisible(this.menuItemFlags[1]);
        }
        if (this.menuSelectAll != null)
        {
            this.menuSelectAll.setVisible(this.menuItemFlags[2]);
        }
        if (this.menuExport != null)
        {
            this.menuExport.setVisible(this.menuItemFlags[3]);
        }
        if (this.menuUpdate != null)
        {
            this.menuUpdate.setVisible(this.menuItemFlags[4]);
        }
        if(this.menuMultiSelect != null)
        {
            this.menuMultiSelect.setVisible(this.menuItemFlags[5]);
        }
    }

    /**
     * Switches between browse mode (Add visible) and select mode (Delete and Select All visible);
     * Export and Update can only appear on page 0, and Multi Select is left alone. For example,
     * mode true on page 1 shows Delete and Select All and hides Add, Export and Update.
     */
    public void setSelectMode(boolean mode)
    {
        if (this.menuAdd != null)
        {
            this.menuAdd.setVisible(!mode);
        }

        if (this.menuDelete != null)
        {
            this.menuDelete.setVisible(mode);
        }

        if (this.menuSelectAll != null)
        {
            this.menuSelectAll.setVisible(mode);
        }

        if (this.menuExport != null)
        {
            this.menuExport.setVisible(this.getLastPage() == 0 && mode);
        }

        if (this.menuUpdate != null)
        {
            this.menuUpdate.setVisible(this.getLastPage() == 0 && !mode);
        }
    }

    @Override
    public void onBackPressed()
    {
        if(this.curFragment == null) super.onBackPressed();

        // Select mode is cleared first, then the fragment may handle the back press; only when it
        // returns false does the activity handle it.
        this.curFragment.setSelectMode(false);
        if(!this.curFragment.onBackPressed())
            super.onBackPressed();
    }

    @Override
    protected void onEventReceived(RxEventData data)
    {
        switch (data.event)
        {
            // Every page reloads its data, the current page leaves select mode, and the loading
            // dialog is closed.
            case SYNC_RES_DATA:
                int count = this.adapter.getCount();
                for(int i = 0; i < count; i++)
                {
                    ((PageFragment) this.adapter.getItem(i)).onDataChanged();
                }
                this.curFragment.setSelectMode(false);

                this.dismissLoadingDialog();
                break;
            // Tag changes reach every page, not only the visible one.
            case USER_TAG_CHANGED:
                count = this.adapter.getCount();
                for(int i = 0; i < count; i++)
                {
                    ((PageFragment) this.adapter.getItem(i)).onUserTagChanged();
                }
                break;
            case EXPORT_COMPLETED:
                this.dismissLoadingDialog();
                AppUtil.toast(this.getString(R.string.text_export_finished));
                break;
            case IMPORT_INSTALL_FAILED:
                this.dismissLoadingDialog();
                this.alert(R.string.text_import_install_failed);
                break;
        }
    }

    /**
     * Layout resource passed to setContentView; it must contain the views returned by getTabLayout
     * and getViewPager.
     */
    protected abstract int getLayout();

    protected abstract TabLayout getTabLayout();

    protected abstract ViewPager getViewPager();

    protected abstract TabPagerAdapter getTapPagerAdapter();

    /**
     * The stored page index, used to restore the page, to skip repeated selections, and to decide
     * whether Export and Update may be shown.
     */
    protected abstract int getLastPage();

    protected abstract void setLastPage(int value);
}
