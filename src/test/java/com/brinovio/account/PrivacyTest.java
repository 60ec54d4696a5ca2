/*
 * Drives the privacy screens the way a user would and checks the outcome on the backend. The
 * settings menu activity is built first. Each item on it is opened through `open`, which clicks
 * the item and builds the activity from the intent that click started. Toggles on that screen are
 * changed, and `submit` waits until the screen finishes. The test then reads the owner's stored
 * record and asks the authorize, friend-request and search endpoints what a friend, a stranger and
 * the owner can see. The nanoTime tag makes this run's nicknames unique, so searching by the tag
 * finds only users made here.
 */
package com.brinovio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ToggleButton;

import com.brinovio.TestSupport;
import com.brinovio.activity.UserPrivacyAddFriendActivity;
import com.brinovio.activity.UserPrivacyIndexActivity;
import com.brinovio.activity.UserPrivacySettingActivity;
import com.brinovio.apps.R;
import com.brinovio.model.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 隐私设置: 加好友权限、个人主页权限, 以及别人随后受到的限制 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

	/**
	 * The generic `findViewById` casts to the declared return type, so an id that is not a
	 * `ToggleButton` fails with `ClassCastException` at the call site.
	 */
	static ToggleButton toggle(Activity a, int id) {
		return a.findViewById(id);
	}

	/** 从菜单打开一项, 改好后提交, 等它保存完关闭 */
	static <T extends Activity> T open(UserPrivacySettingActivity menu, int item, Class<T> cls) {
		menu.findViewById(item).performClick();
		// `getNextStartedActivity` takes the intent off the shadow's queue, so each call needs its
		// own click just before it; otherwise it gets the wrong intent or none.
		return Robolectric.buildActivity(cls, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	static void submit(Activity a) {
		a.findViewById(R.id.btn_submit).performClick();
		// Saving finishes the activity only after the request completes, so the backend reads that
		// follow must wait for `isFinishing`.
		TestSupport.await(a::isFinishing);
	}

	/**
	 * Returns the owner's content permissions as the viewer sees them: `uid` is the viewer and
	 * `tid` is the owner.
	 */
	static JSONObject authorize(User viewer, User owner) throws Exception {
		return new JSONObject(TestSupport.post("/api/user/authorize", "uid", viewer.id, "tid", owner.id));
	}

	@Test
	public void privacySettingsSaveAndOthersMeetThem() throws Exception {
		String tag = "" + System.nanoTime();
		User me = TestSupport.loginAs("隐私" + tag, "f");
		User friend = TestSupport.register("好友" + tag, "m"), stranger = TestSupport.register("路人" + tag, "m");
		// Only `friend` is made a friend, so `stranger` gets different answers from the authorize
		// endpoint.
		TestSupport.makeFriends(friend, me);
		UserPrivacySettingActivity menu = Robolectric.buildActivity(UserPrivacySettingActivity.class).setup().get();

		UserPrivacyAddFriendActivity add = open(menu, R.id.tv_quanxian_addfriend, UserPrivacyAddFriendActivity.class);
		// The defaults are verification off and searchable on; the next two lines invert both.
		assertFalse(toggle(add, R.id.rd_xyz).isChecked());
		assertTrue(toggle(add, R.id.rd_ksy).isChecked());
		toggle(add, R.id.rd_xyz).setChecked(true);
		toggle(add, R.id.rd_ksy).setChecked(false);
		submit(add);

		UserPrivacyIndexActivity index = open(menu, R.id.tv_personal_quanxian, UserPrivacyIndexActivity.class);
		toggle(index, R.id.album_view_all_tb).setChecked(false);
		toggle(index, R.id.video_view_friend_tb).setChecked(false);
		// Once the video friend toggle is cleared, the video "all" toggle is expected to be off
		// too.
		assertFalse(toggle(index, R.id.video_view_all_tb).isChecked());
		assertTrue(toggle(index, R.id.album_view_friend_tb).isChecked());
		toggle(index, R.id.audio_view_all_tb).setChecked(false);
		toggle(index, R.id.audio_view_all_tb).setChecked(true);
		// Turning the audio "all" toggle off and back on must leave the audio friend toggle
		// checked.
		assertTrue(toggle(index, R.id.audio_view_friend_tb).isChecked());
		submit(index);

		JSONObject saved = new JSONObject(TestSupport.get("/api/user/" + me.id));
		String[] keys = { "friend_verification", "search_able", "albums_view_all", "albums_view_friend", "video_view_all",
				"video_view_friend", "audio_view_all", "audio_view_friend" };
		// Read pairwise with `keys`: verification true, search false, albums all false / friend
		// true, video both false, audio both true.
		boolean[] values = { true, false, false, true, false, false, true, true };
		for (int i = 0; i < keys.length; i++) {
			// The key is the assertion message, so a failure names the field that differs.
			assertEquals(keys[i], values[i], saved.getBoolean(keys[i]));
		}
		// The friend can see albums because albums_view_friend is true, but not video, where both
		// flags are false. The stranger cannot see albums because albums_view_all is false. The
		// owner still sees their own video.
		assertTrue(authorize(friend, me).getBoolean("albumsView"));
		assertFalse(authorize(friend, me).getBoolean("videoView"));
		assertFalse(authorize(stranger, me).getBoolean("albumsView"));
		assertTrue(authorize(me, me).getBoolean("videoView"));

		// 需验证: 路人加我成了好友申请; 不可被搜索: 搜得到他们, 搜不到我
		TestSupport.post("/api/user/addfriend/systemNum", "uid", stranger.id, "systemNum", me.iyrNum);
		// Quotes around the number make the match exact, so a longer number that contains it does
		// not count.
		assertTrue(TestSupport.get("/api/user/friend-request/" + me.id).contains("\"" + stranger.iyrNum + "\""));
		// The tag appears in all three nicknames, so the search can only leave `me` out because
		// search_able was turned off.
		String found = TestSupport.post("/api/user/search", "keyword", tag);
		assertTrue(found.contains("\"" + friend.iyrNum + "\""));
		assertFalse(found.contains("\"" + me.iyrNum + "\""));
	}

	@Test
	public void savingMyHomePageKeepsMeSearchable() throws Exception {
		String tag = "" + System.nanoTime();
		User me = TestSupport.loginAs("可搜" + tag, "m");
		UserPrivacySettingActivity menu = Robolectric.buildActivity(UserPrivacySettingActivity.class).setup().get();
		// Submits the home-page screen without changing anything; the fresh user must still come
		// up in a search by the tag.
		submit(open(menu, R.id.tv_personal_quanxian, UserPrivacyIndexActivity.class));
		assertTrue(TestSupport.post("/api/user/search", "keyword", tag).contains("\"" + me.iyrNum + "\""));
	}
}
