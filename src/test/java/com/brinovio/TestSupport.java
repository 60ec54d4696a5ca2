package com.brinovio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.brinovio.model.User;
import com.brinovio.util.JsonUtil;
import com.brinovio.util.UserUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

/**
 * 测试公用: 直接向替身后台请求以准备数据 (别的用户、好友关系), 以及等待 app 的后台任务把结果交回主线程。
 */
public final class TestSupport {

	private static final AtomicLong MOBILE = new AtomicLong(13000000000L + System.nanoTime() % 900000000L);

	public static String base() {
		return System.getProperty("naoni.server");
	}

	/** 表单 POST (参数成对给出), 返回应答体; 非 200 时失败 */
	public static String post(String path, String... kv) {
		StringBuilder sb = new StringBuilder("_format=json");
		try {
			for (int i = 0; i < kv.length; i += 2) {
				sb.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(base() + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			}
			return read(c);
		} catch (Exception e) {
			throw new AssertionError(path, e);
		}
	}

	public static String get(String path) {
		try {
			return read((HttpURLConnection) new URL(path.startsWith("http") ? path : base() + path).openConnection());
		} catch (Exception e) {
			throw new AssertionError(path, e);
		}
	}

	private static String read(HttpURLConnection c) throws Exception {
		int code = c.getResponseCode();
		InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		in.transferTo(bo);
		String body = bo.toString("UTF-8");
		if (code != 200) {
			fail(c.getURL() + " -> " + code + " " + body);
		}
		return body;
	}

	public static String newMobile() {
		return String.valueOf(MOBILE.incrementAndGet());
	}

	/** 在后台注册一个用户 (先取验证码, 密码 123456) 并设置昵称和性别 */
	public static User register(String nickname, String sex) {
		try {
			String m = newMobile(), code = new JSONObject(post("/api/user/verifycode", "mobile", m)).getString("verifyCode");
			User u = JsonUtil.parseUser(new JSONObject(post("/api/user", "mobile", m, "password", "123456", "verifyCode", code)));
			return JsonUtil.parseUser(new JSONObject(post("/api/user/info/update/" + u.id, "nickname", nickname, "sex", sex)));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** 注册并作为当前用户保存 (如 app 登录后一样) */
	public static User loginAs(String nickname, String sex) {
		User u = register(nickname, sex);
		UserUtil.saveUser(u);
		return u;
	}

	public static void makeFriends(User a, User b) {
		post("/api/user/addfriend/systemNum", "uid", a.id, "systemNum", b.iyrNum);
	}

	/** 反复让主线程处理消息, 直到条件成立 (最多 15 秒) */
	public static void await(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("条件未在 15 秒内成立");
	}

	/** 等后台任务都做完, 结果交回主线程 */
	public static void settle() {
		ThreadPoolExecutor ex = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		await(() -> ex.getActiveCount() == 0 && ex.getQueue().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 断网时做 pull (如上拉), 等它的请求失败 (提示出错) 再联网 */
	public static void offline(Runnable pull) {
		ProxySelector net = ProxySelector.getDefault();
		int toasts = ShadowToast.shownToastCount();
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
		try {
			pull.run();
			await(() -> ShadowToast.shownToastCount() > toasts);
		} finally {
			ProxySelector.setDefault(net);
		}
	}
}
