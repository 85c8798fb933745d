/*
 * Shows one stock's detail screen. initView reads parallel name and code arrays and a selected
 * index from the launching intent, and onCreateBody relies on them. loadData fetches that stock's
 * detail on a background thread and posts it to StockSingleHandler. The handler drops stale
 * answers, stores the entity and calls refreshData to fill the price, range and volume views. The
 * title dialog changes the shared index onClickId and fetches again. Share returns the bundle with
 * result code 1 if the index is unchanged or 2 otherwise, and tapping the chart or rotating to
 * landscape opens StockChartActivity for the current stock.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.entity.StockDetailEntity;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.utils.Utils;

import org.apache.commons.lang.StringUtils;

/**
 * 股票详细单页分时线详细界面
 */
public class StockSinglePageCurveActivity extends BaseActivity {
	// 声明控件
	private TextView todayValue;					//今开
	private TextView highestValue;					//最高
	private TextView lowestValue;					//最低
	private TextView yestreenValue;					//昨收
	private TextView turnoverValue;					//成交额
	private TextView volumeofbusinessValue;			//成交量
	private TextView companyInformation;			//相关公司信息
	private TextView currentPrice;					//当前价格
	private TextView trendsNum;						//涨幅价格
	private TextView trendsDesc;					//涨幅百分比
	private ImageView refurbish;					//刷新
	private ImageView twitter;						//分享
	private ImageView selectlogo;					//标题选择logo
	private RelativeLayout layouCurve;				//股票图表
	private RelativeLayout titleCentre;				//标题中心布局
	private ImageView trendsDescLogo;				//涨幅logo
	private ImageView stockChart;					//股票走势图
	
	private TextView riseName;						//换手/上涨
	private TextView riseValue;
	private TextView flatpanName;					//振幅/平盘
	private TextView flatpanValue;
	private TextView dropName;						//量比/下跌
	private TextView dropValue;
	
	/**
	 * Items of the title selection dialog; an empty array makes share return -1 as the index.
	 */
	private String[] selectNameCode;				//自选股名称
	/**
	 * Index into stockName and stockCode, read by every listener and by the handler's staleness
	 * check.
	 */
	private int onClickId;							//被选中的股票的id
	private Bundle bundle;
	private StockDetailEntity stockDetail;
	private String [] stockName;					//股票名
	private String [] stockCode;					//股票代码
	/**
	 * Index at launch, kept so share can tell whether the user switched stocks (result 1 vs 2).
	 */
	private int oldOnClick;							//返回前一个界面，判断之前onClickId和现在onClickId是否相同
	
	/** Message中Handler使用 */
	private final int HANDLE_REFRESH = 0;
	private final int HANDLE_NO_DATA = 1;
	
	/** 标记, true=可以刷新 */
	private boolean refreshThreadFlag = true;
	
	/** Handler */
	private Handler handler = null;
	
	/**
	 * The layout id is set here, before the lifecycle callbacks that look up the views.
	 */
	public StockSinglePageCurveActivity() {
		setLayoutResID(R.layout.stock_singlepage_curve);
		
	}

