/*
 * Shows the private-letter conversation with one other user, whose id arrives as the "formUserId"
 * extra, in a list with pull-to-refresh and a tap-to-load-more footer. getServerData fetches a
 * page on a worker thread, preloads avatars, counts new letters on refresh and posts to
 * LetterSingleHandler, which rebuilds row maps in listData on the UI thread and updates the list.
 * Tapping a row opens a dialog to reply, delete that letter or delete the whole conversation;
 * deletions run on worker threads and report through DeletePrivateLetterHandler, which trims
 * listData and broadcasts. refreshAndMore is cleared when a refresh or more-load starts and set
 * when a result is handled, so requests made meanwhile only get a wait toast.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.base.BaseListView;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.entity.PrivateLetterEntity;
import com.quarizo.microinfo.entity.UserEntity;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.utils.Constant;
import com.quarizo.microinfo.utils.DateUtil;
import com.quarizo.microinfo.utils.Utils;
import com.quarizo.microinfo.widget.CrossAdapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LetterSingleActivity extends BaseActivity {

	/* 刷新 */
	final int UPDATE_REFRESH = 0;
	/* 更多刷新 */
	final int UPDATE_MORE = 1;
	/* 默认阻塞式加载 */
	final int UPDATE_DEFAULT = 2;

	final int HANDLER_HEADER = 3;

	/* 当前加载方式：刷新、更多或默认加载 */
	private int updateMode = UPDATE_DEFAULT;

	private LinearLayout waiteLinearlayout;

	private UserEntity user;

	private BaseListView listView;

	private SimpleAdapter letterSingleAdapter;

	/**
	 * Offset sent to the server: the id of the last row when loading more, otherwise null.
	 */
	private String LIST_REDITECT = null;

	private List<PrivateLetterEntity> letterSingleList;

	/**
	 * One map per row, holding the adapter keys plus "id", "who", "userId", "nickName" and
	 * "typeId" read by the row dialog; ListView positions run one ahead of these indexes, hence
	 * the position - 1 lookups.
	 */
	private LinkedList<HashMap<String, Object>> listData = new LinkedList<HashMap<String, Object>>();

	/**
	 * Row layouts handed to CrossAdapter; each row's "who" is 0 for letters this user sent and 1
	 * for received ones.
	 */
	private final int[] resources = {
			R.layout.letter_singleton_item_order,
			R.layout.letter_singleton_item_me };

	/**
	 * Dialog items; the index chosen is the switch value in selectId (0 reply, 1 delete this
	 * letter, 2 delete the conversation).
	 */
	private String[] dataStr = { "回复私信", "删除该私信", "删除与此人私信" };

	private LetterSingleHandler letterSingleHandler = new LetterSingleHandler();

	/**
	 * Size of the last fetched page; a page of fewer than MORE_LOAD_NUMBER letters makes the more
	 * button report no more data.
	 */
	int postListSize = 0;

	private String typeId = null;
	private String id = null;
	private String nickName = null;
	private String formUserId;
	private Integer userId;
	private String toastText;
	/**
	 * False while a load is pending, and also before the first page arrives.
	 */
	private boolean refreshAndMore = false;

	/**
	 * Number of letters a refresh found above the current top row, shown by endRefresh and then
	 * reset.
	 */
	private int refreshNumber = 0;

	public LetterSingleActivity() {
		super();
		this.setLayoutResID(R.layout.letter_single);
	}

	@Override
	public void initListener() {
		listView.setOnRefreshListener(new DropDownRefreshListener());
		listView.setOnClickmMoreViewListener(new MoreOnClickListener());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// A no-argument Handler delivers to the looper of the thread that constructs it, so
			// the deletion workers use it to reach the list safely.
			DeletePrivateLetterHandler dplh = new DeletePrivateLetterHandler();

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Copied into a final local so the dialog listener can capture the tapped
				// position.
				final int onClickId = position;
				new AlertDialog.Builder(LetterSingleActivity.this)
						.setTitle("对话操作")
						.setItems(dataStr, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								selectId(which, onClickId);
							}
						}).create().show();
			}

			// Reads the tapped row into the activity fields first, so each branch and its worker
			// thread see that row's values.
			public void selectId(int selectId, final int onClickId) {
				id = String.valueOf(listData.get(onClickId - 1).get("id"));
				nickName = (String) listData.get(onClickId - 1).get("nickName");
				typeId = (String) listData.get(onClickId - 1).get("typeId");
				userId = (Integer) listData.get(onClickId - 1).get("userId");
				switch (selectId) {
				case 0:
					Intent letterSendIntent = new Intent(
							getApplicationContext(), LetterSendActivity.class);
					Bundle LetterSendBundle = new Bundle();
					LetterSendBundle.putString("nickName", nickName);
					letterSendIntent.putExtras(LetterSendBundle);
					startActivity(letterSendIntent);
					break;
				case 1:
					// typeId is "1" when this user sent the letter and "0" when received; if
					// parsing throws, result stays false and the row is kept.
					new Thread(new Runnable() {
						@Override
						public void run() {
							JSONObject resultData = ProtocolCommon
									.getInstance().deletePrivateLetter(typeId,
											id);
							boolean result = false;
							String msg = null;
							try {
								result = resultData.getBoolean("result");
								if (result) {
									msg = "删除私信成功！";
								} else {
									msg = "删除私信失败！";
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							android.os.Message m = new android.os.Message();
							Bundle bundle = new Bundle();
							bundle.putBoolean("result", result);
							bundle.putString("msg", msg);
							// Carried back so the handler removes the same row that was tapped.
							bundle.putInt("onClickId", onClickId);
							// arg1 1 marks a single-letter deletion; the conversation deletion
							// below uses 0.
							m.arg1 = 1;
							m.setData(bundle);
							dplh.sendMessage(m);
						}
					}).start();
					break;
				case 2:
					// Deletes by the other party's userId rather than a letter id, clearing every
					// row on success.
					new Thread(new Runnable() {
						@Override
						public void run() {
							JSONObject resultData = ProtocolCommon
									.getInstance().deleteLetter(Constant.CMD_DELETE_A_CERTAIN_PRIVATE_LETTER, userId);
							int statusCode = 0;
							String msg = null;
							try {
								statusCode = resultData.getInt("statusCode");
								if (statusCode == Constant.SERVICE_STATE_EXECUTE_SUCCEED) {
									msg = "删除私信成功！";
								} else {
									msg = "删除私信失败！";
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							android.os.Message m = new android.os.Message();
							Bundle bundle = new Bundle();
							bundle.putInt("statusCode", statusCode);
							bundle.putString("msg", msg);
							m.arg1 = 0;
							m.setData(bundle);
							dplh.sendMessage(m);
						}
					}).start();
					break;
				default:
					break;
				}
			}

			// position is a ListView position, so index position - 1 is removed; the size check
			// keeps an empty list from throwing.
			public void deleteItem(int position) {
				int size = listData.size();
				if (size > 0) {
					listData.remove(position - 1);
					letterSingleAdapter.notifyDataSetChanged();
				}
			}

			public void deleteAll() {
				if (listData != null) {
					listData.clear();
				}
				letterSingleAdapter.notifyDataSetChanged();
			}

			class DeletePrivateLetterHandler extends Handler {
				@Override
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					Bundle bundle = msg.getData();
					toastText = bundle.getString("msg");
					Toast.makeText(getApplicationContext(), toastText,
							Toast.LENGTH_SHORT).show();
					// Only a reported success changes the list; the toast is shown either way.
					if (msg.arg1 == 1) {
						int onClickId = bundle.getInt("onClickId");
						boolean result = bundle.getBoolean("result");
						if (result) {
							deleteItem(onClickId);
							// Announces the deletion with the DELETE_MY_LETTER_RECEIVER action.
							sendBroadcast(new Intent(
									"DELETE_MY_LETTER_RECEIVER"));
						}
					} else if (msg.arg1 == 0) {
						int statusCode = bundle.getInt("statusCode");
						if (statusCode == Constant.SERVICE_STATE_EXECUTE_SUCCEED) {
							deleteAll();
							sendBroadcast(new Intent(
									"DELETE_MY_LETTER_RECEIVER"));
						}
					}
				}
			}
		});
	}

	@Override
	public void initView() {
		listView = (BaseListView) this.findViewById(R.id.letter_lv_list);

		// 等待线性布局
		waiteLinearlayout = (LinearLayout) this
				.findViewById(R.id.letter_single_layout_progressBar);

		// getServerData does nothing while this is null or has id 0, leaving the progress layout
		// shown.
		user = DataCache.getInstance().user;
	}

	@Override
	public void onCreateBody() {
		titleText.setText("私信单页");
		// The extra is required; getExtras() returning null here would throw.
		formUserId = getIntent().getExtras().getString("formUserId");
		// The adapter must exist before the first load, because the handler attaches it when that
		// load returns.
		setData();
		getServerData();
	}

	/**
	 * 初始化适配器
	 */
	public void setData() {
		// The four view ids are matched by position to the first four keys of letterStr.
		int[] letterInt = { R.id.letter_item_img_face, R.id.letter_item_txt_name,
				R.id.letter_item_txt_time, R.id.letter_item_txt_context };
		String[] letterStr = { "face", "name", "time", "context", "rdtcontext",
				"redirect", "comment" };
		// 生成适配器，数组===》ListItem
		letterSingleAdapter = new CrossAdapter(this, listData,
				R.layout.letter_singleton_item_order, letterStr,
				letterInt, resources);
		setInitHeadImage();
	}

	public void getServerData() {
		// For a more-load whose last row has id 57 this becomes "57"; refresh and the first load
		// pass null.
		LIST_REDITECT = updateMode == UPDATE_MORE && listData.size() > 0 ? String.valueOf(listData.getLast().get("id")) : null;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (user != null && user.getId().intValue() != 0) {
					letterSingleList = callRequest(LIST_REDITECT);
					for (PrivateLetterEntity ple : letterSingleList) { // avatars download here, so dataAddFilling on the UI thread reads them from the cache
						Utils.returnLocalBitMap(LetterSingleActivity.this, Utils.getUrl(ple.getFromAvatar()));
					}

					// 刷新时统计新增的私信条数
					if (updateMode == UPDATE_REFRESH && letterSingleList != null
							&& letterSingleList.size() > 0) {
						// Walks the new page until it meets the current top row: ids 12, 11, 10
						// with 10 on top give refreshNumber 2.
						if (listData != null && listData.size() > 0) {
							for (PrivateLetterEntity ple : letterSingleList) {
								if (String.valueOf(ple.getId()).equals(
										String.valueOf(listData.get(0).get(
												"id")))) {
									break;
								}
								refreshNumber++;
							}
						} else {
							// No rows yet, so nothing counts as new.
							refreshNumber = 0;
						}
					} else {
						refreshNumber = 0;
					}

					android.os.Message m = new android.os.Message();
					// The handler switches on this copy of updateMode, but it reads the field again to
					// decide whether to clear and how to add rows.
					m.arg1 = updateMode;
					letterSingleHandler.sendMessage(m);
				}
			}
		}).start();
	}

	/**
	 * Passes the logged-in user, the conversation partner and the offset.
	 */
	public List<PrivateLetterEntity> callRequest(String offset) {
		return ProtocolCommon.getInstance().myAllPrivateLette(user.getId(), formUserId,
				offset, Constant.CMD_MY_PRIVATE_LETTER_ALL);
	}

	/**
	 * Runs on the UI thread; avatars come from returnLocalBitMap, already called for the same URLs
	 * on the worker thread.
	 */
	private void dataAddFilling(List<PrivateLetterEntity> rpostList,
			Integer updateFlag) {
		for (PrivateLetterEntity ple : rpostList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// A letter this user sent keeps the recipient as the reply and delete target; a
			// received one keeps the sender.
			if (user.getId().intValue() == ple.getFormUserId()) {// 此资源为私信发送者
				map.put("name", "我");
				map.put("who", 0);
				map.put("userId", ple.getTouserId());
				map.put("nickName", ple.getToNickname());
				map.put("typeId", "1");
			} else {// 此资源为私信接收者
				map.put("name", ple.getFromNickname());
				map.put("who", 1);
				map.put("userId", ple.getFormUserId());
				map.put("nickName", ple.getFromNickname());
				map.put("typeId", "0");
			}
			map.put("face",
					Utils.returnLocalBitMap(LetterSingleActivity.this,
							Utils.getUrl(ple.getFromAvatar())));
			map.put("id", ple.getId());
			map.put("context", ple.getMessage());
			map.put("time", DateUtil.showFriendTime(ple.getCreateDate()));
			// On a LinkedList add and addLast both append, so every mode appends; a refresh gets
			// its fresh order only because the handler clears first.
			switch (updateFlag) {
			case UPDATE_REFRESH:
				listData.add(map);
				break;
			case UPDATE_MORE:
				listData.addLast(map);
				break;
			default:
				listData.add(map);
				break;
			}
		}
	}

	public void selectOne() {
		// Position 1 is the first letter, since ListView positions are one ahead of listData.
		listView.setSelection(1);

	}

	public void setInitHeadImage() {
		letterSingleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				// Bitmap values go straight into ImageViews; returning false leaves other values
				// to the adapter's default binding.
				if ((view instanceof ImageView) && (data instanceof Bitmap)) {
					ImageView iv = (ImageView) view;
					Bitmap bm = (Bitmap) data;
					iv.setImageBitmap(bm);
					return true;
				}
				return false;
			}
		});

	}

	public LinkedList<HashMap<String, Object>> getListData() {
		return listData;
	}

	public void setListData(LinkedList<HashMap<String, Object>> listData) {
		this.listData = listData;
	}

	/**
	 * 下拉刷新
	 */
	class DropDownRefreshListener implements BaseListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			// Refuses while another load is pending and closes the refresh header at once.
			if (refreshAndMore) {
				refreshAndMore = false;
				updateMode = UPDATE_REFRESH;
				getServerData();
			} else {
				showToast(R.string.data_obtained_please_later);
				listView.endRefresh();
			}
		}
	}

	/**
	 * 更多点击加载数据
	 */
	class MoreOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Loads more when idle and the last page was empty or full; a short page means the end
			// was reached.
			if (refreshAndMore
					&& ((postListSize <= 0) || (postListSize >= Constant.MORE_LOAD_NUMBER))) {
				refreshAndMore = false;
				listView.moreDataLoadStart();
				updateMode = UPDATE_MORE;
				getServerData();
			} else {
				if (!refreshAndMore) {
					showToast(R.string.data_obtained_please_later);
				} else if ((postListSize > 0) && (postListSize < Constant.MORE_LOAD_NUMBER)) {
					showToast(R.string.no_more_data);
				}
			}
		}
	}

	/**
	 * 更新页面数据Handler
	 */
	class LetterSingleHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// A refresh replaces all rows instead of adding to them.
			if (updateMode == UPDATE_REFRESH) { // 为刷新数据
				listData.clear();
			}
			// Recorded before filling so the more button can judge the page just received.
			postListSize = letterSingleList.size();
			dataAddFilling(letterSingleList, updateMode);
			switch (msg.arg1) {
			case UPDATE_REFRESH:
				listView.endRefresh(getApplicationContext(),
						refreshNumber, Constant.TOAST_TOP_HEIGHT_FIFTY);
				// Reset after display so the next refresh counts from zero.
				refreshNumber = 0;
				letterSingleAdapter.notifyDataSetChanged();
				selectOne();
				break;
			case UPDATE_MORE:
				listView.moreDataloadComplete();
				letterSingleAdapter.notifyDataSetChanged();
				break;
			case UPDATE_DEFAULT:
				waiteLinearlayout.setVisibility(View.GONE);
				// The adapter is attached only on the first load; later loads just notify it.
				listView.setAdapter(letterSingleAdapter);
				selectOne();
				break;
			default:
				break;
			}
			// Lets refresh and more-loads start again.
			refreshAndMore = true;
		}
	}
}
