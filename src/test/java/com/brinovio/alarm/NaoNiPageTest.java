/*
 * Tests the "闹你" page: showing and editing the user's own profile, changing the head from camera
 * or gallery, the do-not-disturb toggle, and the alarm list. The list loads ten at a time, can be
 * paged by pulling up, and reloads after an alarm is set on `NaoNaoSettingActivity`. Alarms, clips
 * and users are created on the backend first, and results are checked there and through
 * `SpUserUtil`. A `ContentProvider` under MediaStore's authority answers every image query with
 * one local PNG file, so both camera and gallery results point to it. Audio rows are downloaded
 * first and then played through `ShadowMediaPlayer`.
 */
package com.brinovio.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinovio.TestSupport;
import com.brinovio.activity.NaoNaoSettingActivity;
import com.brinovio.activity.VideoPlayerUserActivity;
import com.brinovio.activity.naoni.NaoNiActivity;
import com.brinovio.apps.R;
import com.brinovio.feed.FeedTest;
import com.brinovio.model.User;
import com.brinovio.model.UserVAudio;
import com.brinovio.sp.SpUserUtil;
import com.brinovio.view.PopupWindowAudioPlay;
import com.o.util.down.FileSavePathHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NaoNiPageTest {

	/**
	 * The application is where Robolectric records popups and toasts, so the helpers look them up
	 * here.
	 */
	Application app = RuntimeEnvironment.getApplication();

	/** 相册/相机: 任何图片地址都指向 path */
	public static class Gallery extends ContentProvider {
		/**
		 * Static and set by the test before the page needs it; every query returns this one path
		 * whatever Uri is asked.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// The column is always `DATA`, whatever projection the caller passes.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Every insert returns the given Uri with "1" appended, so a camera output Uri always
			// resolves to `path`.
			return Uri.withAppendedPath(uri, "1");
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int icon(Activity a, int id) {
		// The resource id the image drawable was created from, to compare icons.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** 在弹出的输入框里写下内容并提交 */
	void popupInput(String content) {
		View v = shadowOf(app).getLatestPopupWindow().getContentView();
		((TextView) v.findViewById(R.id.et_content)).setText(content);
		v.findViewById(R.id.btn_send).performClick();
	}

	static JSONObject stored(User u) throws Exception {
		return new JSONObject(TestSupport.get("/api/user/" + u.id));
	}

	@Test
	public void myNaoNiPageShowsAndEditsMeAndReloadsAlarmsAfterSettingOne() throws Exception {
		User me = TestSupport.loginAs("闹你主页", "m");
		NaoNiActivity page = Robolectric.buildActivity(NaoNiActivity.class).setup().get();
		assertEquals("闹你主页", text(page, R.id.nickname_tv));
		assertEquals("闹你号：" + me.iyrNum, text(page, R.id.tv_naonaohao));
		assertEquals(R.drawable.naoli_male, icon(page, R.id.img_sex));

		page.findViewById(R.id.nickname_tv).performClick();
		popupInput("新昵称");
		// Edits save through the network, so the test waits until the label shows the new text.
		TestSupport.await(() -> "新昵称".equals(text(page, R.id.nickname_tv)));
		page.findViewById(R.id.tv_singn).performClick();
		popupInput("早睡早起");
		TestSupport.await(() -> "早睡早起".equals(text(page, R.id.tv_singn)));
		page.findViewById(R.id.img_sex).performClick();
		// Tapping the sex icon switches the registered "m" to "f".
		TestSupport.await(() -> icon(page, R.id.img_sex) == R.drawable.naoli_female);
		JSONObject u = stored(me);
		assertEquals("新昵称", u.getString("nickname"));
		assertEquals("早睡早起", u.getString("signature"));
		assertEquals("f", u.getString("sex"));

		setAlarmForMe(page);
		ListView lv = page.findViewById(R.id.listview);
		// After an alarm is set, the page must reload its list to the single new alarm, whose row
		// shows the new nickname.
		TestSupport.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("新昵称", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
		assertEquals("abc", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
	}

	/** 闹你页进设置页, 给自己设个闹钟 (闹我), 结果交回闹你页 */
	private static void setAlarmForMe(NaoNiActivity page) {
		page.findViewById(R.id.tv_my_private).performClick();
		Intent toSet = shadowOf(page).getNextStartedActivityForResult().intent;
		NaoNaoSettingActivity set = Robolectric.buildActivity(NaoNaoSettingActivity.class, toSet).setup().get();
		set.findViewById(R.id.naowo).performClick();
		set.findViewById(R.id.btn_submit).performClick();
		TestSupport.await(set::isFinishing);
		// Hands the setting screen's result code and intent back to the page, as the framework
		// would when it returns.
		shadowOf(page).receiveResult(toSet, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
	}

	@Test
	public void pullUpAfterAFailedOneLoadsThatPageAndSettingAnAlarmReloadsPageOne() {
		User me = TestSupport.loginAs("翻页人", "m");
		// Twelve alarms: the first load shows ten, so pulling up must load the remaining two.
		Alarms.clocks(me, 12);
		NaoNiActivity page = Robolectric.buildActivity(NaoNiActivity.class).setup().get();
		ListView lv = page.findViewById(R.id.listview);
		TestSupport.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10);
		// A pull-up made offline fails and must leave the count at 10. The next pull-up must still
		// load that same page, giving 12.
		TestSupport.offline(() -> FeedTest.pullUp(page.findViewById(R.id.scroll_v)));
		assertEquals(10, lv.getAdapter().getCount());
		FeedTest.pullUp(page.findViewById(R.id.scroll_v));
		TestSupport.await(() -> lv.getAdapter().getCount() == 12);

		setAlarmForMe(page);
		// Setting one more alarm makes 13, and the reload returns to page one, so the count drops
		// back to 10.
		TestSupport.await(() -> lv.getAdapter().getCount() == 10);
	}

	@Test
	public void headUploadsFromCameraOrGalleryDoNotDisturbTogglesAndClipsPlayByType() throws Exception {
		User me = TestSupport.loginAs("换头像", "f");
		User friend = TestSupport.register("被闹的", "m");
		String video = Alarms.clip(me, "mp4", "视频闹");
		String audio = Alarms.clip(me, "amr", "音频闹");
		String day = LocalDate.now().plusDays(1).toString();
		for (String url : new String[] { video, audio }) {
			// The audio URL is saved with toType "myaudio" and the video URL with "myVideo", both
			// aimed at the friend for tomorrow.
			TestSupport.post("/api/clock/set/" + me.id, "toId", friend.id, "toType", url.endsWith(".amr") ? "myaudio" : "myVideo",
					"url", url, "title", "闹", "time", "08:00:00", "date", day);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		// A 40×40 PNG in the app's files dir serves as every camera or gallery image through
		// `Gallery`.
		Gallery.path = RuntimeEnvironment.getApplication().getFilesDir() + "/head.png";
		try (FileOutputStream out = new FileOutputStream(Gallery.path)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		NaoNiActivity page = Robolectric.buildActivity(NaoNiActivity.class).setup().get();

		// Starts empty, so the first wait ends as soon as any avatar is saved.
		String avatar = "";
		for (int from : new int[] { R.id.photo_con, R.id.local_img_con }) {
			page.findViewById(R.id.thumb_iv).performClick();
			shadowOf(app).getLatestPopupWindow().getContentView().findViewById(from).performClick();
			Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
			// 相机把照片写进它给的地址, 不回数据; 相册回所选图片的地址
			shadowOf(page).receiveResult(pick, Activity.RESULT_OK,
					from == R.id.photo_con ? null : new Intent().setData(Uri.parse("content://media/external/images/media/2")));
			// The lambda needs an effectively final copy of the previous avatar, so each pass
			// waits for a value different from the last one.
			String before = avatar;
			TestSupport.await(() -> !before.equals(SpUserUtil.readUser().avatar));
			avatar = stored(me).getString("avatar");
			assertTrue(avatar.startsWith(TestSupport.base() + "/img/"));
			assertEquals(avatar, SpUserUtil.readUser().avatar);
		}

		page.findViewById(R.id.layout_miandarao).performClick();
		// The first tap turns do-not-disturb on and changes its icon; the tap on the text turns it
		// back to normal.
		assertEquals("设为免打扰", ShadowToast.getTextOfLatestToast());
		assertTrue(SpUserUtil.getIsDistrib());
		assertEquals(R.drawable.login_passselected_h, icon(page, R.id.img_miandarao));
		page.findViewById(R.id.tv_miandarao).performClick();
		assertEquals("设为正常", ShadowToast.getTextOfLatestToast());

		ListView lv = page.findViewById(R.id.listview);
		TestSupport.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		// Row 1 is the video alarm: it opens the player with the clip and the friend the alarm
		// targets.
		Alarms.clickItem(lv, 1);
		Intent player = shadowOf(page).getNextStartedActivity();
		assertEquals(VideoPlayerUserActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(video, ((UserVAudio) player.getSerializableExtra("uvData")).videoUrl);
		assertEquals(friend.id, ((User) player.getSerializableExtra("fUser")).id);
		Alarms.clickItem(lv, 0);
		// The audio file is not local yet, so the first click starts a download and only shows
		// this toast.
		assertEquals("正在下载音频资源，请稍后再试!", ShadowToast.getTextOfLatestToast());
		// 下载线程开始写文件后再等它做完 (线程刚交给线程池时还不算在忙)
		File local = new File(FileSavePathHelper.getAudioSavePath() + audio.substring(audio.lastIndexOf("/") + 1));
		TestSupport.await(local::exists);
		TestSupport.settle();
		// Registers the clip's URL with `ShadowMediaPlayer`: 1000 ms long and ready without delay,
		// so playback can start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(audio)), new MediaInfo(1000, 0));
		Alarms.clickItem(lv, 0);
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop instanceof PopupWindowAudioPlay);
		// Running the main looper lets the player's prepare callbacks fire, after which it is
		// expected to be playing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(pop, "mMediaPlayer")).isPlaying());
	}
}
