package com.brinovio.feed;

import static com.brinovio.TestSupport.await;
import static com.brinovio.TestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.brinovio.TestSupport;
import com.brinovio.activity.TabPyqActivity;
import com.brinovio.activity.VideoPlayerUserActivity;
import com.brinovio.activity.ViewImgActivity;
import com.brinovio.activity.Welcome2Activity;
import com.brinovio.activity.naoqq.NaoQQActivity;
import com.brinovio.apps.R;
import com.brinovio.model.User;
import com.brinovio.util.JsonUtil;
import com.brinovio.util.UserUtil;
import com.brinovio.view.PopupWindowAudioPlay;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.o.util.down.FileSavePathHelper;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * 朋友圈、闹圈圈、话题与评论、我的话题、官方消息: 从各自的界面走一遍。
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	@Test
	public void squareFeedShowsMyHeaderAndFriendsPostsPagedByPullAndOpensEachKind() throws Exception {
		User friend = TestSupport.register("阿朋", "f");
		JSONObject clip = upload("clip.mp4"), voice = upload("voice.amr");
		String img = clip.getString("thumbnail_src"), head = upload("h.mp4").getString("thumbnail_src"), cover = voice.getString("thumbnail_src");
		User me = TestSupport.register("小方", "m");
		UserUtil.saveUser(JsonUtil.parseUser(new JSONObject(post("/api/user/info/update/" + me.id, "avatar", head,
				"avatarBackground", cover))));
		TestSupport.makeFriends(me, friend);
		for (int i = 0; i < 8; i++) {
			album(friend, img, "旧图" + i);
		}
		album(friend, img, "新图");
		video(friend, clip.getString("src"), img, "video", "一段视频");
		video(friend, voice.getString("src"), voice.getString("src"), "audio", "一段语音");

		TabPyqActivity act = Robolectric.buildActivity(TabPyqActivity.class).setup().get();
		assertEquals("小方", text(act, R.id.nickname_tv));
		MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
		await(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(head, cache).isEmpty()
				&& !MemoryCacheUtils.findCachedBitmapsForImageUri(cover, cache).isEmpty());
		ListView list = act.findViewById(R.id.listview);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		assertEquals("一段语音", itemText(list, 0, R.id.title_tv));
		assertEquals("阿朋", itemText(list, 0, R.id.name_tv));
		pull(act.findViewById(R.id.scroll_v), true);
		await(() -> list.getAdapter().getCount() == 11);
		assertEquals("旧图0", itemText(list, 10, R.id.title_tv));

		click(list, 1);
		assertVideoPlays(shadowOf(act).getNextStartedActivity(), clip.getString("src"), "阿朋");
		click(list, 2);
		Intent view = shadowOf(act).getNextStartedActivity();
		assertEquals(ViewImgActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(img, view.getStringExtra("imgUrl"));

		String url = playable(voice.getString("src"));
		click(list, 0);
		assertEquals("正在下载音频资源，请稍后再试!", ShadowToast.getTextOfLatestToast());
		await(() -> new File(FileSavePathHelper.getAudioSavePath(), url.substring(url.lastIndexOf('/') + 1)).exists());
		click(list, 0);
		assertPopupPlays();
	}

	@Test
	public void naoQQFromHomePlaysAudioAndVideoPosts() throws Exception {
		User me = TestSupport.loginAs("小圈", "f");
		User friend = TestSupport.register("圈友", "m");
		TestSupport.makeFriends(me, friend);
		JSONObject clip = upload("q.mp4");
		String voice = playable(upload("q.amr").getString("src"));
		video(friend, clip.getString("src"), clip.getString("thumbnail_src"), "video", "圈里视频");
		video(friend, voice, voice, "audio", "圈里语音");

		Welcome2Activity home = Robolectric.buildActivity(Welcome2Activity.class).setup().get();
		home.findViewById(R.id.home_layout1).performClick();
		Activity act = Robolectric.buildActivity(NaoQQActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = act.findViewById(R.id.nanao_listview);
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals("圈里语音", itemText(list, 0, R.id.tv_title));
		click(list, 0);
		assertPopupPlays();
		click(list, 1);
		assertVideoPlays(shadowOf(act).getNextStartedActivity(), clip.getString("src"), "圈友");
	}

	// ---- helpers

	/** 让 MediaPlayer 能播放这个地址 (5 秒) */
	private static String playable(String url) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		return url;
	}

	/** 最近弹出的是音频播放窗, 正在播放 (显示总时长) */
	private static void assertPopupPlays() {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop instanceof PopupWindowAudioPlay && pop.isShowing());
		await(() -> "00:05".equals(((TextView) pop.getContentView().findViewById(R.id.p_total_time)).getText().toString()));
	}

	/** 打开的是视频播放页, 它播放 url 并显示发布人 */
	private static void assertVideoPlays(Intent intent, String url, String nickname) {
		assertEquals(VideoPlayerUserActivity.class.getName(), intent.getComponent().getClassName());
		Activity p = Robolectric.buildActivity(VideoPlayerUserActivity.class, intent).setup().get();
		assertEquals(url, shadowOf((VideoView) p.findViewById(R.id.videoview)).getVideoURIString());
		assertEquals(nickname, text(p, R.id.nickname_tv));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String itemText(ListView list, int pos, int id) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	private static void click(ListView list, int pos) {
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** 手指在下拉刷新控件上拉(up)或下拉 */
	private static void pull(PullToRefreshBase<?> v, boolean up) {
		float y = v.getHeight() / 2f, d = up ? -v.getHeight() : v.getHeight();
		long t = SystemClock.uptimeMillis();
		View in = (View) v.getRefreshableView();
		in.scrollTo(0, up ? 100000 : 0);
		int[] acts = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		float[] ys = { y, y + d / 20, y + d / 10, y + d, y + d };
		for (int i = 0; i < acts.length; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, acts[i], 10, ys[i], 0));
		}
	}

	/** 以 app 的上传接口存一个文件, 返回 {src, thumbnail_src} */
	private static JSONObject upload(String name) throws Exception {
		String b = "----t" + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.base() + "/api/uploads/images").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		try (OutputStream o = c.getOutputStream()) {
			o.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n\r\n")
					.getBytes(StandardCharsets.UTF_8));
			o.write(new byte[64]);
			o.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	private static void album(User u, String url, String desc) {
		post("/api/user/albums/add", "User", u.id, "url", url, "thumbnailsUrl", url, "description", desc, "isPublic", "1");
	}

	private static void video(User u, String url, String thumb, String type, String desc) {
		post("/api/user/video/add", "User", u.id, "url", url, "thumbnailsUrl", thumb, "type", type, "description", desc,
				"isPublic", "1");
	}
}
