/*
 * Settings screen with three tabs (general, model and window), each a fragment shown in a
 * ViewPager. The static start method launches it, initView builds the tabs, and incoming events
 * are ignored.
 */
package com.talririo.live2dviewerex.activity;

import android.content.Context;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talririo.live2dviewerex.R;
import com.talririo.live2dviewerex.adapter.TabPagerAdapter;
import com.talririo.live2dviewerex.entity.RxEventData;
import com.talririo.live2dviewerex.fragment.BaseFragment;
import com.talririo.live2dviewerex.fragment.setting.SettingGeneralFragment;
import com.talririo.exlib.fragment.setting.SettingModelFragment;
import com.talririo.live2dviewerex.fragment.setting.SettingWindowFragment;

public class SettingActivity extends BaseRxActivity
{
    TabLayout tabLayout;
    ViewPager viewPager;

    private TabPagerAdapter adapter;

    /**
     * Launches the screen with a plain intent and no extras.
     */
    public static void start(Context context)
    {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView()
    {
        this.setContentView(R.layout.activity_setting);

        // initialize toolbar
        this.initToolbar();

        // initialize tabLayout
        this.tabLayout = findViewById(R.id.tabLayout);


        // initialize viewPager
        this.adapter = new TabPagerAdapter(BaseFragment.getFragmentManager(this));
        // Tabs appear in the order the fragments are added, with titles from string resources.
        this.adapter.addFragment(new SettingGeneralFragment(), this.getString(R.string.text_general));
        this.adapter.addFragment(new SettingModelFragment(), this.getString(R.string.text_model));
        this.adapter.addFragment(new SettingWindowFragment(), this.getString(R.string.text_window));
        this.viewPager = findViewById(R.id.viewPager);
        this.viewPager.setAdapter(this.adapter);
        // A limit equal to the page count keeps all three settings fragments alive while switching
        // tabs.
        this.viewPager.setOffscreenPageLimit(this.adapter.getCount());
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.tabLayout.setTabMode(TabLayout.MODE_FIXED);
        this.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    /**
     * This screen does not react to any event.
     */
    @Override
    protected void onEventReceived(RxEventData data)
    {

    }
}
