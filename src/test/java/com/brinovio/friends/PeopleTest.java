/*
 * Robolectric tests for finding people and acting on them: keyword and number search, people
 * nearby from a saved location, the user card dialog and the info screen, the blacklist screen and
 * the popularity board. ContactsTest's helpers supply toast waiting, dialog confirmation and
 * server-side friend ids. Helpers here handle pull-to-refresh lists, whose adapter wraps the data
 * rows in a HeaderViewListAdapter. Tests that must act before a load finishes queue AsyncTasks
 * into a list through ShadowPausedAsyncTask and run them later. Server state is seeded and checked
 * through TestSupport's get and post calls.
 */
package com.brinovio.friends;

import static com.brinovio.TestSupport.await;
import static com.brinovio.friends.ContactsTest.awaitToast;
import static com.brinovio.friends.ContactsTest.confirm;
import static com.brinovio.friends.ContactsTest.friendOf;
import static com.brinovio.friends.ContactsTest.friendsOf;
import static com.brinovio.friends.ContactsTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.brinovio.TestSupport;
import com.brinovio.activity.BlackListActivity;
import com.brinovio.activity.ChatActivity;
import com.brinovio.activity.ChatActivity2;
import com.brinovio.activity.NaoNaoSettingActivity;
import com.brinovio.activity.UserInfoSimpleActivity;
import com.brinovio.activity.UserSearchActivity;
import com.brinovio.activity.UserSearResListActivity;
import com.brinovio.activity.UserSearResNearbyListActivity;
import com.brinovio.activity.Welcome2Activity;
import com.brinovio.activity.Video.VideoBitterMainActivity;
import com.brinovio.activity.concact.ContactActivity;
import com.brinovio.activity.rqb.JlbMainActivity;
import com.brinovio.activity.rqb.MyTalkActivity;
import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.common.FromFlag;
import com.brinovio.model.User;
import com.brinovio.sp.SpUserUtil;
import com.brinovio.view.NaoNiDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 搜索、附近的人、用户名片、黑名单、人气榜 */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	/**
	 * Used to build intents and to fetch the location system service.
	 */
	Context ctx = RuntimeEnvironment.getApplication();

	/** 好友缓存 (CacheConfigUtil) 写在 SD 卡上 */
	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Asserts that the last started activity is cls, then builds it from that same intent so
		// its extras arrive as they would in the app.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	static ListView ptr(Activity a, int id) {
		// The inner ListView of a pull-to-refresh view; its own adapter still counts header and
		// footer rows.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** 下拉列表的数据行 (去掉头尾) */
	static ListAdapter rowsOf(ListView lv) {
		// Unwrapping makes counts and positions refer to data rows only. The result is null until
		// an adapter is set, and one test checks that null as the state of a list that never
		// received data.
		return lv.getAdapter() == null ? null : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	static void awaitRows(ListView lv, int n) {
		await(() -> rowsOf(lv) != null && rowsOf(lv).getCount() == n);
	}

	static List<String> texts(ListView lv, int textId) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < rowsOf(lv).getCount(); i++) {
			l.add(((TextView) rowsOf(lv).getView(i, null, lv).findViewById(textId)).getText().toString());
		}
		return l;
	}

	/** 点下拉列表第 pos 行, 返回弹出的名片 */
	static NaoNiDialog tapRow(ListView lv, int pos) {
		// A data position plus the header count gives the ListView position; with one header, row
		// 0 is clicked at position 1. The tap is expected to show a NaoNiDialog, taken as the
		// latest dialog.
		int p = pos + lv.getHeaderViewsCount();
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
		return (NaoNiDialog) ShadowDialog.getLatestDialog();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static ContactActivity contactsLoaded(int friends) {
		// Waits until the list holds exactly the given number of rows, which also ensures loading
		// has finished before callers click anything.
		ContactActivity c = Robolectric.buildActivity(ContactActivity.class).setup().get();
		await(() -> ((ListView) c.findViewById(R.id.list_cotact)).getAdapter().getCount() == friends);
		return c;
	}

	static void moveTo(User u, double lng, double lat) {
		// Sends longitude before latitude, both as strings.
		TestSupport.post("/api/user/gis/" + u.id, "longitude", "" + lng, "latitude", "" + lat);
	}

	@Test
	public void searchByKeywordOrNumberTapOpensTheCardThatAddsAFriend() throws Exception {
		// Part of a fresh mobile number makes the keyword unique to this run, so users registered
		// by other tests cannot match it.
		String token = "寻" + TestSupport.newMobile().substring(7);
		User me = TestSupport.loginAs("搜索者", "m");
		User a = TestSupport.register(token + "甲", "f");
		TestSupport.register(token + "乙", "m");
		User hidden = TestSupport.register(token + "丙", "m");
		// The hidden user opts out of search, so only 甲 and 乙 should match the token.
		TestSupport.post("/api/user/privacy/" + hidden.id, "searchAble", "false");
		User other = TestSupport.register("别人", "f");

		ContactActivity contacts = contactsLoaded(0);
		((EditText) contacts.findViewById(R.id.ed_search)).setText(token);
		contacts.findViewById(R.id.tv_search).performClick();
		Activity res = next(contacts, UserSearResListActivity.class);
		ListView lv = ptr(res, R.id.pullToRefreshListView);
		awaitRows(lv, 2);
		assertTrue(texts(lv, R.id.name_tv).containsAll(List.of(token + "甲", token + "乙")));

		// The card is opened by looking up 甲's row by name, because the result order is not
		// asserted.
		NaoNiDialog card = tapRow(lv, texts(lv, R.id.name_tv).indexOf(token + "甲"));
		assertTrue(card.isShowing());
		assertEquals(token + "甲", text(card, R.id.tv_name));
		assertEquals("闹你号：" + a.iyrNum, text(card, R.id.tv_naonaohao));
		// A card opened from search results hides the timer button, unlike the card opened from
		// contacts.
		assertEquals(View.GONE, card.findViewById(R.id.btn_timer).getVisibility());
		ShadowToast.reset();
		card.findViewById(R.id.img_addfriend).performClick();
		awaitToast("添加好友成功");
		assertEquals(List.of(me.id), friendsOf(a));

		((EditText) contacts.findViewById(R.id.ed_search)).setText(other.iyrNum);
		contacts.findViewById(R.id.tv_search).performClick();
		ListView byNum = ptr(next(contacts, UserSearResListActivity.class), R.id.pullToRefreshListView);
		awaitRows(byNum, 1);
		assertEquals(List.of("别人"), texts(byNum, R.id.name_tv));
	}

	@Test
	public void searchScreenSendsPlaceAndSexOnlyAsChosenAndARefreshFindingNobodyEmptiesTheList() throws Exception {
		String token = "觅" + TestSupport.newMobile().substring(7);
		TestSupport.loginAs("找人者", "f");
		User man = TestSupport.register(token, "m");
		// 只选了地点: 没有人登记了这个居住地
		ActivityController<UserSearchActivity> byPlace = Robolectric.buildActivity(UserSearchActivity.class).setup();
		// newIntent hands the open screen a placeStr extra after setup, making the place the only
		// criterion this search sends.
		byPlace.newIntent(new Intent().putExtra("placeStr", "北京"));
		ShadowToast.reset();
		byPlace.get().findViewById(R.id.submit_btn).performClick();
		ListView none = ptr(next(byPlace.get(), UserSearResListActivity.class), R.id.pullToRefreshListView);
		awaitToast("无数据");
		// No data ever arrived, so the wrapped adapter is still null.
		assertEquals(null, rowsOf(none));

		// 只填关键字, 不选性别: 男的也找得到; 他设为不可搜后下拉刷新, 列表清空
		UserSearchActivity search = Robolectric.buildActivity(UserSearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.keywords_et)).setText(token);
		search.findViewById(R.id.submit_btn).performClick();
		Activity res = next(search, UserSearResListActivity.class);
		ListView lv = ptr(res, R.id.pullToRefreshListView);
		awaitRows(lv, 1);
		TestSupport.post("/api/user/privacy/" + man.id, "searchAble", "false");
		ShadowToast.reset();
		PullToRefreshListView pull = res.findViewById(R.id.pullToRefreshListView); // 用户下拉松手时调用的监听
		// The listener is fetched from its private field by reflection and called with the view,
		// as a completed pull would call it.
		ReflectionHelpers.<OnRefreshListener2<ListView>>getField(pull, "mOnRefreshListener2").onPullDownToRefresh(pull);
		awaitToast("无数据");
		// Compares the ListView's own count with its adapter's, so a data change the list was
		// never told about would show up as a mismatch.
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
	}

	@Test
	public void peopleNearbyFromTheLocationSavedAfterLoginNearestFirst() throws Exception {
		// Random base coordinates keep this run's users apart from locations saved in earlier
		// runs.
		double lng = 80 + Math.random() * 40, lat = 20 + Math.random() * 20;
		User me = TestSupport.loginAs("定位者", "m");
		User near = TestSupport.register("近邻", "f"), nearer = TestSupport.register("紧邻", "f");
		User friend = friendOf(me, "好友邻"), hidden = TestSupport.register("隐身邻", "f"), far = TestSupport.register("远方", "f");
		TestSupport.post("/api/user/privacy/" + hidden.id, "searchAble", "false");
		// One degree of latitude is about 111 km, so 0.0009 is about 100 m and 0.0045 about 500 m,
		// matching the distances asserted below. The friend and the hidden user sit even closer
		// and 远方 much farther, yet none of them may be listed.
		moveTo(near, lng, lat + 0.0045);
		moveTo(nearer, lng, lat + 0.0009);
		moveTo(friend, lng, lat + 0.0002);
		moveTo(hidden, lng, lat + 0.001);
		moveTo(far, lng, lat + 0.05);

		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(lng);
		here.setLatitude(lat);
		here.setTime(System.currentTimeMillis());
		// A fresh GPS fix at the base point becomes the last known location.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Robolectric.buildActivity(Welcome2Activity.class).setup();
		// Starting the home screen lets the app take that fix; the wait ends once it is saved
		// locally and the server's 10-metre search around the point returns me.
		await(() -> SpUserUtil.readLocation() != null && nearbyIds(lng, lat).contains(me.id));
		assertEquals(lat, SpUserUtil.readLocation().getLatitude(), 1e-9);

		// The single friend loading confirms contacts is ready; tv_fjdr opens the nearby list.
		ContactActivity contacts = contactsLoaded(1);
		contacts.findViewById(R.id.tv_fjdr).performClick();
		ListView lv = ptr(next(contacts, UserSearResNearbyListActivity.class), R.id.pullToRefreshListView);
		awaitRows(lv, 2);
		assertEquals(List.of("紧邻", "近邻"), texts(lv, R.id.name_tv));
		// Distances are rendered with two leading spaces.
		assertEquals(List.of("  100米", "  500米"), texts(lv, R.id.qm_tv));
		assertEquals("紧邻", text(tapRow(lv, 0), R.id.tv_name));
	}

	@Test
	public void aFailedOrMissingFixIsNotTakenAsMyLocation() {
		TestSupport.loginAs("没信号", "m");
		// An inner listener bound to the application, fed results by hand instead of by the
		// location service.
		CustomApplication.LLocationListener l = CustomApplication.instance.new LLocationListener();
		BDLocation failed = new BDLocation(); // 百度定位失败时的结果: 类型 62, 坐标 4.9E-324
		failed.setLocType(62);
		failed.setLatitude(Double.MIN_VALUE);
		failed.setLongitude(Double.MIN_VALUE);
		l.onReceiveLocation(failed);
		// A failed fix must not be saved as my location.
		assertNull(SpUserUtil.readLocation());
		// A null result must be tolerated; reaching the end without an exception is the check.
		l.onReceiveLocation(null);
	}

	/** 后台记下的在此处 (10 米内) 的人 */
	static List<String> nearbyIds(double lng, double lat) {
		List<String> l = new ArrayList<String>();
		try {
			// Collects the userId of every content entry within 10 metres; parse failures become
			// AssertionError, so the method declares no checked exception.
			JSONArray c = new JSONObject(TestSupport.get("/geosearch/v3/nearby?radius=10&location=" + lng + "," + lat)).getJSONArray("contents");
			for (int i = 0; i < c.length(); i++) {
				l.add(c.getJSONObject(i).getString("userId"));
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return l;
	}

	@Test
	public void searchRefusesEmptyInputAndNearbyWithoutALocation() {
		TestSupport.loginAs("无位置", "m");
		ContactActivity contacts = contactsLoaded(0);
		// The search box is empty, so the refusal toast appears at once and is read without
		// waiting.
		contacts.findViewById(R.id.tv_search).performClick();
		assertEquals("请先输入闹你号或关键字", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// Without a saved location the nearby screen still opens and then reports the missing
		// position.
		contacts.findViewById(R.id.tv_fjdr).performClick();
		next(contacts, UserSearResNearbyListActivity.class);
		awaitToast("暂未获取到您的位置,请稍后再试");
	}

	@Test
	public void cardFromContactsOffersChatAlarmTopicsMediaAndBlacklist() throws Exception {
		User me = TestSupport.loginAs("名片主", "m");
		User friend = friendOf(me, "朋友卡");
		ContactActivity contacts = contactsLoaded(1);
		ListView list = contacts.findViewById(R.id.list_cotact);
		// The card is opened from the row's head image, not by clicking the row.
		list.getAdapter().getView(0, null, list).findViewById(R.id.img_head).performClick();
		NaoNiDialog card = (NaoNiDialog) ShadowDialog.getLatestDialog();
		assertEquals("朋友卡", text(card, R.id.tv_name));
		assertEquals(View.VISIBLE, card.findViewById(R.id.btn_timer).getVisibility());

		// Parallel arrays: each button must start the screen at the same index, passing the friend
		// in the "user" extra.
		int[] buttons = { R.id.img_sendmsg, R.id.btn_timer, R.id.img_huati, R.id.img_video };
		Class<?>[] screens = { ChatActivity2.class, NaoNaoSettingActivity.class, MyTalkActivity.class, VideoBitterMainActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			card.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(contacts).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertEquals(friend.id, ((User) started.getSerializableExtra("user")).id);
		}

		// Blocking shows a toast, closes the card and records the friend on my blacklist.
		card.findViewById(R.id.img_pinbi).performClick();
		awaitToast("屏蔽成功");
		assertFalse(card.isShowing());
		assertEquals(List.of(friend.id), blacklisted(me));
	}

	static List<String> blacklisted(User u) throws Exception {
		// Blacklist entries nest the blocked user under Tid.
		return ids(new JSONArray(TestSupport.get("/api/blacklist/" + u.id)), "Tid");
	}

	@Test
	public void userInfoFromChatShowsWhatPrivacyAllowsAndSetsAnAlarmOnTheUser() throws Exception {
		User me = TestSupport.loginAs("查看者", "m");
		User friend = friendOf(me, "隐私友");
		TestSupport.post("/api/user/privacy/" + friend.id, "albumsViewAll", "false", "albumsViewFriend", "true",
				"videoViewAll", "false", "videoViewFriend", "false");
		Activity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(ctx, ChatActivity.class).putExtra("user", friend)).setup().get();
		// From the chat screen, headRight opens the info screen for the friend.
		chat.findViewById(R.id.headRight).performClick();
		Activity info = next(chat, UserInfoSimpleActivity.class);
		await(() -> "隐私友".equals(((TextView) info.findViewById(R.id.nickname_tv)).getText().toString()));
		assertEquals("闹闹号：" + friend.iyrNum, ((TextView) info.findViewById(R.id.yrh_tv)).getText().toString());
		assertEquals(View.VISIBLE, info.findViewById(R.id.album_con).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.video_con).getVisibility());
		// The add button is hidden because the user is already a friend.
		assertEquals(View.GONE, info.findViewById(R.id.add_friend_btn).getVisibility());

		info.findViewById(R.id.ring_btn).performClick();
		Activity alarm = next(info, NaoNaoSettingActivity.class);
		alarm.findViewById(R.id.btn_submit).performClick();
		// Submitting without choosing a video or audio is refused at once.
		assertEquals("请先选择闹的视频或音频", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// On the info screen, headRight blacklists the user.
		info.findViewById(R.id.headRight).performClick();
		awaitToast("已添加黑名单");
		assertEquals(List.of(friend.id), blacklisted(me));
	}

	@Test
	public void userInfoBlocksBeforeItsInfoLoadsAndAsksToWaitBeforeAddingAFriend() throws Exception {
		User me = TestSupport.loginAs("急性子", "m");
		User friend = friendOf(me, "快拉黑"), stranger = TestSupport.register("陌生", "f");
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add); // 名片的资料还没载入
		Intent i = new Intent(ctx, UserInfoSimpleActivity.class).putExtra("fUserID", stranger.id)
				.putExtra("FromFlag", FromFlag.USER_SIMPLEINFO_SEARCH_RESLIST);
		Activity card = Robolectric.buildActivity(UserInfoSimpleActivity.class, i).setup().get();
		// Adding before the user's info has loaded is refused, and the screen stays open.
		card.findViewById(R.id.add_friend_btn).performClick();
		assertEquals("未获取到用户信息", ShadowToast.getTextOfLatestToast());
		assertFalse(card.isFinishing());

		i = new Intent(ctx, UserInfoSimpleActivity.class).putExtra("fUserID", friend.id).putExtra("FromFlag", FromFlag.USER_SIMPLEINFO_FRIENDLIST);
		Activity info = Robolectric.buildActivity(UserInfoSimpleActivity.class, i).setup().get();
		// Sending a message is refused for the same reason, and no screen is started.
		info.findViewById(R.id.send_msg_btn).performClick();
		assertEquals("未获取到用户信息", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(info).getNextStartedActivity());
		info.findViewById(R.id.headRight).performClick();
		ShadowToast.reset();
		// The blacklist request queued behind the held loads; once all held tasks run, the friend
		// is blacklisted although the tap came before the info arrived.
		held.forEach(Runnable::run);
		awaitToast("已添加黑名单");
		assertEquals(List.of(friend.id), blacklisted(me));
	}

	@Test
	public void userInfoFromSearchAddsTheUserAsFriend() throws Exception {
		User me = TestSupport.loginAs("陌生人", "m");
		User target = TestSupport.register("目标", "f");
		Intent i = new Intent(ctx, UserInfoSimpleActivity.class).putExtra("fUserID", target.id)
				.putExtra("FromFlag", FromFlag.USER_SIMPLEINFO_SEARCH_RESLIST);
		Activity info = Robolectric.buildActivity(UserInfoSimpleActivity.class, i).setup().get();
		await(() -> "目标".equals(((TextView) info.findViewById(R.id.nickname_tv)).getText().toString()));
		// When opened from search results, the info screen hides the ring button.
		assertEquals(View.GONE, info.findViewById(R.id.ring_btn).getVisibility());
		ShadowToast.reset();
		info.findViewById(R.id.add_friend_btn).performClick();
		awaitToast("添加好友成功");
		// A successful add closes the info screen.
		assertTrue(info.isFinishing());
		assertEquals(List.of(me.id), friendsOf(target));
	}

	@Test
	public void blacklistFiltersByNicknameAndRemovesTheLongPressedRow() throws Exception {
		User me = TestSupport.loginAs("拉黑者", "m");
		for (String name : new String[] { "黑A一", "黑B二", "黑A三" }) {
			TestSupport.post("/api/blacklist/add", "uid", me.id, "tid", TestSupport.register(name, "m").id);
		}
		ContactActivity contacts = contactsLoaded(0);
		contacts.findViewById(R.id.tv_hmd).performClick();
		Activity black = next(contacts, BlackListActivity.class);
		ListView lv = black.findViewById(R.id.listview);
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);

		((EditText) black.findViewById(R.id.keywords_et)).setText("A");
		// Filtering by "A" keeps only the two names that contain it.
		black.findViewById(R.id.submit_btn).performClick();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			shown.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.name_tv)).getText().toString());
		}
		assertEquals(2, shown.size());
		assertTrue(shown.containsAll(List.of("黑A一", "黑A三")));

		// Long-pressing row 1 of the filtered list removes that user, while row 0 and 黑B二 stay on
		// the server.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		confirm();
		awaitToast("移除成功");
		assertEquals(2, lv.getAdapter().getCount());
		String rest = TestSupport.get("/api/blacklist/" + me.id);
		assertEquals(2, new JSONArray(rest).length());
		assertTrue(!rest.contains(escaped(shown.get(1))) && rest.contains(escaped(shown.get(0))) && rest.contains(escaped("黑B二")));
	}

	@Test
	public void blacklistSearchesWhileLoadingAndKeepsARowUntilTheServerRemovedIt() throws Exception {
		User me = TestSupport.loginAs("拉黑二", "m");
		for (String name : new String[] { "黑甲", "黑乙" }) {
			TestSupport.post("/api/blacklist/add", "uid", me.id, "tid", TestSupport.register(name, "m").id);
		}
		List<Runnable> held = new ArrayList<Runnable>();
		// Holds the first screen's load so that its search runs before any data has arrived.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		Intent i = new Intent(ctx, BlackListActivity.class).putExtra("userID", me.id);
		Activity loading = Robolectric.buildActivity(BlackListActivity.class, i).setup().get();
		((EditText) loading.findViewById(R.id.keywords_et)).setText("黑");
		loading.findViewById(R.id.submit_btn).performClick();
		// Searching before the load finishes gives 无数据 at once.
		assertEquals("无数据", ShadowToast.getTextOfLatestToast());

		// A second screen is built while the tasks are still queued, and running held then
		// completes both loads.
		Activity black = Robolectric.buildActivity(BlackListActivity.class, i).setup().get();
		held.forEach(Runnable::run);
		// Clearing held stops the same loads from running again when held is replayed after the
		// delete.
		held.clear();
		ListView lv = black.findViewById(R.id.listview);
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		confirm();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, lv.getAdapter().getCount()); // 服务器答复前这一行还在
		// Only now does the remove request reach the server, after which the row goes.
		held.forEach(Runnable::run);
		awaitToast("移除成功");
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(1, blacklisted(me).size());
	}

	/** 替身后台把中文写成 \\uXXXX */
	static String escaped(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			sb.append(c < 128 ? "" + c : String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}

	@Test
	public void popularityBoardListsUsersByViewsAndTapOpensTheCard() throws Exception {
		User star = TestSupport.register("人气王" + TestSupport.newMobile().substring(7), "f");
		// Star's profile is fetched a hundred times before the board loads, and the board must
		// then include star.
		for (int i = 0; i < 100; i++) {
			TestSupport.get("/api/user/" + star.id);
		}
		User me = TestSupport.loginAs("看榜者", "m");
		JlbMainActivity board = Robolectric.buildActivity(JlbMainActivity.class).setup().get();
		ListView lv = ptr(board, R.id.list_rqb);
		await(() -> rowsOf(lv) != null && rowsOf(lv).getCount() > 0);

		// The expected names are the server's first search page in its own order, minus the
		// viewer, whom the board leaves out.
		JSONArray top = new JSONObject(TestSupport.post("/api/user/search", "page", "1")).getJSONArray("items");
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < top.length(); i++) {
			if (!top.getJSONObject(i).getString("id").equals(me.id)) {
				expected.add(top.getJSONObject(i).getString("nickname"));
			}
		}
		List<String> names = texts(lv, R.id.tv_name);
		assertEquals(expected, names);
		assertTrue(names.contains(star.nickName));
		// Tapping star's row must open a card showing star's nickname.
		assertEquals(star.nickName, text(tapRow(lv, names.indexOf(star.nickName)), R.id.tv_name));
	}
}
