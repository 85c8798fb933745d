/*
 * Drives the profile and settings screens through Robolectric: the more list, own and other
 * profiles, profile editing, follow and fan lists, topics, hot topics, settings, help and about.
 * Every test begins with a server started and the first user logged in, so screens with no user id
 * show that user's data. The helpers read list rows through the adapter, click rows by adapter
 * position and work list preferences by finding the Preference among the settings list items.
 * Tests assert on the intents a click starts, on toasts, and on the server's state read back
 * through ProtocolCommon.
 */
package com.quarizo.microinfo.microblog.profile;

import static com.quarizo.microinfo.TestSupport.login;
import static com.quarizo.microinfo.TestSupport.next;
import static com.quarizo.microinfo.TestSupport.start;
import static com.quarizo.microinfo.TestSupport.text;
import static com.quarizo.microinfo.TestSupport.toast;
import static com.quarizo.microinfo.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.TestSupport;
import com.quarizo.microinfo.base.BaseListView;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.dataprovider.DataProvider;
import com.quarizo.microinfo.entity.UserInfoEntity;
import com.quarizo.microinfo.microblog.appview.activity.*;
import com.quarizo.microinfo.protocol.ProtocolCommon;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 11: the more list, profiles, editing one's own, follows and fans, topics, hot topics, settings, help, about. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private final ProtocolCommon pc = ProtocolCommon.getInstance();

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// Logs in before each test, so screens started without a user id fall back to this user,
		// id 1.
		login("alice@example.com", "alice123");
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	/** The text of view id in each row of a list, as the list draws it. */
	private static String rows(ListView list, int id) {
		// Rows are joined with commas, e.g. "carol,bob"; an empty list or one with no adapter
		// gives "".
		StringBuilder b = new StringBuilder();
		ListAdapter a = list.getAdapter();
		// Header and footer views are skipped, so only data rows count; this includes a
		// BaseListView's more footer.
		for (int i = list.getHeaderViewsCount(); a != null && i < a.getCount() - list.getFooterViewsCount(); i++) {
			// Each row is built fresh through getView with no view to reuse, so the text is what
			// the adapter makes for that position, not what happens to be on screen.
			b.append(b.length() == 0 ? "" : ",").append(((TextView) a.getView(i, null, list).findViewById(id)).getText());
		}
		return b.toString();
	}

	private static void press(ListView list, int position) {
		// The position is the adapter position, headers included, and is passed as the row id too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The own profile as the more list opens it, once loaded. */
	private PersonalDataActivity ownProfile() {
		// With no extras the screen shows the logged-in user's own profile.
		PersonalDataActivity pd = start(PersonalDataActivity.class, new Intent(RuntimeEnvironment.getApplication(), PersonalDataActivity.class));
		// The follow count is "0" until the load ends; the seed gives alice 2 follows, so this
		// wait ends once data has arrived.
		waitFor(() -> !text(pd, R.id.personal_data_text_attention_num).equals("0"));
		return pd;
	}

	@Test
	public void moreListOpensItsFourScreens() {
		MoreOptionsActivity m = start(MoreOptionsActivity.class, new Intent());
		ListView list = m.findViewById(R.id.moreoptions_view_list);
		// The labels, in order, match the four screens the loop opens.
		assertEquals("我的资料,随便看看,设置,推荐话题", rows(list, R.id.moreoptions_item_text_name));
		Class<?>[] opened = { PersonalDataActivity.class, RandomSeeActivity.class, SettingActivity.class, HotTopicActivity.class };
		for (int i = 0; i < 4; i++) {
			press(list, i);
			assertEquals(opened[i].getName(), next().getComponent().getClassName());
		}
	}

	@Test
	public void ownProfileShowsCountsThatOpenTheLists() {
		PersonalDataActivity pd = ownProfile();
		assertEquals("alice", text(pd, R.id.personal_data_text_name));
		assertEquals("中国 上海 浦东", text(pd, R.id.personal_data_text_address_content));
		// Follows, fans, posts, stocks and topics, in that order, from the seeded data.
		assertEquals("2 2 4 2 2", text(pd, R.id.personal_data_text_attention_num) + " " + text(pd, R.id.personal_data_text_business_num)
				+ " " + text(pd, R.id.personal_data_text_twitter_num) + " " + text(pd, R.id.personal_data_text_stock_num) + " "
				+ text(pd, R.id.personal_data_text_topic_num));
		// On one's own profile the edit button shows and the bottom bar with follow, mention and
		// letter is hidden.
		assertEquals(View.VISIBLE, pd.findViewById(R.id.personal_data_btn_edit).getVisibility());
		assertEquals(View.GONE, pd.findViewById(R.id.personal_data_layout_bottom).getVisibility());
		pd.findViewById(R.id.personal_data_text_attention_num).performClick();
		Intent i = next();
		assertEquals(AttentionActivity.class.getName(), i.getComponent().getClassName());
		// The follow count opens AttentionActivity as type 1 for the user's follows; the fan count
		// below opens it as type 0.
		assertEquals(1, i.getIntExtra("userId", 0));
		assertEquals(1, i.getIntExtra("type", -1));
		pd.findViewById(R.id.personal_data_text_business_num).performClick();
		assertEquals(0, next().getIntExtra("type", -1));
		pd.findViewById(R.id.personal_data_text_twitter_num).performClick();
		i = next();
		assertEquals(MyhomeActivity.class.getName(), i.getComponent().getClassName());
		// The post list gets the user id as a string and a logoRadio of 3, unlike the int extras
		// of the follow lists.
		assertEquals("1", i.getStringExtra("userId"));
		assertEquals(3, i.getIntExtra("logoRadio", 0));
		pd.findViewById(R.id.personal_data_text_topic_num).performClick();
		assertEquals(MyTopicsActivity.class.getName(), next().getComponent().getClassName());
		pd.findViewById(R.id.personal_data_text_stock_num).performClick();
		assertEquals(TabStyleActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void otherProfileByNicknameUnfollowsMentionsWritesAndRefreshes() {
		// A profile opened by nickname alone is looked up by that name.
		PersonalDataActivity pd = start(PersonalDataActivity.class, new Intent().putExtra("nickname", "bob")); // an @bob link
		waitFor(() -> text(pd, R.id.personal_data_text_name).equals("bob"));
		View follow = pd.findViewById(R.id.personal_data_btn_attention);
		assertEquals(View.GONE, pd.findViewById(R.id.personal_data_btn_edit).getVisibility());
		assertEquals(View.VISIBLE, pd.findViewById(R.id.personal_data_layout_bottom).getVisibility());
		// Alice already follows bob, so the button shows the cancel-follow image.
		assertEquals(R.drawable.personal_data_cancel_attention, shadowOf(follow.getBackground()).getCreatedFromResId());
		assertEquals("2", text(pd, R.id.personal_data_text_business_num));
		follow.performClick();
		waitFor(() -> toast().equals("操作成功！"));
		// The click unfollows: the image switches and the server confirms alice no longer follows
		// bob.
		assertEquals(R.drawable.personal_data_attention_btn, shadowOf(follow.getBackground()).getCreatedFromResId());
		assertFalse(pc.personalData(2, null).isWatcher());
		pd.findViewById(R.id.personal_data_image_refurbish).performClick();
		// The refresh reloads the counts, so bob's fans drop from 2 to 1.
		waitFor(() -> text(pd, R.id.personal_data_text_business_num).equals("1"));
		pd.findViewById(R.id.personal_data_image_refer).performClick();
		Intent i = next();
		assertEquals(ReleaseTwitterActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("bob", i.getStringExtra("nickname"));
		pd.findViewById(R.id.personal_data_image_privateletter).performClick();
		i = next();
		assertEquals(LetterSendActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("bob", i.getStringExtra("nickName"));
		follow.performClick();
		// A second click follows again and the server records it.
		waitFor(() -> shadowOf(follow.getBackground()).getCreatedFromResId() == R.drawable.personal_data_cancel_attention);
		assertTrue(pc.personalData(2, null).isWatcher());
	}

	/** A refresh that finds nothing keeps the profile: its buttons still work, and a later refresh loads again. */
	@Test
	public void otherProfileKeepsItsButtonsAfterAFailedRefresh() throws Exception {
		PersonalDataActivity pd = start(PersonalDataActivity.class, new Intent().putExtra("userId", 2));
		waitFor(() -> text(pd, R.id.personal_data_text_name).equals("bob"));
		// With the server gone the refresh fails, yet the loaded profile and its nickname stay in
		// use.
		TestSupport.stopServer();
		pd.findViewById(R.id.personal_data_image_refurbish).performClick();
		waitFor(() -> toast().equals("该用户不存在或暂无资料"));
		pd.findViewById(R.id.personal_data_image_privateletter).performClick();
		assertEquals("bob", next().getStringExtra("nickName"));
		pd.findViewById(R.id.personal_data_btn_attention).performClick();
		waitFor(() -> toast().equals("操作失败！"));
		TestSupport.startServer();
		pd.findViewById(R.id.personal_data_image_refurbish).performClick();
		// Once the server is back a refresh starts loading again at once, as the toast shows
		// straight after the click.
		assertEquals("正在加载数据…", toast());
	}

	@Test
	public void unknownNicknameToastsNoSuchUser() {
		start(PersonalDataActivity.class, new Intent().putExtra("nickname", "nobody"));
		// An unknown nickname loads nothing and only shows this toast.
		waitFor(() -> toast().equals("该用户不存在或暂无资料"));
	}

	/** Avatar from the gallery with crop and upload, the nickname typed twice (issue 11 gap), save, the profile reloaded. */
	@Test
	public void editOwnProfileSavesAvatarAndNickname() {
		PersonalDataActivity pd = ownProfile();
		pd.findViewById(R.id.personal_data_btn_edit).performClick();
		// The edit screen is started for a result, which the profile handles at the end of the
		// test.
		Intent edit = shadowOf(pd).getNextStartedActivityForResult().intent;
		DataEditActivity de = start(DataEditActivity.class, edit);
		assertEquals("alice", text(de, R.id.data_edit_text_authentication_content));
		de.findViewById(R.id.data_edit_layout_personal).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 手机相册
		Intent gallery = shadowOf(de).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The gallery returns an image uri, and the edit screen asks for a crop of it next.
		shadowOf(de).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(de).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop returns a 96 by 96 bitmap in the "data" extra, which is then uploaded.
		shadowOf(de).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)));
		waitFor(() -> toast().equals("头像上传成功"));
		// The nickname screen is opened, filled and returned twice; the edit screen must still
		// hold the typed name afterwards.
		for (int n = 0; n < 2; n++) {
			de.findViewById(R.id.data_edit_layout_authentication).performClick();
			DataUpdateActivity du = start(DataUpdateActivity.class, shadowOf(de).getNextStartedActivityForResult().intent);
			((EditText) du.findViewById(R.id.date_update_edit_nickname_content)).setText("alice2");
			du.titleRightBtn.performClick();
			// The nickname screen answers with result code 3 and the new name in its result
			// intent.
			assertEquals(3, shadowOf(du).getResultCode());
			shadowOf(de).receiveResult(du.getIntent(), 3, shadowOf(du).getResultIntent());
		}
		assertEquals("alice2", text(de, R.id.data_edit_text_authentication_content));
		de.titleRightBtn.performClick();
		waitFor(de::isFinishing);
		assertEquals("头像和昵称修改成功", toast());
		// Saving closes the edit screen with result code 2.
		assertEquals(2, shadowOf(de).getResultCode());
		UserInfoEntity saved = pc.personalData(1, null);
		assertEquals("alice2", saved.getNickname());
		// The server now has the new nickname and an uploaded avatar path, and the cached user
		// carries the nickname too.
		assertTrue(saved.getAvatar(), saved.getAvatar().startsWith("upload/a"));
		assertEquals("alice2", DataCache.getInstance().user.getNickname());
		// Handing code 2 back to the profile makes it reload and show the new name.
		shadowOf(pd).receiveResult(edit, 2, null);
		waitFor(() -> text(pd, R.id.personal_data_text_name).equals("alice2"));
	}

	@Test
	public void followsListMoreAndOpenAProfile() {
		AttentionActivity a = start(AttentionActivity.class, new Intent().putExtra("userId", 1).putExtra("type", 1));
		assertEquals("关注", a.titleText.getText().toString());
		BaseListView list = a.findViewById(R.id.attention_view_list);
		waitFor(() -> rows(list, R.id.attention_item_text_name).length() > 0);
		// The rows are in order of the latest follow first, so carol comes before bob.
		assertEquals("carol,bob", rows(list, R.id.attention_item_text_name)); // latest follow first
		assertEquals("价值投资，长期持有", rows(list, R.id.attention_item_text_describe).split(",")[0]);
		// Clearing the toasts lets the wait below see the toast that the more load shows.
		ShadowToast.reset();
		list.mMoreView.performClick(); // page 2 is empty: no rows added, none repeated
		// The load is over once a toast was shown and the footer label is back.
		waitFor(() -> ShadowToast.shownToastCount() > 0 && list.mMoreText.getText().toString().equals("更多"));
		assertEquals("carol,bob", rows(list, R.id.attention_item_text_name));
		press(list, 1);
		Intent i = next();
		assertEquals(PersonalDataActivity.class.getName(), i.getComponent().getClassName());
		// Position 1 opens bob's profile, user id 2.
		assertEquals(2, i.getIntExtra("userId", 0));
		AttentionActivity fans = start(AttentionActivity.class, new Intent().putExtra("userId", 2).putExtra("type", 0));
		assertEquals("粉丝", fans.titleText.getText().toString());
		BaseListView fanList = fans.findViewById(R.id.attention_view_list);
		waitFor(() -> rows(fanList, R.id.attention_item_text_name).length() > 0);
		assertEquals("carol,alice", rows(fanList, R.id.attention_item_text_name));
		// Without a user id the list is the logged-in user's follows, the same as user 1's above.
		AttentionActivity mine = start(AttentionActivity.class, new Intent().putExtra("type", 1)); // no user id: the logged-in user's
		BaseListView myList = mine.findViewById(R.id.attention_view_list);
		waitFor(() -> rows(myList, R.id.attention_item_text_name).length() > 0);
		assertEquals("carol,bob", rows(myList, R.id.attention_item_text_name));
	}

	@Test
	public void myTopicsOpenATopicAndTitleLeftGoesBack() {
		MyTopicsActivity t = start(MyTopicsActivity.class, new Intent().putExtra("userId", 1));
		ListView list = t.findViewById(R.id.mytopics_view_list);
		waitFor(() -> rows(list, R.id.mytopics_item_text_name).length() > 0);
		assertEquals(View.GONE, t.findViewById(R.id.mytopics_layout_progressBar).getVisibility());
		// Two topics, in an order the test does not fix, so the first is checked by pattern.
		String[] topics = rows(list, R.id.mytopics_item_text_name).split(",");
		assertEquals(2, topics.length);
		press(list, 0);
		Intent i = next();
		assertEquals(MyhomeActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(topics[0], i.getStringExtra("topicName"));
		assertTrue(topics[0], topics[0].matches("#(银行股|大盘)#"));
		// A topic opens the post list filtered by topicName, with logoRadio 5.
		assertEquals(5, i.getIntExtra("logoRadio", 0));
		assertEquals("返回", t.titleLeftBtn.getText().toString());
		t.titleLeftBtn.performClick();
		assertTrue(t.isFinishing());
	}

	/** Hot and new tabs over three ranges; 本周 shows the week's hot list (issue 11 gap), not today's. */
	@Test
	public void hotTopicsRangesTabsAndOpenATopic() {
		HotTopicActivity h = start(HotTopicActivity.class, new Intent());
		ListView hot = h.findViewById(R.id.hot_topic_list_hot), fresh = h.findViewById(R.id.hot_topic_list_new);
		waitFor(() -> h.findViewById(R.id.hot_topic_layout_progressBar).getVisibility() == View.GONE);
		// The hot tab starts on the one-hour range.
		assertEquals("一小时话题榜", text(h, R.id.hot_topic_text_time));
		assertEquals(3, rows(hot, R.id.hot_topic_hot_item_text_name).split(",").length);
		TextView time = h.findViewById(R.id.hot_topic_text_time);
		// Each click on the range label moves on: one hour, today, this week, then back to one
		// hour.
		time.performClick();
		assertEquals("今天话题榜", time.getText().toString());
		// Entries read rank, topic and count in brackets, e.g. "1.大盘(3)".
		assertEquals("1.大盘(3),2.银行股(1),3.年报季(1),4.科技股(1)", rows(hot, R.id.hot_topic_hot_item_text_name));
		time.performClick();
		assertEquals("本周话题榜", time.getText().toString());
		// This week's order and counts differ from today's, so the week's data is shown.
		assertEquals("1.大盘(3),2.科技股(3),3.银行股(2),4.年报季(2)", rows(hot, R.id.hot_topic_hot_item_text_name));
		h.findViewById(R.id.hot_topic_layout_label_right).performClick();
		assertEquals(View.VISIBLE, h.findViewById(R.id.hot_topic_layout_new).getVisibility());
		assertEquals(View.GONE, h.findViewById(R.id.hot_topic_layout_hot).getVisibility());
		// The new tab lists the same four topics in a different order from the hot tab.
		assertEquals("1.大盘(3),2.银行股(2),3.年报季(2),4.科技股(3)", rows(fresh, R.id.hot_topic_new_item_text_name));
		press(fresh, 1);
		Intent i = next();
		assertEquals(MyhomeActivity.class.getName(), i.getComponent().getClassName());
		// Position 1 of the new list is 银行股, opened with its # marks.
		assertEquals("#银行股#", i.getStringExtra("topicName"));
		assertEquals(5, i.getIntExtra("logoRadio", 0));
		time.performClick();
		assertEquals("一小时话题榜", time.getText().toString());
	}

	/** Picks entry i of a list preference's dialog; the dialog is closed by hand, as Robolectric leaves it open. */
	private static void choose(SettingActivity s, String key, int i) {
		// Opens the preference's dialog and returns it.
		AlertDialog d = clickPreference(s, key);
		press(d.getListView(), i);
		d.dismiss();
	}

	private static AlertDialog clickPreference(SettingActivity s, String key) {
		ListView list = s.getListView();
		Preference p = s.findPreference(key);
		// The Preference is matched by identity against each list item, and that row is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == p) {
				press(list, i);
			}
		}
		// The latest dialog anywhere is returned, so a preference that opens none leaves an older
		// dialog here.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void settingsIntervalImageSizeRemindCategoriesAndClearCache() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		SettingActivity s = start(SettingActivity.class, new Intent());
		choose(s, "interval", 1); // 30分钟
		// Entry 1 sets the poll interval to 30 × 60 × 1000 = 1800000 ms in the cache.
		waitFor(() -> DataCache.getInstance().possServiceTime == 1800000L);
		assertTrue(DataCache.getInstance().uploadImageScale);
		choose(s, "upload_image_size", 2);
		// Image scaling starts on, and entry 2 turns it off.
		waitFor(() -> !DataCache.getInstance().uploadImageScale);
		AlertDialog remind = clickPreference(s, "remind_category");
		// The remind dialog is multi-choice with five entries.
		assertEquals(5, remind.getListView().getCount());
		press(remind.getListView(), 0); // 微博提醒
		press(remind.getListView(), 3); // 私信提醒
		remind.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Positive saves the ticks: post and letter reminds on, at-me off, and the letter flag is
		// set in the cache.
		waitFor(() -> DataProvider.getSharedPreferences(app, "twitter_remind", false));
		assertTrue(DataProvider.getSharedPreferences(app, "letter_remind", false));
		assertFalse(DataProvider.getSharedPreferences(app, "at_me_remind", false));
		assertTrue(DataCache.getInstance().userMsgsFlags[3]);
		remind = clickPreference(s, "remind_category");
		press(remind.getListView(), 1);
		// The tick on entry 1 is dropped by the cancel, so at-me stays off after the next confirm.
		remind.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 取消 undoes the ticks
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		clickPreference(s, "remind_category").getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 确定 untouched
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(DataProvider.getSharedPreferences(app, "at_me_remind", false));
		assertTrue(DataProvider.getSharedPreferences(app, "letter_remind", false));
		// Opening the profile loads the avatar, so the cache folder is not empty before it is
		// cleared.
		ownProfile(); // loads and caches the avatar
		File cache = DataCache.getInstance().cacheDir;
		assertTrue(cache.listFiles().length > 0);
		clickPreference(s, "clear_cache");
		assertEquals("正在清除缓存...", toast());
		// The cache is emptied while the click runs, right after the toast.
		assertEquals(0, cache.listFiles().length);
	}

	@Test
	public void helpClosesOnATap() {
		HelpActivity h = start(HelpActivity.class, new Intent());
		// A tap on the help image closes the screen.
		h.findViewById(R.id.mi_help_image).performClick();
		assertTrue(h.isFinishing());
	}

	@Test
	public void aboutShowsTheApp() {
		AboutUsActivity a = start(AboutUsActivity.class, new Intent());
		assertFalse(a.isFinishing());
		assertFalse(DataCache.getInstance().exitFlag);
		// The first view under the content root is the about layout, and its second child holds
		// the app name.
		android.view.ViewGroup about = (android.view.ViewGroup) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("微股讯", ((TextView) about.getChildAt(1)).getText().toString());
	}
}
