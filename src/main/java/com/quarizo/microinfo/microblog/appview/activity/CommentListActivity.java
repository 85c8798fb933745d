/*
 * Shows the comments of one post as a paged list and lets the user act on each one. Each load runs
 * ProtocolCommon.commentListProtocol on a worker thread, which leaves the page in reviewList and
 * posts HANDLE_REFRESH. The handler then appends those entries as rows of listData and refreshes
 * the adapter. refreshThreadFlag lets only one load run at a time, and page counts the pages
 * fetched. A "REFRESH" broadcast empties the list and starts again from page 1, and tapping a row
 * opens a menu whose choice index selects reply, copy, profile, SMS or mail.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.entity.ReviewEntity;
import com.quarizo.microinfo.microblog.appview.services.MsgService;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.utils.DateUtil;
import com.quarizo.microinfo.utils.Utils;
import com.quarizo.microinfo.widget.InEventAdapter;
import com.quarizo.microinfo.utils.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CommentListActivity extends BaseActivity {
	final int LIST_REDITECT = 0;
	private final int HANDLE_REFRESH = 1; // 更新数据
	/**
	 * These five values are the indexes of the menu entries built in the item click listener, so
	 * their order must match that array.
	 */
	private final int DO_COMMENT = 0; // 回复
	private final int COPY_COMMENT = 1; // 复制评论
	private final int VIEW_PERSONOL = 2; // 查看人资料
	private final int SMS_SHARE = 3; // 短信分享
	private final int MAIL_SHARE = 4; // 邮件分享
	private ListView listView;
	/**
	 * Row index last tapped; onselect reads the row at this index, so it must stay below
	 * listData.size().
	 */
	private int viewPosition;
	/**
	 * True while no load is running: loadData clears it and the HANDLE_REFRESH handler sets it
	 * back.
	 */
	private boolean refreshThreadFlag = true;
	/**
	 * One map per shown comment, keyed by the adapter's column names plus postId, parentId, userId
	 * and reviewEntity for the menu actions.
	 */
	private List<HashMap<String, Object>> listData;
	/**
	 * Filled by the load thread from the launch extras and stored as parentId in every row and
	 * reply.
	 */
	private String postId = "";
	/**
	 * Page to fetch; starts at 1, raised by the footer and reset to 1 by the REFRESH broadcast.
	 */
	private int page = 1; // 存取page页的值
	private Handler handler;
	/**
	 * Hand-off from the load thread to the UI thread: set by the worker, turned into rows and
	 * nulled by refreshData.
	 */
	private List<ReviewEntity> reviewList = null;
	private SimpleAdapter commentListAdapter = null;
	private TextView tv;
	private ProgressBar pd;
	private LinearLayout ll;
	private ReceiverActivity ra;

	/**
	 * Launch extras; postId is read from it as an int.
	 */
	private Bundle budle;

	/**
	 * 分享用的评论内容
	 */
	private String shareText = null;

	public CommentListActivity() {
		setLayoutResID(R.layout.comment_list);
	}

	public void initListener() {
		titleLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new comment on the post itself, so parentId is null, unlike a reply from the
				// menu, which passes the post id as parentId.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("postId", String.valueOf(budle
						.getInt("postId")));
				bundle.putString("parentId", null);
				intent.putExtras(bundle);
				intent.setClass(getApplicationContext(),
						ReplyTwitterActivity.class);
				startActivity(intent);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				viewPosition = position;
				// Positions at or beyond listData.size(), such as the footer row, open no menu,
				// which keeps viewPosition a valid index for onselect.
				if (listData == null || listData.size() == 0
						|| viewPosition >= listData.size()) {

				} else {
					String[] choices = {
							"　回复此评论", "　复制此评论", "　查看此人资料", "　短信分享给好友", "　邮件分享给好友", };
					AlertDialog dialog = new AlertDialog.Builder(
							CommentListActivity.this).setTitle("操作菜单")
							.setItems(choices, onselect).create();
					dialog.show();
				}
			}
		});
	}

	// 处理评论列表加载结果
	private class CommentListDataHandler extends Handler {
		/**
		 * Runs on the thread that created it in initView; it hides the footer spinner, allows the
		 * next load and appends the fetched page.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLE_REFRESH:
				pd.setVisibility(View.INVISIBLE);
				// The flag is reset before refreshData so the footer can ask for the next page
				// once this one is shown.
				refreshThreadFlag = true;
				refreshData();
				break;
			default:
				break;
			}

		}
	}

	public void initView() {
		listView = (ListView) findViewById(R.id.comment_lv_list);
		handler = new CommentListDataHandler();
		budle = this.getIntent().getExtras();
	}

	@Override
	public void onCreateBody() {
		receiverBroad();
		titleLeftBtn.setText(R.string.back);

		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setBackgroundResource(R.drawable.send_comment);

		display();
	}

	public void display() {
		String[] myhomeStr = { "cmtbtn", "name", "time", "context" };
		// 声明listData
		listData = new ArrayList<HashMap<String, Object>>();
		// 设置SimpleAdapter
		commentListAdapter = new InEventAdapter(this, listData,
				R.layout.comment_item, myhomeStr, new int[] {
						R.id.comment_item_img_cmtbtn,
						R.id.comment_item_txt_name,
						R.id.comment_item_txt_time,
						R.id.comment_item_txt_context });
		// Added before setAdapter, as older ListView versions require for footer views.
		listView.addFooterView(getFooterView());
		listView.setAdapter(commentListAdapter);
		listView.setSelection(1);
		loadData(page);
	}

	// 刷新数据
	private void refreshData() {

		// A page with fewer than MORE_LOAD_NUMBER entries is taken as the last, so the "more"
		// footer is hidden; a null reviewList keeps the footer visible.
		if (reviewList != null && reviewList.size() < Constant.MORE_LOAD_NUMBER) {
			ll.setVisibility(View.GONE);
		} else {
			ll.setVisibility(View.VISIBLE);
		}
		if (reviewList != null) {
			Iterator<ReviewEntity> it = reviewList.iterator();

			while (it.hasNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();

				ReviewEntity re = it.next();
				map.put("postId", re.getPostId());
				map.put("parentId", postId);
				map.put("userId", re.getUser().getId());
				map.put("cmtbtn", R.drawable.comment_item_btn_selector);
				map.put("name", re.getUser().getNickname());
				map.put("time", DateUtil.showFriendTime(re.getCreateDate()));
				map.put("context", re.getReviewContent());
				map.put("reviewEntity", re);
				listData.add(map);
			}

			// Cleared so a later refresh cannot append the same page twice.
			reviewList = null;

			commentListAdapter.notifyDataSetChanged();
		}
	}

	// 接收评论列表
	private void loadData(final int page) {
		// A call made while a load is running is dropped, so the page passed in is not fetched.
		if (refreshThreadFlag == true) {
			Toast.makeText(this.getApplicationContext(),
					R.string.load_information, Toast.LENGTH_SHORT).show();
			new Thread() {

				@Override
				public void run() {
					if (budle != null) {
						// postId is re-read on every load; with no extras it keeps its empty
						// default.
						postId = String.valueOf(budle.getInt("postId"));
					}
					reviewList = ProtocolCommon.getInstance()
							.commentListProtocol(postId, String.valueOf(page));
					// Only the first page clears the unread-comment flag in DataCache and
					// announces the change with the sysMsgNotity broadcast.
					if (page == 1) {
						DataCache.getInstance().userMsgs[MsgService.MSG_COMMENT] = false;
						sendBroadcast(new Intent("com.quarizo.microinfo.R.sysMsgNotity"));
					}
					Message m = new Message();
					m.what = HANDLE_REFRESH;
					handler.sendMessage(m);
				}
			}.start();
			// Cleared here on the UI thread; the HANDLE_REFRESH message is queued to that same
			// thread, so it cannot reset the flag before this line runs.
			refreshThreadFlag = false;
		}

	}

	private View getFooterView() {
		ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		pd = new ProgressBar(this, null,
				android.R.attr.progressBarStyleSmall);
		pd.setVisibility(View.INVISIBLE);
		pd.setBackgroundColor(0xFF888888);
		ll.addView(pd);

		tv = new TextView(this);

		tv.setText("更多");
		tv.setTextSize(20);
		tv.setHeight(50);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.BLACK);
		tv.setTag("noItem");
		ll.addView(tv);
		ll.setGravity(Gravity.CENTER);

		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The spinner shows on every tap, but a new page is requested only when no load is
				// running; otherwise page is left unchanged.
				pd.setVisibility(View.VISIBLE);
				if (refreshThreadFlag) {
					page++;
					loadData(page);
				}
			}

		});
		return ll;
	}

	DialogInterface.OnClickListener onselect = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent();
			Bundle b = new Bundle();
			// Read for every choice, though only the SMS and mail cases use it.
			shareText = listData
					.get(viewPosition).get("context").toString();
			switch (which) {
			case DO_COMMENT:
				b.putString("postId",
						listData
								.get(viewPosition).get("postId").toString()); // 对评论的回复
				// The reply targets this comment's own postId, while parentId carries the post
				// whose comments are listed.
				b.putString("parentId", postId); // 对评论的回复
				intent.putExtras(b);
				intent.putExtra("reviewEntity",
						(ReviewEntity) listData
								.get(viewPosition).get("reviewEntity"));
				intent.setClass(getApplicationContext(),
						ReplyTwitterActivity.class);
				startActivity(intent);
				break;
			case COPY_COMMENT:
				// 实例化剪切板
				ClipboardManager cbm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				showToast((String) listData
						.get(viewPosition).get("context"));
				cbm.setText((String) listData
						.get(viewPosition).get("context"));
				break;
			case VIEW_PERSONOL:
				Intent intent1 = new Intent(getApplicationContext(),
						PersonalDataActivity.class);
				// The cast requires refreshData to have stored userId as an Integer.
				b.putInt("userId", (Integer) listData
						.get(viewPosition).get("userId"));
				intent1.putExtras(b);
				startActivity(intent1);
				break;
			case SMS_SHARE:
				Intent it = Utils.sendSMS(shareText
						+ getString(R.string.share_text_pgk));
				startActivity(it);
				break;
			case MAIL_SHARE:
				Intent it1 = Utils.sendMail(
						getString(R.string.share_mail_subject),
						shareText
								+ getString(R.string.share_text_pgk));
				startActivity(it1);
				break;
			default:
				break;
			}

		}
	};

	public void receiverBroad() {
		ra = new ReceiverActivity();
		IntentFilter inf = new IntentFilter();
		inf.addAction("REFRESH");
		// Only senders holding Constant.BROADCAST_PERMISSION reach this receiver.
		registerReceiver(ra, inf, Constant.BROADCAST_PERMISSION, null);
	}

	class ReceiverActivity extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {

			if (reviewList != null) {
				reviewList.clear();
			}
			// Rows are dropped here, but the list on screen changes only when refreshData notifies
			// the adapter.
			listData.clear();
			page = 1;
			loadData(page);
		}
	}

	@Override
	protected void onDestroy() {
		// 注销广播接收器
		if (ra != null) {
			// Pairs with registerReceiver in receiverBroad.
			this.unregisterReceiver(ra);
		}
		super.onDestroy();
	}
}
