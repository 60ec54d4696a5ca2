/*
 * Checks DBChatService against the Robolectric application's database. Each test saves its own
 * messages and then reads them back through the paged, full-conversation and recent-partner
 * queries. It also checks that saving a message again and deleting a conversation work as
 * expected.
 */
package com.brinovio.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brinovio.model.ChatMsgStruct;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
public class DBChatServiceTest {

	Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * The id sets both the id and the text, and minute sets the timestamp; msg(7, "1", "2", 7)
	 * gives id "7", text "m7" and time "2014-05-01 10:07:00". %02d pads the minute so that string
	 * order matches time order.
	 */
	private static ChatMsgStruct msg(int id, String uid, String fid, int minute) {
		return new ChatMsgStruct("" + id, uid, fid, "text", "m" + id, String.format("2014-05-01 10:%02d:00", minute));
	}

	@Test
	public void pagesOfTenNewestFirstBeforeATimeInBothDirections() {
		ArrayList<ChatMsgStruct> list = new ArrayList<ChatMsgStruct>();
		for (int i = 1; i <= 25; i++) {
			// Odd ids go from 2 to 1 and even ids go from 1 to 2, so all 25 messages belong to one
			// conversation. The minute equals the id, so a higher id is newer.
			list.add(i % 2 == 0 ? msg(i, "1", "2", i) : msg(i, "2", "1", i));
		}
		// A second partner at minute 30, which the 1–2 queries must leave out.
		list.add(msg(26, "1", "3", 30));
		DBChatService.saveChatList(ctx, list);

		// A null time asks for the newest page: ids 25 down to 16.
		ArrayList<ChatMsgStruct> page = DBChatService.queryChatList(ctx, "1", "2", null);
		assertEquals(10, page.size());
		assertEquals("25", page.get(0).id);
		assertEquals("16", page.get(9).id);
		// Id 25 is odd, so it was sent by "2" and counts as incoming for user "1". Id 24 was sent
		// by "1".
		assertTrue(page.get(0).isComMeg);
		assertFalse(page.get(1).isComMeg);

		// Passing id 16's time returns the next ten strictly older messages, ids 15 to 6.
		page = DBChatService.queryChatList(ctx, "1", "2", "2014-05-01 10:16:00");
		assertEquals("15", page.get(0).id);
		assertEquals("6", page.get(9).id);
		// Only ids 1 to 5 are older than 10:06, so this page is short.
		assertEquals(5, DBChatService.queryChatList(ctx, "1", "2", "2014-05-01 10:06:00").size());
		// The arguments are swapped, and all 25 messages in both directions still come back.
		assertEquals(25, DBChatService.queryChatListAll(ctx, "2", "1").size());
		// User 1 has two partners, "2" and "3".
		assertEquals(2, DBChatService.queryChatRecent(ctx, "1").size());
		assertTrue(ShadowCloseGuard.getErrors().isEmpty()); // 查询的游标都已关闭
	}

	@Test
	public void savingAgainUpdatesAndDeletingAConversationKeepsTheOthers() {
		ArrayList<ChatMsgStruct> list = new ArrayList<ChatMsgStruct>();
		list.add(msg(1, "1", "2", 1));
		list.add(msg(2, "2", "1", 2));
		list.add(msg(3, "1", "3", 3));
		DBChatService.saveChatList(ctx, list);
		ChatMsgStruct edited = msg(2, "2", "1", 2);
		edited.text = "edited";
		// Id 2 is saved again with new text. The count staying at 2 shows that the save replaced
		// the row instead of adding one.
		DBChatService.saveChat(ctx, edited);
		ArrayList<ChatMsgStruct> all = DBChatService.queryChatListAll(ctx, "1", "2");
		assertEquals(2, all.size());
		// The full list comes back oldest first, so message 2 is at index 1.
		assertEquals("edited", all.get(1).text);

		DBChatService.deletePsersonItem(ctx, "1", "2");
		assertTrue(DBChatService.queryChatListAll(ctx, "1", "2").isEmpty());
		assertEquals(1, DBChatService.queryChatListAll(ctx, "1", "3").size());
	}
}
