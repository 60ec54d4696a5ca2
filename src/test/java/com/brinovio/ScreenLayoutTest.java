package com.brinovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brinovio.activity.NaoNaoSettingActivity;
import com.brinovio.activity.RegActivity;
import com.brinovio.activity.UserAudioActivity;
import com.brinovio.activity.UserInfoActivity;
import com.brinovio.activity.UserInfoSimpleActivity;
import com.brinovio.activity.Video.VideoBitterMainActivity;
import com.brinovio.activity.naoni.NaoNiActivity;
import com.brinovio.activity.rqb.JlbMainActivity;
import com.brinovio.apps.R;
import com.brinovio.common.FromFlag;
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

	/** 各控件自上而下依次排列, 后一个在前一个之下 */
	static void inOrder(Activity a, int... ids) {
		for (int i = 1; i < ids.length; i++) {
			int[] up = new int[2], down = new int[2];
			a.findViewById(ids[i - 1]).getLocationInWindow(up);
			a.findViewById(ids[i]).getLocationInWindow(down);
			assertTrue(a.getResources().getResourceEntryName(ids[i]) + " 不在上一个之下",
					down[1] >= up[1] + a.findViewById(ids[i - 1]).getHeight());
		}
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
		// 只有一条标题栏 (添加闹), 它的返回看得见, 点了关闭
		assertFalse(set.findViewById(R.id.headRl).isShown());
		assertNotNull(((ImageView) set.findViewById(R.id.title_left)).getDrawable());
		tapOn(set.findViewById(R.id.title_left));
		assertTrue(set.isFinishing());

		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		reachable(info, R.id.up_av_bg_tv, R.id.thumb_iv, R.id.nickname_tv, R.id.yrh_tv, R.id.qm_tv, R.id.sex_Iv,
				R.id.baseInfoCon, R.id.qm_con, R.id.album_con, R.id.audio_con, R.id.video_con);

		NaoNiActivity page = Robolectric.buildActivity(NaoNiActivity.class).setup().get();
		reachable(page, R.id.thumb_iv, R.id.nickname_tv, R.id.img_sex, R.id.tv_naonaohao, R.id.tv_singn, R.id.layout_miandarao,
				R.id.tv_my_private);
		assertTrue("资料在列表之上", page.findViewById(R.id.tv_singn).getBottom() <= page.findViewById(R.id.listview).getTop());
		assertNotNull(((ImageView) page.findViewById(R.id.title_left)).getDrawable());
	}

	@Test
	public void registerAndAFriendsPageShowTheirControlsInJobOrder() {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		int[] fields = { R.id.layout_top_bg, R.id.mobile_et, R.id.yzm_btn, R.id.yzm_et, R.id.pwd_et, R.id.pro_check_btn,
				R.id.confirm_btn, R.id.qq_iv, R.id.sina_iv };
		reachable(reg, fields);
		inOrder(reg, fields);

		TestSupport.loginAs("看人", "m");
		User other = TestSupport.register("被看", "f");
		Activity info = Robolectric.buildActivity(UserInfoSimpleActivity.class, new Intent().putExtra("fUserID", other.id)
				.putExtra("FromFlag", FromFlag.USER_SIMPLEINFO_SEARCH_RESLIST)).setup().get();
		TestSupport.await(() -> info.findViewById(R.id.video_con).isShown() && info.findViewById(R.id.nickname_tv).getWidth() > 0);
		int[] page = { R.id.av_bg_iv, R.id.nickname_tv, R.id.yrh_tv, R.id.qm_tv, R.id.add_friend_btn, R.id.album_con,
				R.id.audio_con, R.id.video_con };
		reachable(info, page);
		inOrder(info, page);
		reachable(info, R.id.thumb_iv, R.id.sex_Iv, R.id.l1, R.id.l2, R.id.l3);
		tapOn(info.findViewById(R.id.l2));
		assertEquals(UserAudioActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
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
		assertEquals(jlb.getResources().getColor(R.color.TextColorBlue), ((TextView) jlb.findViewById(R.id.tv2)).getCurrentTextColor());

		NaoNiDialog card = new NaoNiDialog(studio, me);
		card.show();
		shadowOf(Looper.getMainLooper()).idle();
		tapOn(card.findViewById(R.id.img_audio));
		Intent open = shadowOf(studio).getNextStartedActivity();
		assertEquals(1, open.getIntExtra("type", -1));
	}
}
