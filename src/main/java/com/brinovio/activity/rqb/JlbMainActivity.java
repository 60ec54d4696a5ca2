/*
 * Shows a two-page ViewPager holding RQBFragment and HtbFragment, under a header with tab buttons
 * and an animated slider image. InitItem_bg sizes the slider from the screen width, wires the tab
 * layouts to pages, and hides the middle tab. InitViewPager must run after it, since its page
 * listener reads offset when constructed. On each page change the slider slides by a fixed step,
 * and the text colors mark the active tab. Both title buttons close the activity.
 */
package com.brinovio.activity.rqb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.activity.Video.MyFragmentPagerAdapter;
import com.brinovio.apps.R;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class JlbMainActivity extends FragmentActivity {

    public ViewPager mPager;// 页卡内容
    private ImageButton imgLeft, imgRight;//头部左右两个按钮
    private TextView tvCenter;
    private ImageView image;// 动画图片
    private RelativeLayout layout0, layout1,layout2;// 头部页卡按钮
    private ArrayList<Fragment> fragmentList;
    private TextView tv0, tv1,tv2;// 头部按钮
    /**
     * bmpW is not assigned in this class, so it stays 0, and the slider step equals offset.
     */
    private int currIndex, bmpW, offset;// 当前页卡编号、图片宽度、动画图片偏移量
    private RQBFragment rqbFragment;
    private HtbFragment htbFragment;
    private ImageView tab_slider;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jlb_main);
        init();
    }
    private void init() {
        imgLeft = (ImageButton)findViewById(R.id.title_left);
        imgRight = (ImageButton)findViewById(R.id.title_right_home);
        tvCenter = (TextView)findViewById(R.id.title_center);
        tvCenter.setText("接着闹");
        imgLeft.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        imgRight.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // InitItem_bg must come first, because it sets offset and the tab views that
        // InitViewPager's listener and performClick rely on.
        InitItem_bg();//初始化头部按钮
        InitViewPager();//初始化页卡
    }

    private void InitItem_bg() {
        tab_slider = (ImageView) findViewById(R.id.tab_main_slider);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.myvideos_topselection);
        int screenW = getScreenWidth();
        // A third of the screen width is used only to scale the slider bitmap. On a 1080 px wide
        // screen that is 360.
        offset = screenW/3;

        // The scale factor makes the bitmap one third of the screen wide. For example, a 180 px
        // bitmap gives 360/180 = 2.0 horizontally.
        float scale_w = 1.0f * offset/bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale_w, 0.85f);//设置图片的缩放比例, 0.85f是对高度调整

        tab_slider.setImageMatrix(matrix);
        layout0 = (RelativeLayout)findViewById(R.id.destn_select0);
        layout1 = (RelativeLayout)findViewById(R.id.destn_select1);
        layout2 = (RelativeLayout)findViewById(R.id.destn_select2);
        layout0.setOnClickListener(new txListener(0));
        layout1.setOnClickListener(new txListener(1));
        layout2.setOnClickListener(new txListener(2));

        tv0 = (TextView) findViewById(R.id.tv0);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv0.setText("人气榜");
        tv2.setText("话题榜");
        // offset is reset to half the screen width, for example 540 on a 1080 px screen. This
        // value becomes the slide step for two visible tabs.
        offset = getScreenWidth()/2;
        // The middle tab is hidden and its listener removed, leaving tabs 0 and 2 on screen.
        layout1.setVisibility(View.GONE);
        layout1.setOnClickListener(null);
        tv1.setVisibility(View.GONE);
    }

    public int getScreenWidth(){
        WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        return width;
    }

    public void InitViewPager() {
        Bundle bd =getIntent().getExtras();
        image = (ImageView) findViewById(R.id.tab_main_slider);
        mPager = (ViewPager)findViewById(R.id.viewpager);
        fragmentList = new ArrayList<Fragment>();
        rqbFragment = new RQBFragment();
        htbFragment = new HtbFragment();
        fragmentList.add(rqbFragment);
        fragmentList.add(htbFragment);
        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // A limit of 2 keeps both fragments created, so neither list is rebuilt when the user
        // switches pages.
        mPager.setOffscreenPageLimit(2);
        // currIndex is still 0 here, so layout0 is clicked, which selects page 0.
        switch (currIndex) {
            case 0:
                layout0.performClick();
                break;
            case 1:
                layout1.performClick();
                break;
            case 2:
                layout2.performClick();
                break;
        }
    }

    public class txListener implements View.OnClickListener {
        private int index = 0;
        public txListener(int i) {
            index = i;
        }
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Computed when InitViewPager constructs the listener, after offset was set to half the
         * width. With a 1080 px screen this is 540 + 0 = 540.
         */
        private int one = offset +bmpW;//页卡1 -> 页卡2 偏移量

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageSelected(int position) {
            // The animation runs from the old tab's position to the new one before currIndex is
            // updated. Moving from page 0 to page 1 slides the image from x = 0 to x = 540.
            Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);

            currIndex = position;
            animation.setFillAfter(true);//True:图片停在动画结束位置

            animation.setDuration(200);
            image.startAnimation(animation);
            switch (position) {
                case 0:
                    tv0.setTextColor(getResources().getColor(R.color.TextColorBlue));
                    tv1.setTextColor(getResources().getColor(R.color.TextColorBlack));
                    tv2.setTextColor(getResources().getColor(R.color.TextColorBlack));
                    break;
                case 1:
                    // Page 1 highlights tv2, which holds the visible "话题榜" label, because tv1 is
                    // hidden.
                    tv2.setTextColor(getResources().getColor(R.color.TextColorBlue));
                    tv0.setTextColor(getResources().getColor(R.color.TextColorBlack));
                    tv1.setTextColor(getResources().getColor(R.color.TextColorBlack));
                    break;
                case 2:
                    tv2.setTextColor(getResources().getColor(R.color.TextColorBlue));
                    tv0.setTextColor(getResources().getColor(R.color.TextColorBlack));
                    tv1.setTextColor(getResources().getColor(R.color.TextColorBlack));
                    break;
            }
        }

        public void onPageScrollStateChanged(int arg0) {

        }
    }
}
