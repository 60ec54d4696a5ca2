/*
 * Robolectric tests for one-to-one chat between the logged-in user and a friend: loading history,
 * paging by pulling the list, sending text, voice and pictures, and polling for replies. They also
 * cover deleting the conversation, blocked and failed sends, and the recent-conversations tab. The
 * friend's side is simulated by posting straight to the backend chat API, and results are checked
 * both in ChatActivity2's adapter and in the conversation fetched back from the server. Helpers
 * build touch gestures, move the main looper clock forward to drive the page's polling, and write
 * the files a recorder or camera would produce. Message times are stored only to the second, so
 * nextSecond separates messages whose order matters.
 */
package com.brinovio.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovio.TestSupport;
import com.brinovio.activity.ChatActivity2;
import com.brinovio.activity.TabRecentIyrActivity;
import com.brinovio.activity.ViewImgActivity;
import com.brinovio.activity.Welcome2Activity;
import com.brinovio.activity.concact.RecentActivity;
import com.brinovio.activity.concact.ContactActivity;
import com.brinovio.adapter.ChatMsgViewAdapter;
import com.brinovio.apps.R;
import com.brinovio.common.ServerPath;
import com.brinovio.db.DBChatService;
import com.brinovio.model.ChatMsgStruct;
import com.brinovio.model.User;
import com.brinovio.util.ChatHelper;
import com.brinovio.view.NaoNiDialog;
import com.o.util.DateTool;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	User me, friend;

	@Before
	public void users() {
		me = TestSupport.loginAs("小明", "m");
		friend = TestSupport.register("小红", "f");
		TestSupport.makeFriends(me, friend);
	}

	/** 对方发来的消息 (直接存到后台) */
	private void friendSays(String type, String content) {
		// uid is the friend and fid is me, so the message arrives as incoming.
		TestSupport.post("/api/chat/send", "uid", friend.id, "fid", me.id, "type", type, "content", content);
	}

	private static ListView list(ChatActivity2 a) {
		// The inner ListView of the PullToRefreshListView is the one holding the adapter.
		return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
	}

	private static BaseAdapter msgs(ChatActivity2 a) {
		ListView lv = list(a);
		// The ListView wraps the message adapter in a HeaderViewListAdapter; unwrapping it gives
		// positions equal to message indices from 0. Returns null before the first load sets any
		// adapter.
		return lv.getAdapter() == null ? null : (BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static int count(ChatActivity2 a) {
		// Returns 0 until an adapter exists, so awaits on a count can begin before the first load.
		return msgs(a) == null ? 0 : msgs(a).getCount();
	}

	private static ChatMsgStruct msg(ChatActivity2 a, int i) {
		return (ChatMsgStruct) msgs(a).getItem(i);
	}

	/** 后台存的这段对话 (最新在前) */
	private JSONObject stored(int i) {
		try {
			// optJSONObject returns null for an index past the end, which tests use to assert the
			// conversation is empty.
			return new JSONArray(TestSupport.get("/api/chat/" + me.id + "/" + friend.id + "/get")).optJSONObject(i);
		} catch (JSONException e) {
			// Wrapping the checked exception lets callers use this inside lambdas.
			throw new AssertionError(e);
		}
	}

	/** 等到后台时钟进入下一秒 (消息时间只到秒) */
	private static void nextSecond() {
		// The formatted string has one-second resolution and the real clock is used, so this
		// actually waits up to a second for the string to change.
		String now = DateTool.parseTimeStampToString(System.currentTimeMillis());
		TestSupport.await(() -> !now.equals(DateTool.parseTimeStampToString(System.currentTimeMillis())));
	}

	/** 滚到列表顶 (dy > 0, 下拉) 或底 (上拉), 手指拖动 dy 后松开 */
	private static void pull(PullToRefreshListView ptr, int dy) {
		ListView lv = ptr.getRefreshableView();
		// Moves the list to the top for a pull-down, or near the end for a pull-up; getCount here
		// includes the rows that are not messages.
		lv.setSelection(dy > 0 ? 0 : lv.getCount() - 2);
		// Gives layout and the scroll time to settle before the gesture starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 10 ms apart, each dy/10 further: for dy 600 the finger goes 60, 120, … 600 px
		// from the centre.
		for (int i = 1; i <= 10; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		// Release comes at the full offset 20 ms after the last move, then the looper gets a
		// second for the refresh to start.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** 让轮询跑 (每次把时钟拨过一个轮询间隔) 直到条件成立 */
	private static void poll(java.util.function.BooleanSupplier cond) {
		TestSupport.await(() -> {
			// The condition is checked after every 4 s step of looper time, so a reply fetched by
			// a poll is seen as soon as it lands.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			return cond.getAsBoolean();
		});
	}

	/**
	 * The first message goes out a second before ten more, so the chat opens with the newest ten
	 * and a pull-down adds the older one. Sending, polling and pull-up then append in order, and
	 * the head button's card leads back to a chat with the friend.
	 */
	@Test
	public void textChatFromContacts() {
		friendSays("text", "早");
		nextSecond();
		for (int i = 0; i < 10; i++) {
			friendSays("text", "消息" + i);
		}
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
		ListView list = contacts.findViewById(R.id.list_cotact);
		TestSupport.await(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent toChat = shadowOf(contacts).getNextStartedActivity();
		assertEquals(ChatActivity2.class.getName(), toChat.getComponent().getClassName());

		ChatActivity2 chat = Robolectric.buildActivity(ChatActivity2.class, toChat).setup().get();
		TestSupport.await(() -> count(chat) == 10);
		assertEquals("消息9", msg(chat, 9).text);
		// Incoming rows have type IMVT_COM_MSG; my own rows below have IMVT_TO_MSG.
		assertEquals(ChatMsgViewAdapter.IMsgViewType.IMVT_COM_MSG, msgs(chat).getItemViewType(9));
		PullToRefreshListView ptr = chat.findViewById(R.id.listview);
		pull(ptr, 600);
		TestSupport.await(() -> count(chat) == 11);
		assertEquals("早", msg(chat, 0).text);

		TextView et = chat.findViewById(R.id.et_sendmessage);
		View send = chat.findViewById(R.id.btn_send);
		et.setText("你好");
		// Typing text shows send and hides the image button.
		assertEquals(View.VISIBLE, send.getVisibility());
		assertEquals(View.GONE, chat.findViewById(R.id.btn_img).getVisibility());
		nextSecond(); // 我的消息和对方紧接着的回复落在同一秒: 回复也要到达
		send.performClick();
		TestSupport.await(() -> count(chat) == 12);
		assertEquals("你好", msg(chat, 11).text);
		assertEquals(ChatMsgViewAdapter.IMsgViewType.IMVT_TO_MSG, msgs(chat).getItemViewType(11));
		assertEquals("你好", stored(0).optString("content"));
		friendSays("text", "在呢");
		// This reply is not pulled, so it can only arrive through polling.
		poll(() -> count(chat) == 13);
		assertEquals("在呢", msg(chat, 12).text);
		assertEquals(ChatMsgViewAdapter.IMsgViewType.IMVT_COM_MSG, msgs(chat).getItemViewType(12));
		nextSecond();
		friendSays("text", "还在");
		// A pull-up loads the newer message; the 20 s of polling after it must not add that
		// message again.
		pull(ptr, -600);
		TestSupport.await(() -> count(chat) == 14);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(14, count(chat));

		// The head button opens a NaoNiDialog card for the friend, whose send-message button
		// starts an activity carrying the friend.
		chat.findViewById(R.id.headRight).performClick();
		Dialog card = ShadowDialog.getLatestDialog();
		assertTrue(card instanceof NaoNiDialog);
		assertEquals("小红", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
		card.findViewById(R.id.img_sendmsg).performClick();
		assertEquals(friend.id, ((User) shadowOf(chat).getNextStartedActivity().getSerializableExtra("user")).id);
	}

	private ChatActivity2 openChat() {
		ChatActivity2 chat = Robolectric.buildActivity(ChatActivity2.class, new Intent().putExtra("user", friend)).setup().get();
		// Status.NORMAL marks the end of the initial load; a test touching the page earlier would
		// race it.
		TestSupport.await(() -> chat.status == ChatActivity2.Status.NORMAL);
		return chat;
	}

	/** 手指在屏幕 (窗口坐标) 上的一个动作, 交给页面处理 */
	private static void touch(ChatActivity2 chat, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Dispatching through the activity takes window coordinates, which is what center()
		// returns; 400 ms of looper time lets the handlers run.
		chat.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** 按住超过一秒 (页面按真实时间量按住多久) */
	private static void holdOn() {
		long t0 = System.currentTimeMillis();
		// Looper time is not counted here, only wall-clock time.
		TestSupport.await(() -> System.currentTimeMillis() - t0 > 1000);
	}

	private static float[] center(View v) {
		// getLocationInWindow gives the top-left corner; for a view at (20, 500) sized 100x40 this
		// returns (70, 520).
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return new float[] {at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
	}

	/** 代替 MediaRecorder 写下页面要上传的录音 */
	private static File recording(ChatActivity2 chat) throws Exception {
		// voiceName is read after ACTION_DOWN has set it, so this must be called after the down
		// touch.
		File f = new File(ChatHelper.getVoiceSavePath() + ReflectionHelpers.getField(chat, "voiceName"));
		f.getParentFile().mkdirs();
		// A short AMR-style header followed by a few bytes is all the file holds.
		Files.write(f.toPath(), "#!AMR\n<voice>".getBytes("UTF-8"));
		return f;
	}

	/**
	 * A press released at once shows the too-short hint, and releasing over the delete area
	 * deletes the file and sends nothing. A held press sends a voice message stored as .amr, and
	 * the friend's voice reply is downloaded and plays when tapped.
	 */
	@Test
	public void voiceMessage() throws Exception {
		// 真机的存储路径是小写的 (上传前 app 把路径转成小写)
		ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("sdcard"));
		// Clearing the cached path makes ChatHelper rebuild it under the temp storage set just
		// above.
		ReflectionHelpers.setStaticField(ChatHelper.class, "mVoiceSavePath", null);
		ChatActivity2 chat = openChat();
		// ivPopUp switches the input to the record button; the short idle lays it out so center()
		// measures a real size.
		chat.findViewById(R.id.ivPopUp).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		float[] rcd = center(chat.findViewById(R.id.btn_rcd));

		touch(chat, MotionEvent.ACTION_DOWN, rcd[0], rcd[1]);
		touch(chat, MotionEvent.ACTION_UP, rcd[0], rcd[1]);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.voice_rcd_hint_tooshort).getVisibility());

		touch(chat, MotionEvent.ACTION_DOWN, rcd[0], rcd[1]);
		File cancelled = recording(chat);
		// Dragging 100 px up reveals the delete area, where the next move goes.
		touch(chat, MotionEvent.ACTION_MOVE, rcd[0], rcd[1] - 100);
		View del = chat.findViewById(R.id.del_re);
		assertEquals(View.VISIBLE, del.getVisibility());
		float[] bin = center(del);
		touch(chat, MotionEvent.ACTION_MOVE, bin[0], bin[1]);
		holdOn();
		touch(chat, MotionEvent.ACTION_UP, bin[0], bin[1]);
		// Releasing over the delete area removes the recording file, and no message is added.
		assertFalse(cancelled.exists());
		assertEquals(0, count(chat));

		touch(chat, MotionEvent.ACTION_DOWN, rcd[0], rcd[1]);
		recording(chat);
		holdOn();
		touch(chat, MotionEvent.ACTION_UP, rcd[0], rcd[1]);
		TestSupport.await(() -> count(chat) == 1);
		assertEquals("voice", stored(0).optString("type"));
		assertTrue(stored(0).optString("content").endsWith(".amr"));

		// Keeps the last non-empty audio URL in the square list, a clip already on the server for
		// the friend to send.
		String audio = null;
		JSONArray sys = new JSONObject(TestSupport.get("/api/square/list")).getJSONArray("items");
		for (int i = 0; i < sys.length(); i++) {
			audio = sys.getJSONObject(i).optString("audio").isEmpty() ? audio : sys.getJSONObject(i).optString("audio");
		}
		nextSecond();
		friendSays("voice", audio);
		poll(() -> count(chat) == 2);
		// The received voice is saved in the voice directory under the last segment of its URL.
		File got = new File(ChatHelper.getVoiceSavePath() + audio.substring(audio.lastIndexOf('/') + 1));
		TestSupport.await(got::exists);
		// A 2000 ms duration is registered for the downloaded path so that playback can start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(got.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		// Position 1 is the reply; position 0 is my own voice message.
		msgs(chat).getView(1, null, list(chat)).findViewById(R.id.tv_chatcontent).performClick();
		// The player is a field of the adapter, not of the activity.
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(msgs(chat), "mMediaPlayer")).isPlaying());
	}

	/** 点"图片", 在弹出的选择框里点 which; 相机或相册把一张 JPEG 存进媒体库后带着结果回来 */
	private static void choosePicture(ChatActivity2 chat, int which) throws Exception {
		chat.findViewById(R.id.btn_img).performClick();
		// which picks the camera (photo_con) or gallery (local_img_con) entry in the popup.
		shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView().findViewById(which).performClick();
		Intent asked = shadowOf(chat).getNextStartedActivityForResult().intent;
		// Camera requests carry an EXTRA_OUTPUT URI to write to and gallery ones do not. For a
		// gallery request a media row is inserted here and returned as the result data, as a real
		// pick would.
		Uri picture = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Intent result = null;
		if (picture == null) {
			picture = chat.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			result = new Intent().setData(picture);
		}
		// The DATA column holds the file path for the URI, and the JPEG is written to that path.
		Cursor row = chat.getContentResolver().query(picture, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		row.moveToFirst();
		File file = new File(row.getString(0));
		row.close();
		file.getParentFile().mkdirs();
		// Writes a 40x30 all-black RGB JPEG.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
		// Camera results come back with null data, so the page must use the URI it asked for.
		shadowOf(chat).receiveResult(asked, Activity.RESULT_OK, result);
	}

	/**
	 * Both sources must upload an img message whose stored content equals its text: a URL under
	 * ServerPath.IMG_PATH_UPYUN ending in .jpg. It shows as an image that opens ViewImgActivity
	 * with that URL.
	 */
	@Test
	public void photoMessage() throws Exception {
		// Mounted storage is needed here; refusedAndFailedSends shows the camera refusing without
		// it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ChatActivity2 chat = openChat();

		choosePicture(chat, R.id.photo_con);
		TestSupport.await(() -> count(chat) == 1);
		choosePicture(chat, R.id.local_img_con);
		TestSupport.await(() -> count(chat) == 2);
		assertEquals("img", stored(0).optString("type"));
		assertEquals(msg(chat, 1).text, stored(0).optString("content"));
		assertTrue(msg(chat, 1).text.startsWith(ServerPath.IMG_PATH_UPYUN) && msg(chat, 1).text.endsWith(".jpg"));

		View item = msgs(chat).getView(1, null, list(chat));
		assertEquals(View.GONE, item.findViewById(R.id.tv_chatcontent).getVisibility());
		assertEquals(View.VISIBLE, item.findViewById(R.id.tv_chatcontent_img).getVisibility());
		item.findViewById(R.id.tv_chatcontent_img).performClick();
		Intent view = shadowOf(chat).getNextStartedActivity();
		assertEquals(ViewImgActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(msg(chat, 1).text, view.getStringExtra("imgUrl"));
		// Building the viewer from that intent checks it starts without throwing.
		Robolectric.buildActivity(ViewImgActivity.class, view).setup();
	}

	/**
	 * One message is on the server and another is saved only in the local chat DB; the page shows
	 * a single row. Confirming delete empties the list, the server conversation and the local DB.
	 */
	@Test
	public void deleteConversation() {
		friendSays("text", "删掉我");
		// This row exists only in the local chat DB, never on the server.
		DBChatService.saveChat(RuntimeEnvironment.getApplication(), new ChatMsgStruct("9" + me.id, friend.id, me.id, "text", "本地的", "2014-05-01 10:00:00"));
		ChatActivity2 chat = openChat();
		assertEquals(1, count(chat));
		msgs(chat).getView(0, null, list(chat)).findViewById(R.id.tv_chatcontent).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, count(chat));
		assertNull(stored(0));
		assertTrue(DBChatService.queryChatListAll(RuntimeEnvironment.getApplication(), me.id, friend.id).isEmpty());
	}

	/**
	 * Long-pressing an image row only asks to delete the conversation; it must not also open the
	 * image viewer.
	 */
	@Test
	public void longPressingAPictureOnlyAsksToDelete() {
		friendSays("img", "http://x/a.jpg");
		ChatActivity2 chat = openChat();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View img = list(chat).findViewById(R.id.tv_chatcontent_img);
		long t = SystemClock.uptimeMillis();
		// A 1 s hold at one point on the looper clock triggers the long press before the up event.
		img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		img.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("确认删除所有聊天纪录吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(chat).getNextStartedActivity());
	}

	/**
	 * A blocked poll keeps status at LOAD. Pausing while it is stuck and then releasing it must
	 * return status to NORMAL, and no poll may run while paused; after resume an empty chat still
	 * loads a new message by pull-down.
	 */
	@Test
	public void pollingWaitsWhilePausedAndAnEmptyChatLoadsOnPull() {
		ActivityController<ChatActivity2> c = Robolectric.buildActivity(ChatActivity2.class, new Intent().putExtra("user", friend)).setup();
		ChatActivity2 chat = c.get();
		TestSupport.await(() -> chat.status == ChatActivity2.Status.NORMAL);
		CountDownLatch hold = new CountDownLatch(1); // 后台任务排在它后面: 这次轮询在暂停后才回来
		// SERIAL_EXECUTOR runs one task at a time, so the page's next poll, queued after this one,
		// waits until the latch opens.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		// Two seconds of looper time let a poll begin; it reaches LOAD and blocks behind the
		// latch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ChatActivity2.Status.LOAD, chat.status);
		c.pause();
		hold.countDown();
		TestSupport.await(() -> chat.status == ChatActivity2.Status.NORMAL);
		// Ten seconds while paused: status staying NORMAL shows no poll started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(ChatActivity2.Status.NORMAL, chat.status);
		c.resume();
		TestSupport.await(() -> chat.status == ChatActivity2.Status.NORMAL);
		friendSays("text", "在吗");
		pull(chat.findViewById(R.id.listview), 600);
		TestSupport.await(() -> count(chat) == 1);
	}

	/** 消息列表的第 i 行 */
	private static View row(ListView lv, int i) {
		// The +1 skips the row at position 0 that is not a conversation.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The recent tab shows the friend with unread count and last-message preview, using a fixed
	 * label for an image. It updates while resumed but not while paused, and a click opens the
	 * chat; the home screen's third tile leads to RecentActivity, which also opens the chat.
	 */
	@Test
	public void recentConversations() {
		friendSays("text", "一");
		friendSays("img", "http://x/a.jpg");
		ActivityController<TabRecentIyrActivity> tab = Robolectric.buildActivity(TabRecentIyrActivity.class).setup();
		ListView lv = ((PullToRefreshListView) tab.get().findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		// Count 3 is one conversation plus two rows that are not conversations.
		TestSupport.await(() -> lv.getAdapter().getCount() == 3);
		assertEquals("小红", text(row(lv, 0), R.id.name_tv));
		assertEquals("2", text(row(lv, 0), R.id.msg_num));
		assertEquals("[图片]", text(row(lv, 0), R.id.msg_content_tv));

		friendSays("text", "三");
		// Looper time drives the tab's refresh: 10 s while resumed must raise the count, and 30 s
		// while paused must not.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		TestSupport.await(() -> text(row(lv, 0), R.id.msg_num).equals("3"));
		tab.pause();
		friendSays("text", "四");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("3", text(row(lv, 0), R.id.msg_num));
		tab.resume();
		TestSupport.await(() -> text(row(lv, 0), R.id.msg_num).equals("4"));

		// Adapter position 1 is the first conversation, the same row that row(lv, 0) returns.
		lv.performItemClick(row(lv, 0), 1, 0);
		Intent toChat = shadowOf(tab.get()).getNextStartedActivity();
		assertEquals(ChatActivity2.class.getName(), toChat.getComponent().getClassName());
		assertEquals(friend.id, ((User) toChat.getSerializableExtra("user")).id);

		Welcome2Activity home = Robolectric.buildActivity(Welcome2Activity.class).setup().get();
		home.findViewById(R.id.home_layout3).performClick();
		RecentActivity recent = Robolectric.buildActivity(RecentActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView friends = recent.findViewById(R.id.list_cotact_rencent);
		TestSupport.await(() -> friends.getAdapter().getCount() == 1);
		friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
		assertEquals(friend.id, ((User) shadowOf(recent).getNextStartedActivity().getSerializableExtra("user")).id);
	}

	/**
	 * With me on the friend's blacklist, a text send adds nothing, stores nothing and keeps the
	 * typed text, and a voice upload ends in an upload-failed toast. The camera refuses when
	 * storage is not mounted, and a gallery result without data reports a file error.
	 */
	@Test
	public void refusedAndFailedSends() {
		// uid is the friend, who blacklists tid, me.
		TestSupport.post("/api/blacklist/add", "uid", friend.id, "tid", me.id);
		ChatActivity2 chat = openChat();
		TextView et = chat.findViewById(R.id.et_sendmessage);
		et.setText("还在吗");
		chat.findViewById(R.id.btn_send).performClick();
		// The refused send is over once status returns to NORMAL.
		TestSupport.await(() -> chat.status == ChatActivity2.Status.NORMAL);
		assertEquals("还在吗", et.getText().toString());
		assertEquals(0, count(chat));
		assertNull(stored(0));

		chat.findViewById(R.id.ivPopUp).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		float[] rcd = center(chat.findViewById(R.id.btn_rcd));
		touch(chat, MotionEvent.ACTION_DOWN, rcd[0], rcd[1]);
		holdOn();
		touch(chat, MotionEvent.ACTION_UP, rcd[0], rcd[1]);
		// Unlike voiceMessage, no recording file is written before release, and the page reports
		// that the upload failed.
		TestSupport.await(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));

		chat.findViewById(R.id.btn_img).performClick();
		View choose = shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView();
		choose.findViewById(R.id.photo_con).performClick();
		assertEquals("内存卡不存在", ShadowToast.getTextOfLatestToast());
		chat.findViewById(R.id.btn_img).performClick();
		shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.local_img_con).performClick();
		// An empty Intent carries no data URI, so the page cannot find the picked file.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertEquals("选择图片文件出错", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(chat));
	}
}
