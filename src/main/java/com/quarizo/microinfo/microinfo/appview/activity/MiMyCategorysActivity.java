/*
 * Lists the user's subscribed categories, each with a cover image, title, latest info and a
 * notification badge. onCreateBody builds an empty SimpleAdapter and starts a worker thread. The
 * thread reads DataCache.myCategoryIdList, loads the covers and posts REFRESH to the UI handler,
 * which fills listData or shows the empty-state panel. Two broadcasts keep the list current: the
 * tab action copies notification counts from DataCache.serviceList into the rows, and
 * MYCATEGORYS_REFRESH reruns the loader. listData, sAdp and myCategoryList are shared by all these
 * paths.
 */
package com.quarizo.microinfo.microinfo.appview.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.base.BaseListView;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.entity.CategoryEntity;
import com.quarizo.microinfo.utils.Utils;
import com.quarizo.microinfo.utils.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的服务页面
 * 
 * 
 */
public class MiMyCategorysActivity extends BaseActivity {

	private BaseListView listView;
	private TextView alertTv;
	private ImageButton storeTv;
	private RelativeLayout nilRlay;// 当无服务时显示

	private SimpleAdapter sAdp;
	ArrayList<HashMap<String, Object>> listData;
	private ReceiverMyCategorys mc;

	private ProgressBar mycategorysProgressBar;
	private Animation animation;
	private static final int REFRESH = 0;
	private LinearLayout mycaterys_layout_progressBar;
	private RelativeLayout helpRelativeLayout;

	public MiMyCategorysActivity() {
		setLayoutResID(R.layout.mi_my_categorys);
	}

	@Override
	public void initView() {
		nilRlay = (RelativeLayout) findViewById(R.id.mi_mycategorys_nil_lay);
		listView = (BaseListView) findViewById(R.id.mi_mycategorys_listview);
		storeTv = (ImageButton) findViewById(R.id.mi_mycategorys_store_tv);
		alertTv = (TextView) findViewById(R.id.mi_mycategorys_alert_tv);
		mycategorysProgressBar = (ProgressBar) findViewById(R.id.mycategorysProgressBar);
		// Uses the same id as nilRlay, so both fields refer to the same empty-state panel.
		helpRelativeLayout = (RelativeLayout) findViewById(R.id.mi_mycategorys_nil_lay);

		animation = AnimationUtils.loadAnimation(this, R.anim.anim_imitate_progress_bar);
		mycaterys_layout_progressBar = (LinearLayout) findViewById(R.id.mycaterys_layout_progressBar);
	}

