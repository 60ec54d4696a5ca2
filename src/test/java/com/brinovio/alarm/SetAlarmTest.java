/*
 * Robolectric tests for creating alarms in NaoNaoSettingActivity and for listing them in
 * TabNaoNaoListActivity. Each test logs in on the test backend; most then drive the setting screen
 * with clicks and Alarms helpers for time and clip, submit, and read the stored alarm back from
 * /api/clock/list to check each field the screen sent. Contacts are picked by building
 * ContactActivity from the intent the setting screen asked for, then handing its result back with
 * receiveResult. Validation toasts, the today/tomorrow label and list paging after a failed page
 * are covered too.
 */
package com.brinovio.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinovio.TestSupport;
import com.brinovio.activity.NaoNaoSettingActivity;
import com.brinovio.activity.TabNaoNaoListActivity;
import com.brinovio.activity.VideoPlayerUserActivity;
import com.brinovio.activity.concact.ContactActivity;
import com.brinovio.apps.R;
import com.brinovio.feed.FeedTest;
import com.brinovio.model.User;
import com.brinovio.model.UserVAudio;
import com.brinovio.push.PushStruct;
import com.brinovio.view.PopupWindowAudioPlay;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.LocalDate;
import java.time.LocalTime;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SetAlarmTest {

	Application app = RuntimeEnvironment.getApplication();

	/**
	 * setup brings the screen to resumed state; a null intent is accepted and gives a screen with
	 * no preset target.
	 */
	static NaoNaoSettingActivity open(Intent i) {
		return Robolectric.buildActivity(NaoNaoSettingActivity.class, i).setup().get();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 提交并等页面关闭, 返回我设的最新一个闹钟 */
	static JSONObject submit(NaoNaoSettingActivity set, User me) throws Exception {
		// Submitting posts asynchronously; waiting for isFinishing means the request has completed
		// before the list is read back.
		set.findViewById(R.id.btn_submit).performClick();
		TestSupport.await(set::isFinishing);
		assertEquals("闹钟设置成功", ShadowToast.getTextOfLatestToast());
		// Item 0 is taken as the newest alarm, so a test must not create other alarms for me
		// between submit and this read.
		return new JSONObject(TestSupport.get("/api/clock/list/" + me.id)).getJSONArray("items").getJSONObject(0);
	}

	/**
	 * A friend is picked from contacts, with time 00:00, which has always passed today, so the
	 * label says tomorrow. Clip 0 is previewed in the video player; submit then stores every field
	 * and broadcasts the alarmclock action.
	 */
	@Test
	public void setAlarmForFriendFromAlarmsTab() throws Exception {
		User me = TestSupport.loginAs("设闹人", "m");
		User friend = TestSupport.register("被闹人", "f");
		TestSupport.makeFriends(me, friend);
		String url = Alarms.clip(me, "mp4", "起床啦");

		TabNaoNaoListActivity tab = Robolectric.buildActivity(TabNaoNaoListActivity.class).setup().get();
		tab.findViewById(R.id.headRight).performClick();
		// The head-right button starts the setting screen, which is then built from that exact
		// intent.
		NaoNaoSettingActivity set = open(shadowOf(tab).getNextStartedActivity());
		set.findViewById(R.id.tv_tongxunlu).performClick();
		// The request intent is kept so the contact result can be paired with it.
		Intent toContact = shadowOf(set).getNextStartedActivityForResult().intent;
		ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, toContact).setup().get();
		ListView cl = contact.findViewById(R.id.list_cotact);
		// Contacts load asynchronously, and the single friend must be the only row.
		TestSupport.await(() -> cl.getAdapter().getCount() == 1);
		Alarms.clickItem(cl, 0);
		// Robolectric does not pass results between activities, so the contact screen's result
		// code and intent are handed back by hand.
		shadowOf(set).receiveResult(toContact, shadowOf(contact).getResultCode(), shadowOf(contact).getResultIntent());
		Alarms.pickTime(set, 0, 0);
		assertEquals("明天", text(set.getWindow().getDecorView(), R.id.tv_time_pre));
		// line_play previews the chosen clip in VideoPlayerUserActivity, passing it as a
		// UserVAudio under uvData.
		Alarms.chooseClip(set, 0);
		set.findViewById(R.id.line_play).performClick();
		Intent preview = shadowOf(set).getNextStartedActivity();
		assertEquals(VideoPlayerUserActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(url, ((UserVAudio) preview.getSerializableExtra("uvData")).videoUrl);

		JSONObject k = submit(set, me);
		// The broadcast is the same alarmclock action RingAlarmTest sends to make the phone fetch
		// pending alarms.
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.brinovio.alarmclock".equals(i.getAction())));
		assertEquals(friend.id, k.getString("toId"));
		assertEquals("myVideo", k.getString("toType"));
		assertEquals(url, k.getString("url"));
		assertEquals("起床啦", k.getString("title"));
		assertEquals(LocalDate.now().plusDays(1).toString(), k.getString("date"));
		// Time is stored with seconds even though only hours and minutes are picked.
		assertEquals("00:00:00", k.getString("time"));
	}

	/**
	 * Choosing myself hides the contacts entry. Picking man with no clip stores toType strman and
	 * an empty URL, and the alarm the phone then schedules comes from another male user.
	 */
	@Test
	public void setAlarmForMyselfWithStrangerOfChosenSex() throws Exception {
		// A male user with a clip exists before login, so a sender of the chosen sex is available.
		Alarms.clip(TestSupport.register("陌生男", "m"), "mp4", "早上好");
		User me = TestSupport.loginAs("自闹人", "f");
		NaoNaoSettingActivity set = open(null);
		set.findViewById(R.id.naowo).performClick();
		assertEquals(View.GONE, set.findViewById(R.id.tv_tongxunlu).getVisibility());
		set.findViewById(R.id.rbtn_man).performClick();
		Alarms.pickTime(set, 0, 0);

		JSONObject k = submit(set, me);
		assertEquals(me.id, k.getString("toId"));
		assertEquals("strman", k.getString("toType"));
		assertEquals("", k.getString("url"));
		// 设好后的广播让我的手机取回待响的闹钟: 闹铃来自另一位男性用户
		ShadowAlarmManager am = shadowOf(app.getSystemService(AlarmManager.class));
		TestSupport.await(() -> am.peekNextScheduledAlarm() != null);
		// Here the struct rides under pStruct in the scheduled PendingIntent.
		PushStruct p = (PushStruct) shadowOf(am.peekNextScheduledAlarm().operation).getSavedIntent().getSerializableExtra("pStruct");
		assertEquals("m", p.fromUser.male);
		assertNotEquals(me.id, p.fromUser.id);
	}

	/**
	 * A self alarm for days 1 and 5 at 07:30 in random-female mode, then the list is resumed and
	 * the new row's rendering is checked.
	 */
	@Test
	public void myAlarmListShowsWhatISetAndItsAddButtonSetsMore() throws Exception {
		TestSupport.loginAs("列表人", "m");
		ActivityController<TabNaoNaoListActivity> tc = Robolectric.buildActivity(TabNaoNaoListActivity.class).setup();
		tc.get().findViewById(R.id.headRight).performClick();
		NaoNaoSettingActivity set = open(shadowOf(tc.get()).getNextStartedActivity());
		set.findViewById(R.id.naowo).performClick();
		set.findViewById(R.id.rbtn_woman).performClick();
		set.findViewById(R.id.add_date_1).performClick();
		set.findViewById(R.id.add_date_5).performClick();
		// Each picked day label is appended with a trailing space, hence the space at the end.
		assertEquals("一 五 ", text(set.getWindow().getDecorView(), R.id.tv_naozhouqi));
		Alarms.pickTime(set, 7, 30);
		set.findViewById(R.id.btn_submit).performClick();
		TestSupport.await(set::isFinishing);

		// The list reloads on resume, which brings in the alarm just submitted.
		tc.pause().resume();
		ListView lv = ((PullToRefreshListView) tc.get().findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		// The asserts tie one saved alarm to a count of 3 and to the data row at position 1,
		// matching two rows in the adapter that are not alarms.
		TestSupport.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		View row = lv.getAdapter().getView(1, null, lv);
		// The row shows time with seconds, the weekdays as comma-joined English abbreviations, and
		// the mode label.
		assertEquals("07:30:00", text(row, R.id.time_tv));
		assertEquals("Mon,Fri", text(row, R.id.tv_date));
		assertEquals("随机(女)", text(row, R.id.mode_tv));
	}

	/**
	 * Twelve alarms with a first page counted as 12 (ten alarms plus the two extra rows). The
	 * pull-up inside TestSupport.offline must fail, and the next pull-up must load that same page
	 * to reach 14.
	 */
	@Test
	public void myAlarmListPullsUpThePageThatFailed() {
		Alarms.clocks(TestSupport.loginAs("翻页列表", "f"), 12);
		TabNaoNaoListActivity tab = Robolectric.buildActivity(TabNaoNaoListActivity.class).setup().get();
		PullToRefreshListView ptr = tab.findViewById(R.id.pullToRefreshListView);
		ListView lv = ptr.getRefreshableView();
		TestSupport.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 12);
		TestSupport.offline(() -> FeedTest.pullUp(ptr));
		FeedTest.pullUp(ptr);
		TestSupport.await(() -> lv.getAdapter().getCount() == 14);
	}

	/**
	 * Submitting without a target and then without a clip gives two different toasts, and a friend
	 * passed as the user extra skips contacts. An amr clip previews in PopupWindowAudioPlay, and
	 * the stored alarm has type audio and toType myaudio.
	 */
	@Test
	public void settingNeedsFriendAndClipAndTellsTodayAndAudioByFileType() throws Exception {
		User me = TestSupport.loginAs("规则人", "f");
		User friend = TestSupport.register("好友", "m");
		String url = Alarms.clip(me, "amr", "喂");
		NaoNaoSettingActivity set = open(null);
		set.findViewById(R.id.btn_submit).performClick();
		assertEquals("请先选择要闹的人", ShadowToast.getTextOfLatestToast());

		// 从用户名片进入时带着好友 (user)
		set = open(new Intent().putExtra("user", friend));
		set.findViewById(R.id.btn_submit).performClick();
		assertEquals("请先选择闹的视频或音频", ShadowToast.getTextOfLatestToast());

		Alarms.chooseClip(set, 1);
		// The media info is keyed by the clip's URL itself, since the popup plays from that URI.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url)), new MediaInfo(1000, 0));
		set.findViewById(R.id.line_play).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop instanceof PopupWindowAudioPlay);
		// Idling lets the popup's prepare and start run on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(pop, "mMediaPlayer")).isPlaying());
		Alarms.pickTime(set, 23, 59);
		// isBefore is false from 23:59:00 on, so from then the expected label and date switch to
		// tomorrow; at 10:00, for example, they stay today.
		boolean today = LocalTime.now().isBefore(LocalTime.of(23, 59));
		assertEquals(today ? "今天" : "明天", text(set.getWindow().getDecorView(), R.id.tv_time_pre));
		JSONObject k = submit(set, me);
		assertEquals("myaudio", k.getString("toType"));
		assertEquals("audio", k.getString("type"));
		assertEquals(url, k.getString("url"));
		// The stored date follows the same choice as the label: today, or one day later.
		assertEquals(LocalDate.now().plusDays(today ? 0 : 1).toString(), k.getString("date"));
	}
}