	@Override
	public void initListener() {
		// 设置触摸监听效果
		refurbish.setOnTouchListener(Utils.getTouchScale(this));
		twitter.setOnTouchListener(Utils.getTouchScale(this));
		// 刷新按钮点击监听
		refurbish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fetch is asynchronous, so refreshData below redraws the previously stored
				// detail; fresh values arrive later through the handler.
				loadData(stockCode[onClickId]);
				// stockDetail stays null until the handler accepts a first result, so early taps
				// only start a fetch.
				if (stockDetail != null) {
					refreshData();
				}
			}
		});
		//分享按钮监听
		twitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent resultIntent=new Intent();
				// Writes into the launch bundle itself, so the result extras also carry the
				// original arrays alongside these overrides.
				bundle.putString("stockName", stockName[onClickId]);
				bundle.putString("stockCode",stockCode[onClickId]);
				// With an empty selection list the caller gets -1 instead of an index.
				if(selectNameCode.length > 0) {
					bundle.putInt("onClickId", onClickId);
				} else {
					bundle.putInt("onClickId", -1);
				}
				Log.d("PGK:", "stockName[onClickId]:"+stockName[onClickId]);
				resultIntent.putExtras(bundle);
				
				// 判断当前onClickId和原来的onClickId是否一样
				if(oldOnClick == onClickId) {
					StockSinglePageCurveActivity.this.setResult(1,resultIntent);
				} else {
					StockSinglePageCurveActivity.this.setResult(2,resultIntent);
				}
				
				finish();
				
			}
		});
		//点击进入股票分时线K线界面
		layouCurve.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						StockChartActivity.class);
				intent.putExtra("stockCode", stockCode[onClickId]);
				intent.putExtra("stockName", stockName[onClickId]);
				// Marks a tap launch; the landscape launch below sends no "clicked" extra.
				intent.putExtra("clicked", 1);
				StockSinglePageCurveActivity.this.startActivity(intent);  
			}
		});
		// 标题中心按钮点击
		titleCentre.setOnTouchListener(Utils.getTouchScale(this));
		titleCentre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(StockSinglePageCurveActivity.this);
				dialog.setTitle("我的股票");
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the dialog position, used directly as an index into stockName
						// and stockCode, so selectNameCode must line up with both arrays.
						titleText.setText(stockName[which]);
						onClickId = which;
						dialog.dismiss();
						// The title changes at once, while the figures update only when this
						// fetch's result reaches the handler.
						loadData(stockCode[onClickId]);
					}
				};
				// The current index is preselected in the list.
				dialog.setSingleChoiceItems(selectNameCode, onClickId, listener);
				dialog.show();
			}
		});
	}

	@Override
	public void initView() {
		// Handler
		handler = new StockSingleHandler();
		// 开盘价
		todayValue = (TextView) findViewById(R.id.stock_singlepage_curve_text_today_value);
		// 最高价
		highestValue = (TextView) findViewById(R.id.stock_singlepage_curve_text_highest_value);
		// 最低价
		lowestValue = (TextView) findViewById(R.id.stock_singlepage_curve_text_lowest_value);
		// 昨收
		yestreenValue = (TextView) findViewById(R.id.stock_singlepage_curve_text_yestreen_value);
		//成交额
		turnoverValue = (TextView) findViewById(R.id.stock_singlepage_curve_text_turnover_value);
		// 成交量
		volumeofbusinessValue = (TextView) findViewById(R.id.stock_singlepage_curve_text_volumeofbusiness_value);
		
		//个股/股指
		riseName = (TextView) findViewById(R.id.stock_singlepage_curve_rise_name);
		riseValue = (TextView) findViewById(R.id.stock_singlepage_curve_text_rise_value);
		flatpanName = (TextView) findViewById(R.id.stock_singlepage_curve_flatpan_name);
		flatpanValue = (TextView) findViewById(R.id.stock_singlepage_curve_text_flatpan_value);
		dropName = (TextView) findViewById(R.id.stock_singlepage_curve_drop_name);
		dropValue = (TextView) findViewById(R.id.tock_singlepage_curve_text_drop_value);
		
		// 相关公司
		companyInformation = (TextView) findViewById(R.id.stock_singlepage_curve_text_companyinformation);
		// 刷新
		refurbish = (ImageView) findViewById(R.id.stock_singlepage_image_refurbish);
		// 分享
		twitter = (ImageView) findViewById(R.id.stock_singlepage_image_twitter);
		//分时线图表
		layouCurve = (RelativeLayout) findViewById(R.id.stock_singlepage_curve_layout_curve);
		//当前价格
		currentPrice = (TextView) findViewById(R.id.stock_singlepage_curve_current_price);
		//涨幅图标
		trendsDescLogo = (ImageView) findViewById(R.id.stock_singlepage_curve_logo);
		//涨幅价格
		trendsNum = (TextView) findViewById(R.id.stock_singlepage_curve_trends);
		//股票走势图
		stockChart = (ImageView) findViewById(R.id.stock_singlepage_curve_stock_chart);
		//涨幅百分比
		trendsDesc = (TextView) findViewById(R.id.stock_singlepage_curve_trends_desc);
		//标题中心布局
		titleCentre = (RelativeLayout) findViewById(R.id.title_centre);
		//选择图标
		selectlogo = (ImageView) findViewById(R.id.title_image_selectlogo);
		
		// 获取传递过来的intent
		bundle = getIntent().getExtras();
		// Without extras the arrays stay null and onCreateBody's indexing by onClickId throws a
		// NullPointerException.
		if(bundle != null) {
			selectNameCode = bundle.getStringArray("selectNameCode");
			stockName = bundle.getStringArray("stockName");
			stockCode = bundle.getStringArray("stockCode");
			// getInt yields 0 when the key is absent, so the first stock is chosen.
			onClickId = bundle.getInt("onClickId");
			oldOnClick = onClickId;
		}
	}

	@Override
	public void onCreateBody() {
		// An empty code skips the fetch, but the title is still set from the name array.
		if (StringUtils.isNotEmpty(stockCode[onClickId])) {
			loadData(stockCode[onClickId]);
		}
		// 初始化标题
		titleText.setText(stockName[onClickId]);
		selectlogo.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 刷新数据
	 */
	public void refreshData() {
		// 股票数据
		titleText.setText(stockDetail.getStockName());
		//判断是否为上证指数和深证指数
		if("sh000001".equals(stockDetail.getStockCode()) || "sz399106".equals(stockDetail.getStockCode())){
			// The two listed index codes show advance, flat and decline counts. Other codes show
			// turnover rate, amplitude and volume ratio. The same views serve both cases, so
			// labels are rewritten on every refresh.
			riseName.setText("上涨：");
			riseValue.setText(String.valueOf(stockDetail.getUpper()));
			// This red never shows, because the trend branch below sets riseValue's color in each
			// of its three cases.
			riseValue.setTextColor(0xffff0000);
			flatpanName.setText("平盘：");
			flatpanValue.setText(String.valueOf(stockDetail.getZero()));
			dropName.setText("下跌：");
			dropValue.setText(String.valueOf(stockDetail.getDown()));
		} else {
			riseName.setText("换手：");
			riseValue.setText(String.valueOf(Utils.decimalConversion(stockDetail.getHandover())));
			flatpanName.setText("振幅：");
			flatpanValue.setText(String.valueOf(Utils.decimalConversion(stockDetail.getSwing())));
			dropName.setText("量比：");
			dropValue.setText(String.valueOf(Utils.decimalConversion(stockDetail.getQuantityrelative())));
		}
				
		//当前价格
		currentPrice.setText(String.valueOf(Utils.decimalConversion(stockDetail.getCurrentPrice())));
		//涨幅价格
		trendsNum.setText(String.valueOf(Utils.decimalConversion(stockDetail.getTrends())));
		//涨幅百分比
		String trendsDescText = String.valueOf(Utils.decimalConversion(stockDetail.getTrendsDesc()));
		// The converted percentage is wrapped in parentheses with a percent sign, e.g. "(x%)".
		trendsDesc.setText("("+trendsDescText + "%)");
		//根据涨跌设置图标和显示颜色
		if(stockDetail.getTrends() > 0) {
			//涨幅图标
			trendsDescLogo.setBackgroundResource(R.drawable.stock_singlepage_logo_up);
			// Rising price: change figures and riseValue use the up color, the other two counters
			// the neutral content color.
			trendsNum.setTextColor(getResources().getColor(R.color.my_stock_up));
			trendsDesc.setTextColor(getResources().getColor(R.color.my_stock_up));
			riseValue.setTextColor(getResources().getColor(R.color.my_stock_up));
			dropValue.setTextColor(getResources().getColor(R.color.stock_singlepage_content));
			flatpanValue.setTextColor(getResources().getColor(R.color.stock_singlepage_content));
		} else if(stockDetail.getTrends() < 0) {
			// Falling price: change figures use the down color and dropValue is highlighted
			// instead.
			trendsDescLogo.setBackgroundResource(R.drawable.stock_singlepage_logo_down);
			trendsNum.setTextColor(getResources().getColor(R.color.my_stock_down));
			trendsDesc.setTextColor(getResources().getColor(R.color.my_stock_down));
			dropValue.setTextColor(getResources().getColor(R.color.stock_singlepage_text_down));
			riseValue.setTextColor(getResources().getColor(R.color.stock_singlepage_content));
			flatpanValue.setTextColor(getResources().getColor(R.color.stock_singlepage_content));
		} else {
			// Unchanged price: figures turn black, and the trend logo keeps whatever drawable an
			// earlier refresh set.
			trendsNum.setTextColor(getResources().getColor(R.color.black));
			trendsDesc.setTextColor(getResources().getColor(R.color.black));
			flatpanValue.setTextColor(getResources().getColor(R.color.black));
			dropValue.setTextColor(getResources().getColor(R.color.stock_singlepage_content));
			riseValue.setTextColor(getResources().getColor(R.color.stock_singlepage_content));
		}
		
		//基本资料
		stockChart.setBackgroundResource(R.drawable.stock_singlepage_curve);
		//今开
		todayValue.setText(String.valueOf(Utils.decimalConversion(stockDetail.getStartPrice())));
		//最高
		highestValue.setText(String.valueOf(Utils.decimalConversion(stockDetail.getMaxPrice())));
		//最低
		lowestValue.setText(String.valueOf(Utils.decimalConversion(stockDetail
				.getMinPrice())));
		//昨收
		yestreenValue.setText(String.valueOf(Utils.decimalConversion(stockDetail.getYesterdayPrice())));
		//成交额
		turnoverValue.setText(String.valueOf(Utils.decimalConversion(stockDetail
				.getTurnOverMoney())));
		//成交量
		volumeofbusinessValue.setText(String.valueOf(Utils.decimalConversion(stockDetail
				.getTurnOver())));
		// Company information is always the fixed no-data text.
		companyInformation.setText("\t无数据");
	}
	
	/**
	 * 在后台线程中读取股票数据，完成后通过handler通知
	 * 
	 * @return 始终返回null
	 */
	private StockDetailEntity loadData(final String stockCode){
		// Runs the network fetch off the caller's thread; the result reaches the UI only through
		// handler messages.
		if(refreshThreadFlag) {
			// 加载股票数据的线程
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 返回数据实体的实例
					StockDetailEntity detail = ProtocolCommon.getInstance().getStockDetail(stockCode);
					// A non-null result triggers a redraw.
					int what = HANDLE_REFRESH;
					// A null entity becomes a no-data message instead of a refresh, so the handler
					// never casts a null.
					if(detail == null) {
						what = HANDLE_NO_DATA;
					}
					Message msg = new Message();
					msg.what = what;
					msg.obj = detail;
					// The handler was created with no looper argument in initView, so it handles
					// this message on that thread, where views may be updated.
					handler.sendMessage(msg);
				}
			}).start();
		}
		return null;
	}
	
	/**
	 * Receives fetch results on the thread that created it and applies the ones for the currently
	 * selected stock.
	 */
	public class StockSingleHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 获取信息Msg
			int what = msg.what;
			switch (what) {
			case HANDLE_REFRESH:
				// An answer for a stock no longer chosen (a slower, older fetch) is dropped.
				if (!stockCode[onClickId].equals(((StockDetailEntity) msg.obj).getStockCode())) {
					break;
				}
				// The entity is stored before refreshData, which reads only the field, and later
				// refresh taps reuse it.
				refreshThreadFlag = true;
				stockDetail = (StockDetailEntity) msg.obj;
				refreshData();
				break;
			// The views keep the previous stock's values; only a toast is shown.
			case HANDLE_NO_DATA:
				showToast("无数据");
				break;
			}
		}
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Any exception here, including an index or null error, is swallowed and the rotation is
		// otherwise ignored.
		try {
			super.onConfigurationChanged(newConfig);
			// 横竖屏判断
			int orientation = this.getResources().getConfiguration().orientation;
			// This activity is not finished, so it stays beneath the chart screen; portrait
			// changes do nothing here.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
				Intent intent = new Intent(getApplicationContext(),
						StockChartActivity.class);
				intent.putExtra("stockCode", stockCode[onClickId]);
				intent.putExtra("stockName", stockName[onClickId]);
				StockSinglePageCurveActivity.this.startActivity(intent);
			}
		} catch (Exception e) {
		}
	}
}
