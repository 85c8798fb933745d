/*
 * Composes a short post, inserts stock, topic or friend mentions picked from cached lists, and
 * attaches one picture from the gallery or camera. A chosen picture is uploaded at once on a
 * worker thread. The returned attach_media id is sent with the text when the send button starts a
 * second worker thread. Each thread reports back through its own Handler, which updates the views
 * on the main thread. mark_num holds the active picker mode (0 for none) and is read by the picker
 * buttons, the filter watcher, the list click, the OK button and the back key. The static
 * showBitmap is written by several of these paths.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.entity.FriendEntity;
import com.quarizo.microinfo.entity.PostEntity;
import com.quarizo.microinfo.entity.StocksForSbEntity;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.utils.GetImageUtil;
import com.quarizo.microinfo.utils.Utils;
import com.quarizo.microinfo.utils.Constant;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseTwitterActivity extends BaseActivity {

	EditText releaseTwitterEdit;
	TextView surplusText;
	TextView surplus_upText;
	TextView surplus_downText;
	private Intent GetImageIntent;
	private Bundle b;
	private ListView showListView;
	private RelativeLayout down_trd;
	private EditText inpEditText;
	private ImageView OKImgView;
	private ImageView addLinks;
	private ImageView addSolve;
	private ImageView addStock;
	private String stockName;
	/**
	 * File name used both when saving the picked bitmap and when building the upload path.
	 */
	private static final String GetImageName = "temp.jpg";
	/**
	 * Raw bytes of a gallery image, kept only until they are decoded and then set to null.
	 */
	private byte[] mContent;
	/**
	 * Server reply written by the send thread and read by SendProgressHandler on the main thread;
	 * null means no reply was obtained.
	 */
	JSONObject blogJ;
	private LinearLayout waiteLinearlayout;
	/**
	 * Static, so a bitmap left here outlives this screen; onCreateBody drops any leftover one.
	 */
	public static Bitmap showBitmap;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int PHOTO_PICKED_WITH_DATA = 3021;
	public static final int CAMERA_WITH_DATA = 3022;
	/**
	 * Picker modes stored in mark_num; 0 is the editing state with no picker open.
	 */
	protected static final int STOCK_FUNCTION_ID = 1;
	protected static final int FRIEND_FUNCTION_ID = 3;
	protected static final int TOPIC_FUNCTION_ID = 2;
	private int mark_num;
	/**
	 * These hold the same list objects as DataCache, so the pickers always filter whatever the
	 * cache holds at that moment.
	 */
	private final List<StocksForSbEntity> stock_name = DataCache.getInstance().myStock;
	private final List<String> topic_name = DataCache.getInstance().myTopic;
	private final List<FriendEntity> friend_name = DataCache.getInstance().myPersonal;
	/**
	 * Filter results per mode; nameScreen only appends, so each caller clears the matching vector
	 * first.
	 */
	private final Vector<String> temporary_stock_name = new Vector<String>();
	private final Vector<String> temporary_topic_name = new Vector<String>();
	private final Vector<String> temporary_friend_name = new Vector<String>();
	/**
	 * Rows behind the current adapter; item clicks look up their position in it, so it must be
	 * rebuilt together with the adapter.
	 */
	private List<HashMap<String, Object>> showList;
	public static ImageView addImage;
	public boolean isExistShowBitmap = false; // 是否存在图片
	public boolean isUploading = false; // 是否正在上传图片
	/**
	 * Id returned by the image upload; null means the post carries no picture.
	 */
	String attach_media;
	String toastText;
	/**
	 * True while a send may start; it is cleared on click and set again on empty input or on a
	 * failed reply, so double taps do not post twice.
	 */
	Boolean sendPressLock = true;
	private boolean isSuccess = false;

	private Boolean uploadImgLock = false; // 标识是否取消上传图片
	ReceiverActivity ra = new ReceiverActivity();

	public ReleaseTwitterActivity() {
		setLayoutResID(R.layout.twitter_release);
	}

	@Override
	public void initView() {
		releaseTwitterEdit = (EditText) findViewById(R.id.twitter_release_edit_text);
		waiteLinearlayout = (LinearLayout) findViewById(R.id.twitter_release_layout_progressBar);
		down_trd = (RelativeLayout) findViewById(R.id.down_trd);
		addStock = (ImageView) findViewById(R.id.twitter_release_iv_stock);
		addSolve = (ImageView) findViewById(R.id.twitter_release_iv_solve);
		addImage = (ImageView) findViewById(R.id.twitter_release_iv_image);
		addLinks = (ImageView) findViewById(R.id.twitter_release_iv_links);
		surplus_upText = (TextView) findViewById(R.id.twitter_release_text_surplus_up);
		surplusText = (TextView) findViewById(R.id.twitter_release_text_surplus);
		surplus_downText = (TextView) findViewById(R.id.twitter_release_text_surplus_down);
		inpEditText = (EditText) findViewById(R.id.title_edit_search);
		OKImgView = (ImageView) findViewById(R.id.title_image_ok);
		showListView = (ListView) findViewById(R.id.twitter_release_inp_listview);
		// May be null when the screen is opened without extras; onCreateBody checks it.
		b = getIntent().getExtras();
	}

	@Override
	public void onCreateBody() {
		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn
				.setBackgroundResource(R.drawable.twitter_release_title_right);
		titleText.setText(R.string.twitter_release_title_text);
		OKImgView.setImageResource(R.drawable.twitter_inp_imgview);
		showListView.setVisibility(View.GONE);
		if (b != null) {
			stockName = b.getString("stockName");
			String nickname = b.getString("nickname");
			String topicName = b.getString("topicName");

			// Only the first non-empty extra is used, in this order: stock, then nickname, then
			// topic. A nickname "amy" becomes "@amy " with a trailing space.
			if (StringUtils.isNotEmpty(stockName)) {
				releaseTwitterEdit.setText(stockName);
			} else if (StringUtils.isNotEmpty(nickname)) {
				releaseTwitterEdit.setText("@" + nickname + " ");
			} else if (StringUtils.isNotEmpty(topicName)) {
				releaseTwitterEdit.setText(topicName);
			}

			// Moves the caret to the end of the prefilled text.
			Editable etable = releaseTwitterEdit.getText();
			Selection.setSelection(etable, etable.length());
		}
		// Drops any picture left in the static field by an earlier screen, so a new post starts
		// without an attachment.
		if (showBitmap != null) {
			showBitmap = null;
			isExistShowBitmap = false;
		}
		if (!isExistShowBitmap) { // 未添加图片
			addImage.setImageDrawable(getResources().getDrawable(
					R.drawable.post_action_pic));
		}

	}

	@Override
	public void initListener() {
		// The left title button opens TabStyleActivity instead of finishing this screen.
		titleLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getApplicationContext(),
						TabStyleActivity.class));
			}
		});
		titleRightBtn.setOnClickListener(new View.OnClickListener() {
			SendProgressHandler sendHandler;
			PostEntity post;
			String message;

			@Override
			public void onClick(View arg0) {
				// While the lock is cleared, further taps do nothing until the handler or the
				// empty check sets it again.
				if (sendPressLock) {
					sendPressLock = false;
					sendHandler = new SendProgressHandler();
					toastText = getResources().getString(R.string.toast_fail);
					post = new PostEntity();
					message = releaseTwitterEdit.getText().toString();
					// A picture-only post gets fixed default text so it passes the length check
					// below.
					if (isExistShowBitmap && message.length() == 0) {
						message = "分享图片";
					}
					if (message.length() > 0) {
						surplus_upText.setText("正在发送中. . .");
						surplusText.setText(" ");
						surplus_downText.setText(" ");
						// The network call runs off the main thread. setMessage reads the
						// listener's message field, because the local Message declared after it is
						// not yet in scope there.
						new Thread(new Runnable() {
							@Override
							public void run() {
								post.setMessage(message);
								blogJ = ProtocolCommon.getInstance().sendBlog(
										post, attach_media);
								Message message = new Message();
								message.arg1 = 1;
								sendHandler.sendMessage(message);
							}
						}).start();
					} else {
						// Empty text with no picture: sending is unlocked again and a warning is
						// shown.
						sendPressLock = true;
						toastText = getResources().getString(R.string.twitter_empty_alert);
						showToast(toastText);
					}
				}
			}
		});
		releaseTwitterEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Shows 140 minus the current length. It can go negative, e.g. 150 characters
				// shows "-10", and sending is not blocked by it.
				surplusText.setText(140 - s.length() + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});
		addStock.setOnTouchListener(Utils.getTouchScale(this));
		addStock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each picker button hides the bottom toolbar, sets the mode and opens the picker
				// with the prefix from retmark.
				down_trd.setVisibility(View.GONE);
				mark_num = STOCK_FUNCTION_ID;
				display(retmark(mark_num));
			}
		});
		addSolve.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				down_trd.setVisibility(View.GONE);
				mark_num = TOPIC_FUNCTION_ID;
				display(retmark(mark_num));
			}
		});
		addLinks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				down_trd.setVisibility(View.GONE);
				mark_num = FRIEND_FUNCTION_ID;
				display(retmark(mark_num));
			}
		});
		// 添加图片：相册或相机，结果在 onActivityResult 中上传
		addImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GetImageIntent = null;
				final CharSequence[] items = { "手机相册", "相机拍摄" };
				AlertDialog.Builder builder = new AlertDialog.Builder(ReleaseTwitterActivity.this);
				builder.setTitle("选择图片");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						// Item 0 picks from the gallery. Item 1 uses the camera, which is offered
						// only while external storage is mounted; otherwise a toast is shown.
						case 0:
							GetImageIntent = GetImageUtil.doPickPhotoFromGallery();
							startActivityForResult(GetImageIntent, PHOTO_PICKED_WITH_DATA);
							break;
						case 1:
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								GetImageIntent = GetImageUtil.doTakePhoto();
								startActivityForResult(GetImageIntent, CAMERA_WITH_DATA);
							} else
								showToast("没有SD卡");
							break;
						}
					}
				});
				builder.create().show();
			}
		});
		inpEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Every "$" and "@" is removed before filtering, so "$600" filters by "600". This
				// also runs when display calls setText.
				String inpString = inpEditText.getText().toString()
						.replace("$", "").replace("@", "");
				// Each mode clears its own result vector, filters again and rebuilds the list.
				switch (mark_num) {
				case STOCK_FUNCTION_ID:
					temporary_stock_name.clear();
					nameScreen(inpString);
					disListView(temporary_stock_name);
					break;
				case TOPIC_FUNCTION_ID:
					temporary_topic_name.clear();
					nameScreen(inpString);
					disListView(temporary_topic_name);
					break;
				case FRIEND_FUNCTION_ID:
					temporary_friend_name.clear();
					nameScreen(inpString);
					disListView(temporary_friend_name);
					break;
				default:
					break;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		showListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Picking an entry restores the editing views before inserting the chosen text.
				releaseTwitterEdit.setVisibility(View.VISIBLE);
				inpEditText.setVisibility(View.GONE);
				OKImgView.setVisibility(View.GONE);
				showListView.setVisibility(View.GONE);
				down_trd.setVisibility(View.VISIBLE);
				titleText.setVisibility(View.VISIBLE);
				titleRightBtn.setVisibility(View.VISIBLE);
				switch (mark_num) {
				case STOCK_FUNCTION_ID:
					// Uses the first six characters of the "code name" row, e.g. the row "123456
					// ABC" inserts "$123456 ".
					releaseTwitterEdit.append("$"
							+ showList.get(arg2).get("name").toString()
									.substring(0, 6) + " ");
					Editable edt1 = releaseTwitterEdit.getText();
					Selection.setSelection(edt1, edt1.length());
					break;
				case TOPIC_FUNCTION_ID:
					// Topic entries are appended unchanged. Friends get "@" and a trailing space.
					releaseTwitterEdit.append(showList.get(arg2).get("name")
							.toString());
					Editable edt2 = releaseTwitterEdit.getText();
					Selection.setSelection(edt2, edt2.length());
					break;
				case FRIEND_FUNCTION_ID:
					releaseTwitterEdit.append("@"
							+ showList.get(arg2).get("name") + " ");
					Editable edt3 = releaseTwitterEdit.getText();
					Selection.setSelection(edt3, edt3.length());
					break;
				default:
					break;
				}
				// Resetting the mode makes the back key leave the screen again instead of closing
				// a picker.
				mark_num = 0;
			}
		});
		// OK inserts what was typed in the picker box rather than a list entry, then restores the
		// editing views.
		OKImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				releaseTwitterEdit.setVisibility(View.VISIBLE);
				inpEditText.setVisibility(View.GONE);
				OKImgView.setVisibility(View.GONE);
				showListView.setVisibility(View.GONE);
				down_trd.setVisibility(View.VISIBLE);
				titleText.setVisibility(View.VISIBLE);
				titleRightBtn.setVisibility(View.VISIBLE);
				switch (mark_num) {
				case STOCK_FUNCTION_ID:
					// A query of only "$" appends a bare "$" so the code can be typed in the main
					// editor. Otherwise the text is appended as typed, adding "$" if missing:
					// "abc" becomes "$abc ".
					if (inpEditText.getText().toString().replace("$", "")
							.length() == 0) {
						releaseTwitterEdit.append("$");
						Editable edt = releaseTwitterEdit.getText();
						Selection.setSelection(edt, edt.length());
					} else {
						if (inpEditText.getText().toString().substring(0, 1)
								.equals("$")) {
							releaseTwitterEdit.append(inpEditText.getText()
									.toString() + " ");
							Editable edt = releaseTwitterEdit.getText();
							Selection.setSelection(edt, edt.length());
						} else {
							releaseTwitterEdit.append("$"
									+ inpEditText.getText().toString() + " ");
							Editable edt = releaseTwitterEdit.getText();
							Selection.setSelection(edt, edt.length());
						}
					}
					break;
				case TOPIC_FUNCTION_ID:
					// An empty topic appends "##" and puts the caret between the two marks (length
					// - 1). Typed text becomes "#text#" with no trailing space.
					if (inpEditText.getText().toString().length() == 0) {
						releaseTwitterEdit.append("##");
						Editable edt = releaseTwitterEdit.getText();
						Selection.setSelection(edt, edt.length() - 1);
					} else {
						releaseTwitterEdit.append("#"
								+ inpEditText.getText().toString() + "#");
						Editable edt = releaseTwitterEdit.getText();
						Selection.setSelection(edt, edt.length());
					}
					break;
				case FRIEND_FUNCTION_ID:
					// Same rules as the stock case, with "@" as the prefix.
					if (inpEditText.getText().toString().replace("@", "")
							.length() == 0) {
						releaseTwitterEdit.append("@");
						Editable edt = releaseTwitterEdit.getText();
						Selection.setSelection(edt, edt.length());
					} else {
						if (inpEditText.getText().toString().substring(0, 1)
								.equals("@")) {
							releaseTwitterEdit.append(inpEditText.getText()
									.toString() + " ");
							Editable edt = releaseTwitterEdit.getText();
							Selection.setSelection(edt, edt.length());
						} else {
							releaseTwitterEdit.append("@"
									+ inpEditText.getText().toString() + " ");
							Editable edt = releaseTwitterEdit.getText();
							Selection.setSelection(edt, edt.length());
						}
					}
					break;
				default:
					break;
				}
				mark_num = 0;
			}
		});
	}

	/**
	 * 根据使用的功能显示标记
	 * 
	 * */
	public String retmark(int num) {
		// Prefix placed in the picker box for each mode: "$" for stocks, nothing for topics, "@"
		// for friends, null for any other value.
		String temp = null;
		switch (num) {
		case STOCK_FUNCTION_ID:
			temp = "$";
			break;
		case TOPIC_FUNCTION_ID:
			temp = "";
			break;
		case FRIEND_FUNCTION_ID:
			temp = "@";
			break;
		default:
			break;

		}
		return temp;
	}

	/**
	 * 
	 * 切换要提示控件的显示
	 * */
	public void display(String temp) {
		// Hides the editor and title and shows the picker box, OK button and list in their place.
		releaseTwitterEdit.setVisibility(View.GONE);
		titleText.setVisibility(View.GONE);
		titleRightBtn.setVisibility(View.GONE);
		inpEditText.setVisibility(View.VISIBLE);
		OKImgView.setVisibility(View.VISIBLE);
		showListView.setVisibility(View.VISIBLE);
		inpEditText.setFocusable(true);
		// setText already fires the picker watcher, which filters with the stripped prefix;
		// initList then fills the list again with an empty query.
		inpEditText.setText(temp);
		Editable edt = inpEditText.getText();
		Selection.setSelection(edt, edt.length()); // 编辑框定位到最后边
		initList();
	}

	/**
	 * 初始化列表
	 * */
	public void initList() {
		// An empty query matches every entry, because indexOf("") returns 0, so each mode shows
		// its full cached list.
		switch (mark_num) {
		case STOCK_FUNCTION_ID:
			temporary_stock_name.clear();
			nameScreen("");
			disListView(temporary_stock_name);
			break;
		case TOPIC_FUNCTION_ID:
			temporary_topic_name.clear();
			nameScreen("");
			disListView(temporary_topic_name);
			break;
		case FRIEND_FUNCTION_ID:
			temporary_friend_name.clear();
			nameScreen("");
			disListView(temporary_friend_name);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据用户输入不断筛选名单
	 * 
	 * */
	public void nameScreen(String inpString) {
		// Matching is a case-sensitive substring test. Stock rows are built as code, a space, then
		// name, so a query can match either part.
		switch (mark_num) {
		case STOCK_FUNCTION_ID:
			for (StocksForSbEntity type : stock_name) {
				if ((type.getStockCode() + " " + type.getStockName()).indexOf(inpString) != -1)
					temporary_stock_name.add(type.getStockCode() + " "
							+ type.getStockName());
			}
			break;
		case TOPIC_FUNCTION_ID:
			for (String type : topic_name) {
				if (type.indexOf(inpString) != -1)
					temporary_topic_name.add(type);
			}
			break;
		case FRIEND_FUNCTION_ID:
			for (FriendEntity type : friend_name) {
				if (type.getNickname().indexOf(inpString) != -1)
					temporary_friend_name.add(type.getNickname());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 将筛选后的列表添加到表格中
	 * */
	public void disListView(Vector str_name) {
		// Each name is wrapped in a one-key map under "name", which the SimpleAdapter binds to the
		// item's text view. A new adapter replaces the old one on every call.
		showList = new ArrayList<HashMap<String, Object>>();
		for (Object object : str_name) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", object);
			showList.add(map);
		}
		SimpleAdapter showListAdapter = new SimpleAdapter(
				getApplicationContext(), showList,
				R.layout.twitter_release_show_item,
				new String[] { "name" }, new int[] { R.id.twitter_release_show_item_name });
		showListView.setAdapter(showListAdapter);
	}

	/**
	 * 响应返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a press is handled; held-key repeats are ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			// With a picker open, back only closes it and returns to the editor.
			if (mark_num != 0) {
				releaseTwitterEdit.setVisibility(View.VISIBLE);
				inpEditText.setVisibility(View.GONE);
				OKImgView.setVisibility(View.GONE);
				showListView.setVisibility(View.GONE);
				down_trd.setVisibility(View.VISIBLE);
				titleText.setVisibility(View.VISIBLE);
				titleRightBtn.setVisibility(View.VISIBLE);
				mark_num = 0;
			} else {
				// Leaving the screen: uploadImgLock makes a running upload thread return without
				// notifying its handler, and the picture and attachment id are dropped.
				super.onKeyDown(keyCode, event);
				uploadImgLock = true;
				// 清空
				showBitmap = null;
				attach_media = null;
			}
		}
		// Returns false on every path, including the picker case.
		return false;
	}

	/**
	 * 拍照及获取SD图片
	 * */
	@Override
	/* 系统请求码，判断是来自调用活动的返回，代表添加图片 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); // 调用父类方法
		ContentResolver resolver = getContentResolver(); // 内容解析器
		// A cancelled picker or camera returns no data, and then nothing happens.
		if (data != null) {
			switch (requestCode) {

				case PHOTO_PICKED_WITH_DATA:
	
					/** 从相册取原图 */
					try {
						// uri 图片的路径
						Uri originalUri = data.getData();
						BitmapFactory.Options options = new BitmapFactory.Options();
						// A sample size of 2 decodes at half width and half height, a quarter of
						// the pixels.
						options.inSampleSize = 2; // 设置缩放比例
						// 将输入流中读取的字节流数据，以指定长度在此字节数组的指定偏移量后开始存储 将此 URI 解析为一个 Bitmap 对象。
						InputStream inputStream = resolver.openInputStream(Uri
								.parse(originalUri.toString()));
						// The whole stream is read into memory first, then decoded from the byte
						// array.
						mContent = GetImageUtil.readStream(inputStream);
						try{
							showBitmap = GetImageUtil.getPicFromBytes(mContent, options); // 设置指定图片的源文件
						}catch(Exception e){
							showToast("该图片大小符合上传标准");
						}
						if (mContent != null) {
							mContent = null;
						}
						inputStream.close(); // 关闭输入流
					} catch (Exception e1) {
						System.out.println(e1.getMessage());
					}
					break;
				case CAMERA_WITH_DATA: // 从相机取图片
					/** 照相的原图 */
					try {
						super.onActivityResult(requestCode, resultCode, data); // 调用父类方法
						Bundle extras = data.getExtras();
						// The camera result is read as the bitmap carried in the "data" extra.
						showBitmap = (Bitmap) extras.get("data");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					break;
				default:
					break;
			}
			// Any bitmap obtained above is saved to a file and uploaded at once, while a wait
			// indicator is shown.
			if (showBitmap != null) {
				final UploadImageHandler uploadHandler = new UploadImageHandler();
				waiteLinearlayout.setVisibility(View.VISIBLE);
				isUploading = true;
				// The new picture replaces any earlier upload, also when this one fails.
				attach_media = null;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The bitmap is saved to a file first, and the static reference is cleared
						// right after so it is not held during the upload.
						boolean result = GetImageUtil.saveImage(GetImageName, showBitmap);
						showBitmap = null;
						if (result) {
							// Upload path: external storage directory, then /PGK/Camera/, then the
							// saved file name.
							String path = Environment.getExternalStorageDirectory() + "/PGK/Camera/" + GetImageName;
							String descript = GetImageName;
							// Connectivity is checked again just before the upload; with no
							// connection attach_media stays null.
							DataCache.getInstance().internet = Utils
									.hasInternet(ReleaseTwitterActivity.this);
							if (DataCache.getInstance().internet) {
								attach_media = ProtocolCommon.getInstance().uploadImage("3001", path,descript);
							}
							// Back was pressed during the upload: the lock is reset for the next
							// time and the handler is not notified.
							if (uploadImgLock) {
								uploadImgLock = false;
								return;
							}
						} else {
							// A toast must be shown on the main thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showToast("图片获取失败");
								}
							});
						}
						// Reached after a failed save and after an upload; the handler decides the
						// outcome from attach_media alone.
						Message message = new Message();
						uploadHandler.sendMessage(message);
					}
				}).start();
			}
		}
	}

	/**
	 * Registers a new receiver for "DELETE_PIC" broadcasts, accepting only senders that hold
	 * Constant.BROADCAST_PERMISSION.
	 */
	public void ReceiverBroad() {
		ReceiverActivity ra = new ReceiverActivity();
		IntentFilter inf = new IntentFilter();
		inf.addAction("DELETE_PIC");
		registerReceiver(ra, inf, Constant.BROADCAST_PERMISSION, null);
	}

	/**
	 * Resets the screen to the no-picture state: default icon, no bitmap, no attachment id.
	 */
	class ReceiverActivity extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			addImage.setImageResource(R.drawable.post_action_pic);
			showBitmap = null;
			isExistShowBitmap = false;
			attach_media = null;
		}
	}

	/**
	 * Created on the main thread in onActivityResult, so its messages are handled there and it may
	 * touch views.
	 */
	class UploadImageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			waiteLinearlayout.setVisibility(View.GONE);
			isUploading = false;
			// Success means the upload returned an id. The icon changes only on success; on
			// failure the icon is left as it was.
			if (attach_media != null) {
				addImage.setImageDrawable(getResources().getDrawable(R.drawable.post_action_on_withpic));
				toastText = "图片上传成功";
				isExistShowBitmap = true;
			} else {
				toastText ="图片上传失败";
				isExistShowBitmap = false;
			}
			showToast(toastText);
		}
	}

	/**
	 * Created in the send click handler on the main thread; runs once the send thread has stored
	 * blogJ.
	 */
	class SendProgressHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (blogJ != null) {
					// Only a "result" of "success" counts; a reply without it fails. The send lock
					// stays cleared after success because the screen finishes.
					if (blogJ.has("result") && blogJ.getString("result").equals("success")) {
						isSuccess = true;
						toastText = getResources().getString(R.string.toast_success);
						// 清空
						showBitmap = null;
					} else {
						isSuccess = false;
						sendPressLock = true;
						toastText = getResources().getString(R.string.toast_fail);
					}
					// On success, a "REFRESH" broadcast with MyhomeMarking set to "REFRESH" is
					// sent and the screen finishes.
					if (isSuccess) {
						Intent intent = new Intent();
						Bundle b = new Bundle();
						b.putString("MyhomeMarking", "REFRESH");
						intent.putExtras(b);
						intent.setAction("REFRESH");
						sendBroadcast(intent);
						finish();
					} else {
						// On failure the counter shows "140" again rather than the actual
						// remaining count, while the typed text stays in the editor.
						surplus_upText.setText(R.string.twitter_text_surplus_up);
						surplusText.setText("140");
						surplus_downText.setText(R.string.twitter_text_surplus_down);
					}
				} else {
					// No reply at all is treated like a failed one: the same toast, counter reset
					// and unlocked send.
					toastText = getResources().getString(R.string.toast_fail);
					surplus_upText.setText(R.string.twitter_text_surplus_up);
					surplusText.setText("140");
					surplus_downText.setText(R.string.twitter_text_surplus_down);
					sendPressLock = true;
				}
				showToast(toastText);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
