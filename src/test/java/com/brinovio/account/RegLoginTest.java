/*
 * Covers registration, login, third-party login and password reset through the real activities and
 * the backend. The helpers type into fields, click, and wait for an exact toast text, because most
 * results arrive asynchronously as toasts. `askCode` reads the code the registration screen
 * received from a private field instead of an SMS. After each action a test checks which activity
 * was started next, what `UserUtil` holds as the current user, and what the backend accepts.
 * `UserUtil.clearUser()` comes before the flows that need no one logged in.
 */
package com.brinovio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovio.TestSupport;
import com.brinovio.activity.LoginActivity;
import com.brinovio.activity.RegActivity;
import com.brinovio.activity.SimpleWebViewActivity;
import com.brinovio.activity.Welcome2Activity;
import com.brinovio.apps.R;
import com.brinovio.model.User;
import com.brinovio.model.YzmStruct;
import com.brinovio.util.UserUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 注册、登录、第三方登录、忘记密码 */
@RunWith(RobolectricTestRunner.class)
public class RegLoginTest {

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String started(Activity a) {
		// Throws `NullPointerException` if the activity started nothing since the last call.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** 点击后等到出现这条提示 */
	static void clickAndToast(Activity a, int id, String toast) {
		a.findViewById(id).performClick();
		// Polls because most toasts appear only after a network response; the text must match
		// exactly.
		TestSupport.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	static LoginActivity login(String mobile, String pwd, boolean remember) {
		LoginActivity la = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(la, R.id.login_mobile, mobile);
		type(la, R.id.login_pwd, pwd);
		((CheckBox) la.findViewById(R.id.pro_check_btn)).setChecked(remember);
		return la;
	}

	/** 取得验证码 (用户从短信读到的那串数字) */
	static String askCode(RegActivity reg, String mobile) {
		type(reg, R.id.mobile_et, mobile);
		reg.findViewById(R.id.yzm_btn).performClick();
		// The screen keeps the backend's reply in its private `yzmStruct` field. It is read
		// through reflection and is non-null once the reply has arrived.
		TestSupport.await(() -> ReflectionHelpers.getField(reg, "yzmStruct") != null);
		return ((YzmStruct) ReflectionHelpers.getField(reg, "yzmStruct")).verifyCode;
	}

	@Test
	public void registerWithCodeAndAgreementThenLoginOpens() throws Exception {
		UserUtil.clearUser();
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		String mobile = TestSupport.newMobile();
		String code = askCode(reg, mobile);
		// After a successful request the code button's label changes to "已发送".
		assertEquals("已发送", ((Button) reg.findViewById(R.id.yzm_btn)).getText().toString());
		type(reg, R.id.yzm_et, code);
		type(reg, R.id.pwd_et, "654321");
		// Clicking the agreement checkbox also opens the agreement page in
		// `SimpleWebViewActivity`.
		reg.findViewById(R.id.pro_check_btn).performClick();
		Intent agreement = shadowOf(reg).getNextStartedActivity();
		assertEquals(SimpleWebViewActivity.class.getName(), agreement.getComponent().getClassName());
		WebView wv = Robolectric.buildActivity(SimpleWebViewActivity.class, agreement).setup().get().findViewById(R.id.wv);
		// The agreement is loaded with `loadDataWithBaseURL`, possibly after a request, so the
		// test waits for the shadow to record that call.
		TestSupport.await(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(wv).getLastLoadDataWithBaseURL().data;
		// `Html.fromHtml` strips the markup so the test can match the visible wording.
		assertTrue(Html.fromHtml(html, 0).toString().contains("欢迎注册闹你"));

		clickAndToast(reg, R.id.confirm_btn, "注册成功");
		assertEquals(LoginActivity.class.getName(), started(reg));
		// A direct backend login with the new password returns the same mobile, which proves the
		// account was created.
		assertEquals(mobile, new JSONObject(TestSupport.post("/api/user/login", "mobile", mobile, "password", "654321")).getString("mobile"));
	}

	@Test
	public void registerRefusesEmptyMobileBadFormatWrongCodeAndTakenMobile() {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		clickAndToast(reg, R.id.yzm_btn, "手机号不能为空");
		type(reg, R.id.pwd_et, "654321");
		// Failed checks are joined one per line, each ending in "\n": an empty mobile and a
		// missing code give two lines.
		clickAndToast(reg, R.id.confirm_btn, "手机号不能为空\n请点击获取验证码\n");
		type(reg, R.id.mobile_et, "12345");
		// "12345" is too short for a mobile number, so the format line replaces the empty-number
		// line.
		clickAndToast(reg, R.id.confirm_btn, "手机号格式不正确\n请点击获取验证码\n");
		String code = askCode(reg, TestSupport.newMobile());
		// Picks a code sure to differ from the real one: "1111" if the real code is "0000",
		// otherwise "0000".
		type(reg, R.id.yzm_et, code.equals("0000") ? "1111" : "0000");
		clickAndToast(reg, R.id.confirm_btn, "验证码错误\n");
		type(reg, R.id.yzm_et, code);
		// With the code right, the only remaining failure is the unchecked agreement.
		clickAndToast(reg, R.id.confirm_btn, "请阅读注册协议\n");

		RegActivity again = Robolectric.buildActivity(RegActivity.class).setup().get();
		type(again, R.id.mobile_et, TestSupport.register("老用户", "m").mobile);
		// A number that is already registered is refused as soon as a code is requested, before
		// the form is submitted.
		clickAndToast(again, R.id.yzm_btn, "该手机号已注册");
	}

	@Test
	public void registerNeedsTheLatestCodeSentToThatNumber() throws Exception {
		// 号码在填表时被别人注册了: 改号后再提交, 旧号码的验证码不能注册新号码
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		String taken = TestSupport.newMobile(), other = TestSupport.newMobile();
		type(reg, R.id.yzm_et, askCode(reg, taken));
		type(reg, R.id.pwd_et, "654321");
		((CheckBox) reg.findViewById(R.id.pro_check_btn)).setChecked(true);
		String code = new JSONObject(TestSupport.post("/api/user/verifycode", "mobile", taken)).getString("verifyCode");
		// Registers the same number directly on the backend, between the screen getting its code
		// and the user submitting.
		TestSupport.post("/api/user", "mobile", taken, "password", "123456", "verifyCode", code);
		clickAndToast(reg, R.id.confirm_btn, "该手机号已注册");
		type(reg, R.id.mobile_et, other);
		// After the number changes, the earlier code no longer counts for it, so only the
		// get-a-code line remains.
		clickAndToast(reg, R.id.confirm_btn, "请点击获取验证码\n");

		// 在另一个注册页为同一号码重新取码后, 先前的码作废
		RegActivity first = Robolectric.buildActivity(RegActivity.class).setup().get();
		type(first, R.id.yzm_et, askCode(first, other));
		// A second screen requests a code for the same number; the test expects the first screen's
		// older code to be refused.
		askCode(Robolectric.buildActivity(RegActivity.class).setup().get(), other);
		type(first, R.id.pwd_et, "654321");
		((CheckBox) first.findViewById(R.id.pro_check_btn)).setChecked(true);
		clickAndToast(first, R.id.confirm_btn, "验证码错误");
	}

	@Test
	public void loginOpensHomeAndRememberKeepsMobileAndPassword() {
		User u = TestSupport.register("登录", "f");
		UserUtil.clearUser();
		LoginActivity la = login(u.mobile, "123456", true);
		clickAndToast(la, R.id.submit_btn, "登录成功");
		assertEquals(u.id, UserUtil.getUserID());
		assertEquals(Welcome2Activity.class.getName(), started(la));

		// A fresh login screen must come prefilled with the remembered mobile and password, with
		// the checkbox ticked.
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(u.mobile, ((TextView) next.findViewById(R.id.login_mobile)).getText().toString());
		assertEquals("123456", ((TextView) next.findViewById(R.id.login_pwd)).getText().toString());
		assertTrue(((CheckBox) next.findViewById(R.id.pro_check_btn)).isChecked());
	}

	@Test
	public void loginRefusesEmptyFieldsAndShowsBackendMessageForWrongPassword() {
		User u = TestSupport.register("错密码", "m");
		UserUtil.clearUser();
		LoginActivity la = login("", "", false);
		clickAndToast(la, R.id.submit_btn, "手机号不能为空");
		type(la, R.id.login_mobile, u.mobile);
		clickAndToast(la, R.id.submit_btn, "密码不能为空");
		type(la, R.id.login_pwd, "000000");
		clickAndToast(la, R.id.submit_btn, "手机号或密码错误");
		// A failed login must leave no user logged in.
		assertTrue(!UserUtil.isLogin());
	}

	@Test
	public void thirdPartyLoginFromLoginAndRegScreensKeepsTheBoundUser() {
		UserUtil.clearUser();
		LoginActivity la = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Starts with no user; the provider button logs in and creates or binds an account whose
		// id is kept for later.
		clickAndToast(la, R.id.sina_iv, "登录成功");
		String sina = UserUtil.getUserID();
		assertEquals(Welcome2Activity.class.getName(), started(la));

		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		clickAndToast(reg, R.id.qq_iv, "登录成功");
		// The other provider, started from the registration screen, must log in a different user.
		assertNotEquals(sina, UserUtil.getUserID());
		assertEquals(Welcome2Activity.class.getName(), started(reg));

		// 再次用新浪登录: 已授权的账号直接登录, 仍是同一个用户
		UserUtil.clearUser();
		reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		clickAndToast(reg, R.id.sina_iv, "登录成功");
		// Logging in again through the first provider returns the same bound user id.
		assertEquals(sina, UserUtil.getUserID());
	}

	@Test
	public void forgotPasswordShowsTheNewPasswordAndRefusesEmptyOrUnknownMobile() {
		User u = TestSupport.register("忘记", "m");
		LoginActivity la = Robolectric.buildActivity(LoginActivity.class).setup().get();
		la.findViewById(R.id.forgetpwd_tv).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.v_b_submit_btn).performClick();
		// The empty-number check runs before any request, so the toast is already there and the
		// test does not wait.
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

		EditText mobile = pop.getContentView().findViewById(R.id.mobile_et);
		mobile.setText(TestSupport.newMobile());
		pop.getContentView().findViewById(R.id.v_b_submit_btn).performClick();
		// Whether a number is known is checked on the server, so the test waits for the toast.
		TestSupport.await(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
		mobile.setText(u.mobile);
		pop.getContentView().findViewById(R.id.v_b_submit_btn).performClick();
		TestSupport.await(() -> !pop.isShowing());
		String msg = null;
		// Walks every toast shown so far and keeps the last one that starts with the reset prefix;
		// the text is read from the shadow's private "text" field.
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			String text = ReflectionHelpers.getField(Shadow.extract(t), "text");
			msg = text.startsWith("密码已重置为") ? text : msg;
		}
		// The prefix "密码已重置为" is 6 characters, so characters 6 to 11 are taken as the
		// six-character password; for "密码已重置为123456" this gives "123456". Without such a toast
		// `msg` is null and this throws.
		String pwd = msg.substring(6, 12);
		LoginActivity again = login(u.mobile, pwd, false);
		clickAndToast(again, R.id.submit_btn, "登录成功");
		assertEquals(u.id, UserUtil.getUserID());
	}
}
