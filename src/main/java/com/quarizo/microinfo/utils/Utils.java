/*
 * Static helpers for the app's screens: confirmation dialogs for exit, logout and network failure,
 * keyboard and touch-animation helpers, SMS and mail intents, bitmap caching, and parsing of post
 * text into clickable ranges. Bitmaps are cached in memory in DataCache.imgMap, keyed by URL, and
 * on disk in the cache directory under the URL's last path segment; returnLocalBitmap and
 * removeLocalBitmap keep both levels in step. Post text goes first through pullParseXml, which
 * wraps it in a root element, escapes it with escapeCharacter and records each <a> link's kind and
 * character range. getFormContent then turns those ranges into spans and intents over the same
 * plain text.
 */
package com.quarizo.microinfo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.dataprovider.DataProvider;
import com.quarizo.microinfo.entity.SinglePageContentEntity;
import com.quarizo.microinfo.entity.TextParsingEntity;
import com.quarizo.microinfo.microblog.appview.activity.LoginActivity;
import com.quarizo.microinfo.microblog.appview.activity.MyhomeActivity;
import com.quarizo.microinfo.microblog.appview.activity.PersonalDataActivity;
import com.quarizo.microinfo.microblog.appview.activity.StockSinglePageActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;

public class Utils {

	/**
	 * Captures the decimal digits of a numeric reference whose '&' has already been turned into
	 * "&amp;", the form escapeCharacter produces; group 1 is passed to getMbCharStr.
	 */
	final static String NUMERIC_ENTITY_REGEX = "&amp;#(\\d+);";

	// Splits text into TextViews at the [ ] markers, tagging each piece by its leading character
	public List<View> strSwitchListView(Context c, String groupDetailStr) {
		// Every '[' must have a later ']', or substring throws. Example "a[@b]c": the loop adds
		// "a" (tag 1) and "@b" (tag 2), leaves "c", then the code after the loop adds "c" (tag 1).
		List<View> ll = new ArrayList<View>();
		if (groupDetailStr.indexOf("[") != -1) {
			if (groupDetailStr.indexOf("[") == 0) {

				// A leading marker becomes the first view; its text is what lies inside the
				// brackets, and its tag comes from the first character inside them.
				TextView tvOne = new TextView(c);
				tvOne.setTag(getType(groupDetailStr.charAt(1)));
				tvOne.setText(groupDetailStr.substring(1, groupDetailStr
						.indexOf("]")));
				ll.add(tvOne);

				groupDetailStr = groupDetailStr.substring(groupDetailStr
						.indexOf("]") + 1, groupDetailStr.length());
			}
			do {
				if (groupDetailStr.indexOf("[") == -1) {
					return ll;
				}
				TextView tvTwo = new TextView(c);
				// When two markers are adjacent this piece is empty, and its tag comes from the
				// '[' itself, which maps to 1.
				tvTwo.setTag(getType(groupDetailStr.charAt(0)));
				tvTwo
						.setText(groupDetailStr.substring(0, groupDetailStr
								.indexOf("[")));
				ll.add(tvTwo);
				groupDetailStr = groupDetailStr.substring(groupDetailStr
						.indexOf("[") + 1, groupDetailStr.length());
				TextView tvThree = new TextView(c);
				tvThree.setTag(getType(groupDetailStr.substring(0,
						groupDetailStr.indexOf("]")).charAt(0)));
				tvThree.setText(groupDetailStr.substring(0, groupDetailStr
						.indexOf("]")));
				ll.add(tvThree);
				groupDetailStr = groupDetailStr.substring(groupDetailStr
						.indexOf("]") + 1, groupDetailStr.length());
				// Returning here when a marker ends the text keeps an empty trailing view from
				// being added.
				if (StringUtils.isEmpty(groupDetailStr)) {
					return ll;
				}
			} while (groupDetailStr.indexOf("[") != -1);

			// Trailing plain text after the last marker
			TextView tvFour = new TextView(c);
			tvFour.setTag(1);
			tvFour.setText(groupDetailStr);
			ll.add(tvFour);

		} else {
			// Without markers the whole text is one view, tagged from its second character, so the
			// input needs at least two characters.
			TextView tv = new TextView(c);
			tv.setTag(getType(groupDetailStr.charAt(1)));
			tv.setText(groupDetailStr);
			ll.add(tv);
		}
		return ll;
	}

	/**
	 * Maps '@' to 2, '#' to 3 and '$' to 4, and anything else to 1. This numbering differs from
	 * the content logos in pullParseXml, where '@' is 1, '#' is 2 and '$' is 3.
	 */
	public int getType(char ch) {
		if (ch == '@') {
			return 2;
		} else if (ch == '#') {
			return 3;
		} else if (ch == '$') {
			return 4;
		}
		return 1;
	}

