/*
 * Entry screen that, on first launch, shows a three-page swipeable guide whose last page holds a
 * start button; on any later launch it goes straight to LockActivity and closes itself without
 * setting a layout. StartButtonListener and openLockScreen are the two ways out to the lock
 * screen, and the back key simply closes the app.
 */
package com.mobile.onelocker.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.mobile.onelocker.R;
import com.mobile.onelocker.manager.LockerSettings;
import com.mobile.onelocker.widget.ImageDotPageIndicator;

import java.util.ArrayList;

/**
 * 使用说明界面
 *
 */
public class InstructionActivity extends BaseActivity {

    private ViewPager viewPager;
    private ImageDotPageIndicator indicator;         // ·-·指示器
    private ImageView startButton;           // 启动锁屏

    /**
     * 进入LockActivity
     */
    public final void openLockScreen() {
        // Calling finish() after launching keeps this screen off the back stack, so leaving the
        // lock screen does not show the guide again.
        LockActivity.launch(this);
        finish();
    }

    @Override
    public void onBackPressed() {
        // 首次启动时按返回键退出程序而不是打开锁屏
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LockerSettings.isFirstLaunch()) {
            setContentView(R.layout.activity_instruction);
            viewPager = (ViewPager) findViewById(R.id.instruction_viewpager);

            // 准备引导页面的布局
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with no parent because InstructionPagerAdapter adds each view to the pager
            // itself.
            View layout1 = inflater.inflate(R.layout.layout_instruction_1, null);
            View layout2 = inflater.inflate(R.layout.layout_instruction_2, null);
            View layout3 = inflater.inflate(R.layout.layout_instruction_3, null);
            startButton = (ImageView) layout3.findViewById(R.id.start_button);
            startButton.setOnClickListener(new StartButtonListener(this));

            // List order is page order, and the third page is the one carrying the start button.
            ArrayList pages = new ArrayList();
            pages.add(layout1);
            pages.add(layout2);
            pages.add(layout3);

            InstructionPagerAdapter pagerAdapter = new InstructionPagerAdapter(pages);
            viewPager.setAdapter(pagerAdapter);

            // 初始化页标指示器
            indicator = (ImageDotPageIndicator) findViewById(R.id.indicator);
            indicator.setViewPager(viewPager);
            indicator.setCurrentPage(0);
        } else {
            openLockScreen();
        }
    }
}
