/*
 * Robolectric tests of the microblog screens: the tab frame, home and other timelines, the single
 * post page, the picture viewer, compose, reply, forward, the comment list and browse. up() starts
 * the server, turns on the three remind settings, logs in as alice and sets
 * DataCache.possServiceTime, so every test begins from the same state. Static helpers read row
 * texts (rows, row), long-press a row (longPress), find a post's list position (positionOf), send
 * posts (post) and look for a REFRESH broadcast (refreshSent). Tests add data both through the
 * screens and directly through ProtocolCommon, then compare what the views show with what the
 * server returns.
 */
package com.quarizo.microinfo.microblog.timeline;

import static com.quarizo.microinfo.TestSupport.next;
import static com.quarizo.microinfo.TestSupport.start;
import static com.quarizo.microinfo.TestSupport.text;
import static com.quarizo.microinfo.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.TestSupport;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.dataprovider.DataProvider;
import com.quarizo.microinfo.entity.PostEntity;
import com.quarizo.microinfo.entity.ReviewEntity;
import com.quarizo.microinfo.microblog.appview.activity.*;
import com.quarizo.microinfo.microblog.appview.services.MsgService;
import com.quarizo.microinfo.protocol.ProtocolCommon;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: the microblog frame and posts, against the server replacement, logged in as alice. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

	@Before
	public void up() throws Exception {
		TestSupport.startServer();
		// Each remind preference is stored as true through DataProvider before login. The frame
		// test later expects the new-message badge to become visible once MsgService runs.
		for (String k : new String[] { "at_me_remind", "comment_remind", "letter_remind" }) {
			DataProvider.setEditor(RuntimeEnvironment.getApplication(), k, true);
		}
		TestSupport.login("alice@example.com", "alice123");
		DataCache.getInstance().possServiceTime = Long.MAX_VALUE; // MsgService polls once
	}

	@After
	public void down() {
		TestSupport.stopServer();
	}

	/** The texts of a list's post rows (the header and footers have no post text). */
	static String rows(ListView l) {
		// Concatenates every post text with a trailing newline, so tests can use startsWith and
		// endsWith. For example, posts "a" and "b" give "a\nb\n", and rows without
		// myhome_item_txt_context add nothing.
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build every row, including rows that are not on
			// screen.
			View v = l.getAdapter().getView(i, null, l);
			TextView t = (TextView) v.findViewById(R.id.myhome_item_txt_context);
			if (t != null) {
				b.append(t.getText()).append('\n');
			}
		}
		return b.toString();
	}

	/**
	 * The frame opens on the home tab with 11 entries. MsgService raises the message badge, the
	 * right tab text opens compose, menu item 11 opens feedback even without phone or network
	 * information, and menu item 14 restarts with isChange.
	 */
	@Test
	public void frameShowsHomeBadgesComposeAndMenu() {
		TabStyleActivity frame = start(TabStyleActivity.class, null);
		assertEquals("我的首页", text(frame, R.id.bottontab_text_centre));
		MyhomeActivity home = (MyhomeActivity) frame.getLocalActivityManager().getCurrentActivity();
		// home is fetched once. The condition is re-checked until its listData reaches 11 entries.
		waitFor(() -> home.listData.size() == 11);
		assertTrue(rows(home.listView).startsWith("收盘前加了点仓 #大盘#\n"));

		View msgBadge = TabStyleActivity.tab_host.getTabWidget().getChildAt(1).findViewById(R.id.tab_item_new_msg_img);
		assertEquals(View.GONE, msgBadge.getVisibility());
		// Robolectric only records the started service. It is created by hand here so that its
		// poll actually runs and can set the badge.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MsgService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(MsgService.class, service).create();
		waitFor(() -> msgBadge.getVisibility() == View.VISIBLE);
		frame.findViewById(R.id.bottontab_text_right).performClick();
		assertEquals(ReleaseTwitterActivity.class.getName(), next().getComponent().getClassName());
		shadowOf(frame).clickMenuItem(11);
		Intent suggestion = next();
		assertEquals(ReleaseTwitterActivity.class.getName(), suggestion.getComponent().getClassName());
		// The feedback text is passed in the stockName extra.
		assertTrue(suggestion.getStringExtra("stockName").contains("#意见反馈#"));
		// no phone permission and no network: the feedback still opens, without a network type
		shadowOf(frame.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		shadowOf(frame.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		shadowOf(frame).clickMenuItem(11);
		// Even with phone-state permission off and no active network, the prefix still ends in an
		// underscore before the tag.
		assertTrue(next().getStringExtra("stockName").contains("_#意见反馈#"));
		shadowOf(frame).clickMenuItem(14);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the dialog's positive button posted, so the restart Intent has been
		// started before next() reads it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(next().getBooleanExtra("isChange", false));
	}

	/**
	 * Going from the "more" tab to alice's profile and tapping her stock count brings the same
	 * frame back to the front. After it resumes, it shows tab 2 with the bottom title layout
	 * hidden.
	 */
	@Test
	public void profileStockCountBringsTheFrameBackOnItsStockTab() {
		// A controller rather than start() is needed so the test can later pause, stop, restart
		// and resume this same frame instance.
		ActivityController<TabStyleActivity> frame = Robolectric.buildActivity(TabStyleActivity.class).setup();
		TabStyleActivity.tab_host.getTabWidget().getChildAt(4).performClick();
		assertEquals("更多", text(frame.get(), R.id.bottontab_text_centre));
		ListView more = (ListView) frame.get().getLocalActivityManager().getCurrentActivity().findViewById(R.id.moreoptions_view_list);
		// Item 0 of the more-options list opens the personal data page. The frame is then paused
		// and stopped, as when that page covers it.
		more.performItemClick(null, 0, 0);
		frame.pause().stop();
		PersonalDataActivity me = start(PersonalDataActivity.class, next());
		TextView stocks = (TextView) me.findViewById(R.id.personal_data_text_stock_num);
		waitFor(() -> "2".equals(stocks.getText().toString()));
		stocks.performClick();
		Intent back = next();
		assertEquals(TabStyleActivity.class.getName(), back.getComponent().getClassName());
		// REORDER_TO_FRONT brings the existing frame back instead of creating a new one, which is
		// why the same controller is resumed below.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		frame.restart().start().resume();
		assertEquals(2, TabStyleActivity.tab_host.getCurrentTab());
		assertEquals(View.GONE, frame.get().findViewById(R.id.bottomtab_layout_title).getVisibility());
	}

	/** Posts a few as alice through the app's protocol, so the home list has more than one page. */
	static void post(String... texts) {
		for (String t : texts) {
			PostEntity p = new PostEntity();
			p.setMessage(t);
			assertNotNull(ProtocolCommon.getInstance().sendBlog(p, null));
		}
	}

	/** Long-presses a list row and returns the context menu dialog the window shows. */
	static AlertDialog longPress(ListView l, int position) {
		// Selecting the position and idling the looper lays the row out on screen. Without a
		// laid-out child view, getChildAt returns no view and showContextMenuForChild has nothing
		// to use.
		l.setSelection(position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(l.showContextMenuForChild(l.getChildAt(position - l.getFirstVisiblePosition())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Returns the list position of the row holding postId, which is the data index plus 1 because
	 * position 0 is the header. For example, a post at index 3 of listData is at position 4. An
	 * absent post fails the test with an AssertionError.
	 */
	static int positionOf(LinkedList<HashMap<String, Object>> rows, int postId) {
		for (int i = 0; i < rows.size(); i++) {
			if (((PostEntity) rows.get(i).get("post")).getId() == postId) {
				return i + 1;
			}
		}
		throw new AssertionError("no row for post " + postId);
	}

	/**
	 * Five extra posts make the first page hold 15 entries and leave the rest for "more". The test
	 * then covers the end of the data, a refresh showing the newest post, opening a post, and the
	 * row menu's forward and profile items.
	 */
	@Test
	public void homeLoadsMoreRefreshesOpensAPostAndHasTheRowMenu() {
		post("一", "二", "三", "四", "五");
		MyhomeActivity home = start(MyhomeActivity.class, new Intent().putExtra("logoRadio", 1));
		waitFor(() -> home.listData.size() == 15);
		// Each poll clicks "more" again until a 16th entry arrives, because a click made while the
		// first load is still running does not load a page.
		waitFor(() -> { // "more" is taken once the first load has ended
			if (home.listData.size() == 16) {
				return true;
			}
			home.listView.mMoreView.performClick();
			return false;
		});
		assertTrue(rows(home.listView).endsWith("年报季来了，关注 $北辰能源 的分红方案 #年报季#\n"));
		home.listView.mMoreView.performClick();
		// A third page does not exist, so the second "more" only shows this toast.
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

		post("刚发的");
		// Calls the list's refresh directly instead of simulating a pull gesture.
		home.listView.onRefresh();
		waitFor(() -> "更新了1条记录！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(rows(home.listView).startsWith("刚发的\n五\n"));

		// Position 1 is the newest post, 刚发的, because the header takes position 0.
		home.listView.performItemClick(null, 1, 0);
		Intent open = next();
		assertEquals(TwitterSinglepage.class.getName(), open.getComponent().getClassName());
		assertEquals("刚发的", ((PostEntity) open.getSerializableExtra("postEntity")).getMessage());

		// Post 106 is a forward of post 102. Its menu has 5 items, and item 2 forwards the
		// original: parentId is 102 and curId is "0".
		AlertDialog menu = longPress(home.listView, positionOf(home.listData, 106));
		android.widget.ListAdapter items = menu.getListView().getAdapter();
		assertEquals(5, items.getCount());
		// The item text begins with a full-width space, and the assertion includes it.
		assertEquals("　原文转发", items.getItem(2).toString());
		shadowOf(menu).clickOnItem(2);
		Intent forward = next();
		assertEquals(TranspondTwitterActivity.class.getName(), forward.getComponent().getClassName());
		assertEquals("102", forward.getStringExtra("parentId"));
		assertEquals("0", forward.getStringExtra("curId"));
		// On post 104's menu, item 3 opens the poster's page and carries nickName bob.
		shadowOf(longPress(home.listView, positionOf(home.listData, 104))).clickOnItem(3);
		assertEquals("bob", next().getStringExtra("nickName"));
	}

	/**
	 * logoRadio picks the timeline: 3 with userId "2" shows bob's 4 posts under the title 我的微博, 4
	 * shows posts mentioning alice, and 5 with topicName shows that topic's 3 posts.
	 */
	@Test
	public void timelineModesShowAUsersPostsMentionsAndATopic() {
		MyhomeActivity bob = start(MyhomeActivity.class,
				new Intent().putExtra("logoRadio", 3).putExtra("userId", "2"));
		waitFor(() -> bob.listData.size() == 4);
		assertEquals("我的微博", bob.titleText.getText().toString());
		assertTrue(rows(bob.listView).startsWith("#银行股# 今天异动 $青松银行\n"));

		MyhomeActivity atMe = start(MyhomeActivity.class, new Intent().putExtra("logoRadio", 4));
		waitFor(() -> atMe.listData.size() == 1);
		assertEquals("@alice 你怎么看 $海川智造 ？ #科技股#\n", rows(atMe.listView));
		// Logs in as bob only long enough to post a new mention of alice, then logs back in as
		// alice before the refresh.
		TestSupport.login("bob@example.com", "bob123");
		post("@alice 新的提问");
		TestSupport.login("alice@example.com", "alice123");
		atMe.sendBroadcast(new Intent("REFRESH")); // as after sending a post: the newest mentions first
		waitFor(() -> atMe.listData.size() == 2);
		assertTrue(rows(atMe.listView).startsWith("@alice 新的提问\n"));

		MyhomeActivity topic = start(MyhomeActivity.class,
				new Intent().putExtra("logoRadio", 5).putExtra("topicName", "#科技股#"));
		waitFor(() -> topic.listData.size() == 3);
		assertEquals("#科技股#", topic.titleText.getText().toString());
		// The right title button of a topic timeline passes the same topicName on to the screen it
		// opens.
		topic.titleRightBtn.performClick();
		assertEquals("#科技股#", next().getStringExtra("topicName"));
	}

	/**
	 * Post 106 shows its text and bob's quoted post with three clickable spans. The test then
	 * checks the quote's comment link, forward, comments, refresh after a new review, and sharing
	 * by SMS.
	 */
	@Test
	public void postPageLinksQuoteCountersActionsRefreshAndShare() {
		TwitterSinglepage page = start(TwitterSinglepage.class, new Intent().putExtra("postId", "106"));
		TextView comments = (TextView) page.findViewById(R.id.twitter_singlepage_text_function_comment);
		// The comment counter gets its text once the post has loaded, so a non-empty counter is
		// used as the sign that loading is done.
		waitFor(() -> comments.getText().length() > 0);
		assertEquals("//@bob: 跟踪一下", text(page, R.id.twitter_singlepage_text_content));
		TextView quote = (TextView) page.findViewById(R.id.twitter_singlepage_father_txt_rdtcontext);
		assertEquals("@bob:$星河科技 新品发布会定在下周，期待 #科技股#", quote.getText().toString());
		// The three spans in the quote, in text order, are bob's name, the stock and the topic.
		// Each opens its own page with nickname, stockCode or topicName.
		ClickableSpan[] links = ((Spanned) quote.getText()).getSpans(0, quote.length(), ClickableSpan.class);
		assertEquals(3, links.length);
		links[0].onClick(quote);
		assertEquals("bob", next().getStringExtra("nickname"));
		links[1].onClick(quote);
		assertEquals("000701", next().getStringExtra("stockCode"));
		links[2].onClick(quote);
		assertEquals("#科技股#", next().getStringExtra("topicName"));
		page.findViewById(R.id.twitter_singlepage_father_txt_comment).performClick();
		assertEquals("102", next().getStringExtra("postId"));

		page.findViewById(R.id.twitter_singlepage_layout_refer).performClick();
		Intent forward = next();
		assertEquals("102", forward.getStringExtra("parentId"));
		assertEquals("106", forward.getStringExtra("curId"));
		// The forward text carries a link to alice as HTML, followed by a colon.
		assertTrue(forward.getStringExtra("postformMsg").contains(">@alice</a>:"));
		comments.performClick();
		assertEquals(ReplyTwitterActivity.class.getName(), next().getComponent().getClassName());

		ReviewEntity r = new ReviewEntity();
		r.setPostId(106);
		r.setReviewContent("好");
		assertNotNull(ProtocolCommon.getInstance().doReview(r));
		page.findViewById(R.id.twitter_singlepage_layout_refurbish).performClick();
		// The counter keeps a trailing space. It reaches (1) only after the refresh reads the
		// review just added.
		waitFor(() -> comments.getText().toString().equals("评论 (1) "));
		comments.performClick();
		Intent list = next();
		assertEquals(CommentListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(106, list.getIntExtra("postId", 0));

		page.findViewById(R.id.twitter_singlepage_layout_more).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(next().getStringExtra("sms_body").startsWith("//@bob: 跟踪一下"));
	}

	/**
	 * A post passed in as an entity, with a one-attribute link, shows only the link's text. A
	 * refresh while the server is down shows a toast, and the page keeps its loaded post.
	 */
	@Test
	public void postPageShowsALinkWithOneAttributeAndKeepsThePostWhenARefreshFails() {
		PostEntity p = ProtocolCommon.getInstance().getBlogById("103");
		p.setMessage("问 <a href=\"/n/bob\">@bob</a> 怎么看");
		TwitterSinglepage given = start(TwitterSinglepage.class, new Intent().putExtra("postEntity", p));
		assertEquals("问 @bob 怎么看", text(given, R.id.twitter_singlepage_text_content));

		TwitterSinglepage page = start(TwitterSinglepage.class, new Intent().putExtra("postId", "106"));
		TextView comments = (TextView) page.findViewById(R.id.twitter_singlepage_text_function_comment);
		waitFor(() -> comments.getText().length() > 0);
		// Stopped after the first load, so every later refresh fails.
		TestSupport.stopServer();
		View refresh = page.findViewById(R.id.twitter_singlepage_layout_refurbish);
		refresh.performClick();
		int toasts = ShadowToast.shownToastCount();
		waitFor(() -> {
			// Clicked on every poll, because a click while the previous refresh is still running
			// is not taken. The loop ends when a new toast appears.
			refresh.performClick(); // taken again once the failed refresh has ended
			return ShadowToast.shownToastCount() > toasts;
		});
		comments.performClick();
		// The comment button still carries post 106 after the failed refresh.
		assertEquals("106", next().getStringExtra("postId"));
	}

	/**
	 * Tapping the picture opens TwitterSavaPicActivity with its file name. The test checks the
	 * zoom buttons' enabled states, pans, and then confirms that zooming out and back in to the
	 * same level draws the same pixels.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // draws the pixels, for the panned picture
	public void postImageOpensTheViewerWhichZooms() {
		TwitterSinglepage page = start(TwitterSinglepage.class, new Intent().putExtra("postId", "105"));
		ImageView graph = (ImageView) page.findViewById(R.id.twitter_singlepage_image_graph);
		waitFor(() -> graph.getDrawable() != null);
		graph.performClick();
		Intent view = next();
		assertEquals("img/p105.png", view.getStringExtra("ifImageFilename"));
		TwitterSavaPicActivity viewer = start(TwitterSavaPicActivity.class, view);
		ZoomControls zoom = (ZoomControls) viewer.findViewById(R.id.zoomCtrl);
		// In ZoomControls, child 1 is zoom-in and child 0 is zoom-out.
		View in = zoom.getChildAt(1), out = zoom.getChildAt(0);
		assertFalse(out.isEnabled());
		for (int i = 0; i < 7; i++) {
			in.performClick();
		}
		// Seven zoom-in steps reach the maximum, which disables zoom-in and enables zoom-out.
		assertTrue(out.isEnabled());
		assertFalse(in.isEnabled());
		View image = viewer.findViewById(R.id.twitter_save_pic_show_iv);
		// A drag from y 300 to y 0 pans the zoomed picture.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 300, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0)); // to the bottom edge
		for (int i = 0; i < 3; i++) {
			out.performClick(); // down to a height below the screen's: nothing to pan
		}
		// Taken after 7 steps in and 3 out, four steps above scale 1. After 4 out and 4 in below,
		// the picture is at that same level, so the two drawings must match.
		Bitmap panned = drawn(image);
		for (int i = 0; i < 4; i++) {
			out.performClick(); // scale 1
		}
		for (int i = 0; i < 4; i++) {
			in.performClick();
		}
		assertTrue(panned.sameAs(drawn(image)));
	}

	/**
	 * Draws the view into a fixed 320 by 470 ARGB bitmap. The pixels are real only because the
	 * test using it runs with NATIVE graphics.
	 */
	static Bitmap drawn(View v) {
		Bitmap b = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		v.draw(new android.graphics.Canvas(b));
		return b;
	}

	/**
	 * Compose prefilled with a topic gains a stock, a person and a new topic through the pickers.
	 * It then attaches a camera picture, sends, and the sent post is checked on the server.
	 */
	@Test
	public void composePrefillsPicksAttachesAPictureAndSends() {
		// Storage is marked mounted before the picture is taken.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ReleaseTwitterActivity c = start(ReleaseTwitterActivity.class, new Intent().putExtra("topicName", "#科技股#"));
		EditText edit = (EditText) c.findViewById(R.id.twitter_release_edit_text);
		EditText pick = (EditText) c.findViewById(R.id.title_edit_search);
		ListView list = (ListView) c.findViewById(R.id.twitter_release_inp_listview);
		assertEquals("#科技股#", edit.getText().toString());
		c.findViewById(R.id.twitter_release_iv_stock).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("600701 青松银行", ((Map<?, ?>) list.getAdapter().getItem(0)).get("name"));
		// Picking 600701 inserts its code as $600701.
		list.performItemClick(null, 0, 0);
		c.findViewById(R.id.twitter_release_iv_links).performClick();
		// Typing "car" filters the person picker down to a single match, carol.
		pick.append("car");
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		c.findViewById(R.id.twitter_release_iv_solve).performClick();
		pick.setText("新话题");
		c.findViewById(R.id.title_image_ok).performClick();
		String message = "#科技股#$600701 @carol #新话题#";
		assertEquals(message, edit.getText().toString());
		// The remaining count is 140 minus the text length. The message is 25 characters, so 115
		// is shown.
		assertEquals(String.valueOf(140 - message.length()), text(c, R.id.twitter_release_text_surplus));

		c.findViewById(R.id.twitter_release_iv_image).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult camera = shadowOf(c).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(c).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		waitFor(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));

		c.titleRightBtn.performClick();
		waitFor(c::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(refreshSent());
		// Alice's newest home post. Its HTML message, turned into text, shows the stock's name
		// where the code was typed.
		PostEntity sent = ProtocolCommon.getInstance().myHome("1", null, "1", "0").getFirst();
		assertEquals("#科技股#$青松银行 @carol #新话题#", Html.fromHtml(sent.getMessage()).toString());
		assertTrue(sent.isAttachments());
	}

	/**
	 * The first picture is taken online and uploads. The network is then removed, and the second
	 * picture's upload fails. The post sent afterwards must have no attachment, so the earlier
	 * successful upload is not carried onto it.
	 */
	@Test
	public void aPictureTakenOfflineLeavesNoEarlierUploadOnThePost() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ReleaseTwitterActivity c = start(ReleaseTwitterActivity.class, new Intent().putExtra("stockName", "无图"));
		for (String result : new String[] { "图片上传成功", "图片上传失败" }) {
			c.findViewById(R.id.twitter_release_iv_image).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
			waitFor(() -> result.equals(ShadowToast.getTextOfLatestToast()));
			// Set after each pass, so it only affects the second picture.
			shadowOf(c.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		}
		c.titleRightBtn.performClick();
		waitFor(c::isFinishing);
		assertFalse(ProtocolCommon.getInstance().myHome("1", null, "1", "0").getFirst().isAttachments());
	}

	static boolean refreshSent() {
		// Scans every broadcast the application has recorded for a REFRESH action.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("REFRESH".equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** The row views of a plain list, laid out. */
	static View row(ListView l, int position) {
		// Runs pending layout before the lookup. Child index is the position minus the first
		// visible position, and a row that is not on screen gives null.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return l.getChildAt(position - l.getFirstVisiblePosition());
	}

	/**
	 * The reply button on bob's comment prefills 回复@bob:. Sending closes the reply screen, and the
	 * comment list reloads with the new reply at the top.
	 */
	@Test
	public void replyToACommentPrefillsSendsAndTheListReloads() {
		CommentListActivity comments = start(CommentListActivity.class, new Intent().putExtra("postId", 103));
		ListView list = (ListView) comments.findViewById(R.id.comment_lv_list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("bob", ((TextView) row(list, 1).findViewById(R.id.comment_item_txt_name)).getText().toString());
		row(list, 1).findViewById(R.id.comment_item_img_cmtbtn).performClick();
		ReplyTwitterActivity reply = start(ReplyTwitterActivity.class, next());
		EditText edit = (EditText) reply.findViewById(R.id.twitter_reply_edit_text);
		assertEquals("回复@bob:", edit.getText().toString());
		edit.append("谢谢");
		// 回复@bob:谢谢 is 9 characters, so 140 − 9 = 131.
		assertEquals("131", text(reply, R.id.twitter_reply_text_surplus));
		reply.titleRightBtn.performClick();
		waitFor(reply::isFinishing);
		assertTrue(ShadowToast.showedToast("发送成功"));
		waitFor(() -> list.getAdapter().getCount() == 4);
		// Row 0 now holds the new reply, so this list shows its newest comment first.
		assertEquals("回复@bob:谢谢", ((TextView) row(list, 0).findViewById(R.id.comment_item_txt_context)).getText().toString());
	}

	/**
	 * Forwarding post 103 with the also-comment box on, and with a stock from the picker, posts a
	 * forward of 103 and also adds the same text as a comment on 103.
	 */
	@Test
	public void forwardWithTheAlsoCommentBoxAndAPicker() {
		TranspondTwitterActivity f = start(TranspondTwitterActivity.class,
				new Intent().putExtra("parentId", "103").putExtra("curId", "0"));
		EditText edit = (EditText) f.findViewById(R.id.twitter_transpond_edit_text);
		f.findViewById(R.id.twitter_transpond_bottom_cbox_layout).performClick();
		edit.setText("好文");
		// The picker's row 1 inserts $000701 followed by a space, and the text ends with that
		// space.
		f.findViewById(R.id.twitter_transpond_iv_stock).performClick();
		((ListView) f.findViewById(R.id.twitter_transpond_inp_listview)).performItemClick(null, 1, 0);
		assertEquals("好文$000701 ", edit.getText().toString());
		f.titleRightBtn.performClick();
		waitFor(f::isFinishing);
		assertEquals("转发成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(refreshSent());
		assertEquals(103, (int) ProtocolCommon.getInstance().myHome("1", null, "1", "0").getFirst().getCopyPost().getId());
		// The comment is stored without a guaranteed trailing space, so the text is trimmed before
		// comparing.
		assertEquals("好文$000701", ProtocolCommon.getInstance().commentListProtocol("103", "1").get(0).getReviewContent().trim());
	}

	/**
	 * With 29 added comments and 2 already on post 103, the 31 comments load 15 per page: 15 plus
	 * the more row gives 16, then 30 plus the more row gives 31, then 31 plus the hidden more row
	 * gives 32.
	 */
	@Test
	public void commentListPagesAndEveryRowHasItsMenuAndBackCloses() {
		for (int i = 0; i < 29; i++) {
			ReviewEntity r = new ReviewEntity();
			r.setPostId(103);
			r.setReviewContent("第" + i + "条");
			assertNotNull(ProtocolCommon.getInstance().doReview(r));
		}
		CommentListActivity comments = start(CommentListActivity.class, new Intent().putExtra("postId", 103));
		ListView list = (ListView) comments.findViewById(R.id.comment_lv_list);
		waitFor(() -> list.getAdapter().getCount() == 16);
		View more = list.getAdapter().getView(15, null, list);
		more.performClick();
		// A second click during the page-2 load must not fetch page 3 as well. Otherwise the count
		// would skip past 31.
		more.performClick(); // while page 2 loads: no page is skipped
		waitFor(() -> list.getAdapter().getCount() == 31);
		more.performClick();
		waitFor(() -> list.getAdapter().getCount() == 32);
		assertEquals(View.GONE, more.getVisibility());

		// Position 30 is the oldest comment. Item 1 of its menu copies the text to the clipboard.
		list.performItemClick(null, 30, 0);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(menu);
		shadowOf(menu).clickOnItem(1);
		ClipboardManager clip = (ClipboardManager) comments.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("同意，股息率不错", clip.getText().toString());
		list.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Row 0 is alice's newest comment, so item 2 opens user 1's profile.
		assertEquals(1, next().getIntExtra("userId", 0));

		comments.titleRightBtn.performClick();
		// The right title button opens a new comment on post 103, passed as a string.
		assertEquals("103", next().getStringExtra("postId"));
		assertEquals("返回", comments.titleLeftBtn.getText().toString());
		comments.titleLeftBtn.performClick();
		assertTrue(comments.isFinishing());
	}

	/**
	 * Browse opens on public posts. Enter on an empty box does nothing, Enter with 科技 searches,
	 * and a REFRESH broadcast repeats the search so a new matching post is listed first.
	 */
	@Test
	public void browseShowsPublicPostsSearchesAndRefreshesOnANewPost() {
		RandomSeeActivity browse = start(RandomSeeActivity.class, null);
		View loading = browse.findViewById(R.id.browsing_layout_progressBar);
		// The progress bar is hidden once the first load has ended, so the public row count is
		// read after it.
		waitFor(() -> loading.getVisibility() == View.GONE);
		int publicRows = browse.listData.size();

		EditText search = (EditText) browse.findViewById(R.id.browsing_edit_search);
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)); // empty: ignored
		search.setText("科技");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> browse.listData.size() == 3);
		post("科技新闻");
		// The broadcast reloads the current search: 3 results plus the new post gives 4.
		browse.sendBroadcast(new Intent("REFRESH"));
		waitFor(() -> browse.listData.size() == 4);
		assertEquals("科技新闻", ((PostEntity) browse.listData.getFirst().get("post")).getMessage());
		browse.titleRightBtn.performClick();
		assertEquals(ReleaseTwitterActivity.class.getName(), next().getComponent().getClassName());
		// Checked last, so the count taken before searching is only compared once the rest of the
		// test has run.
		assertTrue("public posts on opening", publicRows > 0);
	}
}
