/*
 * Lists comment messages for the current user with pull-to-refresh and a load-more control, and
 * offers reply, profile and original-post actions for each row. Every fetch runs MyCommentRunable
 * on the cached thread pool: a null offset asks for the newest page, otherwise the id of the last
 * shown row, and the runnable fills listData, then posts HANDLER_REFRESH or HANDLER_MORE to
 * MyCommentHandler. The handler turns listData into row maps in listViewDate through addListDate.
 * refreshAndMore is cleared before each fetch and set again by the handler, so only one fetch is
 * pending at a time. A refresh also clears the comment-message flag in DataCache and broadcasts
 * the change.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.base.BaseListView;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.entity.MyCommentEntity;
import com.quarizo.microinfo.microblog.appview.services.MsgService;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.utils.Constant;
import com.quarizo.microinfo.utils.DateUtil;
import com.quarizo.microinfo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 评论消息列表
 */
public class MyCommentActivity extends BaseActivity {
	private BaseListView listView;// 列表

	private Handler handler;
	private ExecutorService exec;
	private final int HANDLER_REFRESH = 0;
	private final int HANDLER_MORE = 1;
	/**
	 * Indices into the three-item action menu, in the order the items array lists them.
	 */
	private final int DO_COMMENT = 0;
	private final int VIEW_PERSONOL = 1;
	private final int VIEW_BLOG = 2;
	private int viewPosition;

	private LinearLayout waiteLinearlayout;
	private List<HashMap<String, Object>> listViewDate = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter commentListAdapter = null;
	private List<MyCommentEntity> listData;
	/**
	 * Null means the next fetch refreshes the newest page; otherwise it holds the id of the bottom
	 * row, used to page older entries.
	 */
	private Integer offset = null;
	private boolean refreshAndMore = true;
	/**
	 * Count of new rows found by the last refresh, passed to endRefresh and then reset to 0.
	 */
	private int refreshNumber = 0;

	public MyCommentActivity() {
		setLayoutResID(R.layout.mycomment);
	}

