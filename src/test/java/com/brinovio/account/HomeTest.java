package com.brinovio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.brinovio.TestSupport;
import com.brinovio.activity.LoginActivity;
import com.brinovio.activity.MainActivity;
import com.brinovio.activity.Video.VideoBitterMainActivity;
import com.brinovio.activity.Welcome2Activity;
import com.brinovio.activity.concact.RecentActivity;
import com.brinovio.activity.naoni.NaoNiActivity;
import com.brinovio.activity.naoqq.NaoQQActivity;
import com.brinovio.activity.rqb.JlbMainActivity;
import com.brinovio.activity.settting.SettingActivity;
import com.brinovio.activity.sysmassege.SystemMassegeActivity;
import com.brinovio.apps.R;
import com.brinovio.common.CommonData;
import com.brinovio.common.FromFlag;
import com.brinovio.db.DBRecentUserService;
import com.brinovio.model.User;
import com.brinovio.util.FileUtil;
import com.brinovio.util.UserUtil;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** 首页 (Welcome2Activity) 与主框架 (MainActivity) */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/** 替身后台种下的一张图片 (官方消息的配图) */
	static String seededImage() throws Exception {
		// The image field can hold several comma-separated URLs; only the first one is used.
		return new JSONObject(TestSupport.get("/api/square/list")).getJSONArray("items").getJSONObject(0).getString("image").split(",")[0];
	}

	static Intent next(Activity a) {
		// Each call removes the intent it returns, so successive calls walk through the started
		// activities in order.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void loggedOutHeadLogsInThenHomeShowsHeadUnreadAndOpensEveryEntry() throws Exception {
		// The login flow below has to write the head file under FileUtil.getSDpath(), and the wait
		// on headFile needs mounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		User me = TestSupport.register("首页", "m");
		// A real avatar means that after login the head image is downloaded and the home shows a
		// 100px round head instead of the default.
		TestSupport.post("/api/user/info/update/" + me.id, "avatar", seededImage());
		// Start logged out so that a click on the head leads to LoginActivity rather than
		// MainActivity.
		UserUtil.clearUser();
		Welcome2Activity home = Robolectric.buildActivity(Welcome2Activity.class).setup().get();
		ImageView head = home.findViewById(R.id.iv_head);
		head.performClick();
		Intent login = next(home);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		LoginActivity la = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) la.findViewById(R.id.login_mobile)).setText(me.mobile);
		((EditText) la.findViewById(R.id.login_pwd)).setText("123456");
		la.findViewById(R.id.submit_btn).performClick();
		TestSupport.await(() -> UserUtil.isLogin());
		File headFile = new File(FileUtil.getSDpath(), CommonData.HEAD_PATH);
		TestSupport.await(headFile::exists);
		assertEquals(Welcome2Activity.class.getName(), next(la).getComponent().getClassName());

		User peer = TestSupport.register("来信", "f");
		peer.msgTotalNum = 3;
		// Three unread messages from one recent contact should show as "3" on the home badge. The
		// home is rebuilt because the earlier instance was created while logged out.
		DBRecentUserService.inserOrUpdateUser(home, me.id, peer);
		home = Robolectric.buildActivity(Welcome2Activity.class).setup().get();
		head = home.findViewById(R.id.iv_head);
		assertEquals(100, ProfileTest.headSize(home)); // 圆形头像 100px, 不是默认头像
		assertEquals("3", ((TextView) home.findViewById(R.id.num)).getText().toString());
		head.performClick();
		Intent main = next(home);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// 0 is the default when the extra is missing, so this fails if the flag is not passed at
		// all.
		assertEquals(FromFlag.WEL_MSG_MAIN, main.getIntExtra("fromFlag", 0));

		// ids and acts are parallel arrays: the entry at index i must open the activity at the
		// same index.
		int[] ids = { R.id.home_layout0, R.id.home_layout1, R.id.home_layout2, R.id.home_layout3, R.id.home_layout4,
				R.id.home_layout5, R.id.icon_setting };
		Class<?>[] acts = { NaoNiActivity.class, NaoQQActivity.class, JlbMainActivity.class, RecentActivity.class,
				SystemMassegeActivity.class, VideoBitterMainActivity.class, SettingActivity.class };
		for (int i = 0; i < ids.length; i++) {
			home.findViewById(ids[i]).performClick();
			assertEquals(acts[i].getName(), next(home).getComponent().getClassName());
		}
	}

	@Test
	public void freshInstallShowsTheBackendsUnreadCountAndTheHeadOpensMessages() {
		User me = TestSupport.loginAs("新装", "m"), peer = TestSupport.register("先到", "f");
		TestSupport.post("/api/chat/send", "uid", peer.id, "fid", me.id, "type", "text", "content", "在吗");
		TestSupport.post("/api/chat/send", "uid", peer.id, "fid", me.id, "type", "text", "content", "起床了");
		Welcome2Activity home = Robolectric.buildActivity(Welcome2Activity.class).setup().get();
		TextView num = home.findViewById(R.id.num);
		// The unread count comes from the backend asynchronously, so wait for both messages to be
		// counted.
		TestSupport.await(() -> "2".equals(num.getText().toString()));
		home.findViewById(R.id.iv_head).performClick();
		assertEquals(MainActivity.class.getName(), next(home).getComponent().getClassName());
	}

	@Test
	public void mainOpensOnAlarmsOrMessagesAndRadiosSwitchTabs() {
		TestSupport.loginAs("主框架", "m");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost tabs = main.getTabHost();
		// With no fromFlag, MainActivity opens on the TAB_NAONAO tab.
		assertEquals("TAB_NAONAO", tabs.getCurrentTabTag());
		assertTrue(((RadioButton) main.findViewById(R.id.rd_naonao)).isChecked());
		// The last click goes back to the starting tab, so switching away and back is both
		// checked.
		int[] radios = { R.id.rd_msg, R.id.rd_friend, R.id.rd_pyq, R.id.rd_me, R.id.rd_naonao };
		String[] tags = { "TAB_MSG", "TAB_FRIEND", "TAB_PYQ", "TAB_ME", "TAB_NAONAO" };
		for (int i = 0; i < radios.length; i++) {
			main.findViewById(radios[i]).performClick();
			assertEquals(tags[i], tabs.getCurrentTabTag());
		}

		Intent msg = new Intent().putExtra("fromFlag", FromFlag.WEL_MSG_MAIN);
		main = Robolectric.buildActivity(MainActivity.class, msg).setup().get();
		// WEL_MSG_MAIN overrides the default tab and unchecks the TAB_NAONAO radio.
		assertEquals("TAB_MSG", main.getTabHost().getCurrentTabTag());
		assertFalse(((RadioButton) main.findViewById(R.id.rd_naonao)).isChecked());
	}
}
