/*
 * Shared helpers for the alarm tests. `clip` uploads a small file to the backend's video storage
 * as a multipart request, then saves the returned URL as the owner's public video or audio.
 * `clocks` creates alarms through the API. The other helpers act on screens: `pickTime` turns the
 * time wheels, `clickItem` clicks a list row, and `chooseClip` goes from the alarm-setting screen
 * to the clip chooser and back, handing the chosen result to the setting screen.
 */
package com.brinovio.alarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.brinovio.TestSupport;
import com.brinovio.activity.NaoNaoSettingActivity;
import com.brinovio.activity.Video.VideoBitterMainActivity;
import com.brinovio.apps.R;
import com.brinovio.model.User;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** 闹钟测试公用: 替身上的视频/音频和闹钟、时间滚轮、列表点击、影音棚里选闹铃 */
final class Alarms {

	/** 上传一个文件到替身的视频存储, 再作为 owner 的公开视频或音频保存; 返回地址 */
	static String clip(User owner, String ext, String desc) {
		try {
			// A nanoTime boundary, so it cannot clash with the body text.
			String b = "----b" + System.nanoTime();
			HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.base() + "/video/").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
			try (OutputStream out = c.getOutputStream()) {
				// One part named "file" with filename `c.<ext>` and a short fixed body; the
				// extension is what decides audio or video below.
				out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"c." + ext
						+ "\"\r\n\r\n#!AMR\n\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
			}
			// The returned "url" is appended to `<base>/video`, so it is expected to start with a
			// slash.
			String url = TestSupport.base() + "/video"
					+ new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("url");
			// ".amr" is saved as type audio and anything else as video, public in both cases; the
			// same URL also serves as the thumbnail.
			TestSupport.post("/api/user/video/add", "User", owner.id, "url", url, "thumbnailsUrl", url, "type",
					ext.equals("amr") ? "audio" : "video", "description", desc, "isPublic", "1");
			return url;
		} catch (Exception e) {
			// Checked exceptions become an `AssertionError`, so the calling test fails at once.
			throw new AssertionError(e);
		}
	}

	/** 替身上 me 给自己设 n 个明天的闹钟 (闹我) */
	static void clocks(User me, int n) {
		for (int i = 0; i < n; i++) {
			// Each alarm targets `me` with toType "strman", title "abc", at 07:00 tomorrow, so it
			// lies in the future whenever the test runs.
			TestSupport.post("/api/clock/set/" + me.id, "toId", me.id, "toType", "strman", "title", "abc", "time", "07:00:00",
					"date", LocalDate.now().plusDays(1).toString());
		}
	}

	/** 像用户转动滚轮一样选时间 */
	static void pickTime(Activity a, int hour, int min) {
		for (int[] w : new int[][] { { R.id.wheel_hour, hour }, { R.id.wheel_min, min } }) {
			NumberPicker np = a.findViewById(R.id.wheelTime).findViewById(w[0]);
			int old = np.getValue();
			np.setValue(w[1]);
			// `setValue` does not call the change listener, so the test calls it with the old and
			// new values to mimic a user scroll.
			shadowOf(np).getOnValueChangeListener().onValueChange(np, old, w[1]);
		}
	}

	static void clickItem(ListView lv, int pos) {
		// The row view is freshly inflated by the adapter, and the position doubles as the row id.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	/** 闹你设置页: 点"选择闹铃", 在影音棚(选择模式)的视频(0)或音频(1)页点第一项, 结果交回 */
	static void chooseClip(NaoNaoSettingActivity set, int page) {
		set.findViewById(R.id.tv_select_audio).performClick();
		Intent toClips = shadowOf(set).getNextStartedActivityForResult().intent;
		VideoBitterMainActivity clips = Robolectric.buildActivity(VideoBitterMainActivity.class, toClips).setup().get();
		// The page fragments are read from private fields by their names as they stand; page 0 is
		// video and any other value is audio.
		Fragment f = ReflectionHelpers.getField(clips, page == 0 ? "videoFrgment" : "audioFragment");
		ListView lv = ((PullToRefreshListView) f.getView().findViewById(R.id.audio_list)).getRefreshableView();
		// Position 1 is clicked once the list view's adapter reports 3 entries.
		TestSupport.await(() -> lv.getAdapter().getCount() == 3);
		clickItem(lv, 1);
		// The chooser's result code and intent are handed to the setting screen exactly as it set
		// them.
		shadowOf(set).receiveResult(toClips, shadowOf(clips).getResultCode(), shadowOf(clips).getResultIntent());
	}
}