	@Override
	public void initListener() {
		// 点击下拉刷新
		listView.setOnRefreshListener(new BaseListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (refreshAndMore) {
					refreshAndMore = false;
					offset = null;
					exec.execute(new MyCommentRunable());
				} else {
					showToast(R.string.data_obtained_please_later);
					listView.endRefresh();
				}
			}
		});

		// 重新加载点击事件
		listView.setOnClickmMoreViewListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (refreshAndMore) {
					refreshAndMore = false;
					listView.moreDataLoadStart();
					// Load more pages from the id of the bottom row, e.g. rows with ids 90 down to
					// 61 give offset 61; with no rows it falls back to a refresh.
					if (listViewDate != null && listViewDate.size() > 0) {
						offset = (Integer) (listViewDate.get(listViewDate
								.size() - 1).get("id"));
					} else {
						offset = null;
					}

					exec.execute(new MyCommentRunable());
				} else if (!refreshAndMore) {
					showToast(R.string.data_obtained_please_later);
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Positions are shifted down by one before indexing; results below 0 or equal to
				// the row count have no entry and are ignored, e.g. position 0 gives -1 and
				// returns.
				viewPosition = position - 1;
				if (listViewDate == null || listViewDate.size() == 0
						|| viewPosition == listViewDate.size()
						|| viewPosition < 0) {
					return;
				}

				String[] items = { "　回复评论", "　查看个人信息", "　查看原微博" };
				AlertDialog alertDialog = new AlertDialog.Builder(getParent())
						.setTitle("操作菜单").setItems(items, onselect).create();

				alertDialog.show();

			}
		});
	}

	/**
	 * 
	 * 操作菜单选择处理：回复评论、查看个人信息、查看原微博
	 */
	DialogInterface.OnClickListener onselect = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			Intent intent = new Intent();
			Bundle b = new Bundle();
			switch (which) {

			// Replying passes the post id, this comment's id as parentId and the commenter's
			// nickname to ReplyTwitterActivity.
			case DO_COMMENT:
				b.putString(
						"postId",
						listViewDate.get(viewPosition).get("postId")
								.toString());
				b.putString("parentId",
						listViewDate.get(viewPosition).get("id").toString());
				b.putString("atNickname",
						listViewDate.get(viewPosition).get("name").toString());
				intent.putExtras(b);
				intent.setClass(getApplicationContext(),
						ReplyTwitterActivity.class);
				startActivity(intent);

				break;
			case VIEW_PERSONOL:
				intent = new Intent(getApplicationContext(),
						PersonalDataActivity.class);
				b.putInt("userId",
						(Integer) listViewDate.get(viewPosition).get(
								"reviewUserId"));
				intent.putExtras(b);
				startActivity(intent);
				break;
			case VIEW_BLOG:

				intent = new Intent(getApplicationContext(),
						TwitterSinglepage.class);

				intent.putExtra("postId",
						listViewDate.get(viewPosition).get("postId").toString());
				startActivity(intent);

				break;
			}
		}
	};

	@Override
	public void initView() {

		waiteLinearlayout = (LinearLayout) findViewById(R.id.mycomment_layout_progressBar);
		listView = (BaseListView) findViewById(R.id.mycomment_lv_list);
		// exec and handler are created here, so initView has to run before onCreateBody or any
		// listener submits a fetch.
		exec = Executors.newCachedThreadPool();
		handler = new MyCommentHandler();
	}

	@Override
	public void onCreateBody() {
		exec.execute(new MyCommentRunable());

	}

	/**
	 * 
	 * 显示列表
	 * 
	 */
	public void display() {

		String[] mycommentStr = new String[] { "face", "name", "time",
				"context", "rdtcontext", "redirect", "comment" };
		addListDate();
		commentListAdapter = new SimpleAdapter(getApplicationContext(),
				listViewDate, R.layout.mycomment_item, mycommentStr,
				new int[] { R.id.mycomment_item_img_face,
						R.id.mycomment_item_txt_name,
						R.id.mycomment_item_txt_time,
						R.id.mycomment_item_txt_context,
						R.id.mycomment_item_txt_rdtcontext,
						R.id.mycomment_item_txt_redirect,
						R.id.mycomment_item_txt_comment });
		// SimpleAdapter has no default binding for Bitmap values, so the face bitmap is set here;
		// returning false leaves every other column to the default text and image binding.
		commentListAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				if ((view instanceof ImageView) && (data instanceof Bitmap)) {
					ImageView face = (ImageView) view;
					Bitmap bmp = (Bitmap) data;
					face.setImageBitmap(bmp);
					return true;
				}
				return false;
			}
		});
		listView.setAdapter(commentListAdapter);// 显示列表
		listView.setSelection(1);// 默认选择第二项
		waiteLinearlayout.setVisibility(View.GONE);// 隐藏等待条

	}

	/**
	 * 
	 * 添加数据
	 * 
	 */
	private void addListDate() {

		HashMap<String, Object> hashMap = null;
		// Appends one map per entity to listViewDate; the refresh path clears the list first, the
		// load-more path keeps it.
		for (MyCommentEntity comment : listData) {
			hashMap = new HashMap<String, Object>();
			hashMap.put("face", Utils.returnLocalBitMap(this, Utils
					.getUrl(comment.getReviewAvatar())));
			hashMap.put("name", comment.getReviewNickname());
			hashMap.put("time",
					DateUtil.showFriendTime(comment.getCreateDate()));
			hashMap.put("context", comment.getReviewContent());

			String reviewTypeStr;

			// The context line depends on who wrote the commented item: if it is the logged-in
			// user, parentId 0 means a reply to my post and any other value a reply to my comment;
			// otherwise the author's nickname is used, giving "<nickname>:<content>".
			if (comment.getAuthorId() == DataCache.getInstance().user.getId().intValue()) {
				if (comment.getParentId() == 0) {
					reviewTypeStr = "回复我的微博";
				} else {
					reviewTypeStr = "回复我的评论";
				}
			} else {
				reviewTypeStr = comment.getAuthorNickname();
			}
			hashMap.put("rdtcontext", reviewTypeStr + ":" + comment.getContent());
			
			
			// These values are not shown by the adapter but are read by the load-more offset and
			// the action menu.
			hashMap.put("id", comment.getId());
			hashMap.put("postId", comment.getPostId());
			hashMap.put("reviewUserId", comment.getReviewUserID());

			listViewDate.add(hashMap);
		}

	}

	public class MyCommentHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Restored for both message kinds, so the next refresh or load more may start.
			refreshAndMore = true;
			Boolean[] userMsgs;
			switch (msg.what) {
			case HANDLER_REFRESH:

				// An empty refresh result keeps the rows already shown; a non-empty one replaces
				// them and rebuilds the adapter.
				if (listData != null && listData.size() > 0) {

					listViewDate.clear();
					display();

				}

				listView.endRefresh(getApplicationContext(), refreshNumber, Constant.TOAST_TOP_HEIGHT_FIFTY);
				refreshNumber = 0;
				listView.moreDataloadComplete();

				try {// 清除评论消息提醒并通知

					// The catch keeps a failure here from breaking the refresh; it is only logged.
					userMsgs = DataCache.getInstance().userMsgs;
					userMsgs[MsgService.MSG_COMMENT] = false;
					sendBroadcast(new Intent("com.quarizo.microinfo.R.sysMsgNotity"));
				} catch (Exception e) {
					Log.e("PGK", "System Msg Error!");
					e.printStackTrace();
				}

				break;
			case HANDLER_MORE:
				// Older rows are appended to the same list the adapter holds, so
				// notifyDataSetChanged shows them without a new adapter.
				addListDate();
				commentListAdapter.notifyDataSetChanged();
				listView.moreDataloadComplete();
				break;

			default:
				break;
			}
		}
	}

	public class MyCommentRunable implements Runnable {
		@Override
		public void run() {

			// offset is read here and again to choose the message kind; listeners only change it
			// while refreshAndMore is true, and it stays false until this fetch's message is
			// handled.
			listData = ProtocolCommon.getInstance()
					.getMyCommentList(offset);
			for (MyCommentEntity comment : listData) { // avatars download here, so addListDate on the UI thread reads them from the cache
				Utils.returnLocalBitMap(MyCommentActivity.this, Utils.getUrl(comment.getReviewAvatar()));
			}
			// On a refresh, counts fetched entries that come before the current top row, e.g. top id
			// 50 and fetched ids 53, 52, 51, 50 give 3; with no match the whole page is counted.
			if (listData == null || listData.size() <= 0 || offset != null) {
				refreshNumber = 0;
			} else {
				if (listViewDate == null || listViewDate.size() <= 0) {
					refreshNumber = 0;
				} else {
					for (MyCommentEntity entity : listData) {
						if (String.valueOf(entity.getId()).equals(
								String.valueOf(listViewDate.get(0).get("id")))) {
							break;
						} else {
							refreshNumber += 1;
						}
					}

				}
			}

			Message msg = new Message();
			// A null offset posts HANDLER_REFRESH, and any id posts HANDLER_MORE.
			if (offset == null) {
				msg.what = HANDLER_REFRESH;
			} else {
				msg.what = HANDLER_MORE;
			}
			handler.sendMessage(msg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and opens ProChooseActivity, as in the other menu screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果是退出键
			startActivity(new Intent(this, ProChooseActivity.class));
			return true;
		} else {
			super.onKeyDown(keyCode, event);
			return false;
		}

	}

}
