/*
 * Robolectric tests that drive the app's media screens (personal videos, audios and albums, the
 * media studio pager, players and the image viewer) through real activities, checking results both
 * on screen and in the backend reached through TestSupport. setUp points external storage at a
 * directory under the temp dir and registers MediaProvider for the media authority, so content
 * Uris resolve to whatever file a test last put in MediaProvider.path. Navigation follows the
 * shadow queue of started activities: a click is followed by next() or
 * getNextStartedActivityForResult(), and results are fed back with receiveResult().
 * Pull-to-refresh lists count one header and one footer row, so a list of n items reports n + 2.
 * Uploads and loads run in the background, so most checks poll with TestSupport.await.
 */
package com.brinovio.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.brinovio.TestSupport;
import com.brinovio.activity.CreateAudioActivity;
import com.brinovio.activity.CreateVideoActivity;
import com.brinovio.activity.LocalVideoChooseActivity;
import com.brinovio.activity.NaoNaoSettingActivity;
import com.brinovio.activity.UserAlbumsActivity;
import com.brinovio.activity.UserAudioActivity;
import com.brinovio.activity.UserInfoActivity;
import com.brinovio.activity.UserInfoSimpleActivity;
import com.brinovio.activity.UserVideoActivity;
import com.brinovio.activity.Video.AddVedioActivity;
import com.brinovio.activity.Video.VideoBitterMainActivity;
import com.brinovio.activity.VideoCustomMakeActivity;
import com.brinovio.activity.VideoPlayActivity;
import com.brinovio.activity.VideoPlayerUserActivity;
import com.brinovio.activity.ViewImgActivity;
import com.brinovio.apps.R;
import com.brinovio.audio.VideoPathHelper;
import com.brinovio.common.FromFlag;
import com.brinovio.model.User;
import com.brinovio.model.UserAlbum;
import com.brinovio.model.UserVAudio;
import com.brinovio.util.ChatHelper;
import com.brinovio.util.JsonUtil;
import com.brinovio.util.UserUtil;
import com.brinovio.view.PopupWindowAudioPlay;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
/**
 * Each test gets fresh Robolectric application state, but DIR's files and MediaProvider.path are
 * plain statics and files that carry over between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

	/**
	 * Root for every test file and for the emulated external storage; file() and jpg() overwrite
	 * files of the same name here.
	 */
	static final File DIR = new File(System.getProperty("java.io.tmpdir"), "naonimedia");

	/** 外存放在小写路径下 (上传时路径会被转成小写), 各录制目录从这里重新算起 */
	@Before
	public void setUp() {
		// The recording helpers derive their save folders from external storage, so it must be
		// redirected and mounted before any activity asks for a path.
		ShadowEnvironment.setExternalStorageDirectory(new File(DIR, "sd").toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The cached voice save paths are static, so they are cleared here; otherwise a path
		// computed in an earlier test would survive this redirect.
		ReflectionHelpers.setStaticField(VideoPathHelper.class, "mVoiceSavePath", null);
		ReflectionHelpers.setStaticField(ChatHelper.class, "mVoiceSavePath", null);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** 替身媒体库: 任何查询都答出一个文件 (path), 插入答出一条新地址 */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Must be set before the app resolves a media Uri; it is not reset in setUp, so a test
		 * relying on it assigns it itself.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Projection, selection and sort are ignored; the cursor always has exactly one row whose
		 * DATA column is path, so any picked or captured Uri resolves to that file.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		public Uri insert(Uri u, ContentValues v) {
			return Uri.withAppendedPath(u, "1");
		}

		public String getType(Uri u) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * Writes size zero bytes, enough for code that only checks existence, extension or length;
	 * e.g. file("beach.mp4", 2000) gives DIR/beach.mp4 of 2000 bytes.
	 */
	static File file(String name, int size) throws Exception {
		File f = new File(DIR, name);
		DIR.mkdirs();
		Files.write(f.toPath(), new byte[size]);
		return f;
	}

	/**
	 * setup() runs the activity through create, start, resume and visible; a null intent gives the
	 * activity a default launch intent.
	 */
	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Takes the next started activity off the shadow queue, so each call consumes one launch; it
	 * fails with a null pointer if the click started nothing.
	 */
	static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return start(c, i);
	}

	static void tapPopup(int id) {
		// Clicks inside whichever popup window was shown last, so it must follow the click that
		// opened the popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	static ListView list(Activity a) {
		// Returns the inner ListView; its adapter includes the header and footer rows of the
		// pull-to-refresh list.
		return ((PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
	}

	/** 后台存着的 u 的相册 (kind "albums") 或视频/音频 ("video"/"audio") */
	static JSONArray items(User u, String kind) throws Exception {
		// For example items(u, "audio") reads /api/user/listvideo/<id>?type=audio, while "albums"
		// reads /api/user/listalbums/<id>.
		return new JSONObject(TestSupport.get(kind.equals("albums") ? "/api/user/listalbums/" + u.id : "/api/user/listvideo/" + u.id + "?type=" + kind)).getJSONArray("items");
	}

	/** 我的视频: 从个人信息进入, 录制 → 预览 → 描述 → 带进度上传 → 列出; 点开播放; 长按确认删除 */
	@Test
	public void myVideosRecordPlayDelete() throws Exception {
		// Logging in stores the user, so UserInfoActivity can start with a null intent and show
		// this account.
		User me = TestSupport.loginAs("视频甲", "m");
		UserInfoActivity info = start(UserInfoActivity.class, null);
		info.findViewById(R.id.video_con).performClick();
		// Kept as a controller so the list can later be reloaded by pausing and resuming the
		// activity.
		ActivityController<UserVideoActivity> vc = Robolectric.buildActivity(UserVideoActivity.class, shadowOf(info).getNextStartedActivity()).setup();
		UserVideoActivity videos = vc.get();
		videos.findViewById(R.id.headRight).performClick();
		tapPopup(R.id.photo_con);
		CreateVideoActivity create = next(videos, CreateVideoActivity.class);
		// With no recording yet, the play button opens the recorder for a result instead of
		// playing.
		create.findViewById(R.id.v_play_btn).performClick();
		Intent makeIntent = shadowOf(create).getNextStartedActivityForResult().intent;
		VideoCustomMakeActivity make = start(VideoCustomMakeActivity.class, makeIntent);
		// The first stop click starts recording; only then does the recorder hold the output path
		// read below.
		make.findViewById(R.id.stop).performClick();
		String path = ReflectionHelpers.getField(make, "path");
		// The recorder does not write a file under Robolectric, so the test creates one of 3000
		// bytes before the second click stops and returns it.
		new File(path).getParentFile().mkdirs();
		Files.write(new File(path).toPath(), new byte[3000]);
		make.findViewById(R.id.stop).performClick();
		assertTrue(make.isFinishing());
		// The result is delivered against the very intent that was started for result, so the
		// creating screen accepts it as its own request.
		shadowOf(create).receiveResult(makeIntent, Activity.RESULT_OK, shadowOf(make).getResultIntent());
		create.findViewById(R.id.v_play_btn).performClick();
		assertEquals(path, shadowOf((VideoView) create.findViewById(R.id.videoview)).getVideoPath());
		((EditText) create.findViewById(R.id.desc_et)).setText("海边");
		create.findViewById(R.id.upload_iv).performClick();
		TestSupport.await(() -> create.isFinishing());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// The progress dialog's max equals the uploaded file length, 3000 bytes here.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && ((ProgressDialog) d).getMax() == 3000));
		JSONObject v = items(me, "video").getJSONObject(0);
		assertEquals("海边", v.getString("description"));
		// The creating screen returns the server URL of the upload, not the local path.
		assertEquals(v.getString("url"), shadowOf(create).getResultIntent().getStringExtra("videoPath"));

		// The pause/resume cycle makes the list load again and pick up the new upload.
		vc.pause().resume();
		ListView lv = list(videos);
		// Three rows are header, the one video, and footer; getView(1) below is therefore the
		// first real item.
		TestSupport.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("海边", ((TextView) row.findViewById(R.id.summary_tv)).getText().toString());
		row.findViewById(R.id.thumb_iv).performClick();
		VideoPlayerUserActivity player = next(videos, VideoPlayerUserActivity.class);
		assertEquals(v.getString("url"), shadowOf((VideoView) player.findViewById(R.id.videoview)).getVideoURIString());
		assertEquals(View.GONE, player.findViewById(R.id.ok_btn).getVisibility());

		// performLongClick returns true only if a long-click listener consumed the event.
		assertTrue(row.findViewById(R.id.thumb_iv).performLongClick());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Two rows left means only header and footer remain after the confirmed delete.
		TestSupport.await(() -> lv.getAdapter().getCount() == 2);
		assertEquals(0, items(me, "video").length());
	}

	/** 我的视频: 选本地视频上传并列出; 不是 mp4 的不收 */
	@Test
	public void myVideosFromALocalFileOnlyMp4() throws Exception {
		User me = TestSupport.loginAs("视频乙", "f");
		// Starting the list directly with a user and a from-flag skips the personal info screen.
		Intent in = new Intent().putExtra("user", me).putExtra("fromFlag", FromFlag.USER_VIDEO_F_USERINFO);
		UserVideoActivity videos = start(UserVideoActivity.class, in);
		videos.findViewById(R.id.headRight).performClick();
		tapPopup(R.id.local_img_con);
		ShadowActivity.IntentForResult req = shadowOf(videos).getNextStartedActivityForResult();
		// Set before the chooser starts so the media query it makes returns this mp4 file.
		MediaProvider.path = file("beach.mp4", 2000).getPath();
		LocalVideoChooseActivity choose = start(LocalVideoChooseActivity.class, req.intent);
		GridView gv = choose.findViewById(R.id.gv);
		TestSupport.await(() -> gv.getAdapter() != null);
		// Tapping the first grid cell returns its path to the video list screen and finishes the
		// chooser.
		gv.performItemClick(gv.getAdapter().getView(0, null, gv), 0, 0);
		assertTrue(choose.isFinishing());
		shadowOf(videos).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		ListView lv = list(videos);
		TestSupport.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		assertTrue(items(me, "video").getJSONObject(0).getString("url").endsWith(".mp4"));

		// The same request intent is reused to deliver a .3gp path; it is rejected with a toast
		// and nothing is uploaded.
		shadowOf(videos).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("videoPath", file("beach.3gp", 10).getPath()));
		assertEquals("请重新选择，目前只支持上传MP4格式视频！！！", ShadowToast.getTextOfLatestToast());
	}

	/** 我的音频: 录 amr 并上传为音频 → 列出; 点开弹窗播放; 长按删除 */
	@Test
	public void myAudiosRecordPlayDelete() throws Exception {
		User me = TestSupport.loginAs("音频甲", "m");
		UserInfoActivity info = start(UserInfoActivity.class, null);
		// audio_con leads straight to the audio list; there is no popup step as for videos.
		info.findViewById(R.id.audio_con).performClick();
		ActivityController<UserAudioActivity> ac = Robolectric.buildActivity(UserAudioActivity.class, shadowOf(info).getNextStartedActivity()).setup();
		UserAudioActivity audios = ac.get();
		audios.findViewById(R.id.headRight).performClick();
		CreateAudioActivity create = next(audios, CreateAudioActivity.class);
		create.findViewById(R.id.create_audio_iv).performClick();
		// Timing starts right after the record click so the wait below measures the recording
		// length.
		long t0 = System.currentTimeMillis();
		// The voice folder plus the activity's recordName field is the file the recorder would
		// have produced; the text is the AMR file header, giving the file real content.
		Files.write(new File(ChatHelper.getVoiceSavePath() + ReflectionHelpers.getField(create, "recordName")).toPath(), "#!AMR\n".getBytes());
		// Waiting over 1100 ms keeps the recording past the one-second minimum that recordingRules
		// shows failing as too short.
		TestSupport.await(() -> System.currentTimeMillis() - t0 > 1100);
		((EditText) create.findViewById(R.id.desc_et)).setText("晨歌");
		// Upload is pressed while still recording, so this click also stops the recorder.
		create.findViewById(R.id.upload_iv).performClick();
		TestSupport.await(() -> create.isFinishing());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		JSONObject a = items(me, "audio").getJSONObject(0);
		assertEquals("晨歌", a.getString("description"));
		assertTrue(a.getString("url").endsWith(".amr"));

		ac.pause().resume();
		ListView lv = list(audios);
		TestSupport.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("晨歌", ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
		// Clicking the thumbnail opens the audio popup, which creates a MediaPlayer for the
		// uploaded URL and starts it.
		MediaPlayer mp = playing(a.getString("url"), () -> row.findViewById(R.id.thumb_iv).performClick());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof PopupWindowAudioPlay);

		assertTrue(row.findViewById(R.id.thumb_iv).performLongClick());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> lv.getAdapter().getCount() == 2);
		assertEquals(0, items(me, "audio").length());
	}

	/** 登记 url 的媒体 (5 秒), 做 action, 等到新建的 MediaPlayer 播放 url */
	static MediaPlayer playing(String url, Runnable action) {
		// Registers a 5000 ms media entry for the URL so the shadow player can prepare and play it
		// instead of failing on an unknown source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
		List<MediaPlayer> made = new ArrayList<>();
		// The listener records every MediaPlayer created from here on, including those made by the
		// popup.
		ShadowMediaPlayer.setCreateListener((p, sp) -> made.add(p));
		action.run();
		// Polls until one of the new players has this exact data source and is in the playing
		// state.
		TestSupport.await(() -> made.stream().anyMatch(p -> shadowOf(p).getDataSource() != null
				&& shadowOf(p).getDataSource().equals(DataSource.toDataSource(url)) && p.isPlaying()));
		// Returns the most recently created player, not necessarily the one that matched.
		return made.get(made.size() - 1);
	}

	/** 我的相册: 拍照和相册选图上传 → 列出; 点开看大图; 长按删除 */
	@Test
	public void myAlbumCameraGalleryViewDelete() throws Exception {
		User me = TestSupport.loginAs("相册甲", "f");
		// Both the camera capture and the gallery pick resolve through MediaProvider to this JPEG.
		MediaProvider.path = jpg("sea.jpg").getPath();
		UserInfoActivity info = start(UserInfoActivity.class, null);
		info.findViewById(R.id.album_con).performClick();
		UserAlbumsActivity albums = next(info, UserAlbumsActivity.class);
		ListView lv = list(albums);
		albums.findViewById(R.id.headRight).performClick();
		tapPopup(R.id.photo_con);
		ShadowActivity.IntentForResult cam = shadowOf(albums).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		// The camera result carries no data; the album screen still finds the picture through the
		// media store, yielding one upload.
		shadowOf(albums).receiveResult(cam.intent, Activity.RESULT_OK, null);
		TestSupport.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		albums.findViewById(R.id.headRight).performClick();
		tapPopup(R.id.local_img_con);
		ShadowActivity.IntentForResult pick = shadowOf(albums).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(albums).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// Four rows are header, two photos and footer, matching the two albums in the backend.
		TestSupport.await(() -> lv.getAdapter().getCount() == 4);
		assertEquals(2, items(me, "albums").length());

		View row = lv.getAdapter().getView(1, null, lv);
		row.findViewById(R.id.thumb_iv).performClick();
		ViewImgActivity view = next(albums, ViewImgActivity.class);
		// The image loads in the background, so save is clicked repeatedly until the saved-to
		// toast appears.
		TestSupport.await(() -> {
			view.findViewById(R.id.saveImgBtn).performClick();
			return ShadowToast.getTextOfLatestToast().startsWith("图片已保存到");
		});

		assertTrue(row.findViewById(R.id.thumb_iv).performLongClick());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After deleting one photo the list returns to header, one photo and footer.
		TestSupport.await(() -> lv.getAdapter().getCount() == 3);
		assertEquals(1, items(me, "albums").length());
	}

	static File jpg(String name) throws Exception {
		File f = new File(DIR, name);
		DIR.mkdirs();
		// Writes a 40 by 30 black RGB image, a decodable JPEG unlike the zero-filled files from
		// file().
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** 影音棚: 自己添加视频、音频 (录音页交回 audioPath)、图片, 回来三页都列出, 长按 (删除) 不再当作点击; 闹钟页选择模式点一项交回 */
	@Test
	public void mediaStudioAddsVideoAudioAndPhoto() throws Exception {
		User me = TestSupport.loginAs("影音甲", "m");
		// A controller is kept so the studio can later be stopped and restarted to reload its
		// pages.
		ActivityController<VideoBitterMainActivity> sc = Robolectric.buildActivity(VideoBitterMainActivity.class).setup();
		VideoBitterMainActivity studio = sc.get();

		// The "vedio" tag spelling is what the add popup actually sends for the video entry.
		AddVedioActivity add = add(studio, "视频", "vedio");
		add.findViewById(R.id.tv_add_avi).performClick();
		ShadowActivity.IntentForResult req = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, req.intent.getAction());
		MediaProvider.path = file("clip.mp4", 1500).getPath();
		// The Uri is never opened; MediaProvider answers any query with clip.mp4.
		shadowOf(add).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/3")));
		save(add, "日出");

		add = add(studio, "音频", "audio");
		add.findViewById(R.id.tv_add_avi).performClick();
		req = shadowOf(add).getNextStartedActivityForResult();
		ActivityController<CreateAudioActivity> rc = Robolectric.buildActivity(CreateAudioActivity.class, req.intent);
		// The calling activity must be set before setup() so the recorder knows it was started for
		// a result and returns audioPath rather than uploading.
		shadowOf(rc.get()).setCallingActivity(add.getComponentName());
		CreateAudioActivity rec = rc.setup().get();
		record(rec);
		rec.findViewById(R.id.upload_iv).performClick();
		// The returned path points to the local recording, which must exist for the add page to
		// upload it.
		String local = shadowOf(rec).getResultIntent().getStringExtra("audioPath");
		assertTrue(new File(local).exists());
		shadowOf(add).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(rec).getResultIntent());
		save(add, "鸟鸣");

		add = add(studio, "图片", "img");
		add.findViewById(R.id.tv_add_avi).performClick();
		tapPopup(R.id.local_img_con);
		req = shadowOf(add).getNextStartedActivityForResult();
		MediaProvider.path = jpg("hill.jpg").getPath();
		shadowOf(add).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/9")));
		save(add, "山");
		assertEquals("添加图片成功", ShadowToast.getTextOfLatestToast());

		assertEquals("日出", items(me, "video").getJSONObject(0).getString("description"));
		assertEquals("鸟鸣", items(me, "audio").getJSONObject(0).getString("description"));
		assertEquals("山", items(me, "albums").getJSONObject(0).getString("description"));
		// A full stop/restart cycle reloads all three studio pages from the backend.
		sc.pause().stop().restart().start().resume();
		assertEquals("日出", ((UserVAudio) tab(studio, "video").getAdapter().getItem(1)).desc);
		assertEquals("鸟鸣", ((UserVAudio) tab(studio, "audio").getAdapter().getItem(1)).desc);
		assertEquals("山", ((UserAlbum) tab(studio, "img").getAdapter().getItem(1)).desc);
		// Long-clicking an item must be consumed (return true) so it is not also handled as a
		// click that would play it.
		for (String kind : new String[] { "video", "audio" }) {
			ListView lv = tab(studio, kind);
			assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(1, null, lv), 1, 0));
		}

		NaoNaoSettingActivity alarm = start(NaoNaoSettingActivity.class, null);
		alarm.findViewById(R.id.tv_select_audio).performClick();
		req = shadowOf(alarm).getNextStartedActivityForResult();
		// Opened for a result from the alarm screen, the studio runs in select mode with only two
		// pages.
		VideoBitterMainActivity choose = start(VideoBitterMainActivity.class, req.intent);
		assertEquals(2, choose.mPager.getAdapter().getCount());
		click(tab(choose, "audio"));
		assertTrue(choose.isFinishing());
		Intent back = shadowOf(choose).getResultIntent();
		// The chosen audio's URL comes back under the "videotv_select_audioPath" extra.
		assertEquals(items(me, "audio").getJSONObject(0).getString("url"), back.getStringExtra("videotv_select_audioPath"));
		shadowOf(alarm).receiveResult(req.intent, Activity.RESULT_OK, back);
		// Receiving a chosen audio makes the play row of the alarm screen visible.
		assertEquals(View.VISIBLE, alarm.findViewById(R.id.line_play).getVisibility());
	}

	/** 影音棚三页各有 25 项: 满页之后还能上拉, 直到全部列出 */
	@Test
	public void studioPagesLoadPastFullPages() throws Exception {
		User me = TestSupport.loginAs("多页", "f");
		// Each iteration adds one album, one video and one audio, giving 25 of each.
		for (int i = 0; i < 25; i++) {
			TestSupport.post("/api/user/albums/add", "User", me.id, "url", "http://127.0.0.1/" + i + ".jpg");
			TestSupport.post("/api/user/video/add", "User", me.id, "url", "http://127.0.0.1/" + i + ".mp4", "type", "video");
			TestSupport.post("/api/user/video/add", "User", me.id, "url", "http://127.0.0.1/" + i + ".amr", "type", "audio");
		}
		VideoBitterMainActivity studio = start(VideoBitterMainActivity.class, null);
		// Every child page present in the pager is checked; each holds its own pull-to-refresh
		// list under audio_list.
		for (int i = 0; i < studio.mPager.getChildCount(); i++) {
			PullToRefreshListView ptr = studio.mPager.getChildAt(i).findViewById(R.id.audio_list);
			// Pages hold 10 items: 12 rows after the first load, 22 after one pull-up, and 27
			// after the second pull-up adds the last 5.
			pullUpAfter(ptr, 10);
			pullUpAfter(ptr, 20);
			TestSupport.await(() -> ptr.getRefreshableView().getAdapter().getCount() == 25 + 2);
		}
	}

	/** 我的相册、我的视频各 15 项: 一次上拉失败 (所列的人不存在) 后再上拉, 列出的仍是第二页 */
	@Test
	public void listsLoadAgainThePageThatFailed() throws Exception {
		User me = TestSupport.loginAs("续页", "m");
		for (int i = 0; i < 15; i++) {
			TestSupport.post("/api/user/albums/add", "User", me.id, "url", "http://127.0.0.1/" + i + ".jpg");
			TestSupport.post("/api/user/video/add", "User", me.id, "url", "http://127.0.0.1/" + i + ".mp4", "type", "video");
		}
		UserAlbumsActivity albums = start(UserAlbumsActivity.class, new Intent().putExtra("user", me).putExtra("fromFlag", FromFlag.USER_ALBUM_F_USERINFO));
		View xa = albums.findViewById(R.id.listview);
		PullToRefreshListView pa = albums.findViewById(R.id.pullToRefreshListView);
		// Pointing the list at user "0" makes the next page request fail, shown as the first
		// toast.
		ReflectionHelpers.setField(xa, "userID", "0");
		pullUpAfter(pa, 10);
		TestSupport.await(() -> ShadowToast.shownToastCount() == 1);
		// Restoring the id and pulling again must load the second page: 10 + 5 = 15 items, 17
		// rows, with no page skipped or repeated.
		ReflectionHelpers.setField(xa, "userID", me.id);
		pullUpAfter(pa, 10);
		TestSupport.await(() -> pa.getRefreshableView().getAdapter().getCount() == 15 + 2);

		UserVideoActivity videos = start(UserVideoActivity.class, new Intent().putExtra("user", me).putExtra("fromFlag", FromFlag.USER_VIDEO_F_USERINFO));
		// The video list holds a User object; changing its id in place redirects the next request
		// without replacing the object.
		User owner = ReflectionHelpers.getField(videos.findViewById(R.id.listview), "fUser");
		PullToRefreshListView pv = videos.findViewById(R.id.pullToRefreshListView);
		String id = owner.id;
		owner.id = "0";
		pullUpAfter(pv, 10);
		// The toast count is cumulative within the test, so the video failure is the second toast.
		TestSupport.await(() -> ShadowToast.shownToastCount() == 2);
		owner.id = id;
		pullUpAfter(pv, 10);
		TestSupport.await(() -> pv.getRefreshableView().getAdapter().getCount() == 15 + 2);
	}

	/** 等列表 (加上头尾) 列出 n 项、别的加载 (如 onResume 的) 也做完, 再在允许上拉时上拉 */
	static void pullUpAfter(PullToRefreshListView ptr, int n) {
		// Waits for exactly n items plus header and footer before pulling.
		TestSupport.await(() -> ptr.getRefreshableView().getAdapter() != null && ptr.getRefreshableView().getAdapter().getCount() == n + 2);
		// Lets any other pending load finish first, so the pull-up is not raced by a reload such
		// as the one from onResume.
		TestSupport.settle();
		// Mode BOTH shows that pulling up is still allowed; it would be PULL_FROM_START if the
		// list thought it had no more pages.
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());
		// Calls the list's pull-up handler directly through its private listener field, with no
		// touch gesture needed.
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener2<ListView>>getField(ptr, "mOnRefreshListener2").onPullUpToRefresh(ptr);
	}

	/** 影音棚 "添加" → 选择框里的 what → 添加页 (tag) */
	static AddVedioActivity add(VideoBitterMainActivity studio, String what, String tag) {
		studio.findViewById(R.id.title_right_tv).performClick();
		// The add button opens a popup listing the media kinds; the entry is found by its visible
		// text.
		ViewGroup pop = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ArrayList<View> found = new ArrayList<>();
		pop.findViewsWithText(found, what, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		Intent i = shadowOf(studio).getNextStartedActivity();
		// The tag extra selects which kind the add page works with.
		assertEquals(tag, i.getStringExtra("tag"));
		return start(AddVedioActivity.class, i);
	}

	/** 写描述, 点确定, 等添加页关闭 */
	static void save(AddVedioActivity add, String desc) {
		((EditText) add.findViewById(R.id.ed_discribe)).setText(desc);
		add.findViewById(R.id.title_right_tv).performClick();
		// The add page finishes only after its background save succeeds, so this wait covers the
		// upload.
		TestSupport.await(() -> add.isFinishing());
	}

	/** 录音页: 点录音, 写下录音机应录出的文件, 录满一秒 */
	static void record(CreateAudioActivity rec) throws Exception {
		rec.findViewById(R.id.create_audio_iv).performClick();
		long t0 = System.currentTimeMillis();
		Files.write(new File(ChatHelper.getVoiceSavePath() + ReflectionHelpers.getField(rec, "recordName")).toPath(), "#!AMR\n".getBytes());
		TestSupport.await(() -> System.currentTimeMillis() - t0 > 1100);
	}

	/** 影音棚各页 (视频、音频、照片) 的列表 */
	static List<ListView> tabs(VideoBitterMainActivity studio) {
		List<ListView> l = new ArrayList<>();
		for (int i = 0; i < studio.mPager.getChildCount(); i++) {
			l.add(((PullToRefreshListView) studio.mPager.getChildAt(i).findViewById(R.id.audio_list)).getRefreshableView());
		}
		return l;
	}

	/** 别人的名片: 按其隐私显示入口, 只列公开的, 没有"添加" */
	@Test
	public void anotherUsersMediaFromTheirCard() throws Exception {
		// The visitor logs in while the owner is only registered, so the card shows someone else's
		// media.
		TestSupport.loginAs("访客", "m");
		User her = TestSupport.register("主人", "f");
		media(her, "albums", jpg("her1.jpg"), "公开照", 1);
		media(her, "albums", jpg("her2.jpg"), "私密照", 0);
		media(her, "audio", file("her1.amr", 100), "她的歌", 1);
		media(her, "audio", file("her2.amr", 100), "私密歌", 0);
		media(her, "video", file("her1.mp4", 100), "她的视频", 1);
		media(her, "video", file("her2.mp4", 100), "私密视频", 0);
		// With both video flags false, neither everyone nor friends may view her videos, so the
		// card hides the video entry.
		TestSupport.post("/api/user/privacy/" + her.id, "videoViewAll", "false", "videoViewFriend", "false");
		UserInfoSimpleActivity card = start(UserInfoSimpleActivity.class, new Intent().putExtra("fUserID", her.id));
		TextView nick = card.findViewById(R.id.nickname_tv);
		TestSupport.await(() -> "主人".equals(nick.getText().toString()));
		assertEquals(View.GONE, card.findViewById(R.id.video_con).getVisibility());
		assertEquals(View.VISIBLE, card.findViewById(R.id.album_con).getVisibility());

		card.findViewById(R.id.album_con).performClick();
		UserAlbumsActivity albums = next(card, UserAlbumsActivity.class);
		assertEquals(View.GONE, albums.findViewById(R.id.headRight).getVisibility());
		ListView lv = list(albums);
		// Three rows mean only her public photo is listed out of the two uploaded.
		TestSupport.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);

		card.findViewById(R.id.audio_con).performClick();
		UserAudioActivity audios = next(card, UserAudioActivity.class);
		assertEquals(View.GONE, audios.findViewById(R.id.headRight).getVisibility());
		ListView al = list(audios);
		TestSupport.await(() -> al.getAdapter() != null && al.getAdapter().getCount() == 3);
		assertEquals("她的歌", ((UserVAudio) al.getAdapter().getItem(1)).desc);

		// Enabling viewing for everyone and opening a fresh card shows the video entry; the card
		// loads asynchronously, so the wait also needs the nickname filled in.
		TestSupport.post("/api/user/privacy/" + her.id, "videoViewAll", "true");
		UserInfoSimpleActivity card2 = start(UserInfoSimpleActivity.class, new Intent().putExtra("fUserID", her.id));
		TextView nick2 = card2.findViewById(R.id.nickname_tv);
		TestSupport.await(() -> card2.findViewById(R.id.video_con).getVisibility() == View.VISIBLE && nick2.length() > 0);
		card2.findViewById(R.id.video_con).performClick();
		UserVideoActivity videos = next(card2, UserVideoActivity.class);
		assertEquals(View.GONE, videos.findViewById(R.id.headRight).getVisibility());
		ListView vl = list(videos);
		TestSupport.await(() -> vl.getAdapter() != null && vl.getAdapter().getCount() == 3);
		assertEquals("她的视频", ((UserVAudio) vl.getAdapter().getItem(1)).desc);
	}

	/** 别人的媒体直接存到替身后台: 文件传到 /img/ 或 /video/, 再加到相册 (kind "albums") 或视频/音频 */
	static void media(User owner, String kind, File f, String desc, int isPublic) throws Exception {
		// Audio files go to /video like videos; the boundary includes nanoTime so repeated calls
		// use distinct boundaries.
		String base = TestSupport.base() + (kind.equals("albums") ? "/img" : "/video"), b = "----naoni" + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		try (OutputStream o = c.getOutputStream()) {
			// A single multipart part named "file" carries the original file name, followed by the
			// raw bytes and the closing boundary.
			o.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + f.getName() + "\"\r\n\r\n").getBytes());
			o.write(Files.readAllBytes(f.toPath()));
			o.write(("\r\n--" + b + "--\r\n").getBytes());
		}
		// The server returns a path in "url", which is appended to base to form the full URL.
		String url = base + new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getString("url");
		// For albums the request goes to the albums endpoint with type "albums"; audio and video
		// both go to the video endpoint with type "audio" or "video". The same URL serves as the
		// thumbnail.
		TestSupport.post(kind.equals("albums") ? "/api/user/albums/add" : "/api/user/video/add", "User", owner.id, "url", url,
				"thumbnailsUrl", url, "type", kind, "description", desc, "isPublic", "" + isPublic);
	}

	/** 播放与查看: 别人的影音棚 (只读) 里播放、拖动视频并存为自己的, 看其名片再进照片页看大图, 音频弹窗暂停续播、播完再播 */
	@Test
	public void playersAndViewersFromAnotherUsersStudio() throws Exception {
		User me = TestSupport.loginAs("观众", "m");
		User her = TestSupport.register("歌手", "f");
		media(her, "video", file("show.mp4", 100), "演出", 1);
		media(her, "audio", file("song.amr", 100), "歌", 1);
		media(her, "albums", jpg("stage.jpg"), "舞台", 1);
		// Opening the studio with another user and type 0 makes it read-only, so the add button is
		// hidden.
		VideoBitterMainActivity studio = start(VideoBitterMainActivity.class, new Intent().putExtra("type", 0).putExtra("user", her));
		assertEquals(View.GONE, studio.findViewById(R.id.title_right_tv).getVisibility());

		UserVAudio clip = (UserVAudio) click(tab(studio, "video"));
		VideoPlayerUserActivity player = next(studio, VideoPlayerUserActivity.class);
		assertEquals("歌手", ((TextView) player.findViewById(R.id.nickname_tv)).getText().toString());
		VideoView vv = player.findViewById(R.id.videoview);
		assertEquals(clip.videoUrl, shadowOf(vv).getVideoURIString());
		// The shadow video view needs a duration and an explicit prepared callback before the
		// player starts playback.
		shadowOf(vv).setDuration(10000);
		shadowOf(vv).getOnPreparedListener().onPrepared(null);
		assertTrue(vv.isPlaying());
		SeekBar bar = player.findViewById(R.id.p_seekbar);
		SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
		// Seeking is done between start and stop of tracking, as a drag would be; progress 500
		// against a 10000 ms duration lands at 5000 ms.
		seek.onStartTrackingTouch(bar);
		bar.setProgress(500);
		seek.onStopTrackingTouch(bar);
		assertEquals(5000, vv.getCurrentPosition());
		// The plain player takes only a videoUrl extra and plays the same URL.
		VideoPlayActivity plain = start(VideoPlayActivity.class, new Intent().putExtra("videoUrl", clip.videoUrl));
		assertEquals(clip.videoUrl, shadowOf((VideoView) plain.findViewById(R.id.videoview)).getVideoURIString());

		player.findViewById(R.id.img_user_info).performClick();
		Dialog card = ShadowDialog.getLatestDialog();
		assertEquals("歌手", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
		card.findViewById(R.id.img_pic).performClick();
		VideoBitterMainActivity photos = next(player, VideoBitterMainActivity.class);
		// The studio opened from the user card starts on its third page, index 2, the photos.
		assertEquals(2, photos.mPager.getCurrentItem());
		click(tab(photos, "img"));
		ViewImgActivity view = next(photos, ViewImgActivity.class);
		TestSupport.await(() -> {
			view.findViewById(R.id.saveImgBtn).performClick();
			return ShadowToast.getTextOfLatestToast().startsWith("图片已保存到");
		});
		// Tapping anywhere on the image background closes the viewer.
		view.findViewById(R.id.line_parent).performClick();
		assertTrue(view.isFinishing());
		// The keep button is shown because the clip belongs to another user; it saves the clip
		// into the viewer's own videos.
		assertEquals(View.VISIBLE, player.findViewById(R.id.ok_btn).getVisibility());
		player.findViewById(R.id.ok_btn).performClick();
		TestSupport.await(() -> player.isFinishing());
		assertEquals(clip.videoUrl, items(me, "video").getJSONObject(0).getString("url"));

		ListView audios = tab(studio, "audio");
		String url = ((UserVAudio) audios.getAdapter().getItem(1)).videoUrl;
		MediaPlayer mp = playing(url, () -> click(audios));
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The same button toggles pause and resume; after completion it starts playback again.
		pop.findViewById(R.id.play_pause_tv).performClick();
		assertFalse(mp.isPlaying());
		pop.findViewById(R.id.play_pause_tv).performClick();
		assertTrue(mp.isPlaying());
		// Completion is triggered by hand; the shadow player does not advance time by itself.
		shadowOf(mp).invokeCompletionListener();
		assertEquals("播放完毕", ShadowToast.getTextOfLatestToast());
		pop.findViewById(R.id.play_pause_tv).performClick();
		assertTrue(mp.isPlaying());
	}

	/** 点列表的第一项, 返回它的数据 */
	static Object click(ListView lv) {
		// Position 1 is the first data row, since position 0 is the header.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
		return lv.getAdapter().getItem(1);
	}

	/** 影音棚里列出 kind ("video"、"audio"、"img") 的那一页, 等各页载入一项 */
	static ListView tab(VideoBitterMainActivity studio, String kind) {
		for (ListView lv : tabs(studio)) {
			// Each page is awaited to show header, one item and footer; a page with another count
			// makes this wait fail.
			TestSupport.await(() -> lv.getAdapter().getCount() == 3);
			Object item = lv.getAdapter().getItem(1);
			// An album item counts as "img"; other items are UserVAudio and use their own type
			// field.
			if (kind.equals(item instanceof UserAlbum ? "img" : ((UserVAudio) item).type)) {
				return lv;
			}
		}
		throw new AssertionError(kind);
	}

	/** 录制的规则: 未录先传, 录音失败, 录音太短; 录像时切到后台, 回来重录; 录像失败 */
	@Test
	public void recordingRules() throws Exception {
		TestSupport.loginAs("规则甲", "m");
		CreateVideoActivity create = start(CreateVideoActivity.class, null);
		// Upload with nothing recorded only shows a toast.
		create.findViewById(R.id.upload_iv).performClick();
		assertEquals("请先录制视频", ShadowToast.getTextOfLatestToast());

		CreateAudioActivity rec = start(CreateAudioActivity.class, null);
		rec.findViewById(R.id.upload_iv).performClick();
		assertEquals("请先录制音频", ShadowToast.getTextOfLatestToast());
		rec.findViewById(R.id.create_audio_iv).performClick();
		// Stopping when no file was written counts as a failed recording.
		rec.findViewById(R.id.create_audio_iv).performClick();
		assertEquals("录音失败", ShadowToast.getTextOfLatestToast());
		rec.findViewById(R.id.create_audio_iv).performClick();
		// Six zero bytes make the file exist, and the stop follows at once, giving the too-short
		// toast.
		Files.write(new File(ChatHelper.getVoiceSavePath() + ReflectionHelpers.getField(rec, "recordName")).toPath(), new byte[6]);
		rec.findViewById(R.id.create_audio_iv).performClick();
		assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());

		VideoCustomMakeActivity make = start(VideoCustomMakeActivity.class, null);
		make.findViewById(R.id.stop).performClick();
		MediaRecorder first = ReflectionHelpers.getField(make, "mediarecorder");
		SurfaceHolder holder = ((SurfaceView) make.findViewById(R.id.surfaceview)).getHolder();
		// Losing the surface, as when the app goes to the background, must release the active
		// recorder.
		make.surfaceDestroyed(holder);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(first).getState());
		// After the surface returns, recording starts again with a new recorder and a fresh output
		// path.
		make.surfaceCreated(holder);
		make.findViewById(R.id.stop).performClick();
		String path = ReflectionHelpers.getField(make, "path");
		Files.write(new File(path).toPath(), new byte[3000]);
		make.findViewById(R.id.stop).performClick();
		assertEquals(path, shadowOf(make).getResultIntent().getStringExtra("videoPath"));

		VideoCustomMakeActivity failing = start(VideoCustomMakeActivity.class, null);
		// A recorder whose prepare throws simulates a recording that cannot start.
		ReflectionHelpers.setField(failing, "mediarecorder", new MediaRecorder() {
			public void prepare() throws IOException {
				throw new IOException("no dir");
			}
		});
		failing.findViewById(R.id.stop).performClick();
		assertEquals("录制失败", ShadowToast.getTextOfLatestToast());
		// After the failure no recording is running, so a second click does not finish the screen.
		failing.findViewById(R.id.stop).performClick();
		assertFalse(failing.isFinishing());
	}

	/** 相册满 20 张, 添加页缺描述或内容, 选的不是图片或没选 */
	@Test
	public void pictureAndStudioRules() throws Exception {
		User me = TestSupport.register("满相册", "f");
		// 21 albums exceed the limit of 20.
		for (int i = 0; i < 21; i++) {
			TestSupport.post("/api/user/albums/add", "User", me.id, "url", "http://127.0.0.1/" + i + ".jpg");
		}
		// The user is reloaded from the backend and saved so the album screen sees the current
		// album count.
		me = JsonUtil.parseUser(new JSONObject(TestSupport.get("/api/user/" + me.id)));
		UserUtil.saveUser(me);
		UserAlbumsActivity albums = start(UserAlbumsActivity.class, new Intent().putExtra("user", me).putExtra("fromFlag", FromFlag.USER_ALBUM_F_USERINFO));
		albums.findViewById(R.id.headRight).performClick();
		assertEquals("个人相册最多上传20张图片", ShadowToast.getTextOfLatestToast());

		// The add page is started directly in image mode with no content yet.
		AddVedioActivity add = start(AddVedioActivity.class, new Intent().putExtra("tag", "img"));
		add.findViewById(R.id.title_right_tv).performClick();
		assertEquals("请输入描述内容", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.ed_discribe)).setText("空");
		add.findViewById(R.id.title_right_tv).performClick();
		assertEquals("请先添加内容", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.tv_add_avi).performClick();
		tapPopup(R.id.local_img_con);
		ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		// A gif is rejected by its type even though the media query resolves to it.
		MediaProvider.path = file("anim.gif", 10).getPath();
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
		assertEquals("选择图片文件不正确", ShadowToast.getTextOfLatestToast());
		shadowOf(albums).receiveResult(pick.intent, Activity.RESULT_OK, null);
		assertEquals("选择图片文件出错", ShadowToast.getTextOfLatestToast());
	}

	/** 播放出错时提示并关闭, 大图未载入时不能保存 */
	@Test
	public void playersTellErrorsAndClose() throws Exception {
		User me = TestSupport.loginAs("出错", "m");
		String missing = TestSupport.base() + "/video/none.mp4";
		VideoPlayerUserActivity player = start(VideoPlayerUserActivity.class, new Intent()
				.putExtra("uvData", new UserVAudio("video", missing, missing, "坏", "")).putExtra("fUser", me));
		// Error (1, 0) shows a toast with both codes and closes the player.
		shadowOf((VideoView) player.findViewById(R.id.videoview)).getOnErrorListener().onError(null, 1, 0);
		assertEquals("播放视频失败,错误码(1,0)", ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());

		UserAudioActivity host = start(UserAudioActivity.class, new Intent().putExtra("user", me));
		MediaPlayer mp = playing(missing, () -> new PopupWindowAudioPlay(host, null, missing, "坏", me).showAtLocation((View) host.findViewById(R.id.main), 0, 0, 0));
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// ASSERT makes any call on the player in an invalid state fail the test, so the error
		// handler may only make calls allowed after an error.
		shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		shadowOf(mp).invokeErrorListener(1, 0);
		assertEquals("播放失败,错误码(1,0)", ShadowToast.getTextOfLatestToast());
		// After the error toast the audio popup is dismissed.
		assertFalse(pop.isShowing());

		// The image URL does not exist, so no image finishes loading and save is refused.
		ViewImgActivity view = start(ViewImgActivity.class, new Intent().putExtra("imgUrl", TestSupport.base() + "/img/none.jpg"));
		view.findViewById(R.id.saveImgBtn).performClick();
		assertEquals("图片还未加载完成", ShadowToast.getTextOfLatestToast());
	}
}