	@Override
	public void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				try {							
				// Only the row position travels, as "onClickId", tagged with "from"; rows are in
				// the order of DataCache.myCategoryIdList.
				Intent intent = new Intent(MiMyCategorysActivity.this, MiStockSinglePageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("onClickId", position);
				intent.putExtra("from", "MiMyCategorysActivity");
				intent.putExtras(bundle);
				startActivity(intent);			
				} catch (Exception e) {}
			}
		});

		storeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends a broadcast rather than starting a screen, leaving the switch to the store
				// tab to the receiver of this action.
				Intent tabIntent = new Intent("com.quarizo.microinfo.microinfo.MiTabStyleActivity_selectStore");
				sendBroadcast(tabIntent);
			}
		});
	}

	@Override
	public void onCreateBody() {
		mycaterys_layout_progressBar.setVisibility(View.VISIBLE);
		// Hides the empty-state panel while loading; the REFRESH handler shows it again if the
		// list turns out empty.
		helpRelativeLayout.setVisibility(View.GONE);
		mycategorysProgressBar.setVisibility(View.VISIBLE);
		mycategorysProgressBar.startAnimation(animation);
		// Unregistering the receiver from an earlier call keeps a single ReceiverMyCategorys
		// registered when onCreateBody runs more than once.
		if (mc != null) {
			unregisterReceiver(mc);
		}
		receiverBroad();

		String[] from = { "face", "name", "num", "context" };
		listData = new ArrayList<HashMap<String, Object>>();
		sAdp = new SimpleAdapter(this, listData, R.layout.mi_mycategorys_item, from, new int[] {
				R.id.mi_mycategorys_item_img_face, R.id.mi_mycategorys_item_txt_name,
				R.id.mi_mycategorys_item_txt_num, R.id.mi_mycategorys_item_txt_context });
		// Starting the thread before setAdapter is fine, because it reaches listData only through
		// the handler, after this method has returned.
		new Thread(rb).start();
		listView.setAdapter(sAdp);
		clearRemind();
	}

	/** 清除圆点提示 **/
	public void clearRemind() {
		// Returning true tells SimpleAdapter the view is bound. Returning false falls back to its
		// default text or image binding, which the "name" string and the "context" Spanned use.
		sAdp.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				if (view instanceof TextView && (data instanceof Integer)) {
					// A count of 0 hides the badge, and INVISIBLE keeps its space; a num of 3 is
					// shown as "3" and made visible again.
					if (((Integer) data).intValue() == 0) {
						view.setVisibility(View.INVISIBLE);
					} else {
						((TextView) view).setText(String.valueOf(data));
						view.setVisibility(View.VISIBLE);
					}
					return true;
				} else if (view instanceof ImageView && data instanceof Bitmap) {
					((ImageView) view).setImageBitmap((Bitmap) data);
					return true;
				}
				return false;
			}
		});
	}

	Runnable rb = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			// Runs on the worker thread. Each cover is loaded here and the result discarded;
			// refreshData later calls returnLocalBitMap again for the same URL on the UI thread.
			myCategoryList = DataCache.getInstance().myCategoryIdList;
			// 预先加载封面图片
			for (CategoryEntity ce : myCategoryList) {
				Utils.returnLocalBitMap(MiMyCategorysActivity.this, Utils.getUrl(ce
						.getCoverImage()));
			}
			msg.what = REFRESH;
			handler.sendMessage(msg);
		}
	};

	private List<CategoryEntity> myCategoryList = new ArrayList<CategoryEntity>();

	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper and
	 * handleMessage runs there, where views may be changed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH:
				mycategorysProgressBar.clearAnimation();
				mycategorysProgressBar.setVisibility(View.INVISIBLE);
				// A null or empty list shows the empty-state panel with its red hint; refreshData
				// still runs to clear old rows and hide the progress bar.
				if (myCategoryList == null || myCategoryList.size() == 0) {
					nilRlay.setVisibility(View.VISIBLE);
					initTextView();
				} else {
					nilRlay.setVisibility(View.GONE);
				}
				refreshData(myCategoryList);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 刷新数据
	 * 
	 * @param myCategoryList
	 */

	private void refreshData(List<CategoryEntity> myCategoryList) {
		// The list is cleared in place rather than replaced, because sAdp holds a reference to
		// this same list.
		listData.clear();
		if (myCategoryList != null && myCategoryList.size() > 0) {
			for (CategoryEntity ce : myCategoryList) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Stored as a string; refreshNum parses it back to an int to match serviceList
				// ids.
				map.put("id", String.valueOf(ce.getId()));
				Log.d("PGK_LOG", "ce.getCoverImage():" + ce.getCoverImage());
				map.put("face", Utils.returnLocalBitMap(this, Utils.getUrl(ce.getCoverImage())));
				map.put("name", ce.getTitle());
				map.put("num", 0);
				map.put("context", Html.fromHtml(ce.getLatestInfo()));
				listData.add(map);
			}
		}
		mycaterys_layout_progressBar.setVisibility(View.GONE);
		mycategorysProgressBar.setVisibility(View.GONE);
		sAdp.notifyDataSetChanged();
		clearRemind();
	}

	/**
	 * 刷新有变动服务信息下次成功返回提醒次数
	 * 
	 * 
	 */
	private void refreshNum() {
		// For each row, every serviceList entry with an equal id overwrites "num" with its
		// notification sum, so with duplicate ids the last one wins. Rows with no match keep their
		// old count. The adapter is not notified here; the receiver does that next.
		List<CategoryEntity> categoryEntities = DataCache.getInstance().serviceList;
		for (HashMap<String, Object> map : listData) {
			for (CategoryEntity ce : categoryEntities) {
				if (Integer.valueOf(map.get("id").toString()).intValue() == ce.getId()) {
					map.put("num", ce.getNotifactionSum());
				}
			}
		}
		clearRemind();
	}

	public void receiverBroad() {
		mc = new ReceiverMyCategorys();
		IntentFilter inf = new IntentFilter();
		inf.addAction("MYCATEGORYS_REFRESH");
		inf.addAction("com.quarizo.microinfo.microinfo.MiTabStyleActivity");
		inf.addAction("MYCATEGORYS_REFRESH");
		// Registered with Constant.BROADCAST_PERMISSION, so only broadcasts from senders that hold
		// that permission arrive.
		registerReceiver(mc, inf, Constant.BROADCAST_PERMISSION, null);
	}

	/**
	 * 接收广播
	 * 
	 * 
	 */
	class ReceiverMyCategorys extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The tab action updates badge counts in place, while MYCATEGORYS_REFRESH reloads the
			// whole list through the worker thread.
			if ("com.quarizo.microinfo.microinfo.MiTabStyleActivity".equals(action)) {
				refreshNum();// 刷新提示消息
				sAdp.notifyDataSetChanged();
				clearRemind();
			} else if ("MYCATEGORYS_REFRESH".equals(action)) {
				new Thread(rb).start();
			}

		}
	}

	/**
	 * 无服务时的提示文字
	 * 
	 * 
	 * 
	 */
	private void initTextView() {
		SpannableString ss = new SpannableString("您没有订制任何股讯\n你可以去股讯商店免费定制。");
		// The offsets 18 to 22, end exclusive, index into the string above; rewording it means
		// moving them.
		ss.setSpan(new ForegroundColorSpan(Color.RED), 18, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		alertTv.setText(ss);
		alertTv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/***
	 * 按下手机返回按钮退出应用
	 * 
	 * 
	 * 
	 */
	private boolean backExitFlag = true; // 按返回键时是否弹出退出提示
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While backExitFlag is set, back is consumed and shows the exit prompt instead of closing
		// the screen; other keys get the default handling, but the method still returns false.
		if (backExitFlag && keyCode == KeyEvent.KEYCODE_BACK) { // 判断用户是否要销毁掉主界面
			Utils.exitPop(this); // 弹出退出提示
			return true;
		} else {
			super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mc != null) {
			unregisterReceiver(mc);
		}
	}
}
