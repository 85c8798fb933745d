/*
 * Drives the account screens end to end against the StubServer: LoginActivity's splash and slider
 * form, RegisterActivity, MailAuthActivity, BrowserActivity and the logout menu of
 * TabStyleActivity. setUp clears DataCache and starts a fresh server for every test. tearDown
 * clears the stub.vcode and stub.apk properties some tests set to change what the server offers.
 * Helpers either start the splash and wait for the screen it starts, or wait for the splash to
 * hide so the form can be used. slide fills both fields and fakes a drag. Sent mail is checked
 * through the server's mail endpoint.
 */
package com.quarizo.microinfo.microblog.account;

import static com.quarizo.microinfo.TestSupport.rows;
import static com.quarizo.microinfo.TestSupport.start;
import static com.quarizo.microinfo.TestSupport.tab;
import static com.quarizo.microinfo.TestSupport.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.TestSupport;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.microblog.appview.activity.*;
import com.quarizo.microinfo.microinfo.appview.activity.MiTabStyleActivity;
import com.quarizo.microinfo.protocol.ProtocolCommon;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Issue 7: e-mail login, register, mail check, browser and logout, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Before
	public void setUp() throws Exception {
		// Sending Robolectric's log to stdout shows the app's Log output in the test output.
		ShadowLog.stream = System.out;
		DataCache.getInstance().clear();
		DataCache.getInstance().exitFlag = false;
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		System.clearProperty("stub.vcode");
		System.clearProperty("stub.apk");
		TestSupport.stopServer();
	}

	/** TestSupport.waitFor with the clock moving on: the splash waits 2 s before it goes on. */
	static void waitFor(BooleanSupplier c) {
		// Each check moves the main looper clock on by 100 ms, so the splash's 2 s delay fires
		// after about 20 checks.
		TestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return c.getAsBoolean();
		});
	}

	static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Saved credentials, as a good login leaves them: the splash logs in by itself. */
	static LoginActivity autoLogin(String email, String password) {
		// commit writes at once, so the credentials are stored before the splash reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("login_data", 0).edit()
				.putString("mail", email).putString("password", password).commit();
		LoginActivity a = start(LoginActivity.class, null);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return a;
	}

	/** The splash over, the form shown. */
	static LoginActivity loginForm() {
		LoginActivity a = start(LoginActivity.class, null);
		// The welcome layout hides when the splash ends, and from then on the form can be used.
		waitFor(() -> !a.findViewById(R.id.login_layout_welcome).isShown());
		return a;
	}

	/** Drags the slider to the right end of the screen. */
	static void slide(Activity a, String email, String password) {
		((EditText) a.findViewById(R.id.login_edit_username)).setText(email);
		((EditText) a.findViewById(R.id.login_edit_password)).setText(password);
		View s = a.findViewById(R.id.login_slider);
		// All three events share event time 0. A down at x 0 then a move and up at x 400 make the
		// drag, and the same events are sent on every call, so one form can be slid again and
		// again.
		s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 400, 0, 0));
		s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 400, 0, 0));
	}

	static String register(String email, String password) throws Exception {
		// The register reply carries the new user id in its data field. It is returned as text to
		// match the uid extra.
		return String.valueOf(ProtocolCommon.getInstance().userRegister("1003", null, email, password).getInt("data"));
	}

	/** The mails the server sent to an address (the stand-in's mailbox). */
	static JSONArray mails(String to) throws Exception {
		// The whole reply is read as UTF-8 and parsed as a JSON array with one element per mail
		// sent to the address.
		try (InputStream in = new URL("http://app.example/mail?to=" + to).openStream()) {
			return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void savedCredentialsLogInFromTheSplashCacheTheUserAndOpenTheHome() throws Exception {
		LoginActivity a = autoLogin("alice@example.com", "alice123");
		// The welcome layout is still shown: automatic login goes from the splash to the next
		// screen without showing the form.
		assertTrue(a.findViewById(R.id.login_layout_welcome).isShown());
		assertEquals("当前登陆用户：alice", ShadowToast.getTextOfLatestToast());
		DataCache dc = DataCache.getInstance();
		assertEquals(2, dc.myPersonal.size());
		assertEquals(2, dc.myStock.size());
		assertEquals(2, dc.myCategoryIdList.size());
		assertNotNull(dc.myTopic);
		// A good login stores the authkey and the user id in the default preferences.
		assertEquals(dc.user.getAuthkey(), PreferenceManager.getDefaultSharedPreferences(a).getString("authkey", null));
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(a).getString("userId", null));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ProChooseActivity.class.getName(), next.getComponent().getClassName());
		ProChooseActivity p = start(ProChooseActivity.class, next);
		// ProChooseActivity finishes at once and opens the tab home.
		assertTrue(p.isFinishing());
		assertEquals(MiTabStyleActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void slideLoginAnswersEmptyFieldsWrongPasswordAndNoNetwork() throws Exception {
		LoginActivity a = loginForm();
		slide(a, "", "");
		assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast());
		slide(a, "alice@example.com", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		slide(a, "alice@example.com", "wrong");
		waitToast("用户名或密码错误");
		DefaultHttpClient offline = new DefaultHttpClient(); // no network: the app's client reaches nothing
		// A proxy at port 1 on the loopback address makes every request fail to connect.
		offline.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", 1));
		DataCache.getInstance().httpClient = offline;
		slide(a, "alice@example.com", "alice123");
		waitToast("无法连接到网络");
		// No screen starts, and the slider stays visible for another try.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(View.VISIBLE, a.findViewById(R.id.login_slider_layout).getVisibility());
	}

	@Test
	public void notActivatedAccountResendsTheMailAndOpensTheMailCheck() throws Exception {
		String uid = register("dan@163.com", "dan123");
		LoginActivity a = loginForm();
		slide(a, "dan@163.com", "dan123");
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("该帐号尚未激活，请激活", ShadowToast.getTextOfLatestToast());
		// Two mails: the one sent at registration and the one the login sent again.
		assertEquals(2, mails("dan@163.com").length());
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(MailAuthActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(uid, i.getStringExtra("uid"));
		assertFalse(i.getBooleanExtra("success", true));
		MailAuthActivity m = start(MailAuthActivity.class, i);
		waitToast("邮件发送成功");
		// Opening the mail check sends a third mail.
		assertEquals(3, mails("dan@163.com").length());
		assertEquals("登录邮箱", text(m, R.id.mail_auth_text_login_mail));
	}

	@Test
	public void accountWithoutNicknameOpensTheProfile() throws Exception {
		String uid = register("erin@126.com", "erin123");
		String link = mails("erin@126.com").getJSONObject(0).getString("link");
		new URL(link).openStream().close(); // the mail's activation link, opened on this machine
		LoginActivity a = autoLogin("erin@126.com", "erin123");
		assertEquals("暂无个人昵称，请完善资料", ShadowToast.getTextOfLatestToast());
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonalDataActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(Integer.parseInt(uid), i.getIntExtra("userId", 0));
		// The cached user has an empty nickname, which is what sends the login to the profile
		// screen.
		assertEquals("", DataCache.getInstance().user.getNickname());
	}

	/** Opens the splash and waits for the update dialog it shows when the server has a newer version. */
	static LoginActivity splashAskingToUpdate() {
		ShadowAlertDialog.reset();
		LoginActivity a = start(LoginActivity.class, null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return a;
	}

	@Test
	public void newerVersionAsksToUpdateAndCancelLetsTheSplashGoOn() throws Exception {
		System.setProperty("stub.vcode", "4"); // above the installed versionCode 3: update
		LoginActivity a = splashAskingToUpdate();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's message shows the new version as 4.0.
		assertTrue(shadowOf(d).getMessage().toString().contains("4.0"));
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitToast("建议更新：将会带来更好的体验");
		waitFor(() -> !a.findViewById(R.id.login_layout_welcome).isShown());
	}

	@Test
	public void updateInstallsTheDownloadedPackageOrAfterAFailedDownloadLetsTheSplashGoOn() throws Exception {
		System.setProperty("stub.vcode", "4");
		LoginActivity a = splashAskingToUpdate();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("建议更新：将会带来更好的体验");
		assertTrue(ShadowToast.showedToast("下载失败")); // no package on the server: the version file's VUrl is empty
		waitFor(() -> !a.findViewById(R.id.login_layout_welcome).isShown());
		// Second round: with a package served, confirming the update downloads it and starts the
		// installer.
		byte[] apk = TestSupport.serveNewerApk();
		splashAskingToUpdate();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.assertInstalls(apk);
	}

	@Test
	public void registerSuggestsDomainsAndAnswersEmptyFieldsSuccessAndExisting() throws Exception {
		RegisterActivity r = start(RegisterActivity.class, null);
		AutoCompleteTextView email = (AutoCompleteTextView) r.findViewById(R.id.register_edit_username);
		email.setText("fay");
		// A name without a domain gets nine completions, each with a mail domain appended.
		assertEquals("fay@163.com", email.getAdapter().getItem(0));
		assertEquals(9, email.getAdapter().getCount());
		email.setText("");
		View send = r.findViewById(R.id.send_email);
		send.performClick();
		assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast());
		email.setText("fay@qq.com");
		send.performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		((EditText) r.findViewById(R.id.register_edit_password)).setText("fay123");
		send.performClick();
		waitToast("帐号注册成功");
		Intent i = shadowOf(r).getNextStartedActivity();
		assertEquals(MailAuthActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("success", false));
		assertEquals(1, mails("fay@qq.com").length());
		// The button is back to its idle label after the request, and a second send with the same
		// address is refused as existing.
		assertEquals("立即注册", text(r, R.id.send_email));
		send.performClick();
		waitToast("注册的用户名或邮箱已存在");
	}

	@Test
	public void mailCheckShowsAndChangesTheCaptchaResendsWithAWaitAndOpensTheMailSite() throws Exception {
		String uid = register("gus@sina.com", "gus123");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MailAuthActivity.class).putExtra("email", "gus@sina.com")
				.putExtra("password", "gus123").putExtra("uid", uid).putExtra("success", true);
		MailAuthActivity m = start(MailAuthActivity.class, i);
		ImageView code = (ImageView) m.findViewById(R.id.mail_auth_image_verification_code);
		// The captcha loads on a background thread, so the test waits until a BitmapDrawable is
		// set.
		waitFor(() -> code.getDrawable() instanceof BitmapDrawable);
		Bitmap first = ((BitmapDrawable) code.getDrawable()).getBitmap();
		assertTrue(first.getWidth() > 1);
		m.findViewById(R.id.mail_auth_layout_verification_code).performClick();
		// Comparing bitmap identity shows that the tap fetched a new image.
		waitFor(() -> ((BitmapDrawable) code.getDrawable()).getBitmap() != first);
		assertEquals(1, mails("gus@sina.com").length());
		m.findViewById(R.id.mail_auth_text_sent_again).performClick();
		waitToast("邮件发送成功");
		assertEquals(2, mails("gus@sina.com").length());
		// A second resend right away is refused at once with a 60 second wait message, and no mail
		// is sent.
		m.findViewById(R.id.mail_auth_text_sent_again).performClick();
		assertEquals("请60秒后再重新发送", ShadowToast.getTextOfLatestToast());
		m.findViewById(R.id.mail_auth_text_login_mail).performClick();
		Intent b = shadowOf(m).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), b.getComponent().getClassName());
		assertEquals("gus@sina.com", b.getStringExtra("email"));
	}

	@Test
	public void browserOpensTheMailSiteNavigatesAndReturnsToLoginOnTheActivationLink() throws Exception {
		BrowserActivity b = start(BrowserActivity.class, new Intent().putExtra("email", "hal@vip.sina.com"));
		WebView wv = (WebView) b.findViewById(R.id.browser_content_wb);
		ShadowWebView sw = shadowOf(wv);
		// The browser picks the site to open from the domain of the e-mail extra.
		assertEquals("http://mail.sina.com", sw.getLastLoadedUrl());
		sw.pushEntryToHistory("http://mail.sina.com"); // the WebView stand-in loads nothing: the pages it would show
		sw.getWebViewClient().shouldOverrideUrlLoading(wv, "http://mail.sina.com/inbox");
		sw.pushEntryToHistory("http://mail.sina.com/inbox");
		sw.getWebChromeClient().onProgressChanged(wv, 50);
		ImageView back = (ImageView) b.findViewById(R.id.browser_back_img);
		// Once history has an entry, the back arrow shows its active image.
		assertEquals(R.drawable.arrows_left_o, shadowOf(back.getDrawable()).getCreatedFromResId());
		back.performClick();
		assertEquals(1, sw.getGoBackInvocations());
		b.findViewById(R.id.browser_go_img).performClick();
		assertEquals(1, sw.getGoForwardInvocations());
		b.findViewById(R.id.browser_refresh_img).performClick();
		assertEquals(1, sw.getReloadInvocations());
		// a phone without the stock browser but with another one: more opens the page there
		shadowOf(b.getApplication()).checkActivities(true);
		shadowOf(b.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://mail.sina.com/inbox")), new ResolveInfo());
		b.findViewById(R.id.browser_more_img).performClick();
		Intent out = shadowOf(b).getNextStartedActivity();
		// With no component set, the page goes to whichever activity handles the view intent.
		assertNull(out.getComponent());
		assertEquals("http://mail.sina.com/inbox", out.getDataString());
		// Loading the activation link and finishing the page sends the user back to login with a
		// toast.
		sw.getWebViewClient().shouldOverrideUrlLoading(wv, "http://microblog.example/users/active?uid=9&code=x");
		sw.getWebChromeClient().onProgressChanged(wv, 100);
		assertEquals(LoginActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertEquals("帐号激活成功，请登录", ShadowToast.getTextOfLatestToast());
		sw.getWebChromeClient().onProgressChanged(wv, 100); // a reload: the login screen is not opened again
		assertNull(shadowOf(b).getNextStartedActivity());
	}

	@Test
	public void logoutFromTheMicroblogMenuOpensAnEmptyLoginForm() throws Exception {
		shadowOf(autoLogin("alice@example.com", "alice123")).getNextStartedActivity(); // ProChooseActivity
		TabStyleActivity t = start(TabStyleActivity.class, new Intent());
		// the user sees the home timeline before opening the menu
		waitFor(() -> rows((ListView) tab(t, 0).findViewById(R.id.myhome_lv_list)) > 0);
		assertTrue(shadowOf(t).clickMenuItem(14)); // 更换帐号
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定注销该用户？", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the logout work the dialog posted before its effects are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(DataCache.getInstance().user);
		Intent i = shadowOf(t).getNextStartedActivity();
		// The login intent asks for an account change with empty fields.
		assertTrue(i.getBooleanExtra("isChange", false) && i.getBooleanExtra("isEmpty", false));
		LoginActivity l = start(LoginActivity.class, i);
		waitFor(() -> !l.findViewById(R.id.login_layout_welcome).isShown());
		assertEquals("", text(l, R.id.login_edit_username));
		assertEquals("", text(l, R.id.login_edit_password));
		// The saved credentials are gone, so the splash does not log in again and starts nothing.
		assertNull(l.getSharedPreferences("login_data", 0).getString("mail", null));
		assertNull(shadowOf(l).getNextStartedActivity());
	}
}
