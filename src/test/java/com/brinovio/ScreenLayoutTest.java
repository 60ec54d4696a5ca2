package com.brinovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.brinovio.activity.NaoNaoSettingActivity;
import com.brinovio.activity.UserInfoActivity;
import com.brinovio.activity.Video.VideoBitterMainActivity;
import com.brinovio.activity.naoni.NaoNiActivity;
import com.brinovio.activity.rqb.JlbMainActivity;
import com.brinovio.apps.R;
import com.brinovio.model.User;
import com.brinovio.view.NaoNiDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 720×1280 (xhdpi) 的屏上, 各工作要点的控件用户点得到, 点看得见的文字就做它说的事 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenLayoutTest {

	/** 控件显示着、有大小, 并且在屏内或在可滚动的容器里 */
	static void reachable(Activity a, int... ids) {
		for (int id : ids) {
			View v = a.findViewById(id);
			String name = a.getResources().getResourceEntryName(id);
			assertTrue(name + " 没显示或没有大小", v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
			int[] at = new int[2];
			v.getLocationInWindow(at);
			assertTrue(name + " 在屏幕外", at[1] + v.getHeight() <= 1280 || inScroll(v));
		}
	}

	static boolean inScroll(View v) {
		for (ViewParent p = v.getParent(); p != null; p = p.getParent()) {
			if (p instanceof ScrollView) {
				return true;
			}
		}
		return false;
	}

	/** 手指点在 v 的中央, 由窗口的根视图分发 */
	static void tapOn(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void alarmSettingAndMyPagesFitOrScroll() {
		TestSupport.loginAs("屏幕人", "m");
		NaoNaoSettingActivity set = Robolectric.buildActivity(NaoNaoSettingActivity.class).setup().get();
		reachable(set, R.id.naoni, R.id.naowo, R.id.tv_tongxunlu, R.id.tv_select_audio, R.id.wheelTime, R.id.add_date_0,
				R.id.add_date_7, R.id.btn_submit);
		tapOn(set.findViewById(R.id.naowo));
		reachable(set, R.id.rbtn_man, R.id.rbtn_woman, R.id.btn_submit);

		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		reachable(info, R.id.up_av_bg_tv, R.id.thumb_iv, R.id.nickname_tv, R.id.yrh_tv, R.id.qm_tv, R.id.sex_Iv,
				R.id.baseInfoCon, R.id.qm_con, R.id.album_con, R.id.audio_con, R.id.video_con);

		NaoNiActivity page = Robolectric.buildActivity(NaoNiActivity.class).setup().get();
		reachable(page, R.id.thumb_iv, R.id.nickname_tv, R.id.img_sex, R.id.tv_naonaohao, R.id.tv_singn, R.id.layout_miandarao,
				R.id.tv_my_private);
		assertTrue("资料在列表之上", page.findViewById(R.id.tv_singn).getBottom() <= page.findViewById(R.id.listview).getTop());
	}

	@Test
	public void tabLabelsSwitchTheirPagesAndCardLabelsOpenTheirMedia() {
		User me = TestSupport.loginAs("点标签", "m");
		VideoBitterMainActivity studio = Robolectric.buildActivity(VideoBitterMainActivity.class).setup().get();
		tapOn(studio.findViewById(R.id.tv1));
		assertEquals(1, ((ViewPager) studio.findViewById(R.id.viewpager)).getCurrentItem());
		JlbMainActivity jlb = Robolectric.buildActivity(JlbMainActivity.class).setup().get();
		tapOn(jlb.findViewById(R.id.tv2));
		assertEquals(1, ((ViewPager) jlb.findViewById(R.id.viewpager)).getCurrentItem());

		NaoNiDialog card = new NaoNiDialog(studio, me);
		card.show();
		shadowOf(Looper.getMainLooper()).idle();
		tapOn(card.findViewById(R.id.img_audio));
		Intent open = shadowOf(studio).getNextStartedActivity();
		assertEquals(1, open.getIntExtra("type", -1));
	}
}
