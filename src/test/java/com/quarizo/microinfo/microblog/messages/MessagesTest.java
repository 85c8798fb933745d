/*
 * Drives the message screens through Robolectric against a server started before and stopped after
 * each test: the tab frame with its new-message dots, the comments-to-me list, the letters list, a
 * single conversation, and the send screen. Each test logs in as one user, often first creating
 * data as others through ProtocolCommon, then starts a screen, waits for its background loads, and
 * asserts on rows, toasts and started intents. Later assertions in a test depend on the earlier
 * steps, because refresh, more and delete all change the same list and the same server data.
 */
package com.quarizo.microinfo.microblog.messages;

import static com.quarizo.microinfo.TestSupport.login;
import static com.quarizo.microinfo.TestSupport.next;
import static com.quarizo.microinfo.TestSupport.row;
import static com.quarizo.microinfo.TestSupport.rows;
import static com.quarizo.microinfo.TestSupport.start;
import static com.quarizo.microinfo.TestSupport.tab;
import static com.quarizo.microinfo.TestSupport.text;
import static com.quarizo.microinfo.TestSupport.toast;
import static com.quarizo.microinfo.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.TestSupport;
import com.quarizo.microinfo.base.BaseListView;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.dataprovider.DataProvider;
import com.quarizo.microinfo.entity.ReviewEntity;
import com.quarizo.microinfo.entity.UserEntity;
import com.quarizo.microinfo.microblog.appview.activity.*;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.utils.Constant;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Issue 9: the messages tabs, comments to me, letters, a conversation, sending a letter; against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ProtocolCommon pc = ProtocolCommon.getInstance();

	@Before
	public void setUp() throws Exception {
		ShadowLog.stream = System.out;
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/** Does r as another user (their authkey), then back to the one logged in. */
	private static void as(UserEntity who, Runnable r) {
		// Protocol calls take the caller from DataCache's user, so swapping it makes the server
		// treat the requests in r as coming from who; the logged-in user is put back afterwards.
		UserEntity me = DataCache.getInstance().user;
		DataCache.getInstance().user = who;
		r.run();
		DataCache.getInstance().user = me;
	}

	private static boolean dot(MyMsgActivity m, int tab) {
		// A tab shows new messages when the icon view inside its indicator is visible.
		return m.getTabWidget().getChildTabViewAt(tab).findViewById(R.id.icon).getVisibility() == View.VISIBLE;
	}

	/** The ids of the rows shown, each once. */
	private static Set<Object> ids(ListView list) {
		Set<Object> ids = new HashSet<Object>();
		// Adapter positions start at 1 here, so the item at position 0 is never read; the row
		// count from rows(list) bounds the loop.
		for (int i = 1; i <= rows(list); i++) {
			// Set.add returns false on a repeated id, so the first duplicate fails the test at
			// that row.
			assertTrue("row shown twice", ids.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("id")));
		}
		return ids;
	}

	/** The screen an intent opens and one of its extras, e.g. "LetterSendActivity nickName=carol". */
	private static String opened(Intent in, String extra) {
		// The class part is cut down to its simple name:
		// ".microblog.appview.activity.LetterSendActivity" with extra "nickName" becomes
		// "LetterSendActivity nickName=carol".
		return in.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + extra + "=" + in.getExtras().get(extra);
	}

	/** Picks item i of the latest list dialog and returns the screen it starts, if any. */
	private static Intent pick(int i) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		// Returns null when the picked item starts no screen, as a delete item does.
		return next();
	}

	private void review(int postId, String text) {
		ReviewEntity r = new ReviewEntity();
		r.setPostId(postId);
		r.setReviewContent(text);
		// Goes out as whichever user DataCache holds at the time, which is why callers wrap this
		// in as() or log in first.
		pc.doReview(r);
	}

	@Test
	public void tabsShowTheNewMessageDots() {
		for (int i = 1; i <= 3; i++) {
			// Turns on keys 1 to 3 of Constant.keyString, so all three tab dots below can appear.
			DataProvider.setEditor(app, Constant.keyString[i], true); // 设置: remind of @me, comments, letters
		}
		login("alice@example.com", "alice123");
		// Puts the counters in the cache directly, so the dots are shown at setup without waiting
		// for a poll.
		DataCache.getInstance().userMsgs = pc.getSysMsg(); // as MsgService polls
		// setup() runs create, start and resume, so the tabs and the first tab's list load start
		// at once.
		ActivityController<MyMsgActivity> c = Robolectric.buildActivity(MyMsgActivity.class).setup();
		MyMsgActivity m = c.get();
		assertEquals("@我的", ((TextView) ((ViewGroup) m.getTabWidget().getChildTabViewAt(0)).getChildAt(1)).getText());
		assertEquals("私信", ((TextView) ((ViewGroup) m.getTabWidget().getChildTabViewAt(2)).getChildAt(1)).getText());
		// All three tabs start with a dot because the counters were loaded and reminding was
		// switched on for each.
		assertTrue(dot(m, 0) && dot(m, 1) && dot(m, 2));
		// The first tab hosts a MyhomeActivity, reached through the frame's LocalActivityManager.
		MyhomeActivity atMe = (MyhomeActivity) m.getLocalActivityManager().getCurrentActivity();
		waitFor(() -> atMe.listData.size() > 0);
		assertEquals("bob", atMe.listData.get(0).get("name")); // "@alice 你怎么看 ..."
		// Opening the comments tab marks them read, so dot 1 goes while dot 2 for letters stays.
		tab(m, 1); // the comments are read: their dot goes
		waitFor(() -> !dot(m, 1));
		assertTrue(dot(m, 2));
		c.destroy(); // the screen closed: the counters' broadcast no longer reaches it
		// No receiver registered for the counters' action may remain after destroy.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent("com.quarizo.microinfo.R.sysMsgNotity")).isEmpty());
	}

	@Test
	public void commentsToMeListRefreshMoreAndRowMenu() {
		UserEntity bob = login("bob@example.com", "bob123");
		// Sixteen comments on post 111, one more than the first page, so a more load has something
		// to add.
		for (int i = 0; i < 16; i++) {
			review(111, "评论" + i);
		}
		login("alice@example.com", "alice123");
		MyMsgActivity m = start(MyMsgActivity.class, null);
		BaseListView list = (BaseListView) tab(m, 1).findViewById(R.id.mycomment_lv_list);
		// The first page holds 15 rows, newest first, so row 1 is comment 15.
		waitFor(() -> rows(list) == 15);
		assertEquals("评论15", text(list, 1, R.id.mycomment_item_txt_context));
		assertEquals("回复我的微博:收盘前加了点仓 #大盘#", text(list, 1, R.id.mycomment_item_txt_rdtcontext));
		as(bob, () -> review(111, "新评论"));
		list.onRefresh();
		waitFor(() -> "新评论".equals(text(list, 1, R.id.mycomment_item_txt_context)));
		// One comment was written after the first load, so the refresh reports exactly 1.
		assertEquals("更新了1条记录！", toast());
		list.mMoreView.performClick();
		// 16 seeded plus 1 refreshed gives 17, plus 2 comments already on the server gives 19.
		waitFor(() -> rows(list) == 19); // 17 new and the 2 of the seed, each once
		ids(list);
		list.onRefresh(); // the rows the more load added are not counted as new
		waitFor(() -> "没有新纪录".equals(toast()));
		// Each entry is the screen and extra that menu item i must start; the extra name is cut
		// out by the regex, e.g. "PersonalDataActivity userId=2" gives "userId".
		String[] menu = {"ReplyTwitterActivity atNickname=bob", "PersonalDataActivity userId=2", "TwitterSinglepage postId=111"};
		for (int i = 0; i < 3; i++) {
			// A click opens the row menu again each round, because picking an item closes it.
			list.performItemClick(row(list, 1), 1, 0);
			assertEquals(menu[i], opened(pick(i), menu[i].replaceAll(".* |=.*", "")));
		}
	}

	@Test
	public void lettersListRefreshMoreOpenAndLongPress() {
		UserEntity carol = login("carol@example.com", "carol123");
		login("alice@example.com", "alice123");
		// Fifteen new senders plus the existing conversations with bob and carol make 17, two more
		// than one page.
		for (int i = 10; i < 25; i++) { // 15 more people write to alice: 17 conversations
			as(pc.miLogin("8600000000001" + i), () -> pc.sendMessage("alice", "你好"));
		}
		MyMsgActivity m = start(MyMsgActivity.class, null);
		BaseListView list = (BaseListView) tab(m, 2).findViewById(R.id.myletter_lv_list);
		waitFor(() -> rows(list) == 15);
		list.mMoreView.performClick();
		waitFor(() -> rows(list) == 17);
		Set<Object> people = new HashSet<Object>();
		for (int i = 1; i <= 17; i++) {
			// Keyed by formUserId, so a person showing up in two rows fails the test.
			assertTrue("person listed twice", people.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("formUserId")));
		}
		// Row 17 is the oldest conversation, where the last letter was alice's own answer,
		// labelled as sent to bob.
		assertEquals("发给", text(list, 17, R.id.myletter_item_txt_sendto)); // alice's own answer to bob
		assertEquals("bob", text(list, 17, R.id.myletter_item_txt_name));
		list.mMoreView.performClick();
		// A third page has nothing, so more only toasts and adds no rows.
		assertEquals(app.getString(R.string.no_more_data), toast());
		as(carol, () -> pc.sendMessage("alice", "新私信"));
		list.onRefresh();
		waitFor(() -> "新私信".equals(text(list, 1, R.id.myletter_item_txt_context)));
		// Carol's new letter moves her conversation to the top, and the refresh counts it as one
		// record.
		assertEquals("更新了1条记录！", toast());
		assertEquals("carol", text(list, 1, R.id.myletter_item_txt_name));
		list.performItemClick(row(list, 1), 1, 0);
		// A plain click opens the conversation with carol, user id 3.
		assertEquals("LetterSingleActivity formUserId=3", opened(next(), "formUserId"));
		// The null entry is item 2, the delete, which starts no screen.
		String[] menu = {"LetterSingleActivity formUserId=3", "LetterSendActivity nickName=carol", null, "PersonalDataActivity userId=3"};
		// The delete is picked last, because it removes carol's row and later long presses would
		// hit another person.
		for (int i : new int[] {0, 1, 3, 2}) {
			// Adapter position 1 minus the first visible position gives the child index of that
			// row on screen.
			list.showContextMenuForChild(list.getChildAt(1 - list.getFirstVisiblePosition())); // long press on carol's row
			Intent in = pick(i);
			assertEquals(menu[i], in == null ? null : opened(in, menu[i].replaceAll(".* |=.*", "")));
		}
		waitFor(() -> "删除私信成功！".equals(toast())); // 删除此人的私信
		assertNotEquals("carol", text(list, 1, R.id.myletter_item_txt_name));
		// After the delete the server holds no letters between alice and carol.
		assertTrue(pc.myAllPrivateLette(1, "3", null, "2002").isEmpty());
	}

	@Test
	public void conversationRowsMoreReplyAndDelete() {
		login("bob@example.com", "bob123");
		// Sixteen letters from bob, so the conversation spans two pages.
		for (int i = 0; i < 16; i++) {
			pc.sendMessage("alice", "第" + i + "封");
		}
		login("alice@example.com", "alice123");
		Activity s = start(LetterSingleActivity.class, new Intent().putExtra("formUserId", "2"));
		BaseListView list = (BaseListView) s.findViewById(R.id.letter_lv_list);
		// At least 15 is enough here, since the more load below brings in the rest.
		waitFor(() -> rows(list) >= 15);
		assertEquals("bob", text(list, 1, R.id.letter_item_txt_name));
		assertEquals("第15封", text(list, 1, R.id.letter_item_txt_context));
		// The sender's avatar has been loaded into a bitmap, not left empty.
		assertNotNull(((BitmapDrawable) ((ImageView) row(list, 1).findViewById(R.id.letter_item_img_face)).getDrawable()).getBitmap());
		list.mMoreView.performClick();
		// The more footer shows its label again only once the load has finished.
		waitFor(() -> "更多".equals(list.mMoreText.getText().toString()));
		// 16 sent plus the 2 letters already in the conversation make 18.
		assertEquals(18, ids(list).size()); // the whole conversation, each letter once
		assertEquals("我", text(list, 17, R.id.letter_item_txt_name)); // alice's "好的，周六下午", in her own row
		// Letters from the other person and one's own use different row layouts.
		assertNotEquals(list.getAdapter().getItemViewType(1), list.getAdapter().getItemViewType(17));
		list.performItemClick(row(list, 1), 1, 0);
		assertEquals("LetterSendActivity nickName=bob", opened(pick(0), "nickName")); // 回复私信
		list.performItemClick(row(list, 1), 1, 0);
		pick(1); // 删除该私信
		// Deleting the newest letter leaves 17 rows and makes letter 14 the top row.
		waitFor(() -> rows(list) == 17);
		assertEquals("第14封", text(list, 1, R.id.letter_item_txt_context));
		assertEquals("删除私信成功！", toast());
		// The delete is announced so that other screens can drop the letter too.
		assertEquals("DELETE_MY_LETTER_RECEIVER", shadowOf(app).getBroadcastIntents().get(0).getAction());
		list.performItemClick(row(list, 1), 1, 0);
		pick(2); // 删除与此人私信
		// Deleting the whole conversation empties the list and the server's record of it.
		waitFor(() -> rows(list) == 0);
		assertTrue(pc.myAllPrivateLette(1, "2", null, "2002").isEmpty());
	}

	@Test
	public void sendALetterAndTheLettersReload() {
		login("alice@example.com", "alice123");
		LetterSendActivity s = start(LetterSendActivity.class, new Intent().putExtra("nickName", "nobody"));
		EditText text = (EditText) s.findViewById(R.id.letter_send_etxt_send);
		text.setText("你好");
		s.titleRightBtn.performClick();
		// The server refuses an unknown nickname: the screen stays open and the send button is
		// enabled again.
		waitFor(() -> "用户不存在".equals(toast())); // the server refuses: the screen stays, ready to send again
		assertTrue(!s.isFinishing() && s.titleRightBtn.isEnabled());

		ActivityController<MyMsgActivity> frame = Robolectric.buildActivity(MyMsgActivity.class).setup();
		BaseListView list = (BaseListView) tab(frame.get(), 2).findViewById(R.id.myletter_lv_list);
		// Alice starts with two conversations; the frame is kept to check the reload later.
		waitFor(() -> rows(list) == 2);
		// Stopping the frame stands for leaving it to write a reply.
		frame.pause().stop(); // 回复私信 to carol
		s = start(LetterSendActivity.class, new Intent().putExtra("nickName", "carol"));
		text = (EditText) s.findViewById(R.id.letter_send_etxt_send);
		// Sending with no text only toasts and sends nothing.
		s.titleRightBtn.performClick();
		assertEquals("发送的内容不能为空", toast());
		text.setText("收到，谢谢");
		// The counter of remaining characters shows 135 once the five characters are typed.
		assertEquals("135", ((TextView) s.findViewById(R.id.letter_send_txt_surplus)).getText().toString());
		s.titleRightBtn.performClick();
		// A successful send closes the screen.
		waitFor(s::isFinishing);
		assertEquals("发送成功", toast());
		// Restarting and resuming the frame reloads the letters, so the reply shows at the top.
		frame.restart().resume(); // back to the letters: they reload
		waitFor(() -> "收到，谢谢".equals(text(list, 1, R.id.myletter_item_txt_context)));
		assertEquals("carol", text(list, 1, R.id.myletter_item_txt_name));

		LetterSendActivity failed = start(LetterSendActivity.class, new Intent().putExtra("nickName", "carol"));
		((EditText) failed.findViewById(R.id.letter_send_etxt_send)).setText("在吗");
		// With no server the send gets no answer; the screen stays and the button is enabled
		// again.
		TestSupport.stopServer(); // no answer: not sent, the screen stays, ready to send again
		failed.titleRightBtn.performClick();
		waitFor(() -> "发送失败".equals(toast()));
		assertTrue(!failed.isFinishing() && failed.titleRightBtn.isEnabled());
	}
}
