/*
 * Robolectric tests that drive the search frame (SearchActivity) and the stock post page
 * (StockSinglePageActivity) only through their views, with a server started before and stopped
 * after every test. A typical test logs in a seeded user, opens the frame, types a keyword through
 * search(), and then checks the rows of the post, people or stock tab's ListView and the toasts
 * that were shown. Tabs are fetched with TestSupport.tab. Activities the app starts are read back
 * as Intents with next() and, where their own screen matters, started from that Intent with
 * start(). Row counts such as 2 for "bob" come from the server's seed data plus whatever a test
 * sends first through ProtocolCommon.
 */
package com.quarizo.microinfo.microblog.search;

import static com.quarizo.microinfo.TestSupport.next;
import static com.quarizo.microinfo.TestSupport.rows;
import static com.quarizo.microinfo.TestSupport.start;
import static com.quarizo.microinfo.TestSupport.tab;
import static com.quarizo.microinfo.TestSupport.text;
import static com.quarizo.microinfo.TestSupport.toast;
import static com.quarizo.microinfo.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.TestSupport;
import com.quarizo.microinfo.entity.FriendEntity;
import com.quarizo.microinfo.entity.PostEntity;
import com.quarizo.microinfo.microblog.appview.activity.*;
import com.quarizo.microinfo.protocol.ProtocolCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: the search frame, post / people / stock search and a stock's posts, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() throws Exception {
		// Paired with stopServer in tearDown, so each test runs between exactly one start and one
		// stop.
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/** The frame as TabStyleActivity starts it (logoRadio 2 goes on to the post tab). */
	private SearchActivity frame() {
		// Only logoRadio is passed. Tests that need the people or stock tab switch to it
		// afterwards with tab(s, n).
		return start(SearchActivity.class, new Intent().putExtra("logoRadio", 2));
	}

	/**
	 * Types a keyword the way a user would: focus the box, fill it, then click the search button.
	 * Setting the shadow's current focus as well makes getCurrentFocus() on the frame return the
	 * box when the button is clicked, which requestFocus alone does not arrange under Robolectric.
	 */
	private static void search(SearchActivity s, String keyword) {
		EditText box = (EditText) s.findViewById(R.id.title_edit_search);
		box.requestFocus(); // the user taps the box
		((ShadowActivity) Shadow.extract(s)).setCurrentFocus(box);
		box.setText(keyword);
		s.findViewById(R.id.search_btn_search).performClick();
	}

	/**
	 * One search fills both the post tab and the people tab. Changing the box text and then
	 * switching tabs, with no button press, makes the tab switched to load the new keyword.
	 */
	@Test
	public void searchButtonAndTabSwitchSendTheKeywordToTheShownTab() {
		TestSupport.login("alice@example.com", "alice123");
		SearchActivity s = frame();
		// The current child activity is the post tab, because frame() opens with logoRadio 2.
		ListView posts = (ListView) s.getLocalActivityManager().getCurrentActivity().findViewById(R.id.myhome_lv_list);
		search(s, "bob");
		waitFor(() -> rows(posts) == 2);
		// The post list is read from position 1, as in the other post lists here, so its first
		// post is the second row.
		assertEquals("@bob 周末一起看 #年报季# 的数据", text(posts, 1, R.id.myhome_item_txt_context));
		ListView people = (ListView) tab(s, 1).findViewById(R.id.search_person_view_list);
		waitFor(() -> rows(people) == 1);
		assertEquals("bob", text(people, 0, R.id.search_person_item_text_name));
		// a new keyword reaches the tab the user switches to
		((EditText) s.findViewById(R.id.title_edit_search)).setText("跟踪");
		tab(s, 0);
		waitFor(() -> rows(posts) == 1);
		assertEquals("//@bob: 跟踪一下", text(posts, 1, R.id.myhome_item_txt_context));
		tab(s, 2);
		// 跟踪 matches no stock, so the stock tab reports it with a toast instead of rows.
		waitFor(() -> "没有找到相关的股票".equals(toast()));
	}

	/**
	 * Logged in as bob. A people search offers a follow icon per user; "more" with no further page
	 * shows a toast; a later keyword replaces the old rows rather than adding to them.
	 */
	@Test
	public void peopleSearchFollowsAndANewKeywordAfterMoreStartsAgain() {
		TestSupport.login("bob@example.com", "bob123");
		SearchActivity s = frame();
		ListView people = (ListView) tab(s, 1).findViewById(R.id.search_person_view_list);
		search(s, "a");
		waitFor(() -> rows(people) == 2);
		assertEquals("alice", text(people, 0, R.id.search_person_item_text_name));
		assertEquals("价值投资，长期持有", text(people, 1, R.id.search_person_item_text_describe));
		// carol is not followed yet: press her follow icon
		people.getAdapter().getView(1, null, people).findViewById(R.id.search_person_item_image_logo).performClick();
		waitFor(() -> "关注成功！".equals(toast()));
		// The row is built again so the adapter's updated state is read. The follow counts as
		// shown only if the icon's drawable came from R.drawable.attention_two.
		ImageView logo = (ImageView) people.getAdapter().getView(1, null, people).findViewById(R.id.search_person_item_image_logo);
		assertEquals(R.drawable.attention_two, shadowOf(logo.getDrawable()).getCreatedFromResId());
		boolean follows = false;
		// "2" is bob's user id (the profile test below opens userId 2 for bob). The loop passes if
		// any entry in the returned list is carol.
		for (FriendEntity f : ProtocolCommon.getInstance().friendProtocol("2", 1, 1)) {
			follows |= "carol".equals(f.getNickname());
		}
		assertTrue(follows);
		// "more": no second page; then a new keyword shows only its own rows
		ShadowToast.reset();
		// Position 2 is the row after the two users, the "more" row. With no second page it shows
		// the same no-result toast text the stock tab uses.
		people.getAdapter().getView(2, null, people).performClick();
		waitFor(() -> "没有找到相关的股票".equals(toast()));
		search(s, "bob");
		waitFor(() -> rows(people) == 1);
		assertEquals("bob", text(people, 0, R.id.search_person_item_text_name));
	}

	/**
	 * Clicking "more" while a new keyword's search is still running must not append the next page
	 * of the old keyword to the new results.
	 */
	@Test
	public void peopleSearchIgnoresMoreWhileANewSearchRuns() {
		TestSupport.login("bob@example.com", "bob123");
		SearchActivity s = frame();
		Activity tab = tab(s, 1);
		ListView people = (ListView) tab.findViewById(R.id.search_person_view_list);
		search(s, "a");
		waitFor(() -> rows(people) == 2);
		// "more" while the search for a new keyword runs does not add its rows to the old ones
		search(s, "bob");
		// Runs queued main-looper tasks one at a time until the load_information toast appears.
		// This makes the "more" click below land while the "bob" search is in flight, not after it
		// has finished.
		while (!tab.getString(R.string.load_information).equals(toast())) { // until the search has started
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		people.getAdapter().getView(2, null, people).performClick();
		// The count is first awaited to leave 2 and then must be exactly 1: just bob's row, with
		// nothing from "a" appended.
		waitFor(() -> rows(people) != 2);
		assertEquals(1, rows(people));
		assertEquals("bob", text(people, 0, R.id.search_person_item_text_name));
	}

	/**
	 * The stock search for "6007" lists 3 rows. Tapping one opens StockSinglePageActivity for that
	 * stock, and a search with no result must clear the old rows.
	 */
	@Test
	public void stockSearchOpensTheStocksPosts() {
		TestSupport.login("alice@example.com", "alice123");
		SearchActivity s = frame();
		ListView stocks = (ListView) tab(s, 2).findViewById(R.id.search_stock_view_list);
		search(s, "6007");
		waitFor(() -> rows(stocks) == 3);
		assertEquals("东岳钢铁", text(stocks, 1, R.id.search_stock_item_text_name));
		assertEquals("dygt", text(stocks, 1, R.id.search_stock_item_text_spell));
		// The position and id of 1 pick 东岳钢铁, the row checked above.
		stocks.performItemClick(null, 1, 1);
		Intent open = next();
		assertEquals(StockSinglePageActivity.class.getName(), open.getComponent().getClassName());
		// not a followed stock: the page holds this one stock
		StockSinglePageActivity p = start(StockSinglePageActivity.class, open);
		assertEquals("东岳钢铁", p.titleText.getText().toString());
		assertFalse(p.isFinishing());
		// a search without result leaves no old rows to tap
		search(s, "无此股");
		// Both parts are in one condition: the rows must be gone at the moment the no-result toast
		// is seen.
		waitFor(() -> rows(stocks) == 0 && "没有找到相关的股票".equals(toast()));
	}

	/**
	 * Opens the stock page directly with a code and name, using the same three extras the quote
	 * page's result carries in a later test, with onClickId -1.
	 */
	private StockSinglePageActivity stockPage(String code, String name) {
		Intent i = new Intent().putExtra("onClickId", -1).putExtra("stockCode", code).putExtra("stockName", name);
		return start(StockSinglePageActivity.class, i);
	}

	/**
	 * Covers the first page, pull-to-refresh and "more" on a stock page. It then checks that a
	 * short last page on one stock does not stop "more" from working on the next stock chosen.
	 */
	@Test
	public void stockPostsLoadRefreshAndMore() {
		TestSupport.login("alice@example.com", "alice123");
		ProtocolCommon pc = ProtocolCommon.getInstance();
		// Fifteen posts naming $000701 fill the first page exactly, so the two posts already on
		// the server for that stock fall to a second page.
		for (int i = 0; i < 15; i++) {
			PostEntity post = new PostEntity();
			post.setMessage("第" + i + "条 $000701");
			pc.sendBlog(post, null);
		}
		StockSinglePageActivity p = stockPage("000701", "星河科技");
		ListView list = (ListView) p.findViewById(R.id.stock_singlepage_layout_list);
		waitFor(() -> rows(list) == 15);
		// Newest first, and the stock code in the text is shown as the stock's name.
		assertEquals("第14条 $星河科技", text(list, 1, R.id.stock_singlepage_item_txt_context));
		// a forward of bob's post 102 appears on refresh, its quote as text, not markup
		pc.transpondTwitter("102", "102", "转 $000701", null, null);
		p.findViewById(R.id.stock_singlepage_image_refurbish).performClick();
		waitFor(() -> rows(list) == 16);
		assertEquals("转 $星河科技", text(list, 1, R.id.stock_singlepage_item_txt_context));
		assertEquals("@bob:$星河科技 新品发布会定在下周，期待 #科技股#", text(list, 1, R.id.stock_singlepage_item_txt_rdtcontext));
		// more: the two older posts follow at the end
		list.getAdapter().getView(17, null, list).performClick();
		waitFor(() -> rows(list) == 18);
		assertEquals("$星河科技 新品发布会定在下周，期待 #科技股#", text(list, 18, R.id.stock_singlepage_item_txt_context));
		// that short last page does not end "more" for the next stock chosen
		for (int i = 0; i < 16; i++) {
			PostEntity post = new PostEntity();
			post.setMessage("银行" + i + " $600701");
			pc.sendBlog(post, null);
		}
		// The title opens the stock chooser dialog. Item 0 is 青松银行 (600701), as the next test
		// asserts.
		p.findViewById(R.id.title_centre).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> rows(list) == 15 && text(list, 1, R.id.stock_singlepage_item_txt_context).startsWith("银行15"));
		// Position 16 is the footer after 15 rows. 18 is the 16 posts just sent plus the 2 posts
		// that already name 600701.
		list.getAdapter().getView(16, null, list).performClick();
		waitFor(() -> rows(list) == 18);
	}

	/**
	 * Choosing another stock from the title dialog reloads the page for it. A result of 2 from the
	 * quote page, with new extras, switches the page back to the stock those extras name.
	 */
	@Test
	public void stockPostsChooseAnotherStockAndTheQuotePageResult() {
		TestSupport.login("alice@example.com", "alice123");
		StockSinglePageActivity p = stockPage("000701", "星河科技");
		ListView list = (ListView) p.findViewById(R.id.stock_singlepage_layout_list);
		waitFor(() -> rows(list) == 2);
		p.findViewById(R.id.title_centre).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("青松银行(600701)", d.getListView().getAdapter().getItem(0));
		shadowOf(d).clickOnItem(0);
		waitFor(() -> rows(list) == 2 && text(list, 1, R.id.stock_singlepage_item_txt_context).contains("#银行股# 今天异动"));
		assertEquals("青松银行", p.titleText.getText().toString());
		// the quote page, returning with another stock (result 2), reloads the page for it
		p.findViewById(R.id.stock_singlepage_image_trend).performClick();
		Intent quote = next();
		assertEquals(StockSinglePageCurveActivity.class.getName(), quote.getComponent().getClassName());
		// The quote page receives the current stock first and then the other stock, in that order.
		assertArrayEquals(new String[] {"600701", "000701"}, quote.getStringArrayExtra("stockCode"));
		Intent back = new Intent().putExtra("onClickId", 1).putExtra("stockCode", "000701").putExtra("stockName", "星河科技");
		// Delivers the result as if the quote page had finished with result code 2 and the given
		// extras.
		shadowOf(p).receiveResult(quote, 2, back);
		assertEquals("星河科技", p.titleText.getText().toString());
		waitFor(() -> rows(list) == 2 && text(list, 1, R.id.stock_singlepage_item_txt_context).startsWith("半导体回暖"));
	}

	@Test
	public void stockPostsOpenAPostAndTheLongPressMenu() {
		TestSupport.login("alice@example.com", "alice123");
		StockSinglePageActivity p = stockPage("600701", "青松银行");
		ListView list = (ListView) p.findViewById(R.id.stock_singlepage_layout_list);
		waitFor(() -> rows(list) == 2);
		// Position 2 is the second post, post 103. A plain tap opens it in TwitterSinglepage.
		list.performItemClick(null, 2, 2);
		Intent open = next();
		assertEquals(TwitterSinglepage.class.getName(), open.getComponent().getClassName());
		assertEquals(103, ((PostEntity) open.getSerializableExtra("postEntity")).getId().intValue());
		// long press the first post (bob's #银行股# post 110): 查看个人资料 opens bob's profile
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		// Measuring and laying out give the list real child views. Without this, getChildAt
		// returns no row to long-press.
		list.layout(0, 0, 480, 800);
		// Child views are indexed from the first visible position, so position 1 is found at index
		// 1 minus getFirstVisiblePosition().
		View row = list.getChildAt(1 - list.getFirstVisiblePosition());
		assertTrue(list.showContextMenuForChild(row));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The long-press menu has 4 items. Item 2 opens the poster's profile, and bob is user 2.
		assertEquals(4, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(2);
		Intent profile = next();
		assertEquals(PersonalDataActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(2, profile.getIntExtra("userId", 0));
	}
}
