/*
 * Hosts a three-tab media screen (video, audio, photo) built on a ViewPager of fragments, with a
 * slider image under the tab titles that animates to the selected tab. onCreate runs init, which
 * finds the views, sizes the slider, builds the pager and jumps to the tab given by the "type"
 * extra; onRestart runs init again. Tab clicks set the pager page, and the page listener moves the
 * slider and recolors the titles. The title-bar add button opens a popup only for the profile's
 * own user; picking an item starts AddVedioActivity and records a tab in the static current so the
 * rebuilt pager opens there. With "isChoose" 1 the photo tab is dropped.
 */
package com.brinovio.activity.Video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovio.apps.R;
import com.brinovio.model.User;
import com.brinovio.util.UserUtil;
import com.brinovio.view.SelectPicPopupWindow;

import java.util.ArrayList;

public class VideoBitterMainActivity extends FragmentActivity implements OnClickListener{
	private int type=0;
	private ImageView image;
	/**
	 * Index of the selected tab; it starts from the "type" extra and is set in onPageSelected to
	 * the page just selected, which becomes the start point of the next slider animation.
	 */
	private int currIndex = 0;
	private ImageButton imgLeft;
	private TextView tvAdd;
	private TextView tvCenter;
	public ViewPager mPager;
	private ArrayList<Fragment> fragmentList;
	private int offset;// 移动条图片的偏移量
	private TextView tv0;
	private TextView tv1;
	private TextView tv2;
	private int bmpW;
	private RelativeLayout layout0;
	private RelativeLayout layout1;
	private RelativeLayout layout2;
	private SelectPicPopupWindow popwindow;
	private ImageView tab_slider;
	protected VedioFragment videoFrgment;
	protected AudioFragment audioFragment;
	protected ImgFragment imgFragment;
	/**
	 * 1 gives a two-tab layout without the photo tab; the value is also passed to the video and
	 * audio fragments as an argument.
	 */
	private int isChoose = 0;
	/**
	 * Profile owner whose media is shown; InitViewPager fills it from the "user" extra, falling
	 * back to the logged-in user.
	 */
	private User user=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vedio_main);
		isChoose = getIntent().getIntExtra("isChoose", 0);
		current = 0;
		init();
		User myuser = UserUtil.readUser();
		// init has already set user here; the add button is hidden only when both users are known
		// and their ids differ.
		if (myuser != null && user != null && !myuser.id.equals(user.id)) {
			tvAdd.setVisibility(View.GONE);
		} else {
			tvAdd.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Static, so it outlives this activity instance: goToAdd sets it before leaving, init reads it
	 * as the first page, and onDestroy resets it to 0.
	 */
	public static int current=0;
	
	@Override
	protected void onDestroy() {
		current=0;
		super.onDestroy();
	}

	/**
	 * Order matters: InitItem_bg (inside findView) sets offset before InitViewPager creates the
	 * page listener, which captures offset when it is built.
	 */
	private void init(){
		findView();
		setData();
		InitViewPager();
		setOnCliker();
	}
	private void setOnCliker(){
		imgLeft.setOnClickListener(this);
		tvAdd.setOnClickListener(this);
	}
	private void setData(){
		tvCenter.setText("影音棚");
	}
	private void findView(){
		currIndex=this.getIntent().getIntExtra("type", 0);
		imgLeft=(ImageButton) findViewById(R.id.title_left);
		tvAdd=(TextView) findViewById(R.id.title_right_tv);
		tvCenter=(TextView) findViewById(R.id.title_center);
		InitItem_bg();
	}
	
	public int getScreenWidth() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();

		return width;
	}
	
	private void InitItem_bg() {
		tab_slider = (ImageView) findViewById(R.id.tab_main_slider);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.myvideos_topselection);
		// Each tab takes a third of the screen: on a 1080-pixel screen offset is 360, and a
		// 120-pixel-wide bitmap gets scale 3.0 so the slider spans one tab, while its height is
		// shrunk to 85 percent.
		offset = getScreenWidth() / 3;
		float scale_w = ((float) offset) / (bitmap.getWidth());
		Matrix matrix = new Matrix();
		matrix.postScale(scale_w, (float) 0.85);
		tab_slider.setImageMatrix(matrix);
		layout0 = (RelativeLayout) findViewById(R.id.destn_select0);
		layout1 = (RelativeLayout) findViewById(R.id.destn_select1);
		layout2 = (RelativeLayout) findViewById(R.id.destn_select2);
		layout0.setOnClickListener(new txListener(0));
		layout1.setOnClickListener(new txListener(1));
		layout2.setOnClickListener(new txListener(2));

		tv0 = (TextView) findViewById(R.id.tv0);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);

		// The matrix above keeps the one-third width; here only the movement step widens to half
		// the screen, matching the two remaining tabs.
		if (isChoose == 1) {
			offset = getScreenWidth() / 2;
			layout2.setVisibility(View.GONE);
			layout2.setOnClickListener(null);
			tv2.setVisibility(View.GONE);
		}
	}
	
	public void InitViewPager() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			user = (User) bundle.get("user");
			if (user == null) {
				user = UserUtil.readUser();
			}
		} else {
			user = UserUtil.readUser();
		}
		
		tv1.setText("音频");
		tv0.setText("视频");
		tv2.setText("照片");

		image = (ImageView) findViewById(R.id.tab_main_slider);
		mPager = (ViewPager) findViewById(R.id.viewpager);
		fragmentList = new ArrayList<Fragment>();

		videoFrgment = new VedioFragment();
		Bundle bundlev = new Bundle();
		// The same bundle is given to both the video and audio fragments.
		bundlev.putInt("isChoose", isChoose);
		videoFrgment.setArguments(bundlev);
		videoFrgment.setType("vedio", user);
		
		audioFragment = new AudioFragment();
		audioFragment.setType("audio", user);
		audioFragment.setArguments(bundlev);
		
		imgFragment = new ImgFragment();
		imgFragment.setUser(user);
		
		fragmentList.add(videoFrgment);
		fragmentList.add(audioFragment);
		// The photo page exists only when isChoose is 0, so page indexes run 0..1 or 0..2.
		if (isChoose == 0) {
			fragmentList.add(imgFragment);
		}
		
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		mPager.setCurrentItem(current);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// A limit of 2 keeps every page alive, since at most three exist.
		mPager.setOffscreenPageLimit(2);
		
		// Clicking a tab layout goes through txListener, which sets the pager item; the page
		// listener is already attached, so the slider and title colors follow.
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
	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebuilds the whole screen, including a new adapter and new fragments, so the pager
		// reopens on the page stored in current.
		init();
	}
	public class txListener implements OnClickListener {
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}
	public class MyOnPageChangeListener implements OnPageChangeListener {
		/**
		 * Pixel step of the slider per tab, fixed when the listener is created; tab indexes are
		 * multiplied by it below.
		 */
		private int one = offset + bmpW;// 移动条移动的偏移量

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageSelected(int position) {
			// Slides from the old tab to the new one: with a step of 360, going from tab 0 to tab
			// 2 animates x from 0 to 720, and fill-after keeps the slider at its end point.
			Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(200);
			image.startAnimation(animation);
			switch (position) {
			case 0:
				tv0.setTextColor(getResources().getColor(R.color.TextColorBlue));
				tv1.setTextColor(getResources().getColor(R.color.TextColorBlack));
				tv2.setTextColor(getResources().getColor(R.color.TextColorBlack));

				break;
			case 1:
				tv1.setTextColor(getResources().getColor(R.color.TextColorBlue));
				tv0.setTextColor(getResources().getColor(R.color.TextColorBlack));
				tv2.setTextColor(getResources().getColor(R.color.TextColorBlack));

				break;
			case 2:
				tv2.setTextColor(getResources().getColor(R.color.TextColorBlue));
				tv0.setTextColor(getResources().getColor(R.color.TextColorBlack));
				tv1.setTextColor(getResources().getColor(R.color.TextColorBlack));
				break;

			}

		}
	}
	
	
	private void uplodDone(){
		popwindow.dismiss();
		init();
	}
	
	private void showPup(){
		// A new popup is built on each call and kept in popwindow so the item handler can dismiss
		// it.
		popwindow=new SelectPicPopupWindow(this, itemsOnClick);
    	popwindow.showAtLocation((View) this.findViewById(R.id.title_center),Gravity.CENTER, 0, 0);
	}
	
	private OnClickListener itemsOnClick=new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_add_audio:
				goToAdd(1);
				break;
			case R.id.tv_add_vedio:
				goToAdd(2);
				break;
			case R.id.tv_add_img:
				goToAdd(3);
				break;
			default:
				break;
			}
			// Dismisses after every click, including ids that match no case.
			popwindow.dismiss();
		}
	};
	
	/**
	 * Tag 1 sends "vedio" and selects page 0, tag 2 sends "audio" and page 1, tag 3 sends "img"
	 * and page 2; init reads current when this activity restarts.
	 */
	private void goToAdd(int tag){
		Intent intent=new Intent();
		intent.setClass(getApplicationContext(), AddVedioActivity.class);
		switch(tag){
		case 1:
			intent.putExtra("tag", "vedio");
			current=0;
			break;
		case 2:
			current=1;
			intent.putExtra("tag", "audio");
			break;
		case 3:
			current=2;
			intent.putExtra("tag", "img");
			break;
		}
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_tv:
			User myUser = UserUtil.readUser();
			// Only the profile's own user may add media; anyone else gets a toast.
			if (user.id.equals(myUser.id)) {
				showPup();
			} else {
				Toast.makeText(getApplicationContext(), "只有自己才能添加", Toast.LENGTH_SHORT).show();
			}
			switch (currIndex) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			}
			break;
		case R.id.title_left:
			this.finish();
			break;
			
		}
	}
}
