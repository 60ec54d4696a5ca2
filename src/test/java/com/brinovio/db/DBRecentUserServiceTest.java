package com.brinovio.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brinovio.model.User;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBRecentUserServiceTest {

	Context ctx = RuntimeEnvironment.getApplication();

	private static User user(String id, int unread) {
		User u = new User();
		u.id = id;
		u.nickName = "n" + id;
		u.thumb = "http://h/" + id + ".jpg";
		u.msgTotalNum = unread;
		return u;
	}

	@Test
	public void insertThenUpdateAddsUnreadAndResetsOnePerson() {
		DBRecentUserService.saveUserList(ctx, "1", new ArrayList<User>(Arrays.asList(user("2", 3), user("3", 1))));
		// Updating an existing contact adds to its unread count: 3 + 2 = 5, plus 1 for contact 3
		// makes 6.
		DBRecentUserService.inserOrUpdateUser(ctx, "1", user("2", 2));
		// Owner 9 keeps its own rows and counts, apart from owner 1.
		DBRecentUserService.inserOrUpdateUser(ctx, "9", user("2", 7));
		ArrayList<User> recent = DBRecentUserService.selectAllRecent(ctx, "1");
		assertEquals(2, recent.size());
		assertEquals(6, DBRecentUserService.getAllTotalUnReadMsgNum(ctx, "1"));

		// Resets only contact 2 for owner 1. The unread value passed in is not used.
		DBRecentUserService.setOnePersonMsgCountTo0(ctx, "1", user("2", 5));
		assertEquals(1, DBRecentUserService.getAllTotalUnReadMsgNum(ctx, "1"));
		assertEquals(7, DBRecentUserService.getAllTotalUnReadMsgNum(ctx, "9"));

		DBRecentUserService.delRecentUser(ctx, "1", "3");
		assertEquals(0, DBRecentUserService.getAllTotalUnReadMsgNum(ctx, "1"));
	}

	@Test
	public void aContactSavedInTheAfternoonKeepsItsAfternoonHour() {
		TimeZone tz = TimeZone.getDefault();
		// An offset of (15 − current UTC hour) hours makes local time 15:xx. At 07:30 UTC that is
		// +8 h; at 20:30 UTC it is −5 h.
		TimeZone.setDefault(new SimpleTimeZone((15 - ZonedDateTime.now(ZoneOffset.UTC).getHour()) * 3600000, "下午三点"));
		try {
			DBRecentUserService.inserOrUpdateUser(ctx, "1", user("2", 0));
			String at = DBRecentUserService.selectAllRecent(ctx, "1").get(0).recetime;
			// Characters 11–13 of "yyyy-MM-dd HH:mm:ss" are the hour, so 15 must not come back as
			// 03.
			assertTrue(at, Integer.parseInt(at.substring(11, 13)) >= 12);
		} finally {
			// Restored so other tests keep the real zone.
			TimeZone.setDefault(tz);
		}
	}

	@Test
	public void headImageIsUpdatedForAnExistingContactOnly() {
		DBRecentUserService.inserOrUpdateUser(ctx, "1", user("2", 0));
		DBRecentUserService.updateUserHeadThumb(ctx, "1", "2", "http://h/new.jpg");
		// Contact 5 is not in the list, and updating its head must not add a row.
		DBRecentUserService.updateUserHeadThumb(ctx, "1", "5", "http://h/other.jpg");
		ArrayList<User> recent = DBRecentUserService.selectAllRecent(ctx, "1");
		assertEquals(1, recent.size());
		assertEquals("http://h/new.jpg", recent.get(0).thumb);
	}
}
