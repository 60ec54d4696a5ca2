/*
 * Robolectric tests for the ringing side of alarms. They cover an alarm stored on the test
 * backend, the broadcasts that fetch and schedule it, and the service that keeps the earliest
 * alarm armed. They also cover the video and audio screens that play the clip, finish, and release
 * their player and wake lock. Most tests create users and clips through TestSupport and Alarms,
 * then drive the app with broadcasts, fired AlarmManager alarms and key events, idling the main
 * looper so posted work runs before each assert. Ring screens are built from the Intent the app
 * itself started, so the extras checked are the ones the app wrote, and private state such as
 * mRoot and mMediaPlayer is read by reflection.
 */
package com.brinovio.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.brinovio.TestSupport;
import com.brinovio.activity.PushAudioActivity;
import com.brinovio.activity.PushAudioScreenActivity;
import com.brinovio.activity.PushVideoScreenActivity;
import com.brinovio.apps.R;
import com.brinovio.model.User;
import com.brinovio.push.PushNaoService;
import com.brinovio.push.PushStruct;
import com.brinovio.sp.SpUserUtil;
import com.brinovio.util.DataUtils;
import com.o.util.down.FileSavePathHelper;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RingAlarmTest {

	/**
	 * The shared Robolectric application: broadcasts go through it, and its shadow records every
	 * activity and service the app starts.
	 */
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * Casts the found view to TextView, so a missing id fails with a NullPointerException on
	 * getText and a view of another type fails with a ClassCastException.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** 闹钟响起 (naoni_start) 后打开的闹钟界面 */
	Intent fire(PushStruct p) {
		// The struct travels under the pStruct extra, the same key the ring screens read when the
		// tests build them directly.
		app.sendBroadcast(new Intent("naoni_start").putExtra("pStruct", p));
		// Receivers run on the main looper, so idling delivers the broadcast and any activity
		// start it triggers before the next started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when the broadcast started no activity; callers then fail on getComponent
		// rather than here.
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Only sender and clip URL are set; date, time and the other fields keep the PushStruct
	 * defaults unless a test fills them in.
	 */
	static PushStruct alarm(User from, String url) {
		PushStruct p = new PushStruct();
		p.fromUser = from;
		p.url = url;
		return p;
	}

	/**
	 * Traces the full path: the setter stores an alarm for tomorrow at 07:00, the alarmclock
	 * broadcast makes the app fetch and arm it, firing it opens the video screen, and Back stops
	 * playback, detaches the view and drops the wake lock.
	 */
	@Test
	public void friendsAlarmArrivesThenRingsItsVideoUntilBack() throws Exception {
		User setter = TestSupport.register("叫醒人", "m");
		String url = Alarms.clip(setter, "mp4", "快起床");
		User me = TestSupport.loginAs("贪睡人", "f");
		// Tomorrow keeps 07:00 in the future whatever time the test runs.
		LocalDate day = LocalDate.now().plusDays(1);
		// The posted fields are the same ones SetAlarmTest reads back from /api/clock/list after a
		// submit: time carries seconds, and date is the ISO form that LocalDate.toString gives.
		TestSupport.post("/api/clock/set/" + setter.id, "toId", me.id, "toType", "myVideo", "type", "video", "url", url,
				"title", "快起床", "time", "07:00:00", "date", day.toString());

		// The fetch this broadcast starts finishes asynchronously, so the test waits until
		// AlarmManager holds a scheduled alarm.
		app.sendBroadcast(new Intent("com.brinovio.alarmclock"));
		ShadowAlarmManager am = shadowOf(app.getSystemService(AlarmManager.class));
		TestSupport.await(() -> am.peekNextScheduledAlarm() != null);
		ScheduledAlarm alarm = am.peekNextScheduledAlarm();
		// Comparing epoch millis checks date, time and zone together: the trigger must be tomorrow
		// 07:00 in the device's default zone.
		assertEquals(day.atTime(7, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), alarm.triggerAtTime);
		// Scheduling also starts PushNaoService, the service that pushServiceSets… drives
		// directly.
		assertEquals(PushNaoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// fireAlarm sends the alarm's PendingIntent; idling lets the receiver start the ring
		// screen.
		am.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Intent ring = shadowOf(app).getNextStartedActivity();
		assertEquals(PushVideoScreenActivity.class.getName(), ring.getComponent().getClassName());
		// After ringing, the next scheduled alarm still has the same trigger time, so firing does
		// not clear or advance this single alarm.
		assertEquals(alarm.triggerAtTime, am.peekNextScheduledAlarm().triggerAtTime);
		// setup runs create through resume, so by the asserts the screen has taken its wake lock
		// and attached mRoot to the window.
		PushVideoScreenActivity screen = Robolectric.buildActivity(PushVideoScreenActivity.class, ring).setup().get();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// mRoot is read by name; renaming the field breaks this at run time, not at compile time.
		View root = ReflectionHelpers.getField(screen, "mRoot");
		assertTrue(root.isAttachedToWindow());
		// The sender's nickname loads asynchronously, so the test waits for it; desc_tv then shows
		// a fixed prefix, a newline and the alarm title.
		TestSupport.await(() -> "叫醒人".equals(text(root, R.id.nickname_tv)));
		assertEquals("简介:\n快起床", text(root, R.id.desc_tv));
		VideoView vv = root.findViewById(R.id.videoview);
		ShadowVideoView sv = shadowOf(vv);
		assertEquals(url, sv.getVideoURIString());
		// ShadowVideoView never prepares by itself; calling the stored listener with null stands
		// for prepare, and the screen must start playback in response.
		sv.getOnPreparedListener().onPrepared(null);
		assertTrue(vv.isPlaying());
		// After a simulated completion the same URI stays loaded and the play button stays hidden,
		// which ringing until Back needs.
		sv.getOnCompletionListener().onCompletion(null);
		assertEquals(url, sv.getVideoURIString());
		assertEquals(View.GONE, root.findViewById(R.id.v_play_btn).getVisibility());

		// Only ACTION_DOWN is dispatched, so the screen must finish on the down event alone.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		// Idling runs the teardown queued by finish; only after it are playback, window attachment
		// and the wake lock checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(vv.isPlaying());
		assertFalse(root.isAttachedToWindow());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/**
	 * A clip from another user shows an OK button that saves the clip to my video list and closes
	 * the screen. An empty URL or an .avi URL makes the screen finish at once and let the wake
	 * lock go.
	 */
	@Test
	public void videoAlarmSavesAnothersClipOrClosesOnOneItCannotPlayAndLetsThePhoneSleep() {
		User setter = TestSupport.register("送视频", "m");
		String url = Alarms.clip(setter, "mp4", "看我");
		User me = TestSupport.loginAs("存视频", "f");
		PushVideoScreenActivity screen = Robolectric.buildActivity(PushVideoScreenActivity.class,
				new Intent().putExtra("pStruct", alarm(setter, url))).setup().get();
		View root = ReflectionHelpers.getField(screen, "mRoot");
		TestSupport.await(() -> "送视频".equals(text(root, R.id.nickname_tv)));
		assertEquals(View.VISIBLE, root.findViewById(R.id.ok_btn).getVisibility());
		root.findViewById(R.id.ok_btn).performClick();
		TestSupport.await(screen::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// This is a plain substring check on the raw listvideo response for my user.
		assertTrue(TestSupport.get("/api/user/listvideo/" + me.id + "?type=video").contains(url));
		assertFalse(root.isAttachedToWindow());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// There are two unplayable inputs, an empty string and the same clip renamed to .avi; each
		// builds a fresh screen.
		for (String bad : new String[] { "", url.replace(".mp4", ".avi") }) {
			screen = Robolectric.buildActivity(PushVideoScreenActivity.class, new Intent().putExtra("pStruct", alarm(setter, bad)))
					.setup().get();
			assertTrue(screen.isFinishing());
			assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		}
	}

	/**
	 * An alarm saved locally with its time in HH:mm form must be scheduled for that exact minute
	 * when a ring arrives.
	 */
	@Test
	public void savedAlarmInHoursAndMinutesIsScheduledWhenOneRings() {
		// With a null sender and an empty URL, only date and time matter for scheduling.
		PushStruct p = alarm(null, "");
		LocalDate day = LocalDate.now().plusDays(1);
		p.date = day.toString();
		p.time = "07:30";
		// Saved through DataUtils, so the ring handling finds it in local storage; an ArrayList is
		// passed so the list stays mutable.
		DataUtils.saveNaoNiListBean(new ArrayList<>(List.of(p)), app);
		// Ringing p triggers the rescheduling from the saved list; the activity this opens is
		// ignored.
		fire(p);
		ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
		// 07:30 with no seconds must come out as tomorrow at 07:30:00 local time.
		assertEquals(day.atTime(7, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), alarm.triggerAtTime);
	}

	/** 把这些时间交给闹钟服务, 它排好序并设下一个闹钟; 返回排好的时间 */
	static String plan(PushNaoService service, String times) {
		// Clearing first makes each call replace the whole plan instead of adding to the previous
		// one.
		service.naonaoPushList.clear();
		// The input is space-separated; for example "09:00 07:00 08:00" gives three structs that
		// have only time set.
		for (String t : times.split(" ")) {
			PushStruct p = new PushStruct();
			p.time = t;
			service.naonaoPushList.add(p);
		}
		// setAlarmManger is private and called by name; it reorders naonaoPushList in place, which
		// is why the list is read back afterwards.
		ReflectionHelpers.callInstanceMethod(service, "setAlarmManger");
		// Joined back with spaces, e.g. "07:00 08:00 09:00" for the input above.
		return service.naonaoPushList.stream().map(p -> p.time).collect(Collectors.joining(" "));
	}

	/**
	 * The service orders its alarms and arms AlarmManager with the earliest one, carrying that
	 * struct as its data extra. It holds a wake lock while alive; on destroy it releases the lock
	 * and leaves no message 55 on mPeriodicEventHandler.
	 */
	@Test
	public void pushServiceSetsTheEarliestAlarmWithItsOwnDataAndLetsThePhoneSleepWhenDestroyed() {
		// startCommand(0, 1) passes flags 0 and startId 1, as a normal startService would.
		ServiceController<PushNaoService> sc = Robolectric.buildService(PushNaoService.class).create().startCommand(0, 1);
		assertEquals("07:00 08:00 09:00", plan(sc.get(), "09:00 07:00 08:00"));
		// A second plan holding a single earlier time must replace the armed alarm, so the next
		// alarm carries 06:00.
		plan(sc.get(), "06:00");
		ScheduledAlarm next = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
		// The PendingIntent's saved intent keeps the struct under data, not under the pStruct key
		// that ring intents use.
		assertEquals("06:00", ((PushStruct) shadowOf(next.operation).getSavedIntent().getSerializableExtra("data")).time);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		sc.destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertFalse(((Handler) ReflectionHelpers.getField(sc.get(), "mPeriodicEventHandler")).hasMessages(55));
	}

	/**
	 * Both audio screens, built from the same intent, must put their MediaPlayer in the END state
	 * when destroyed, the state release() leaves.
	 */
	@Test
	public void audioAlarmScreensLetTheirPlayerGoWhenDestroyed() {
		User setter = TestSupport.register("放音人", "m");
		String amr = Alarms.clip(setter, "amr", "起");
		TestSupport.loginAs("关屏人", "f");
		// The local path is the audio save directory plus the URL's last path segment, so a URL
		// ending /x.amr maps to saveDir + "x.amr".
		String local = FileSavePathHelper.getAudioSavePath() + amr.substring(amr.lastIndexOf("/") + 1);
		// ShadowMediaPlayer needs info for a data source before it can prepare; the info gives a
		// 1000 ms duration and a 0 ms preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new MediaInfo(1000, 0));
		Intent ring = new Intent().putExtra("pStruct", alarm(setter, amr));
		for (ActivityController<?> ac : List.of(Robolectric.buildActivity(PushAudioActivity.class, ring),
				Robolectric.buildActivity(PushAudioScreenActivity.class, ring))) {
			MediaPlayer mp = ReflectionHelpers.getField(ac.setup().get(), "mMediaPlayer");
			// Playback starts asynchronously, so the test waits rather than asserting at once.
			TestSupport.await(mp::isPlaying);
			// The teardown follows the framework order of pause, stop, destroy.
			ac.pause().stop().destroy();
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
		}
	}

	/**
	 * The audio ring screen repeats its clip and stops on Back, and it stays silent while the
	 * do-not-disturb flag is set. A .3gp clip goes to the video screen, which then shows its play
	 * button and loads nothing.
	 */
	@Test
	public void audioRingsAgainAndAgainAndDoNotDisturbKeepsEveryClipQuiet() {
		User setter = TestSupport.register("录音人", "m");
		String amr = Alarms.clip(setter, "amr", "早安");
		TestSupport.loginAs("听铃人", "f");
		String local = FileSavePathHelper.getAudioSavePath() + amr.substring(amr.lastIndexOf("/") + 1);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new MediaInfo(1000, 0));

		// An .amr clip must open PushAudioScreenActivity.
		Intent ring = fire(alarm(setter, amr));
		assertEquals(PushAudioScreenActivity.class.getName(), ring.getComponent().getClassName());
		PushAudioScreenActivity screen = Robolectric.buildActivity(PushAudioScreenActivity.class, ring).setup().get();
		View root = ReflectionHelpers.getField(screen, "mRoot");
		MediaPlayer mp = ReflectionHelpers.getField(screen, "mMediaPlayer");
		TestSupport.await(mp::isPlaying);
		assertEquals("录音人", text(root, R.id.nickname_tv));
		// 1.5 s of looper time is past the 1000 ms duration registered above, so still playing
		// means the clip restarted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(mp.isPlaying());
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		assertFalse(mp.isPlaying());

		// From here on the flag stays set for the rest of the test, so the video case below also
		// runs with it set.
		SpUserUtil.setIsDistrib(true);
		screen = Robolectric.buildActivity(PushAudioScreenActivity.class, fire(alarm(setter, amr))).setup().get();
		View quiet = ReflectionHelpers.getField(screen, "mRoot");
		TestSupport.await(() -> "录音人".equals(text(quiet, R.id.nickname_tv)));
		// Settling before the check catches a player that starts only after the nickname has
		// loaded.
		TestSupport.settle();
		assertFalse(((MediaPlayer) ReflectionHelpers.getField(screen, "mMediaPlayer")).isPlaying());

		// The same clip renamed to .3gp is routed to the video screen, which leaves the VideoView
		// without a URI.
		ring = fire(alarm(setter, amr.replace(".amr", ".3gp")));
		PushVideoScreenActivity video = Robolectric.buildActivity(PushVideoScreenActivity.class, ring).setup().get();
		View vroot = ReflectionHelpers.getField(video, "mRoot");
		assertEquals(View.VISIBLE, vroot.findViewById(R.id.v_play_btn).getVisibility());
		assertNull(shadowOf((VideoView) vroot.findViewById(R.id.videoview)).getVideoURIString());
	}
}
