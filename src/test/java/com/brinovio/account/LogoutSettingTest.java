package com.brinovio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.TextView;

import com.brinovio.TestSupport;
import com.brinovio.activity.LoginActivity;
import com.brinovio.activity.TabMeActivity;
import com.brinovio.activity.Welcome2Activity;
import com.brinovio.activity.settting.AboutUsActivity;
import com.brinovio.activity.settting.SettingActivity;
import com.brinovio.apps.R;
import com.brinovio.common.CommonData;
import com.brinovio.db.DBChatService;
import com.brinovio.db.DBRecentUserService;
import com.brinovio.model.ChatMsgStruct;
import com.brinovio.model.User;
import com.brinovio.push.PushNaoService;
import com.brinovio.sp.SpLoginUtil;
import com.brinovio.util.ChatHelper;
import com.brinovio.util.FileUtil;
import com.brinovio.util.ServiceUtil;
import com.brinovio.util.ShareUtil;
import com.brinovio.util.UserUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.o.util.down.FileSavePathHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** 退出登录 (我的、设置) 与设置页: 清缓存、分享、关于 */
@RunWith(RobolectricTestRunner.class)
public class LogoutSettingTest {

	/**
	 * One application context for the DB helpers and for watching services start and stop.
	 */
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * Creates an empty file, making parent directories first, so logout has something to delete in
	 * each cleared folder.
	 */
	static File file(String dir, String name) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		new FileOutputStream(f).close();
		return f;
	}

	static String started(Activity a) {
		// Removes the next started intent; this throws if nothing was started.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** 分享面板 (替身: 系统分享选择器) 里的文字 */
	static String sharedText(Activity a) {
		// Sharing goes through the system chooser; the real share intent is wrapped in
		// EXTRA_INTENT.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void logOutFromMeClearsUserChatsFilesAndServiceAndFromSettingsOpensLogin() throws Exception {
		// The files below are created on external storage, which must report mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		User me = TestSupport.loginAs("退出", "m");
		User peer = TestSupport.register("聊友", "f");
		DBChatService.saveChat(app, new ChatMsgStruct("1", peer.id, me.id, "text", "早", "2014-05-01 10:00:00"));
		DBRecentUserService.inserOrUpdateUser(app, me.id, peer);
		// One file each in the voice, downloaded-audio and photo folders, plus the saved head
		// file; logout from TabMeActivity must remove all four.
		File[] files = { file(ChatHelper.getVoiceSavePath(), "v.amr"), file(FileSavePathHelper.getAudioSavePath(), "d.amr"),
				file(CommonData.PHOTO_PATH, "p.jpg"), file(FileUtil.getSDpath(), CommonData.HEAD_PATH) };
		// The service is started first so that its stop can be seen after logout.
		ServiceUtil.startSerive(app);
		assertEquals(PushNaoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		TabMeActivity tabMe = Robolectric.buildActivity(TabMeActivity.class).setup().get();
		tabMe.findViewById(R.id.submit_btn).performClick();
		assertFalse(UserUtil.isLogin());
		// Both the stored chat rows and the recent-contact entry for this pair must be gone.
		assertEquals(0, DBChatService.queryChatListAll(app, me.id, peer.id).size());
		assertEquals(0, DBRecentUserService.selectAllRecent(app, me.id).size());
		for (File f : files) {
			assertFalse(f.getPath(), f.exists());
		}
		assertEquals(PushNaoService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(Welcome2Activity.class.getName(), started(tabMe));
		assertTrue(tabMe.isFinishing());

		TestSupport.loginAs("设置退出", "f");
		// Settings logout must also wipe the remembered credentials; index 0 is the mobile and
		// becomes "".
		SpLoginUtil.saveLoginInfo("13800000000", "123456");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.tv_logout).performClick();
		assertFalse(UserUtil.isLogin());
		assertEquals("", SpLoginUtil.getLoginInfo()[0]);
		assertEquals(LoginActivity.class.getName(), started(setting));
		assertTrue(setting.isFinishing());
	}

	@Test
	public void settingsClearImageCacheAfterDialogShareAndAboutAndMeShares() throws Exception {
		TestSupport.loginAs("设置", "f");
		ImageLoader loader = ImageLoader.getInstance();
		String url = TestSupport.base() + "/img/cached.png";
		// Memory and disk caches are seeded under the same URL key, so one clear should empty
		// both.
		loader.getMemoryCache().put(url, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		loader.getDiskCache().save(url, new ByteArrayInputStream(new byte[] { 1, 2, 3 }), null);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.tv_cache_clear).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定删除缓存吗？", shadowOf(dialog).getMessage().toString());
		// Nothing is cleared until the dialog is confirmed.
		assertNotNull(loader.getMemoryCache().get(url));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The clear runs asynchronously, so wait for the memory entry to disappear.
		TestSupport.await(() -> loader.getMemoryCache().get(url) == null);
		File disk = loader.getDiskCache().get(url);
		// After clearing, the disk cache may return no file or a file that no longer exists.
		assertTrue(disk == null || !disk.exists());

		setting.findViewById(R.id.tv_share).performClick();
		assertTrue(sharedText(setting).startsWith("想不想感受惊喜刺激？"));
		// Calling ShareUtil directly checks that the subject reaches the wrapped intent; the
		// fourth argument is null.
		ShareUtil.shareText(setting, "闹钟分享", "早", null);
		Intent chooser = shadowOf(setting).getNextStartedActivity();
		assertEquals("闹钟分享", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
		setting.findViewById(R.id.tv_about_us).performClick();
		Intent about = shadowOf(setting).getNextStartedActivity();
		assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
		AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
		assertEquals("版本号：V1.0", ((TextView) aboutUs.findViewById(R.id.tv_version)).getText().toString());

		TabMeActivity tabMe = Robolectric.buildActivity(TabMeActivity.class).setup().get();
		tabMe.findViewById(R.id.fx_con).performClick();
		assertTrue(sharedText(tabMe).startsWith("【友爱风铃】"));
	}
}
