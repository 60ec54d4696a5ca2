/*
 * Robolectric tests for the contacts screen, the friend tab, the add-by-number dialog and the
 * friend-request list, checked against what the lists show and what the backend reached through
 * TestSupport records. Each test logs in a fresh user, seeds friends or requests through
 * TestSupport, then starts activities with Robolectric and follows each captured intent by hand.
 * Asynchronous loads are waited on with await. Where a test must see the state before the server
 * replies, it redirects ShadowPausedAsyncTask's executor into a list and runs the held tasks
 * later. PeopleTest reuses the static helpers through static imports.
 */
package com.brinovio.friends;

import static com.brinovio.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovio.TestSupport;
import com.brinovio.activity.ChatActivity2;
import com.brinovio.activity.FriendApplyListActivity;
import com.brinovio.activity.TabFriendActivity;
import com.brinovio.activity.Welcome2Activity;
import com.brinovio.activity.concact.ContactActivity;
import com.brinovio.activity.concact.RecentActivity;
import com.brinovio.apps.R;
import com.brinovio.db.DBChatService;
import com.brinovio.db.DBRecentUserService;
import com.brinovio.model.ChatMsgStruct;
import com.brinovio.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** 通讯录、按号加好友、好友申请 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/**
	 * Application context shared with the DB services, so the tests seed and read the same local
	 * chat and recent-user tables the activities use.
	 */
	Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Registers a new user under the given nickname and makes them my friend; the returned user
	 * carries the id later assertions compare against.
	 */
	static User friendOf(User me, String nickname) {
		User u = TestSupport.register(nickname, "f");
		TestSupport.makeFriends(me, u);
		return u;
	}

	/** 通讯录各行: 可见的分组字母 + 昵称 */
	static List<String> rows(ListView list) {
		// Each row view is built fresh through getView with no recycled view, so its text reflects
		// the adapter's current data. The catalog letter is prefixed only when it is visible,
		// giving "L 李四" for the first row of a group and plain "刘备" for the next row in the same
		// group.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			TextView c = v.findViewById(R.id.contactitem_catalog);
			rows.add((c.getVisibility() == View.VISIBLE ? c.getText() + " " : "") + ((TextView) v.findViewById(R.id.tv_name)).getText());
		}
		return rows;
	}

	static void tap(ListView list, int pos) {
		// Clicks through the ListView itself, so the activity's OnItemClickListener fires with
		// both position and id equal to pos, as a tap on that row would.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	/** 等到 (上次清空后的) 提示出现 */
	static void awaitToast(String text) {
		// Polls until some toast has appeared since the last reset, then checks only the latest
		// one. The reset afterwards makes the next awaitToast wait for a new toast instead of
		// matching this one.
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
	}

	static void confirm() {
		// Toasts are reset before the positive button of the latest dialog is pressed, so an older
		// toast cannot satisfy the awaitToast that follows.
		ShadowToast.reset();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** 后台记下的好友 id */
	static List<String> friendsOf(User u) throws Exception {
		// The response is an array whose first element holds a Friends array; the id of each entry
		// there is collected.
		return ids(new JSONArray(TestSupport.get("/api/user/friend/" + u.id)).getJSONObject(0).getJSONArray("Friends"), null);
	}

	/** 后台记下的向 u 提出申请的人 id */
	static List<String> applicantsTo(User u) throws Exception {
		// Each request item nests the applicant under Uid, so the id is read from that inner
		// object.
		return ids(new JSONObject(TestSupport.get("/api/user/friend-request/" + u.id)).getJSONArray("items"), "Uid");
	}

	/**
	 * With inner null the id is read from each element directly; otherwise it is read from the
	 * named nested object, such as Uid for requests or Tid for blacklist entries.
	 */
	static List<String> ids(JSONArray a, String inner) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			ids.add((inner == null ? a.getJSONObject(i) : a.getJSONObject(i).getJSONObject(inner)).getString("id"));
		}
		return ids;
	}

	@Test
	public void contactsFromHomeGroupedByPinyinTapChatsLongPressDeletes() throws Exception {
		User me = TestSupport.loginAs("我", "m");
		User zhang = friendOf(me, "张三");
		User li = friendOf(me, "李四");
		friendOf(me, "9号");
		friendOf(me, "刘备");
		// One stored chat and one recent-user entry with 张三 give the delete something local to
		// clear, which the final assertions check.
		DBChatService.saveChat(ctx, new ChatMsgStruct("1", zhang.id, me.id, "text", "你好", "2014-05-01 10:00:00"));
		DBRecentUserService.inserOrUpdateUser(ctx, me.id, zhang);

		// Reaches contacts the way a user does: the home button leads to the recent screen, then
		// its contacts title. Each hop builds the next activity from the intent Robolectric
		// captured.
		Welcome2Activity home = Robolectric.buildActivity(Welcome2Activity.class).setup().get();
		home.findViewById(R.id.home_layout3).performClick();
		Activity recent = Robolectric.buildActivity(RecentActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		recent.findViewById(R.id.title_contact).performClick();
		Intent toContacts = shadowOf(recent).getNextStartedActivity();
		assertEquals(ContactActivity.class.getName(), toContacts.getComponent().getClassName());
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, toContacts).setup().get();
		ListView list = contacts.findViewById(R.id.list_cotact);
		// Friends load asynchronously; a count of four means every seeded friend has arrived.
		await(() -> list.getAdapter().getCount() == 4);
		// 李四 and 刘备 share the L group, so only the first shows the letter; Z follows, and the
		// digit-led name comes last under #.
		assertEquals(List.of("L 李四", "刘备", "Z 张三", "# 9号"), rows(list));

		// Row 0 is 李四, so the chat intent must carry li's user.
		tap(list, 0);
		Intent chat = shadowOf(contacts).getNextStartedActivity();
		assertEquals(ChatActivity2.class.getName(), chat.getComponent().getClassName());
		assertEquals(li.id, ((User) chat.getSerializableExtra("user")).id);

		List<Runnable> held = new ArrayList<Runnable>();
		// From here AsyncTasks queue into held instead of running, which freezes the delete
		// request so the state before the reply can be checked.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		// Position 2 is 张三, the only friend with local chat and recent data.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		confirm();
		// Idling runs the work the dialog posted to the main thread, while the delete itself stays
		// queued.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, DBChatService.queryChatListAll(ctx, me.id, zhang.id).size()); // 服务器答复前聊天记录还在
		// Running the held tasks lets the delete reach the server. Only after its success toast
		// must the friendship be gone on both sides and the local chat and recent entries be
		// cleared.
		held.forEach(Runnable::run);
		awaitToast("删除好友成功");
		assertFalse(friendsOf(me).contains(zhang.id));
		assertFalse(friendsOf(zhang).contains(me.id));
		assertTrue(DBChatService.queryChatListAll(ctx, me.id, zhang.id).isEmpty());
		assertTrue(DBRecentUserService.selectAllRecent(ctx, me.id).isEmpty());
	}

	@Test
	public void friendTabShowsNewRequestsAfterTheGreetingTapAndDeletesOnlyWhenTheServerHas() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // 好友缓存写在 SD 卡上
		User me = TestSupport.loginAs("好友页", "m");
		User zhao = friendOf(me, "赵六");
		// With verification on, makeFriends from the greeter only creates a pending request, and
		// the counter in the tab header counts these requests.
		TestSupport.post("/api/user/privacy/" + me.id, "friendVerification", "true");
		TestSupport.makeFriends(TestSupport.register("招呼甲", "f"), me);
		DBChatService.saveChat(ctx, new ChatMsgStruct("1", zhao.id, me.id, "text", "早", "2014-05-01 10:00:00"));
		// The controller is kept so that the same activity can be paused and resumed later.
		ActivityController<TabFriendActivity> ctl = Robolectric.buildActivity(TabFriendActivity.class).setup();
		TextView greet = ctl.get().findViewById(R.id.headRight);
		await(() -> "打招呼(1)条".equals(greet.getText().toString()));
		greet.performClick();
		assertEquals(FriendApplyListActivity.class.getName(), shadowOf(ctl.get()).getNextStartedActivity().getComponent().getClassName());
		// A second request arrives while the tab is open, and pause then resume must reload the
		// counter to 2.
		TestSupport.makeFriends(TestSupport.register("招呼乙", "f"), me);
		ctl.pause().resume();
		await(() -> "打招呼(2)条".equals(greet.getText().toString()));
		assertEquals(View.VISIBLE, greet.getVisibility());

		// 长按只弹删除确认 (不再同时打开聊天); 服务器答复前好友和聊天记录都还在
		ListView list = ctl.get().findViewById(R.id.con_listview);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		// Returning true tells the ListView the long press was consumed; position 1 is 赵六, whose
		// chat was seeded above.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));
		confirm();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(1, DBChatService.queryChatListAll(ctx, me.id, zhao.id).size());
		// The normal executor is restored before the held tasks run, so any task they start runs
		// at once instead of landing in held again.
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(Runnable::run);
		// The row disappears only once the server's reply has been processed.
		await(() -> list.getAdapter().getCount() == 1);
		assertTrue(DBChatService.queryChatListAll(ctx, me.id, zhao.id).isEmpty());
		assertFalse(friendsOf(me).contains(zhao.id));
		// 回到这一页: 缓存里的旧好友在载入 (没有好友) 后不再显示
		ctl.pause().resume();
		await(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void contactsPutDigitAndOtherScriptNamesUnderHashDigitsInOrder() throws Exception {
		User me = TestSupport.loginAs("排序者", "m");
		for (String name : new String[] { "3号", "王五", "1号", "Émile", "2号", "安娜" }) {
			friendOf(me, name);
		}
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
		ListView list = contacts.findViewById(R.id.list_cotact);
		await(() -> list.getAdapter().getCount() == 6);
		// Lettered groups come first. Digit-led names and Émile, which is neither digit-led nor
		// Chinese, share the # group, with the digit names in ascending order before Émile.
		assertEquals(List.of("A 安娜", "W 王五", "# 1号", "2号", "3号", "Émile"), rows(list));
	}

	@Test
	public void alarmChoiceModeReturnsTheTappedFriend() throws Exception {
		User me = TestSupport.loginAs("闹钟主人", "m");
		User wang = friendOf(me, "王五");
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class,
				new Intent(ctx, ContactActivity.class).putExtra("from", "naoni")).setup().get();
		ListView list = contacts.findViewById(R.id.list_cotact);
		await(() -> list.getAdapter().getCount() == 1);
		tap(list, 0);
		assertTrue(contacts.isFinishing());
		// The caller receives result code 2 with the chosen user in the "user" extra, and the list
		// itself still renders as usual.
		assertEquals(2, shadowOf(contacts).getResultCode());
		assertEquals(wang.id, ((User) shadowOf(contacts).getResultIntent().getSerializableExtra("user")).id);
		assertEquals(List.of("W 王五"), rows(list));
	}

	static AlertDialog addDialog(ContactActivity contacts, String number) {
		// Opens the dialog, resets toasts, types the number and presses OK. Idling runs what the
		// click posted to the main thread, and callers still await the toast because the server
		// reply arrives later.
		contacts.findViewById(R.id.tv_add_friend).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ShadowToast.reset();
		((EditText) d.findViewById(R.id.ed_info)).setText(number);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	@Test
	public void addFriendByNumberAtOnceOrAsARequest() throws Exception {
		User me = TestSupport.loginAs("加友者", "m");
		User open = TestSupport.register("开放", "f");
		User strict = TestSupport.register("严格", "f");
		TestSupport.post("/api/user/privacy/" + strict.id, "friendVerification", "true");
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
		ListView list = contacts.findViewById(R.id.list_cotact);

		// A user without verification becomes a friend at once, on both sides, and shows up under
		// K.
		addDialog(contacts, open.iyrNum);
		awaitToast("添加好友成功");
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals(List.of("K 开放"), rows(list));
		assertTrue(friendsOf(open).contains(me.id));

		// A user requiring verification gives the same toast, but the server records me only as an
		// applicant, not as a friend.
		addDialog(contacts, strict.iyrNum);
		awaitToast("添加好友成功");
		assertEquals(List.of(me.id), applicantsTo(strict));
		assertFalse(friendsOf(strict).contains(me.id));
	}

	@Test
	public void addFriendRefusesAnEmptyOrUnknownNumberSelfAndWhenBlacklisted() throws Exception {
		User me = TestSupport.loginAs("被拒者", "m");
		User hater = TestSupport.register("讨厌", "f");
		// hater puts me on their blacklist, so my request to hater must be refused.
		TestSupport.post("/api/blacklist/add", "uid", hater.id, "tid", me.id);
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();

		// Empty input, the unknown number "0", my own number and the blacklisting user each get
		// their own refusal toast, and no friend is added.
		addDialog(contacts, "");
		awaitToast("请输入闹闹号");
		addDialog(contacts, "0");
		awaitToast("该闹闹号不存在");
		addDialog(contacts, me.iyrNum);
		awaitToast("不能添加自己为好友");
		addDialog(contacts, hater.iyrNum);
		awaitToast("对方拒绝添加你为好友");
		assertTrue(friendsOf(me).isEmpty());
	}

	@Test
	public void friendRequestsAcceptedWithTheButtonRejectedWithALongPress() throws Exception {
		User me = TestSupport.loginAs("受邀者", "f");
		TestSupport.post("/api/user/privacy/" + me.id, "friendVerification", "true");
		User a = TestSupport.register("申请甲", "m");
		User b = TestSupport.register("申请乙", "m");
		TestSupport.makeFriends(a, me);
		TestSupport.makeFriends(b, me);

		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
		// The tv_tyxx entry on the contacts screen opens the request list.
		contacts.findViewById(R.id.tv_tyxx).performClick();
		Intent toApply = shadowOf(contacts).getNextStartedActivity();
		Activity apply = Robolectric.buildActivity(FriendApplyListActivity.class, toApply).setup().get();
		ListView list = apply.findViewById(R.id.listview);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		// Row 0 is 申请乙, whose request was made after 申请甲's, so the later request is listed first.
		assertEquals("申请乙", ((TextView) row.findViewById(R.id.nick_name_tv)).getText().toString());

		ShadowToast.reset();
		// Accepting row 1 (申请甲) with its button removes that row and makes the friendship mutual.
		list.getAdapter().getView(1, null, list).findViewById(R.id.ty_tv).performClick();
		awaitToast("已添加为好友");
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(friendsOf(me).contains(a.id));
		assertTrue(friendsOf(a).contains(me.id));

		// Rejecting the remaining request by long press and confirmation clears it on the server
		// without creating a friendship.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		confirm();
		// 先提示 "处理中,请稍后", 结果的提示随后
		await(() -> ShadowToast.showedToast("已拒绝好友申请"));
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(applicantsTo(me).isEmpty());
		assertFalse(friendsOf(me).contains(b.id));
	}
}
