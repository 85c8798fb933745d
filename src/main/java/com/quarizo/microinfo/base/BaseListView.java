/*
 * A ListView with an optional pull-to-refresh header and an optional "load more" footer. The
 * header sits at position 0 and is normally kept out of sight with setSelection(1). Touch events
 * drive the state flags animationSwitch, progressStart and initializePdOne: pulling the fully
 * shown header flips the arrow, releasing starts a refresh, and endRefresh resets everything
 * through a Handler. Scroll events hide the header again, take away a tall filler footer once the
 * list is long enough, and can fire the load-more listener automatically.
 */
package com.quarizo.microinfo.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.utils.DateUtil;
import com.quarizo.microinfo.utils.RefreshVoice;
import com.quarizo.microinfo.utils.Utils;
import com.quarizo.microinfo.utils.VibratorPrompt;

import java.util.Date;

public class BaseListView extends ListView implements View.OnTouchListener,
		AbsListView.OnScrollListener {

    // 刷新进度
	private RotateAnimation mFlipAnimation;
	/**
	 * Turns the arrow back from -180 to 0 degrees when the user pushes the header back up before
	 * releasing.
	 */
	private RotateAnimation mReverseFlipAnimation;
	/**
	 * Spinner shown while a refresh runs: 10000 degrees over 15000 ms is about 667 degrees per
	 * second, and it repeats until cleared.
	 */
	private RotateAnimation animDown;
	/** 加载更多布局 */
	public LinearLayout mMoreView;
	/**
	 * Footer text and progress bar, switched by moreDataLoadStart and moreDataloadComplete.
	 */
	public TextView mMoreText;
	public ProgressBar moreProgressBar;
	/** 整体头的布局 */
	private LinearLayout mRefreshView;
	
	/**
	 * Gives the inflater used in init for the header and both footers.
	 */
	private LayoutInflater mInflater;
	/** 刷新头动画图片 */
	private ImageView animationImages;
	/** 刷新显示文本 */
	private TextView refreshText;
	/** 刷新成功声音 */
	private RefreshVoice refreshVoice;
	/** 是否显示刷新 以及自动刷新部分 */
	private boolean refreshView = true;
	/** 是否显示加载更多 以及部分 */
	private boolean moreView = true;

	/**
	 * Set by setOnRefreshListener, which also adds the header; null until then, and onRefresh then
	 * does nothing.
	 */
	private OnRefreshListener mOnRefreshListener;
	/**
	 * Receives onClick(null) on an automatic load, so the listener must not rely on its view
	 * argument.
	 */
	private View.OnClickListener mMoreViewOnClickListener;

	// 控制动画切换
	private boolean animationSwitch = true;
	
	// 滑动方向判断标记
	private boolean isUp = true;

	// 加载刷新进度开关
	private boolean progressStart = true;

	// 按下Y轴坐标
	private float pressDownY = 0;

	// 侦测判断因子
	private boolean initializePdOne = true;

	/**
	 * Once the filler footer has been taken away, this stays false, so short-list scrolling no
	 * longer snaps to position 1.
	 */
	private boolean selectOneFlag = true;
	
	// 刷新控件提示类型常量
	private final int REFRESH_INITIALIZE = 0;
	/**
	 * Values passed to currentTimeString to pick the prompt prefix.
	 */
	private final int REFRESH_PRESSDOWN = 1;
	private final int REFRESH_LOOSEN = 2;
	
	/** 上一次更新时间 */
	private long lastTime = 0L;

	/**
	 * mContext is set before init because init calls currentTimeString, which reads resources
	 * through mContext.
	 */
	public BaseListView(Context context) {
		super(context);
		mContext = context;
		init(context);
	}

	public BaseListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(context);
	}

	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(context);
	}

	/**
	 * 下拉自动刷新方式  默認為false 不启用
	 */
	private boolean refreshStyleSwitch = false;
	
	/**
	 * 是否允许滚动到底部时自动加载更多
	 */
	private boolean loadingMore=false;

    /**
     * Runs only when a refresh header exists and no refresh is in progress; it always returns
     * false, so the ListView still scrolls normally.
     */
    @Override
	public boolean onTouch(View v, MotionEvent event) {
    	if(refreshStyleSwitch&&progressStart){
    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
    			isUp = false;
    			pressDownY = event.getY();
    		}
    		// On release with the header fully shown (top within -3 to 3 px) and the arrow
    		// flipped, the refresh starts; otherwise the list snaps back to position 1 to hide the
    		// header.
    		if (event.getAction() == MotionEvent.ACTION_UP) {
    			initializePdOne = true;
    			isUp = true;
    			if (this.getFirstVisiblePosition() == 0) {
    				if (mRefreshView.getTop() > -3
    						&& mRefreshView.getTop() < 3 && progressStart
    						&& animationSwitch == false) {
    					startRefresh();
    					onRefresh();
    				} else {
    					setSelection(1);
    				}
    			}
    		}
    		if (event.getAction() == MotionEvent.ACTION_MOVE) {
    			isUp = false;
    			initializePdOne = true;
    			// pressDownY follows the lowest finger position, so only further downward movement
    			// counts as pulling.
    			if (event.getY() > pressDownY) {
    				pressDownY = event.getY();
    			if (this.getFirstVisiblePosition() == 0) {
    				// Pulled far enough: the header is fully shown while still in the pull state,
    				// so the arrow flips to "release to refresh".
    				if (animationSwitch == true && mRefreshView.getTop() > -3
    						&& mRefreshView.getTop() < 3) {
    					upAnimation();
    				}
    			}
    			} else if (event.getY() < pressDownY) {
    				if (this.getFirstVisiblePosition() == 0) {
    					if (animationSwitch == false && mRefreshView.getTop() < 3
    							&& mRefreshView.getTop() > -3) {
    						// The finger moved back up while the header is fully shown in the
    						// release state, so the arrow goes back to the pull state.
    						downAnimation();
    					}
    				} else {
    					// The header has scrolled out of view, so the reference is reset and the
    					// next downward move starts tracking again.
    					pressDownY = 0;
    				}
    			}
    		}
    	}
		return false;
	}

    @Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
    	// These steps run only when the refresh header exists.
    	if(refreshStyleSwitch){
    		// After the finger is lifted the header is hidden again; startRefresh clears
    		// initializePdOne so the header stays shown while loading.
    		if (isUp && initializePdOne&& firstVisibleItem == 0) {
    			this.setSelection(1);
    		}
    		if (isUp
    				&& firstVisibleItem+visibleItemCount==totalItemCount&&firstVisibleItem==0) {
    			this.setSelection(1);
    		}
    		// The filler footer is taken away for good once more than two items lie off screen and
    		// the header is hidden, e.g. 20 items with 10 visible.
    		if (totalItemCount - visibleItemCount > 2 && firstVisibleItem==1) {
    			selectOneFlag = false;
    			addText.setHeight(0);
    			removeFooterView(addText);
    			postInvalidate();
    		} else if ((totalItemCount - visibleItemCount <= 2)) {
    			if (isUp && selectOneFlag) {
    				setSelection(1);
    			}
    		}
    	}
    	// loadingMore acts as a latch: it is cleared before firing, re-armed if the bottom has not
    	// been reached, and re-armed after a load by moreDataloadComplete.
    	if (loadingMore && Utils.getAutoLoadMore(mContext)) {
			loadingMore = false;
    		// Fires only at the very bottom of lists of more than 14 rows, e.g. first 12, visible
    		// 8, total 20 gives 12 + 8 == 20, so it loads.
    		if (firstVisibleItem+visibleItemCount==totalItemCount&&totalItemCount!=0&&
    				totalItemCount>14) {
    			mMoreViewOnClickListener.onClick(null);
    			
    		}else{
    			loadingMore = true;
    		}
		}
    	// The preference is read on every scroll callback, so a changed setting applies on the
    	// next scroll.
    	if(Utils.getFastScroolBar(mContext)){
    		setFocusable(true);  
    		setFastScrollEnabled(true);  
    	}else{
    		setFocusable(false);  
    		setFastScrollEnabled(false);  
    	}
		
	}

    @Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private Context mContext;

	public void init(Context context) {
		
		// Both pivots at 0.5 rotate the arrow about its centre; setFillAfter keeps it at the end
		// angle after the 100 ms turn.
		mFlipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(100);
		mFlipAnimation.setFillAfter(true);
		mReverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(100);
		mReverseFlipAnimation.setFillAfter(true);

		animDown = new RotateAnimation(0, 10000,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animDown.setInterpolator(new LinearInterpolator());
		animDown.setDuration(15000);
		// A repeat count of -1 is Animation.INFINITE, so the spinner turns until endRefresh clears
		// it.
		animDown.setRepeatCount(-1);
		animDown.setFillAfter(true);

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mRefreshView = (LinearLayout) mInflater.inflate(
				R.layout.listview_header_view, null);
		animationImages = (ImageView) mRefreshView
				.findViewById(R.id.refresh_image);
		refreshText = (TextView) mRefreshView.findViewById(R.id.refresh_text);
		lastTime = new Date().getTime();
		refreshText.setText(currentTimeString(REFRESH_INITIALIZE));
		refreshVoice = new RefreshVoice(context);

		mMoreView = (LinearLayout) mInflater.inflate(
				R.layout.listview_footer_view, null);
		mMoreText = (TextView) mMoreView.findViewById(R.id.more_text);
		mMoreText.setText(R.string.listing_more);
		mMoreText.setTextSize(18);
		mMoreText.setTextColor(Color.BLACK);
		mMoreText.setHeight(50);
		moreProgressBar = (ProgressBar) mMoreView
				.findViewById(R.id.more_progressbar);

		// 扩展高度的占位footer，在ListView条目较少时使用
		addView = (LinearLayout) mInflater.inflate(
				R.layout.listview_footer_view, null);
		addText = (TextView) addView.findViewById(R.id.more_text);
		addText.setHeight(500);

		// Uses super because the list registers itself as both listeners; the pull-to-refresh
		// logic depends on them.
		super.setOnScrollListener(this);
		super.setOnTouchListener(this);
	}

	private LinearLayout addView;
	private TextView addText;

	/**
	 * 　更新当前位置和时间戳
	 * @param branch 当前活动枝干
	 * @return　返回状态文本
     */
	public String currentTimeString(int branch) {
		// The prompt is a state prefix plus the last-update text; a branch outside the three
		// constants adds no prefix.
		StringBuilder currentTimePrompt = new StringBuilder();
		switch (branch) {
		case REFRESH_INITIALIZE:
			currentTimePrompt.append(mContext.getResources().getString(R.string.down_to_refresh));
			break;
		case REFRESH_PRESSDOWN:
			currentTimePrompt.append(mContext.getResources().getString(R.string.loosen_can_refresh));
			break;
		case REFRESH_LOOSEN:
			currentTimePrompt.append(mContext.getResources().getString(R.string.load_on_refresh));
			break;
		}
		currentTimePrompt.append(mContext.getResources().getString(R.string.a_recent_update_in));
		// lastTime is in milliseconds and is passed as whole seconds narrowed to int.
		currentTimePrompt.append(DateUtil.showFriendTime((int) (lastTime / 1000)));
		return currentTimePrompt.toString();
	}
	
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
		// The header is added only on the first call; later calls just replace the listener.
		if (refreshView) {
			refreshView = false;
			refreshStyleSwitch = true;
			addHeaderView(mRefreshView, null, false);
		}
	}

	public void onRefresh() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public RefreshViewHandler rvh = new RefreshViewHandler();

	/**
	 * A Handler made with no Looper argument is bound to the thread that builds the view, so
	 * endRefresh may be called from a worker thread and the reset still runs there.
	 */
	class RefreshViewHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Resets the prompt, arrow and state flags, and hides the header, so the next pull can
			// start a refresh.
			refreshText.setText(currentTimeString(REFRESH_INITIALIZE));
			Log.d("ffff", "handleMessage");
			animationImages.clearAnimation();
			animationImages.setBackgroundResource(R.drawable.up_dwon_refresh);
			setSelection(1);
			animationSwitch = true;
			progressStart = true;
		}
	}

	public void upAnimation() {
		refreshText.setText(currentTimeString(REFRESH_PRESSDOWN));
		// false marks the "release to refresh" state that onTouch checks before it starts a
		// refresh.
		animationSwitch = false;

		Log.d("ffff", "upAnimation");
		animationImages.clearAnimation();
		animationImages.startAnimation(mFlipAnimation);
	}

	public void downAnimation() {
		refreshText.setText(currentTimeString(REFRESH_INITIALIZE));
		animationSwitch = true;

		Log.d("ffff", "downAnimation");
		animationImages.clearAnimation();
		animationImages.startAnimation(mReverseFlipAnimation);
	}

	public void startRefresh() {
		// Clearing both flags blocks onTouch and stops onScroll from hiding the header until the
		// handler resets them.
		initializePdOne = false;
		progressStart = false;
		refreshText.setText(currentTimeString(REFRESH_LOOSEN));
		// Keeps the header shown while loading; lastTime is set here, so the next prompt counts
		// from this refresh.
		this.setSelection(0);
		// 更新刷新时间
		lastTime = new Date().getTime();

		Log.d("ffff", "startRefresh");

		animationImages.setBackgroundResource(R.drawable.up_dwon_loading);
		animationImages.clearAnimation();
		animationImages.startAnimation(animDown);
	}

	public void endRefresh() {
		Message m = new Message();
		rvh.sendMessage(m);
	}

	/**
	 * number must not be null, since it is unboxed; searchBoxViewHeight moves the toast down from
	 * the top edge by that many pixels.
	 */
	public void endRefresh(Context context, Integer number, Integer searchBoxViewHeight) {
		// 更新刷新数量
		if (number > 0) {
			// Sound and vibration each have their own setting, and both apply only when the
			// reminder setting is on.
			if (Utils.getAutoRemind(context)) {
				if (Utils.getAuto(context)) {
					refreshVoice.playSound();
				}
				if (Utils.getVibrator(context)) {
					VibratorPrompt.getVibratorprompt().startVibrate(context);
				}
			}
			Toast updateMessages = Toast.makeText(context,
					"更新了" + number + "条记录！",
					Toast.LENGTH_SHORT);
			updateMessages.setGravity(Gravity.TOP, 0, searchBoxViewHeight);
			updateMessages.show();
		} else {
			Toast updateMessages = Toast.makeText(context, "没有新纪录",
					Toast.LENGTH_SHORT);
			updateMessages.setGravity(Gravity.TOP, 0, searchBoxViewHeight);
			updateMessages.show();
		}

		Message m = new Message();
		rvh.sendMessage(m);
	}

	public void moreDataLoadStart() {
		moreProgressBar.setVisibility(View.VISIBLE);
		mMoreText.setText(R.string.data_load);
	}

	public void moreDataloadComplete() {
		moreProgressBar.setVisibility(View.GONE);
		mMoreText.setText(R.string.listing_more);
		// Re-arms automatic loading, which onScroll clears each time it fires.
		loadingMore = true;
	}

	public void setOnClickmMoreViewListener(View.OnClickListener listener) {

		mMoreViewOnClickListener = listener;
		// The footer is added only once; the filler footer is added only if a refresh header
		// already exists, so setOnRefreshListener must be called first for it to appear.
		if (moreView) {
			moreView = false;
			loadingMore = true;
			addFooterView(mMoreView, null, false);
			if(!refreshView){
				this.addFooterView(addView, null, false);
			}
		}
	}

	@Override
	public void setOnItemClickListener(
			AdapterView.OnItemClickListener onItemClickListener) {
		super.setOnItemClickListener(onItemClickListener);
		// The footer's click listener is set here, so setOnClickmMoreViewListener has to be called
		// before this or the footer gets null.
		mMoreView.setOnClickListener(mMoreViewOnClickListener);

	}

	/**
	 * Lets callers take away the filler footer directly, for example once the data fills the
	 * screen.
	 */
	public void removeAddView() {
		this.removeFooterView(addView);
	}
}
