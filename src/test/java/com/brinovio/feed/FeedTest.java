/*
 * Walks the feed, circle, topic, comment, my-topic and official-message screens end to end under
 * Robolectric, against a server reached through TestSupport's get/post and a multipart upload
 * helper. Each test first seeds users, friendships, media and posts over HTTP. It then builds the
 * activities, replays each started intent into the next activity, and uses await to wait for
 * asynchronous loads. Playback works through durations registered with ShadowMediaPlayer, and the
 * nested Media provider answers the media-store lookup after a camera result. The shared helpers
 * send pull-up gestures, clicks and long clicks, and count adapter rows without header or footer
 * views.
 */
package com.brinovio.feed;

import static com.brinovio.TestSupport.await;
import static com.brinovio.TestSupport.get;
import static com.brinovio.TestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.brinovio.TestSupport;
import com.brinovio.activity.CreateAudioActivity;
import com.brinovio.activity.TabPyqActivity;
import com.brinovio.activity.VideoPlayerUserActivity;
import com.brinovio.activity.ViewImgActivity;
import com.brinovio.activity.Welcome2Activity;
import com.brinovio.activity.naoni.NaoNiActivity;
import com.brinovio.activity.naoqq.NaoQQActivity;
import com.brinovio.activity.rqb.CommentActivity;
import com.brinovio.activity.rqb.JlbMainActivity;
import com.brinovio.activity.rqb.MyTalkActivity;
import com.brinovio.activity.sysmassege.SystemMassegeActivity;
import com.brinovio.activity.sysmassege.WebviewActivity;
import com.brinovio.apps.R;
import com.brinovio.model.Htb;
import com.brinovio.model.User;
import com.brinovio.util.ChatHelper;
import com.brinovio.util.JsonUtil;
import com.brinovio.util.UserUtil;
import com.brinovio.view.NaoNiDialog;
import com.brinovio.view.PopupWindowAudioPlay;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.o.util.down.FileSavePathHelper;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * 朋友圈、闹圈圈、话题与评论、我的话题、官方消息: 从各自的界面走一遍。
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	@Test
	public void squareFeedShowsMyHeaderAndFriendsPostsPagedByPullAndOpensEachKind() throws Exception {
		User friend = TestSupport.register("阿朋", "f");
		JSONObject clip = upload("clip.mp4"), voice = upload("voice.amr");
		// The uploaded thumbnails are reused as the album picture, my avatar and my header cover.
		String img = clip.getString("thumbnail_src"), head = upload("h.mp4").getString("thumbnail_src"), cover = voice.getString("thumbnail_src");
		User me = TestSupport.register("小方", "m");
		// The avatar and cover are saved to the local user, where the feed header reads them.
		UserUtil.saveUser(JsonUtil.parseUser(new JSONObject(post("/api/user/info/update/" + me.id, "avatar", head,
				"avatarBackground", cover))));
		TestSupport.makeFriends(me, friend);
		// The friend gets 8 old pictures, 1 new picture, 1 video and 1 audio, 11 posts in all. The
		// last one posted, the audio, should be listed first.
		for (int i = 0; i < 8; i++) {
			album(friend, img, "旧图" + i);
		}
		album(friend, img, "新图");
		video(friend, clip.getString("src"), img, "video", "一段视频");
		video(friend, voice.getString("src"), voice.getString("src"), "audio", "一段语音");

		TabPyqActivity act = Robolectric.buildActivity(TabPyqActivity.class).setup().get();
		assertEquals("小方", text(act, R.id.nickname_tv));
		MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
		// Both header images must end up in ImageLoader's memory cache, which shows that the
		// avatar and the cover were loaded.
		await(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(head, cache).isEmpty()
				&& !MemoryCacheUtils.findCachedBitmapsForImageUri(cover, cache).isEmpty());
		ListView list = act.findViewById(R.id.listview);
		// The first page holds 10 of the 11 posts.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		assertEquals("一段语音", itemText(list, 0, R.id.title_tv));
		assertEquals("阿朋", itemText(list, 0, R.id.name_tv));
		// The offline pull must add nothing. The next online pull brings the 11th post, the
		// oldest, "旧图0".
		TestSupport.offline(() -> pullUp(act.findViewById(R.id.scroll_v)));
		pullUp(act.findViewById(R.id.scroll_v));
		await(() -> list.getAdapter().getCount() == 11);
		assertEquals("旧图0", itemText(list, 10, R.id.title_tv));

		// Position 1 is the video post and position 2 is the newest picture.
		click(list, 1);
		assertVideoPlays(shadowOf(act).getNextStartedActivity(), clip.getString("src"), "阿朋");
		click(list, 2);
		Intent view = shadowOf(act).getNextStartedActivity();
		assertEquals(ViewImgActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(img, view.getStringExtra("imgUrl"));

		String url = playable(voice.getString("src"));
		// The first click on audio that is not yet on disk only shows a toast and starts a
		// download. Once the file, named after the URL's last path segment, exists, the second
		// click plays it.
		click(list, 0);
		assertEquals("正在下载音频资源，请稍后再试!", ShadowToast.getTextOfLatestToast());
		await(() -> new File(FileSavePathHelper.getAudioSavePath(), url.substring(url.lastIndexOf('/') + 1)).exists());
		click(list, 0);
		assertPopupPlays();
	}

	@Test
	public void aVoiceThatFailsToDownloadLeavesNoFileBehind() throws Exception {
		User me = TestSupport.loginAs("小听", "m"), friend = TestSupport.register("阿声", "f");
		TestSupport.makeFriends(me, friend);
		// Inserting "x" before the extension gives a path that was never uploaded, so the download
		// cannot succeed.
		String gone = upload("g.amr").getString("src").replace(".amr", "x.amr");
		video(friend, gone, gone, "audio", "丢了的语音");
		TabPyqActivity act = Robolectric.buildActivity(TabPyqActivity.class).setup().get();
		ListView list = act.findViewById(R.id.listview);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		click(list, 0);
		AtomicBoolean done = new AtomicBoolean(); // 排在下载任务之后
		// SERIAL_EXECUTOR runs tasks one at a time in submission order. When done becomes true,
		// every task queued before this one has completed.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		await(done::get);
		assertFalse(new File(FileSavePathHelper.getAudioSavePath(), gone.substring(gone.lastIndexOf('/') + 1)).exists());
	}

	@Test
	public void aRecordWithoutItsUserIsLeftOutAndTheRestOfItsListKept() throws Exception {
		JSONObject u = new JSONObject().put("id", "7").put("account_type", "artist");
		// In each array the first record lacks its user object ("User", "sUser" or "user"). The
		// parser must drop that record and keep the second, so index 0 holds the second record.
		JSONArray moments = new JSONArray().put(new JSONObject().put("id", "1")).put(new JSONObject().put("id", "2").put("User", u));
		JSONArray pushes = new JSONArray().put(new JSONObject().put("id", "1")).put(new JSONObject().put("id", "2").put("sUser", u));
		JSONArray unread = new JSONArray().put(new JSONObject().put("total", 1)).put(new JSONObject().put("total", 2).put("user", u));
		assertEquals("2", JsonUtil.parsePyqStructList(moments).get(0).id);
		assertEquals("2", JsonUtil.parsePushStructList(pushes).get(0).id);
		assertEquals(2, JsonUtil.parseNoReadMsgList(unread, "artist").get(0).msgTotalNum);
	}

	@Test
	public void naoQQFromHomePlaysAudioAndVideoPosts() throws Exception {
		User me = TestSupport.loginAs("小圈", "f");
		User friend = TestSupport.register("圈友", "m");
		// The signature is checked later in the audio popup.
		post("/api/user/info/update/" + friend.id, "signature", "圈友的签名");
		TestSupport.makeFriends(me, friend);
		JSONObject clip = upload("q.mp4");
		String voice = playable(upload("q.amr").getString("src"));
		video(friend, clip.getString("src"), clip.getString("thumbnail_src"), "video", "圈里视频");
		video(friend, voice, voice, "audio", "圈里语音");

		Welcome2Activity home = Robolectric.buildActivity(Welcome2Activity.class).setup().get();
		home.findViewById(R.id.home_layout1).performClick();
		// The intent started by home_layout1 is replayed to build the circle screen.
		Activity act = Robolectric.buildActivity(NaoQQActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = act.findViewById(R.id.nanao_listview);
		// Both posts load, audio first because it was posted last.
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals("圈里语音", itemText(list, 0, R.id.tv_title));
		click(list, 0);
		assertPopupPlays();
		assertEquals("圈友的签名", ((TextView) popupView().findViewById(R.id.qm_tv)).getText().toString());
		click(list, 1);
		assertVideoPlays(shadowOf(act).getNextStartedActivity(), clip.getString("src"), "圈友");
	}

	@Test
	public void naoQQPagesOnPastFullPagesAndAFailedPullAndShowsPictures() throws Exception {
		User me = TestSupport.loginAs("翻圈", "m");
		User friend = TestSupport.register("圈多", "f");
		TestSupport.makeFriends(me, friend);
		String voice = upload("n.amr").getString("src"), img = upload("n.mp4").getString("thumbnail_src");
		// There are 60 audio posts followed by one picture, 61 posts in all. The picture is the
		// newest, so it is at position 0.
		for (int i = 0; i < 60; i++) {
			video(friend, voice, voice, "audio", "语音" + i);
		}
		album(friend, img, "一张图");

		Activity act = Robolectric.buildActivity(NaoQQActivity.class).setup().get();
		ListView list = act.findViewById(R.id.nanao_listview);
		await(() -> list.getAdapter().getCount() == 20);
		// The row built for audio position 1 is reused as convertView for picture position 0. The
		// reused row must show the image and hide the text.
		View pic = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
		assertEquals(View.VISIBLE, pic.findViewById(R.id.img_content).getVisibility());
		assertEquals(View.GONE, pic.findViewById(R.id.tv_content).getVisibility());
		MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
		await(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(img, cache).isEmpty());
		PullToRefreshBase<?> scroll = act.findViewById(R.id.scroll_v);
		pullUp(scroll);
		await(() -> list.getAdapter().getCount() == 40);
		// With pages of 20, the offline pull must leave 40 rows. The next pulls reach 60, a full
		// page, and then 61, a last page of one.
		TestSupport.offline(() -> pullUp(scroll));
		for (int n : new int[] { 60, 61 }) {
			pullUp(scroll);
			await(() -> list.getAdapter().getCount() == n);
		}
	}

	@Test
	public void topicsListAllWithCommentCountsOpenCommentsAndDeleteMyOwn() throws Exception {
		TestSupport.loginAs("话主", "m");
		User other = TestSupport.register("路人", "f");
		// The nanoTime suffix keeps these titles apart from those posted by other tests.
		String theirs = "路人的话题" + System.nanoTime(), mine = "我的话题" + System.nanoTime();
		String mid = topic(other, theirs);
		// Two plain replies, so the list should show a comment count of 2.
		post("/api/thread/reply", "userId", other.id, "mid", mid, "audio", "", "video", "");
		post("/api/thread/reply", "userId", other.id, "mid", mid, "audio", "", "video", "");
		// My topic is posted through the UI popup, so it comes from the logged-in user.
		sendTopic(Robolectric.buildActivity(MyTalkActivity.class).setup().get(), mine);

		JlbMainActivity jlb = openTopics();
		ListView list = topicList(jlb);
		int p = find(list, theirs);
		assertEquals("评论数 :2", itemText(list, p, R.id.tv_pls));
		longClick(list, p);
		// Long-clicking another user's topic must not bring up a delete prompt.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		click(list, p);
		Intent comments = shadowOf(jlb).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		// The comment screen receives the topic as the serializable "htb" extra.
		assertEquals(mid, ((Htb) comments.getSerializableExtra("htb")).getId());
		// After this there are 2 + 1 + 8 = 11 comments: the fourth has audio, the fifth has video,
		// and the rest are plain.
		post("/api/thread/reply", "userId", other.id, "mid", mid, "audio", "a.amr", "video", "");
		for (int i = 0; i < 8; i++) {
			post("/api/thread/reply", "userId", other.id, "mid", mid, "audio", "", "video", i == 0 ? "v.mp4" : "");
		}
		CommentActivity act = Robolectric.buildActivity(CommentActivity.class, comments).setup().get();
		ListView cl = ((PullToRefreshListView) act.findViewById(R.id.list_rqb)).getRefreshableView();
		await(() -> rows(cl) == 10);
		// Position 0 is the list header, so position n is the nth comment. A row first built for
		// position 3 is reused for plain comment 1 and must hide tv_avi. Position 4, the comment
		// with v.mp4, shows it.
		View none = cl.getAdapter().getView(1, cl.getAdapter().getView(3, null, cl), cl);
		assertEquals(View.GONE, none.findViewById(R.id.tv_avi).getVisibility());
		assertEquals(View.VISIBLE, cl.getAdapter().getView(4, none, cl).findViewById(R.id.tv_avi).getVisibility());
		// The first 10 comments are already loaded. One offline pull comes first, and the pulls
		// that follow must reach exactly 11.
		pullToEnd(act.findViewById(R.id.list_rqb), 11, true);

		longClick(list, find(list, mine));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> pos(list, mine) < 0);
		// The topic is gone both from the list and from the server's list fetched with up to 1000
		// items.
		assertEquals(-1, get("/api/thread/list?per_page=1000").indexOf(mine));
	}

	@Test
	public void myTopicsFromNaoNiPostAndDeleteMine() throws Exception {
		User me = TestSupport.loginAs("闹主", "f");
		NaoNiActivity naoni = Robolectric.buildActivity(NaoNiActivity.class).setup().get();
		// In NaoNi, the tv_my_blacklist view is what opens my topics.
		naoni.findViewById(R.id.tv_my_blacklist).performClick();
		MyTalkActivity talk = Robolectric.buildActivity(MyTalkActivity.class, shadowOf(naoni).getNextStartedActivity()).setup().get();
		assertEquals("我的话题", text(talk, R.id.title_center));
		String title = "早起打卡" + System.nanoTime();
		sendTopic(talk, title);
		ListView list = ((PullToRefreshListView) talk.findViewById(R.id.list_rqb)).getRefreshableView();
		int p = find(list, title);
		// The server lists a user's topics newest first.
		assertEquals(title, new JSONObject(get("/api/thread/user?userId=" + me.id)).getJSONArray("items").getJSONObject(0).get("title"));

		longClick(list, p);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> pos(list, title) < 0);
		assertEquals(0, new JSONObject(get("/api/thread/user?userId=" + me.id)).getJSONArray("items").length());
	}

	@Test
	public void myTopicsListsAllOfThemNotJustAPage() throws Exception {
		User me = TestSupport.loginAs("话多", "m");
		for (int i = 1; i <= 12; i++) {
			topic(me, "第" + i + "个话题");
		}
		MyTalkActivity talk = Robolectric.buildActivity(MyTalkActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) talk.findViewById(R.id.list_rqb)).getRefreshableView();
		// No pull is made, so all 12 topics must arrive in the first load.
		find(list, "第1个话题");
		assertEquals(12, rows(list));
	}

	@Test
	public void boardsAndMyTopicsPageOnPastFullPagesAndAFailedPull() throws Exception {
		for (int i = 0; i < 30; i++) {
			TestSupport.register("上榜" + i, "f");
		}
		User me = TestSupport.loginAs("翻榜", "m");
		// The loop is inclusive, so it posts 301 topics, the count expected in my topics.
		for (int i = 0; i <= 300; i++) {
			post("/api/thread/send", "userId", me.id, "title", "翻榜话题" + i, "text", "");
			get("/api/user/" + me.id);
		}
		int users = new JSONObject(post("/api/user/search", "per_page", "100000")).getJSONArray("items").length() - 1;
		int topics = new JSONObject(get("/api/thread/list?per_page=100000")).getJSONArray("items").length();
		JlbMainActivity jlb = openTopics();
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<index>". Index 0 is
		// the board and index 1 is the topic list.
		Fragment board = jlb.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
		pullToEnd(board.getView().findViewById(R.id.list_rqb), users, false);
		// The topic ListView sits two levels below its PullToRefreshListView.
		pullToEnd((PullToRefreshListView) topicList(jlb).getParent().getParent(), topics, true);
		pullToEnd(Robolectric.buildActivity(MyTalkActivity.class).setup().get().findViewById(R.id.list_rqb), 301, true);
	}

	@Test
	public void anEmptyTopicIsRefusedAGoneTopicIsReportedAndAnotherUsersTopicsCannotBeAddedToOrDeleted() throws Exception {
		TestSupport.loginAs("看客", "m");
		User other = TestSupport.register("话痨", "f");
		String theirs = "话痨的话题" + System.nanoTime();
		topic(other, theirs);
		MyTalkActivity mine = Robolectric.buildActivity(MyTalkActivity.class).setup().get();
		mine.findViewById(R.id.title_contact).performClick();
		// Sending with nothing typed must only warn.
		popupView().findViewById(R.id.btn_send).performClick();
		assertEquals("请先输入话题内容", ShadowToast.getTextOfLatestToast());
		String gone = "已删的话题" + System.nanoTime();
		sendTopic(mine, gone);
		ListView myList = ((PullToRefreshListView) mine.findViewById(R.id.list_rqb)).getRefreshableView();
		int p = find(myList, gone);
		// The topic is deleted on the server behind the screen's back, so deleting it from the
		// list must report that it no longer exists.
		post("/api/thread/delete", "id", ((Htb) myList.getAdapter().getItem(p)).getId());
		longClick(myList, p);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "话题不存在".equals(ShadowToast.getTextOfLatestToast()));

		// The dialog for another user opens that user's topics through img_huati.
		new NaoNiDialog(mine, other).show();
		ShadowDialog.getLatestDialog().findViewById(R.id.img_huati).performClick();
		MyTalkActivity talk = Robolectric.buildActivity(MyTalkActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		assertEquals("话痨的话题", text(talk, R.id.title_center));
		// Viewing someone else's topics hides the add button.
		assertEquals(View.GONE, talk.findViewById(R.id.title_contact).getVisibility());
		ListView list = ((PullToRefreshListView) talk.findViewById(R.id.list_rqb)).getRefreshableView();
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		longClick(list, find(list, theirs));
		// The latest dialog is unchanged, so the long-click opened no delete prompt.
		assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void commentsShowFloorsPlayAudioAndVideoAndTakeAnAudioComment() throws Exception {
		User me = TestSupport.loginAs("评论者", "m");
		User other = TestSupport.register("楼主", "f");
		String title = "楼主的话题" + System.nanoTime(), mid = topic(other, title);
		// Only the voice needs a registered duration. The clip is checked through the VideoView
		// URI and is never prepared.
		String voice = playable(upload("c.amr").getString("src")), clip = upload("c.mp4").getString("src");
		post("/api/thread/reply", "userId", other.id, "mid", mid, "audio", voice, "video", "");
		post("/api/thread/reply", "userId", other.id, "mid", mid, "audio", "", "video", clip);

		CommentActivity act = openComments(title);
		ListView list = ((PullToRefreshListView) act.findViewById(R.id.list_rqb)).getRefreshableView();
		// The header takes position 0, so the floors 1F and 2F are at positions 1 and 2.
		await(() -> rows(list) == 2);
		assertEquals("1F", itemText(list, 1, R.id.tv_floor));
		assertEquals("2F", itemText(list, 2, R.id.tv_floor));
		click(list, 1);
		assertPopupPlays();
		// Waits so the next click falls outside the 800 ms window in which the list ignores repeat
		// clicks.
		userPause();
		click(list, 2);
		assertVideoPlays(shadowOf(act).getNextStartedActivity(), clip, "楼主");

		act.findViewById(R.id.title_contacta).performClick();
		// btn_yy starts recording for a result. record() drives that recording and the result is
		// fed back to this screen.
		popupView().findViewById(R.id.btn_yy).performClick();
		Intent rec = shadowOf(act).getNextStartedActivityForResult().intent;
		shadowOf(act).receiveResult(rec, Activity.RESULT_OK, record(rec, act));
		await(() -> rows(list) == 3);
		assertEquals("发表话题成功", ShadowToast.getTextOfLatestToast());
		assertEquals("3F", itemText(list, 3, R.id.tv_floor));
		JSONObject c = comments(mid).getJSONObject(2);
		assertEquals(me.id, c.getString("userId"));
		// The stored audio is a server URL under the upload path, not a local file.
		assertTrue(c.getString("audio").startsWith(TestSupport.base() + "/video/"));
	}

	@Test
	public void aVideoCommentIsUploadedAndListedButOnlyAnMp4Or3gpIsTaken() throws Exception {
		User me = TestSupport.loginAs("拍客", "f");
		String title = "拍客的话题" + System.nanoTime(), mid = topic(TestSupport.register("题主", "m"), title);
		CommentActivity act = openComments(title);
		Robolectric.setupContentProvider(Media.class, "media");
		// The .avi file is refused with a toast and nothing is posted, which keeps the later count
		// at 1.
		shootVideo(act, "clip.avi");
		assertEquals("请重新选择，目前只支持上传MP4或3gp格式视频！！！", ShadowToast.getTextOfLatestToast());
		shootVideo(act, "clip.mp4");
		ListView list = ((PullToRefreshListView) act.findViewById(R.id.list_rqb)).getRefreshableView();
		await(() -> rows(list) == 1);
		assertEquals("1F", itemText(list, 1, R.id.tv_floor));
		assertEquals(1, comments(mid).length());
		JSONObject c = comments(mid).getJSONObject(0);
		assertEquals(me.id, c.getString("userId"));
		assertTrue(c.getString("video").endsWith(".mp4"));
	}

	@Test
	public void officialMessagesFromHomeOpenTextPictureAudioAndVideo() throws Exception {
		TestSupport.loginAs("读者", "f");
		// The same list the screen loads, used for the expected values.
		JSONArray items = new JSONObject(get("/api/square/list")).getJSONArray("items");
		Welcome2Activity home = Robolectric.buildActivity(Welcome2Activity.class).setup().get();
		home.findViewById(R.id.home_layout4).performClick();
		Activity act = Robolectric.buildActivity(SystemMassegeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = act.findViewById(R.id.sys_list);
		// By how the test uses them, item 0 is a video, 1 an audio, 2 a picture and 3 an article.
		await(() -> list.getAdapter().getCount() == 4);
		assertEquals(items.getJSONObject(0).getString("title"), itemText(list, 0, R.id.tv_s_title));

		JSONObject article = items.getJSONObject(3), picture = items.getJSONObject(2), audio = items.getJSONObject(1);
		click(list, 3);
		Activity web = Robolectric.buildActivity(WebviewActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
		assertEquals(article.getString("title"), text(web, R.id.title_center));
		assertEquals(article.getString("text"), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
		userPause();
		click(list, 2);
		Intent img = shadowOf(act).getNextStartedActivity();
		assertEquals(ViewImgActivity.class.getName(), img.getComponent().getClassName());
		// The image field can hold several comma-separated URLs, and the first one is opened.
		assertEquals(picture.getString("image").split(",")[0], img.getStringExtra("imgUrl"));
		userPause();
		playable(audio.getString("audio"));
		click(list, 1);
		assertPopupPlays();
		userPause();
		click(list, 0);
		assertVideoPlays(shadowOf(act).getNextStartedActivity(), items.getJSONObject(0).getString("video"), "读者");
	}

	// ---- helpers

	/** 让 MediaPlayer 能播放这个地址 (5 秒) */
	private static String playable(String url) {
		// MediaInfo(5000, 0) is a 5000 ms duration with no preparation delay. assertPopupPlays
		// expects that duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		return url;
	}

	/** 最近弹出的是音频播放窗, 正在播放 (显示总时长) */
	private static void assertPopupPlays() {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop instanceof PopupWindowAudioPlay && pop.isShowing());
		// 00:05 only appears once the player has prepared the registered media.
		await(() -> "00:05".equals(((TextView) pop.getContentView().findViewById(R.id.p_total_time)).getText().toString()));
	}

	/** 打开的是视频播放页, 它播放 url 并显示发布人 */
	private static void assertVideoPlays(Intent intent, String url, String nickname) {
		assertEquals(VideoPlayerUserActivity.class.getName(), intent.getComponent().getClassName());
		// The player activity is built from the intent the list started, so it sees the same
		// extras.
		Activity p = Robolectric.buildActivity(VideoPlayerUserActivity.class, intent).setup().get();
		assertEquals(url, shadowOf((VideoView) p.findViewById(R.id.videoview)).getVideoURIString());
		assertEquals(nickname, text(p, R.id.nickname_tv));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String itemText(ListView list, int pos, int id) {
		// A fresh row with no convertView, so nothing carries over from a reused row.
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	private static void click(ListView list, int pos) {
		// Clicks with a freshly built row and an id equal to the position, then runs everything
		// the click posted to the main looper.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 滚到底, 手指在下拉刷新控件上往上拉 */
	public static void pullUp(PullToRefreshBase<?> v) {
		if (v.getRefreshableView() instanceof ListView) {
			ListView l = (ListView) v.getRefreshableView();
			// Moves to the last data row before the footers so that the list is at its end before
			// the pull. idle lets the selection settle.
			l.setSelection(l.getCount() - 1 - l.getFooterViewsCount());
			shadowOf(Looper.getMainLooper()).idle();
		} else {
			((View) v.getRefreshableView()).scrollTo(0, 100000);
		}
		// The gesture starts mid-height and moves up by twice the height. For a 400-pixel view, y
		// = 200 and d = -800, giving y values 200, 160, 120, -600, -600.
		float y = v.getHeight() / 2f, d = -2 * v.getHeight();
		float[] ys = { y, y + d / 20, y + d / 10, y + d, y + d };
		int[] acts = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < acts.length; i++) {
			// The events are 10 ms apart at a fixed x of 10.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, acts[i], 10, ys[i], 0));
		}
	}

	/** 下拉刷新列表一页页上拉到 total 行, 再拉也不多 (offline: 先断网拉一次) */
	private static void pullToEnd(PullToRefreshListView v, int total, boolean offline) {
		ListView list = v.getRefreshableView();
		// The first page has to load before any pull is made.
		await(() -> rows(list) > 0);
		if (offline) {
			// A pull made while offline must add nothing. The loop below then needs real growth
			// from each pull.
			TestSupport.offline(() -> pullUp(v));
		}
		while (rows(list) < total) {
			int n = rows(list);
			pullUp(v);
			// Each online pull must add at least one row before the next pull starts.
			await(() -> rows(list) > n);
		}
		// One more pull after reaching total, once refreshing has stopped, must leave the count at
		// exactly total.
		pullUp(v);
		await(() -> !v.isRefreshing());
		assertEquals(total, rows(list));
	}

	/** 以 app 的上传接口存一个文件, 返回 {src, thumbnail_src} */
	private static JSONObject upload(String name) throws Exception {
		// The nanoTime suffix gives each request its own boundary.
		String b = "----t" + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.base() + "/api/uploads/images").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		try (OutputStream o = c.getOutputStream()) {
			o.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n\r\n")
					.getBytes(StandardCharsets.UTF_8));
			// A 64-byte body is enough for the server to store the file and answer with its URLs.
			o.write(new byte[64]);
			o.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		// The response JSON carries src and thumbnail_src.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** 像用户一样停一下再点 (评论和官方消息的列表不理 800 毫秒内的连击) */
	private static void userPause() {
		long t = System.currentTimeMillis();
		// The wait is real time, because the list compares wall-clock clicks.
		await(() -> System.currentTimeMillis() - t > 800);
	}

	/** 从话题榜点开这个话题的评论列表 */
	private static CommentActivity openComments(String title) {
		JlbMainActivity jlb = openTopics();
		ListView topics = topicList(jlb);
		click(topics, find(topics, title));
		return Robolectric.buildActivity(CommentActivity.class, shadowOf(jlb).getNextStartedActivity()).setup().get();
	}

	private static JSONArray comments(String mid) throws Exception {
		// Returns the comments on topic mid, up to 100, in the order the server gives them.
		return new JSONObject(get("/api/comment/list?per_page=100&mid=" + mid)).getJSONArray("items");
	}

	/** 在录音界面录一段一秒多的音 (MediaRecorder 不写文件, 这里写), 点确定, 返回它交回的结果 */
	private static Intent record(Intent started, Activity caller) throws Exception {
		ActivityController<CreateAudioActivity> c = Robolectric.buildActivity(CreateAudioActivity.class, started);
		// The caller is set before setup, so the recorder has a calling activity from its first
		// lifecycle step.
		shadowOf(c.get()).setCallingActivity(caller.getComponentName());
		CreateAudioActivity a = c.setup().get();
		// The first click on create_audio_iv starts recording and the second stops it.
		a.findViewById(R.id.create_audio_iv).performClick();
		long t = System.currentTimeMillis();
		// The file name comes from the activity's recordName field, and the file is written where
		// the activity expects it.
		Files.write(Paths.get(ChatHelper.getVoiceSavePath() + ReflectionHelpers.getField(a, "recordName")), new byte[64]);
		// Waits past one second so the recording is not rejected as too short.
		await(() -> System.currentTimeMillis() - t > 1000);
		a.findViewById(R.id.create_audio_iv).performClick();
		a.findViewById(R.id.upload_iv).performClick();
		// Upload must finish the recorder, and its result intent is what the caller receives.
		assertTrue(a.isFinishing());
		return shadowOf(a).getResultIntent();
	}

	/** 评论弹窗里点"视频", 相机交回 name 这个文件 */
	private static void shootVideo(CommentActivity act, String name) throws Exception {
		// The static path is shared with the Media provider, which returns it for the URI below.
		Media.path = act.getCacheDir() + "/" + name;
		Files.write(Paths.get(Media.path), new byte[64]);
		act.findViewById(R.id.title_contacta).performClick();
		// In the comment popup, btn_send is the video option, and it starts a camera capture for a
		// result.
		popupView().findViewById(R.id.btn_send).performClick();
		Intent cam = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, cam.getAction());
		shadowOf(act).receiveResult(cam, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/1")));
	}

	/** 相机录好的视频: 媒体库按 _data 给出 path */
	public static class Media extends ContentProvider {
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Every query, whatever its arguments, returns one row with the _data column set to
			// path. The provider's other operations do nothing.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Video.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** 替身后台上别人发的话题, 返回其 id */
	private static String topic(User u, String title) throws Exception {
		post("/api/thread/send", "userId", u.id, "title", title, "text", title);
		// The server lists a user's topics newest first, so index 0 is the topic just posted.
		return new JSONObject(get("/api/thread/user?userId=" + u.id)).getJSONArray("items").getJSONObject(0).getString("id");
	}

	/** 在我的话题里用弹窗发表一个话题 */
	private static void sendTopic(MyTalkActivity talk, String title) {
		talk.findViewById(R.id.title_contact).performClick();
		View pop = popupView();
		((EditText) pop.findViewById(R.id.et_content)).setText(title);
		pop.findViewById(R.id.btn_send).performClick();
		// The success toast shows that the post went through and that the list can be searched.
		await(() -> "发表话题成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static View popupView() {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Fails unless the most recent popup is still showing.
		assertTrue(pop.isShowing());
		return pop.getContentView();
	}

	/** 从首页进接着闹, 切到话题榜 */
	private static JlbMainActivity openTopics() {
		Welcome2Activity home = Robolectric.buildActivity(Welcome2Activity.class).setup().get();
		// home_layout2 opens JlbMainActivity, and destn_select2 switches it to the topics tab.
		home.findViewById(R.id.home_layout2).performClick();
		JlbMainActivity jlb = Robolectric.buildActivity(JlbMainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		jlb.findViewById(R.id.destn_select2).performClick();
		return jlb;
	}

	private static ListView topicList(JlbMainActivity jlb) {
		// Index 1 is the topic-list page.
		Fragment f = jlb.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
		return ((PullToRefreshListView) f.getView().findViewById(R.id.list_rqb)).getRefreshableView();
	}

	/** 等列表里出现这个标题的话题, 返回其位置 */
	private static int find(ListView list, String title) {
		// Waits until the title appears, then scans again for its current position.
		await(() -> pos(list, title) >= 0);
		return pos(list, title);
	}

	private static int pos(ListView list, String title) {
		// The adapter can be null before the first load. Only Htb items are matched, so header and
		// footer rows are skipped, and -1 means the title was not found.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof Htb && title.equals(((Htb) o).getTitle())) {
				return i;
			}
		}
		return -1;
	}

	/** 下拉刷新列表里的条目数 (不算头尾) */
	private static int rows(ListView list) {
		// The header and footer views are subtracted so that only data rows are counted.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void longClick(ListView list, int pos) {
		// Calls the list's long-click listener directly, with a fresh row and an id equal to the
		// position.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(pos, null, list), pos, pos);
	}

	private static void album(User u, String url, String desc) {
		// Posts a public album picture whose thumbnail is the same URL.
		post("/api/user/albums/add", "User", u.id, "url", url, "thumbnailsUrl", url, "description", desc, "isPublic", "1");
	}

	private static void video(User u, String url, String thumb, String type, String desc) {
		// type is "video" or "audio" in these tests, which decides how the feed row opens it.
		post("/api/user/video/add", "User", u.id, "url", url, "thumbnailsUrl", thumb, "type", type, "description", desc,
				"isPublic", "1");
	}
}