	/**
	 * Builds the dialog on the parent activity; if the cast or that builder throws, it falls back
	 * to c. It returns true as soon as the dialog is shown, and confirming calls exitAppNoPoP.
	 */
	public static boolean exitPop(final Context c) {
		AlertDialog.Builder exitDialog = null;
		try {
			exitDialog = new AlertDialog.Builder(((Activity) c).getParent());
		} catch (Exception e) {
			exitDialog = new AlertDialog.Builder(c);
		}
		exitDialog.setTitle("确定离开程序吗?").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						exitAppNoPoP(c);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
		return true;
	}

	/**
	 * Returns true only when both the finish and the cache clear complete. A context that is not
	 * an Activity fails the cast, so nothing is cleared and the result is false.
	 */
	public static boolean exitAppNoPoP(Context c) {
		boolean flag = false;
		try {
			((Activity) c).finish();
			DataCache.getInstance().clear();
			flag = true;
		} catch (Exception e) {
			Log.e("PGK", "exit app Error!");
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Confirming starts LoginActivity with isChange and isEmpty set. It then finishes every
	 * tracked activity and clears DataCache, in that order.
	 */
	public static void logoutPop(final Context c) {
		new AlertDialog.Builder((Activity) c).setTitle("注意").setMessage(
				"确定注销该用户？").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent((Activity) c,
								LoginActivity.class);
						Bundle b = new Bundle();
						b.putBoolean("isChange", true);
						b.putBoolean("isEmpty", true);
						intent.putExtras(b);
						c.startActivity(intent);
						clearActivitys();
						DataCache.getInstance().clear();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	public static String getUrl(String afterURL) {
		StringBuffer url = new StringBuffer();
		url.append("http://").append("app-server.example").append(":").append(
				"80").append("/").append(afterURL);
		return url.toString();

	}

	/**
	 * Decodes numeric references whose ampersand was already escaped, e.g. "&amp;#65;" becomes
	 * "A".
	 */
	public static String EncodeCesToChars(String paramStr) {

		StringBuffer sb = new StringBuffer();

		Pattern pat = Pattern.compile(NUMERIC_ENTITY_REGEX);

		Matcher mat = pat.matcher(paramStr);

		// Each match is replaced by one character. quoteReplacement is needed because a decoded
		// '$' or '\' would otherwise be read as a group reference or an escape by
		// appendReplacement.
		while (mat.find()) {
			String mbChar = getMbCharStr(mat.group(1));

			mat.appendReplacement(sb, Matcher.quoteReplacement(mbChar));

		}

		// Copies the text after the last match, so input with no references comes back unchanged.
		mat.appendTail(sb);

		return new String(sb);
	}

	/**
	 * StringBuffer.append(Object) writes "null" for a null argument, so this never throws on null.
	 */
	public static String toString(Object obj) {
		return (new StringBuffer()).append(obj).toString();
	}

	/**
	 * A null url returns null before the cache is touched. On a memory miss the bitmap comes from
	 * loadLocalBitmap and is stored under url, which may be the 1x1 placeholder after a failed
	 * download.
	 */
	public static Bitmap returnLocalBitMap(Context context, String url) {
		Bitmap returnValue = null;
		if (url != null) {
			returnValue = DataCache.getInstance().imgMap.get(url);
		} else {
			return returnValue;
		}
		if (null == returnValue) {
			returnValue = loadLocalBitmap(context, url);
			DataCache.getInstance().imgMap.put(url, returnValue);
		}
		return returnValue;

	}

	/**
	 * The disk file is deleted only when the URL is present in imgMap; otherwise false is returned
	 * and the cache directory is left alone.
	 */
	public static boolean removeLocalBitmap(Context context, String url) {
		Log.d("PGK_D", "removeurl::" + url);
		boolean flag = false;
		if (url != null) {
			Bitmap bmp = DataCache.getInstance().imgMap.get(url);
			if (bmp == null) {
				return false;
			} else {
				try {
					DataCache.getInstance().imgMap.remove(url);
					flag = deleteLocalBitmap(context, url);
				} catch (Exception e) {
					e.printStackTrace(System.out.append("移除图片错误"));
					flag = false;
				}
			}
		}

		return flag;
	}

	/**
	 * n scales both axes, so a 100x50 bitmap with n = 0.5 becomes 50x25; filtering is on, and the
	 * source bitmap is left as it was.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, float n) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = n;
		float scaleHeight = n;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return resizedBitmap;
	}

	/**
	 * No image getter or tag handler is given, so <img> and unknown tags get no custom handling.
	 */
	public static Spanned ShowHTML(String html) {
		return Html.fromHtml(html, null, null);
	}

	public static boolean hasInternet(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Without an active network the result is false; otherwise it reflects that network's
		// availability, not whether a server can be reached.
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null) {
			return activeNetwork.isAvailable();
		}
		return false;
	}

	/**
	 * Returns an intent for the caller to start; the MIME type targets the messaging app, and
	 * "sms_body" pre-fills the text.
	 */
	public static Intent sendSMS(String smsBody) {
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.putExtra("sms_body", smsBody);
		it.setType("vnd.android-dir/mms-sms");
		return it;
	}

	/**
	 * message/rfc822 limits the chooser to mail clients. No recipient is set, so the user picks
	 * one in the client.
	 */
	public static Intent sendMail(String emailSubject, String emailBody) {
		Intent it = new Intent(Intent.ACTION_SEND);
		it.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		it.putExtra(Intent.EXTRA_TEXT, emailBody);
		it.setType("message/rfc822");
		return Intent.createChooser(it, "Choose Email Client");

	}

	public static void popupSoftKeyboard(final Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// toggleSoftInput switches the current state, so calling this while the keyboard is
		// already showing can hide it.
		imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
	}

	// Plays a grow-then-shrink animation on the touched tab icon
	public static View.OnTouchListener getTouchScale(final Context c) {
		View.OnTouchListener touchScale = new View.OnTouchListener() {
			public boolean onTouch(final View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Animates the tab_item_img child when the touched view has one, otherwise the
					// view itself. The "small" animation is chained to run when "big" ends.
					View imgView = view.findViewById(R.id.tab_item_img);
					final View animView = (imgView != null) ? imgView : view;
					final Animation small = AnimationUtils.loadAnimation(c,
							R.anim.anim_scale_action_small);
					Animation big = AnimationUtils.loadAnimation(c,
							R.anim.anim_scale_action_big);
					big.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation arg0) {
						}

						public void onAnimationRepeat(Animation arg0) {
						}

						public void onAnimationEnd(Animation animation) {
							animView.startAnimation(small);
						}
					});
					animView.startAnimation(big);
				}
				// Returning false leaves the touch unconsumed, so click handlers on the view still
				// fire.
				return false;
			}
		};
		return touchScale;
	}

	/**
	 * The context must be an Activity with a focused view, because getCurrentFocus() is
	 * dereferenced directly.
	 */
	public static void hideSoftKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static String decimalConversion(Double obj) {
		// new BigDecimal(double) keeps the exact binary value, so 1.005 (stored as 1.00499...)
		// rounds half-up to "1.00", while 2.5 gives "2.50". A null argument fails on unboxing.
		BigDecimal b = new BigDecimal(obj);
		return String.valueOf(b.setScale(2, BigDecimal.ROUND_HALF_UP));
	}

	public static HttpClient getHttpConnection() {
		HttpClient httpClient = DataCache.getInstance().httpClient;
		// When DataCache holds no client, a new one is built on every call and is not stored back.
		if (null == httpClient) {
			httpClient = new DefaultHttpClient();
		}
		return httpClient;
	}

	/**
	 * An exception from any finish or cast ends the loop early and yields false. The tracked list
	 * itself is not emptied here.
	 */
	public static boolean clearActivitys() {
		boolean flag = false;
		try {
			for (Context ac : DataCache.getInstance().activitys) {
				((Activity) ac).finish();
			}
			flag = true;
		} catch (Exception e) {

		}
		return flag;
	}

	public static boolean isSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * True in two cases: the installed versionCode is at most 2 and versionCode is 0, or the
	 * installed versionCode is above 2 and below versionCode. With installed 5: a request of 7
	 * gives true, and a request of 5 gives false. A package that is not installed gives false.
	 */
	public static boolean isHaveApk(Context c, String packageStr,
			int versionCode) {
		boolean bl = false;
		try {
			PackageInfo packageInfo = c.getPackageManager().getPackageInfo(
					packageStr, 0);
			if (packageInfo != null && packageInfo.versionCode <= 2
					&& versionCode == 0) {
				bl = true;
			} else if (packageInfo != null
					&& packageInfo.versionCode < versionCode
					&& packageInfo.versionCode > 2) {
				bl = true;
			}
		} catch (PackageManager.NameNotFoundException e1) {
			Log.d("PGK", "Not Found Package!");
		}
		return bl;
	}

	// Parses the <a> links of the content into entities holding their kind and text range
	public static TextParsingEntity pullParseXml(String groupDetailStr) {
		TextParsingEntity tpe = new TextParsingEntity();
		List<SinglePageContentEntity> spceList = new ArrayList<SinglePageContentEntity>();
		// The root wrapper lets a fragment with loose text and several links parse as one
		// document. Escaping comes after wrapping, since the added declaration holds no '&'.
		String s = strAddXmlTitle(groupDetailStr);
		s = escapeCharacter(s);
		StringBuilder sb = new StringBuilder();
		XmlPullParser parser = Xml.newPullParser();
		InputStream inputStream = new ByteArrayInputStream(s.getBytes());
		try {
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			boolean done = false;
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				// sb collects the visible text of every event, so start and end offsets index the
				// plain text, not the markup.
				if (parser.getText() != null) {
					sb.append(parser.getText().toString());
				}
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("a")) {
						// Attributes are read by position. The first holds the stock code after
						// its first '=', and the second is the stock name.
						String stockCode = parser.getAttributeValue(0);
						String stockName = parser.getAttributeValue(1);
						SinglePageContentEntity spce = new SinglePageContentEntity();
						spce.setStart(sb.toString().length());
						// nextText consumes the link's text and its end tag, so that text is
						// appended only once, at the sb.append(str) below. An empty link text
						// makes charAt(0) throw.
						String str = parser.nextText();
						switch (str.charAt(0)) {
						case '@':
							spce.setContentLogo(1);
							// The range covers the full text including the '@', but the stored
							// text drops it. For "hi <a ...>@bob</a>", start is 3, end is 7 and
							// the text is "bob".
							spce.setContentText(str.substring(1, str.length()));
							break;
						case '#':
							spce.setContentLogo(2);
							spce.setContentText(str);
							break;
						case '$':
							spce.setContentLogo(3);
							String stockCodeStr = stockCode
									.substring(stockCode.indexOf("=") + 1,
											stockCode.length());
							spce.setContentText(str.substring(1, str.length()));
							spce.setStockCode(stockCodeStr);
							spce.setStockName(stockName);
							break;
						case 'h':
							spce.setContentLogo(4);
							spce.setContentText(str);
							break;
						default:
							spce.setContentLogo(3);
							spce.setContentText(str);
							spce.setStockCode(stockCode.substring(stockCode
									.indexOf("=") + 1, stockCode.length()));
							spce.setStockName(stockName);
							break;
						}
						sb.append(str);
						spce.setEnd(sb.toString().length());
						spceList.add(spce);
					}

					break;
				}
				eventType = parser.next();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		tpe.setContentStr(sb.toString());
		tpe.setSpce(spceList);
		return tpe;
	}
	
	/**
	 * sp must hold the same text as the parsed content string, or the stored ranges will not line
	 * up. Kind 1 opens a profile by nickname, kind 2 opens a topic, kind 3 opens a stock page, and
	 * kind 4 gets a URLSpan.
	 */
	public static SpannableString getFormContent(Context context,
			List<SinglePageContentEntity> spceList, SpannableString sp,
			TextView tv) {
		for (SinglePageContentEntity spce : spceList) {
			Intent intent = new Intent();
			switch (spce.getContentLogo()) {
			case 2:
				intent.setClass(context, MyhomeActivity.class);
				Bundle topicBundle = new Bundle();
				topicBundle.putString("topicName", spce.getContentText());
				topicBundle.putInt("logoRadio", Constant.LOGORADIO_MY_TOPICS);
				intent.putExtras(topicBundle);
				break;
			case 1:
				intent.setClass(context, PersonalDataActivity.class);
				intent.putExtra("nickname", spce.getContentText());
				break;
			case 3:
				intent.setClass(context, StockSinglePageActivity.class);
				Bundle stockBundle = new Bundle();
				stockBundle.putInt("onClickId", -1);
				stockBundle.putString("stockCode", spce.getStockCode());
				stockBundle.putString("stockName", spce.getStockName());
				intent.putExtras(stockBundle);
				break;
			case 4:
				sp.setSpan(new URLSpan(spce.getContentText()), spce.getStart(),
						spce.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;

			}
			// Every entity is passed on here with its intent, including kind 4, whose intent has
			// no target class set.
			IntentSpan.addIntentLink(context, intent, sp, tv, spce);
		}
		return sp;
	}

	// Escapes ampersands and turns HTML entities into XML-safe forms
	public static String escapeCharacter(String groupDetailStr) {
		// Order matters: every '&' is doubled first, so the later patterns match the "&amp;" form.
		// Example: "&lt;" becomes "&amp;lt;" and then "<![CDATA[<]]>". Numeric references become
		// "&amp;#N;", which NUMERIC_ENTITY_REGEX expects.
		return groupDetailStr.replaceAll("\\&", "\\&amp;").replaceAll(
				"\\&amp;nbsp;", "&#x0020;").replaceAll("\\&amp;lt;",
				"<![CDATA[<]]>").replaceAll("\\&amp;gt;", "<![CDATA[>]]>")
				.replaceAll("\\&amp;apos;", "<![CDATA[']]>").replaceAll(
						"\\&amp;quot;", "<![CDATA[\"]]>");
	}

	static String getMbCharStr(String paramStr) {

		char[] cha = new char[1];
		try {
			int dec = Integer.parseInt(paramStr);
			char ch = (char) dec;
			cha[0] = ch;

		} catch (Exception e) {

			System.err.println("Error from getMbCharStr:");

			e.printStackTrace(System.err);
		}
		return new String(cha);
	}

	// Reads the image from the cache dir, otherwise downloads and caches it
	private static Bitmap loadLocalBitmap(Context context, String url) {
		Bitmap bitmap = null;
		InputStream is = null;
		File dir = null;
		// With a context, the cache directory is refreshed in DataCache. A null context reuses the
		// directory last stored there.
		if (context == null) {
			dir = DataCache.getInstance().cacheDir;
		} else {
			dir = DataCache.getInstance().cacheDir = context.getCacheDir();
		}
		if (url != null) {
			// The file name is the URL's last path segment, so two URLs ending in the same name
			// share one cache file.
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			File file = new File(dir, fileName);
			// The disk copy is read only while external storage is mounted; otherwise the image is
			// downloaded again and the file is overwritten.
			if (file.exists() && Utils.isSDCard()) {
				String imagePath = dir + "/" + fileName;
				bitmap = BitmapFactory.decodeFile(imagePath);
			} else {
				try {
					
					URL myFileUrl = new URL(url);
					
					HttpURLConnection conn = (HttpURLConnection) myFileUrl
							.openConnection();
					conn.setDoInput(true);
					conn.connect();
					is = conn.getInputStream();
					// The downloaded image is re-encoded as JPEG at quality 100, whatever its
					// original format, before being written to the cache file.
					bitmap = BitmapFactory.decodeStream(is);
					FileOutputStream out = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
				} catch (Exception ex) {
				} finally {
					if (bitmap == null) {
						bitmap = Bitmap.createBitmap(1,
								1, Bitmap.Config.ALPHA_8);
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace(System.out
									.append("InputStream close IOException"));
						}
					}
				}
			}
		}
		return bitmap;
	}

	private static boolean deleteLocalBitmap(Context context, String url) {
		Log.d("PGK_D", "removeurl::" + url);
		boolean flag = false;
		if (url != null) {
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			// The file name is derived the same way as in loadLocalBitmap, but always under
			// context.getCacheDir(). The result is true once delete has been called on an existing
			// file.
			File file = new File(context.getCacheDir(), fileName);
			if (file != null && file.exists()) {
				try {
					file.delete();
					flag = true;
				} catch (Exception e) {
					e
							.printStackTrace(System.out
									.append("移除图片错误"));
					flag = false;
				}
			}
		}
		return flag;
	}

	private static String strAddXmlTitle(String contentStr) {
		// A single root element lets a fragment with several top-level nodes parse as one
		// document.
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><quarizo>"
				+ contentStr + "</quarizo>";
	}

	public static boolean getAutoRemind(Context context) {
		// Each of these getters reads a boolean setting through DataProvider with a fixed key and
		// a fixed boolean. That boolean is true for auto_remind and audio and false for the rest.
		return DataProvider.getSharedPreferences(context, "auto_remind", true);
	}

	public static boolean getAutoLoadMore(Context context) {
		return DataProvider
				.getSharedPreferences(context, "autoload_more", false);
	}

	public static boolean getFastScroolBar(Context context) {
		return DataProvider.getSharedPreferences(context, "fast_scroll_bar",
				false);
	}

	public static boolean getAuto(Context context) {
		return DataProvider.getSharedPreferences(context, "audio", true);
	}

	public static boolean getVibrator(Context context) {
		return DataProvider.getSharedPreferences(context, "vibrator", false);
	}

	public static void alertNetError(final Context con) {

		AlertDialog.Builder ab = new AlertDialog.Builder(con);
		ab.setTitle("网络检测失败");
		ab.setMessage("对不起，网络检测失败，请设置网络或退出程序");
		ab.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				Intent it = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				con.startActivity(it);
			}
		});
		ab.setNegativeButton("退出程序", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Exiting kills the process at once, without finishing the activities or clearing
				// DataCache.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		ab.create().show();
	}

}
