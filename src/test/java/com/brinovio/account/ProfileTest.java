/*
 * Runs the profile screens end to end against the backend. A `ContentProvider` is registered under
 * MediaStore's authority before each test. Its inserts hand out numbered Uris with a file path on
 * external storage, and its queries return that path. The `camera` and `gallery` helpers take the
 * next started-for-result intent, write a real downloaded image to the path it refers to, and
 * deliver `RESULT_OK` the way each source does. Each check compares three things: the record from
 * the backend, the user saved locally through `UserUtil`, and the home screen's head image width
 * from `headSize`. `Gallery.paths` and `CustomApplication.isNeedRefresh` are static and shared, so
 * they are reset before use.
 */
package com.brinovio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brinovio.TestSupport;
import com.brinovio.activity.UserBaseInfoActivity;
import com.brinovio.activity.UserInfoActivity;
import com.brinovio.activity.UserSignActivity;
import com.brinovio.activity.Welcome2Activity;
import com.brinovio.activity.naoni.TackPhotoActivity;
import com.brinovio.app.CustomApplication;
import com.brinovio.apps.R;
import com.brinovio.common.CommonData;
import com.brinovio.model.User;
import com.brinovio.util.FileUtil;
import com.brinovio.util.JsonUtil;
import com.brinovio.util.UserUtil;
import com.brinovio.view.NaoNiDialog;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 我的资料: 个人信息、基本信息 (昵称、性别、头像)、封面、签名, 以及从自己的名片换头像 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/** 设备的媒体库替身: 相机新建的照片和相册里的图片, 按 Uri 给出文件路径 (_data) */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so that the provider instance Robolectric creates and the test helpers read the
		 * same map; `device()` clears it before each test.
		 */
		static final HashMap<Uri, String> paths = new HashMap<Uri, String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The id is size + 1, so the first insert gets id 1 and the second id 2. Ids stay
			// distinct because nothing is ever removed from the map.
			Uri u = ContentUris.withAppendedId(uri, paths.size() + 1);
			// For id 1 the path is `<external storage>/dcim/1.jpg`; only the path is recorded, and
			// `photoAt` creates the file later.
			paths.put(u, Environment.getExternalStorageDirectory() + "/dcim/" + u.getLastPathSegment() + ".jpg");
			return u;
		}

		@Override
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			// The cursor has exactly the columns the caller asked for but the row holds one value,
			// so the caller must request a single column. A Uri that was never inserted yields a
			// null path.
			MatrixCursor c = new MatrixCursor(cols);
			c.addRow(new Object[] { paths.get(uri) });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String sel, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String sel, String[] args) {
			return 0;
		}
	}

	@Before
	public void device() {
		// Reports external storage as mounted, so code that writes photos there finds it
		// available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Gallery.paths.clear();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	/** 把一张真实图片写到 path (相机拍照 / 相册里已有) */
	static void photoAt(String path) throws Exception {
		// The provider only computes paths, so the `dcim` directory may not exist yet.
		new File(path).getParentFile().mkdirs();
		try (InputStream in = new URL(HomeTest.seededImage()).openStream(); FileOutputStream out = new FileOutputStream(path)) {
			in.transferTo(out);
		}
	}

	/** 用户在相机里拍照后返回 */
	static void camera(Activity a) throws Exception {
		Intent cam = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		// The output Uri is one the app inserted through `Gallery`, so its path is in the map. The
		// file must exist before the result arrives, because the app reads it on `RESULT_OK`. The
		// result data stays null because with `EXTRA_OUTPUT` the camera returns none.
		photoAt(Gallery.paths.get((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
	}

	/** 用户在相册里选了一张图片 */
	static void gallery(Activity a) throws Exception {
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Inserting through the resolver reaches `Gallery`, which allocates a fresh id and path
		// just as for an existing album image.
		Uri picked = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		photoAt(Gallery.paths.get(picked));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
	}

	static JSONObject stored(User u) throws Exception {
		return new JSONObject(TestSupport.get("/api/user/" + u.id));
	}

	/** 显示的是从网上载入的图片 (头像圆形显示, 封面拉伸到屏宽), 不再是默认图 (一个形状) */
	static boolean loaded(ImageView iv) {
		Drawable d = iv.getDrawable();
		// Anything other than these two drawable types, such as the default shape, counts as not
		// loaded.
		return d instanceof RoundedDrawable || d instanceof BitmapDrawable;
	}

	@Test
	public void profileShowsMeAndSavesNicknameSexHeadCoverAndSignature() throws Exception {
		User me = TestSupport.register("资料", "f");
		// Signature, avatar and cover are set on the backend first. The returned user is then
		// saved locally, so `UserInfoActivity` shows them when it starts.
		UserUtil.saveUser(JsonUtil.parseUser(new JSONObject(TestSupport.post("/api/user/info/update/" + me.id,
				"signature", "早起的鸟", "avatar", HomeTest.seededImage(), "avatarBackground", HomeTest.seededImage()))));
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals("资料", ((TextView) info.findViewById(R.id.nickname_tv)).getText().toString());
		assertEquals("闹闹号：" + me.iyrNum, ((TextView) info.findViewById(R.id.yrh_tv)).getText().toString());
		assertEquals("签名： 早起的鸟", ((TextView) info.findViewById(R.id.qm_tv)).getText().toString());
		// The user registered as "f", so the sex icon must come from the female drawable resource.
		assertEquals(R.drawable.naoli_female, shadowOf(((ImageView) info.findViewById(R.id.sex_Iv)).getDrawable()).getCreatedFromResId());
		// The non-short-circuit `&` checks both images on each poll; the outcome is the same as
		// with `&&`.
		TestSupport.await(() -> loaded(info.findViewById(R.id.av_bg_iv)) & loaded(info.findViewById(R.id.thumb_iv)));

		// 首页在下面 (先前留下的刷新标记已由它处理)
		CustomApplication.isNeedRefresh = false;
		// The home screen is built now, so the later pause/resume can show whether it picks up the
		// new head.
		ActivityController<Welcome2Activity> homeCtl = Robolectric.buildActivity(Welcome2Activity.class).setup();

		// 基本信息: 昵称、性别, 相册选头像后裁剪
		info.findViewById(R.id.baseInfoCon).performClick();
		Intent open = shadowOf(info).getNextStartedActivity();
		UserBaseInfoActivity base = Robolectric.buildActivity(UserBaseInfoActivity.class, open).setup().get();
		EditText nick = base.findViewById(R.id.nickname_et);
		assertEquals("资料", nick.getText().toString());
		// The female radio is checked because the user was registered as "f".
		assertTrue(((RadioButton) base.findViewById(R.id.rd_fmale)).isChecked());
		nick.setText("新昵称");
		((RadioButton) base.findViewById(R.id.rd_male)).setChecked(true);
		base.findViewById(R.id.local_img_con).performClick();
		gallery(base);
		// After the gallery pick the app starts a crop. The test answers with a 100×100 bitmap in
		// the "data" extra, which is where the 100 that `headSize` later expects comes from.
		Intent crop = shadowOf(base).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(base).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		base.findViewById(R.id.headRight).performClick();
		TestSupport.await(base::isFinishing);
		JSONObject saved = stored(me);
		assertEquals("新昵称", saved.getString("nickname"));
		assertEquals("m", saved.getString("sex"));
		// After upload the avatar is a backend `/img/` URL, and the same URL must be in the
		// locally saved user.
		assertTrue(saved.getString("avatar").startsWith(TestSupport.base() + "/img/"));
		assertEquals(saved.getString("avatar"), UserUtil.readUser().thumb);
		// Pausing and resuming the home screen makes it refresh; it must end up showing the
		// 100-pixel cropped head.
		homeCtl.pause().resume();
		TestSupport.await(() -> headSize(homeCtl.get()) == 100);

		// 封面: 拍照上传
		info.findViewById(R.id.up_av_bg_tv).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.photo_con).performClick();
		// Choosing the camera entry must close the popup before the camera intent is handled.
		assertFalse(pop.isShowing());
		camera(info);
		// The cover upload runs in the background, so the test polls the local user until the new
		// backend URL appears.
		TestSupport.await(() -> UserUtil.readUser().avatarBackground.startsWith(TestSupport.base() + "/img/"));
		assertEquals(UserUtil.readUser().avatarBackground, stored(me).getString("avatarBackground"));
		// The info page must already show the nickname edited on the base-info screen.
		assertEquals("新昵称", ((TextView) info.findViewById(R.id.nickname_tv)).getText().toString());

		// 个性签名
		info.findViewById(R.id.qm_con).performClick();
		UserSignActivity sign = Robolectric.buildActivity(UserSignActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		assertEquals("早起的鸟", ((TextView) sign.findViewById(R.id.qm_et)).getText().toString());
		((EditText) sign.findViewById(R.id.qm_et)).setText("晚睡的猫");
		sign.findViewById(R.id.headRight).performClick();
		TestSupport.await(sign::isFinishing);
		assertEquals("晚睡的猫", stored(me).getString("signature"));
		assertEquals("晚睡的猫", UserUtil.readUser().signature);
	}

	@Test
	public void profileFromWelcomeWithoutAUserShowsMeAndKeepsTheCoverPhotoAcrossARecreate() throws Exception {
		User me = TestSupport.loginAs("封面", "f");
		Intent welcome = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("form", "welcome");
		// The "form"="welcome" extra is the entry path under test; the page must still show the
		// logged-in user.
		ActivityController<UserInfoActivity> ctl = Robolectric.buildActivity(UserInfoActivity.class, welcome).setup();
		assertEquals("封面", ((TextView) ctl.get().findViewById(R.id.nickname_tv)).getText().toString());

		// 拍封面时系统回收了这一页, 拍完回来时重建
		ctl.get().findViewById(R.id.up_av_bg_tv).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photo_con).performClick();
		Intent cam = shadowOf(ctl.get()).getNextStartedActivityForResult().intent;
		// The photo is written before `recreate`. The result is then delivered to the new instance
		// that `ctl.get()` returns, so the upload must still succeed although the activity that
		// asked for the photo is gone.
		photoAt(Gallery.paths.get((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		ctl.recreate();
		shadowOf(ctl.get()).receiveResult(cam, Activity.RESULT_OK, null);
		TestSupport.await(() -> UserUtil.readUser().avatarBackground.startsWith(TestSupport.base() + "/img/"));
		assertEquals(UserUtil.readUser().avatarBackground, stored(me).getString("avatarBackground"));
	}

	@Test
	public void emptyNicknameIsRefused() throws Exception {
		User me = TestSupport.loginAs("不改", "m");
		UserBaseInfoActivity base = Robolectric.buildActivity(UserBaseInfoActivity.class).setup().get();
		((EditText) base.findViewById(R.id.nickname_et)).setText("");
		base.findViewById(R.id.headRight).performClick();
		// An empty nickname stops at a toast: the screen stays open and the backend keeps the old
		// name.
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(base.isFinishing());
		assertEquals("不改", stored(me).getString("nickname"));
	}

	@Test
	public void myOwnCardOpensTackPhotoWhichChangesTheHead() throws Exception {
		User me = TestSupport.loginAs("名片", "f");
		ActivityController<Welcome2Activity> homeCtl = Robolectric.buildActivity(Welcome2Activity.class).setup();
		Welcome2Activity home = homeCtl.get();
		// A card dialog for the user's own account; tapping its head starts `TackPhotoActivity`.
		NaoNiDialog card = new NaoNiDialog(home, me);
		card.show();
		card.findViewById(R.id.img_head).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(TackPhotoActivity.class.getName(), open.getComponent().getClassName());
		TackPhotoActivity tack = Robolectric.buildActivity(TackPhotoActivity.class, open).setup().get();
		tack.findViewById(R.id.photo_con).performClick();
		camera(tack);
		TestSupport.await(tack::isFinishing);
		String avatar = stored(me).getString("avatar");
		assertTrue(avatar.startsWith(TestSupport.base() + "/img/"));
		assertEquals(avatar, UserUtil.readUser().thumb);
		// The head upload must raise `isNeedRefresh`, which the home screen acts on when it
		// resumes.
		assertTrue(CustomApplication.isNeedRefresh);

		// 回到首页: 头像换成新上传的那张 (100px 圆形), 不再是旧的 head.png 或默认头像
		homeCtl.pause().resume();
		TestSupport.await(() -> headSize(home) == 100);
		// 重新打开的首页 (如重启后) 显示存下的 head.png: 也是新头像
		TestSupport.await(new File(FileUtil.getSDpath(), CommonData.HEAD_PATH)::exists);
		// With the flag cleared, a newly built home screen has no refresh to make, so the
		// 100-pixel head it shows must come from the saved file.
		CustomApplication.isNeedRefresh = false;
		assertEquals(100, headSize(Robolectric.buildActivity(Welcome2Activity.class).setup().get()));
	}

	/** 首页头像的像素宽: 100 是载入并裁成圆形的头像, 默认头像 (形状) 为 -1 */
	static int headSize(Welcome2Activity home) {
		ImageView head = home.findViewById(R.id.iv_head);
		// The head view's drawable must be a `LayerDrawable`, or the cast fails; layer 1 holds the
		// picture.
		Drawable d = ((LayerDrawable) head.getDrawable()).getDrawable(1);
		// For example, a loaded and cropped head gives 100, while a shape or any other non-bitmap
		// layer gives -1.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}
}
