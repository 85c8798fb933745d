/*
 * Shows an intraday time-price chart for one stock with achartengine, with a vertical positioning
 * line that can be moved and a readout of the value under it. initView reads the stock code and
 * name from the intent and builds the chart view. onCreateBody starts a background task that
 * fetches the data through ProtocolCommon and posts STOCK_CHART_DATE_READY to a Handler, which
 * then attaches listeners and builds the two series. dataList, dimensionalitys and lineX are
 * shared by the drawing, touch and button code, and dataList indices must match main-series point
 * indices.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.entity.SotckChartEntity;
import com.quarizo.microinfo.protocol.ProtocolCommon;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 股票分时走势图
 */
public class StockChartActivity extends BaseActivity implements View.OnTouchListener {
    public final static String TYPE = "type";
    List<Map<String, Object>> dataList = null;
    /**
     * Price bounds from the fetched entity: index 0 is used as the Y-axis maximum and the last
     * index as the minimum, both for the axis and for the ends of the positioning line. getValues
     * replaces the whole array.
     */
    private Double[] dimensionalitys = new Double[4];
    /**
     * Five label/value rows cycled by changeBtn. Row 0's value is read live from dataList at
     * lineX; rows 1 to 4 are filled at the end of drawChartView.
     */
    private String[][] statisticsKey = {
            new String[]{"当前", ""}, new String[]{"最高", ""},
            new String[]{"最低", ""}, new String[]{"开盘", ""},
            new String[]{"最后", ""
            }
    };
    private int statisticsKeyIndex = 0;
    /**
     * Index, in dataList and the main series, of the point under the positioning line. It is kept
     * as a double and cast to int for lookups, saved in onSaveInstanceState and restored in
     * drawChartView.
     */
    private double lineX = 0.0D;
    private String stockCode;
    private String stockName;
    private float xMove = 0.0F;

    private boolean moveMark = false;

    /**
     * Number of data slots the chart width is taken to span when setListener turns a touch x into
     * a data index.
     */
    private int xAxisCount = 330;
    private double xAxisMax = 0.0D;
    private ExecutorService exec;
    private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
    private TimeSeries mMianCurrentSerie;
    private TimeSeries mMoveCurrentSerie;
    private TextView changeBtn;
    private TextView changeText;
    private TextView stockNameText;
    private GraphicalView mChartView;
    private Handler stockChartHandler = null;
    /**
     * Message code sent by StockDateRunnable and matched in StockChartDrawHandler.
     */
    public final int STOCK_CHART_DATE_READY = 0;

    public StockChartActivity() {
        setLayoutResID(R.layout.xy_chart);
        setTitleFlag(false);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the read of mSaveInstanceState in drawChartView, which puts the line back at
        // the same index once the data has reloaded.
        outState.putDouble("lineX", this.lineX);
    }

    @Override
    public void onResume() {
        super.onResume();
        // getExtras() must be non-null. "clicked" equal to 1 forces landscape.
        if (getIntent().getExtras().getInt("clicked") == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //横屏
        }
        // Both onResume and initView create the chart view only while it is still null; whichever
        // runs later just repaints.
        if (this.mChartView == null) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
            this.mChartView = ChartFactory.getTimeChartView(this, this.mDataset, this.mRenderer, "HH:mm");
            layout.addView(this.mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            this.mChartView.repaint();
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void initListener() {
    }

    public void setListener() {
        changeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pre-increment then modulo cycles 0,1,2,3,4,0; from 4, for example, it becomes 5
                // % 5 = 0.
                statisticsKeyIndex = (++statisticsKeyIndex % statisticsKey.length);
                String statisticsName = statisticsKey[statisticsKeyIndex][0];
                ((TextView) v).setText(statisticsName);
                if (statisticsKeyIndex == 0) {
                    // Row 0 shows the value and time at the current positioning-line index rather
                    // than a stored string.
                    changeText.setText(new StringBuilder(String.valueOf(dataList.get((int) lineX).get("dqj"))).append("  on  ").append(dataList.get((int) lineX).get("time")));

                } else {
                    changeText.setText(new StringBuilder(statisticsKey[statisticsKeyIndex][1]));
                }
            }
        });
        this.mChartView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Display display = getWindowManager().getDefaultDisplay();
                int screenWidth = display.getWidth();
                xMove = event.getX();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        xMove = event.getX();
                        // Maps touch x to a data index, treating the first 20 pixels as offset. On
                        // an 800-pixel-wide display, a touch at x = 410 gives 330 * (390 / 780) =
                        // 165, so the line moves to index 165. moveLine itself rejects indices
                        // outside the main series.
                        float moveCountF = StockChartActivity.this.xAxisCount * ((xMove - 20) / (screenWidth - 20));

                        if (moveCountF <= dataList.size()) {
                            moveLine((int) moveCountF);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:

                        moveCountF = StockChartActivity.this.xAxisCount * ((xMove - 20) / (screenWidth - 20));

                        if (moveCountF <= dataList.size()) {
                            moveLine((int) moveCountF);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        moveMark = false;
                        break;
                }
                if (moveMark) {
                    moveMark = false;
                } else {
                    moveMark = true;
                }
                // Returning false leaves the event to the chart view's own handling.
                return false;
            }
        });
        this.mChartView.setLongClickable(true);
    }

    @Override
    public void initView() {
        stockCode = getIntent().getStringExtra("stockCode");
        stockName = getIntent().getStringExtra("stockName");

        // Created here so it is bound to the thread running initView; StockDateRunnable posts to
        // it from the worker thread.
        stockChartHandler = new StockChartDrawHandler();

        // Times are parsed from "HH:mm" alone, so every x value shares the same base day and only
        // the time of day differs.
        xAxisMax = getStringToDate("15:00").getTime();
        Log.d("AAA", "xAxisMax:" + xAxisCount);
        if (this.mChartView == null) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
            this.mChartView = ChartFactory.getTimeChartView(this, this.mDataset, this.mRenderer, "HH:mm");
            layout.addView(this.mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            this.mChartView.repaint();
        }
        changeBtn = (TextView) findViewById(R.id.stock_chart_btn_change);
        changeText = (TextView) findViewById(R.id.stock_chart_text_change);
        stockNameText = (TextView) findViewById(R.id.stock_chart_text_stockname);
    }

    @Override
    public void onCreateBody() {
        // Uses stockNameText, so initView must have run before this.
        stockNameText.setText(new StringBuilder(stockName).append(":").append(stockCode));

        // The fetch runs off the calling thread. The handler shuts the executor down after the
        // single result, and onDestroy also shuts it down if that has not happened.
        exec = Executors.newCachedThreadPool();
        showToast(R.string.load_information);
        exec.execute(new StockDateRunnable());
    }

    public void moveLineLeft() {
        moveLineAdd(-1);
    }

    public void moveLineRight() {
        moveLineAdd(1);
    }

    /**
     * Applies the step, then undoes it if the new index falls outside the main series. From lineX
     * 0, moveLineLeft gives -1, which is rejected and restored to 0. moveLineAdd(0) just redraws
     * the line at the current index.
     */
    public void moveLineAdd(int moveCounnt) {
        this.lineX += moveCounnt;
        if ((this.lineX >= 0.0D) && (this.lineX < this.mMianCurrentSerie.getItemCount())) {
            Log.d("PGK", String.valueOf(this.lineX));
            this.mMoveCurrentSerie.clear();
            // Two points at the same time, running from the lower bound (last of dimensionalitys)
            // to the upper bound (index 0), draw a vertical line across the whole Y range.
            this.mMoveCurrentSerie.add(getStringToDate((String) this.dataList.get((int) this.lineX).get("time")), this.dimensionalitys[(this.dimensionalitys.length - 1)]);
            this.mMoveCurrentSerie.add(getStringToDate((String) this.dataList.get((int) this.lineX).get("time")), this.dimensionalitys[0]);
            this.mChartView.repaint();
            // ".##" gives at most two decimals and drops a leading zero, so 0.5 formats as ".5".
            DecimalFormat df = new DecimalFormat(".##");
            String dqjFmt = df.format(this.dataList.get((int) this.lineX).get("dqj"));

            this.changeText.setText(new StringBuilder().append(dqjFmt).append("  on  ").append(this.dataList.get((int) this.lineX).get("time")));
        } else {
            this.lineX -= moveCounnt;
        }
    }

    /**
     * Absolute variant of moveLineAdd: the index is checked first, and lineX is only updated when
     * it is valid, so an out-of-range touch leaves the line where it was.
     */
    public void moveLine(int moveCounnt) {
        if ((moveCounnt >= 0) && (moveCounnt < this.mMianCurrentSerie.getItemCount())) {
            Log.d("PGK", String.valueOf(this.lineX));
            this.mMoveCurrentSerie.clear();
            this.mMoveCurrentSerie.add(getStringToDate((String) this.dataList.get(moveCounnt).get("time")), this.dimensionalitys[(this.dimensionalitys.length - 1)]);

            this.mMoveCurrentSerie.add(getStringToDate((String) this.dataList.get(moveCounnt).get("time")), this.dimensionalitys[0]);

            this.mChartView.repaint();
            DecimalFormat df = new DecimalFormat(".##");
            String dqjFmt = df.format((Double) this.dataList.get(moveCounnt).get("dqj"));
            this.changeText.setText(new StringBuilder().append(dqjFmt).append("  on  ").append(this.dataList.get(moveCounnt).get("time")));
            this.lineX = moveCounnt;
        }
    }

    private List<Map<String, Object>> getValues() {
        // Runs on the executor thread and only stores into dataList and dimensionalitys; drawing
        // waits for the handler message.
        SotckChartEntity sce = ProtocolCommon.getInstance().getStockChartData(this.stockCode);
        dataList = sce.getDataList();
        dimensionalitys = sce.getDimensionalitys();
        return dataList;
    }

    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Parses "HH:mm" only. When parsing fails, the stack trace is printed and the current date and
     * time are returned instead.
     */
    private Date getStringToDate(String timeStr) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date strtodate = new Date();
        try {
            strtodate = formatter.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strtodate;
    }

    private void drawChartView() {

        DecimalFormat df = new DecimalFormat(".##");
        // lineX is still 0 on a first load, so the readout starts at the first data point.
        String dqjFmt = df.format((Double) this.dataList.get((int) this.lineX).get("dqj"));
        this.changeText.setText(new StringBuilder().append(dqjFmt).append("  on  ").append(this.dataList.get((int) this.lineX).get("time")));

        String seriesTitle = "上证指数";
        TimeSeries series = new TimeSeries(seriesTitle);
        // The main series is added before the positioning series, and each renderer is added right
        // after its series, because achartengine pairs series and renderers by position.
        this.mDataset.addSeries(series);
        this.mMianCurrentSerie = series;

        XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
        seriesRenderer.setColor(0xFF4253A2);
        seriesRenderer.setPointStyle(PointStyle.POINT);
        seriesRenderer.setLineWidth(2.0F);
        seriesRenderer.setFillBelowLine(true);
        seriesRenderer.setFillBelowLineColor(0xAAE6E6FA);
        this.mRenderer.addSeriesRenderer(seriesRenderer);

        this.mRenderer.setBackgroundColor(Color.WHITE);
        // The Y range comes from the fetched bounds rather than from the plotted points; the X
        // range ends at 15:00 on the same base day as the parsed times.
        this.mRenderer.setYAxisMin(this.dimensionalitys[(this.dimensionalitys.length - 1)]);
        this.mRenderer.setYAxisMax(this.dimensionalitys[0]);
        this.mRenderer.setXAxisMax(this.xAxisMax);
        this.mRenderer.setShowGrid(true);
        this.mRenderer.setYLabels(5);
        this.mRenderer.setXLabels(5);
        this.mRenderer.setAxesColor(Color.DKGRAY);
        this.mRenderer.setApplyBackgroundColor(true);
        this.mRenderer.setLabelsColor(Color.BLACK);

        seriesTitle = "定位线";
        TimeSeries moveSeries = new TimeSeries(seriesTitle);
        this.mDataset.addSeries(moveSeries);
        this.mMoveCurrentSerie = moveSeries;

        XYSeriesRenderer moveSeriesRenderer = new XYSeriesRenderer();
        moveSeriesRenderer.setColor(Color.BLACK);
        moveSeriesRenderer.setPointStyle(PointStyle.POINT);
        moveSeriesRenderer.setLineWidth(1.0F);
        this.mRenderer.addSeriesRenderer(moveSeriesRenderer);

        // Rebuilt list that gains one entry for each filler point, so dataList indices stay equal
        // to main-series point indices, which moveLine, moveLineAdd and the touch mapping rely on.
        List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < this.dataList.size(); i++) {
            tempList.add(this.dataList.get(i));
            String time = (String) this.dataList.get(i).get("time");

            Date x = getStringToDate(time);
            double y = (Double) dataList.get(i).get("dqj");
            this.mMianCurrentSerie.add(x, y);

            // 午间休市：从11:30起按每分钟补点
            if ("11:30".equals(time)) {
                // The loop runs for timeAdd 1 to 88, adding 88 points one minute apart at the
                // 11:30 price, so the flat segment covers 11:31 to 12:58; each filler repeats the
                // 11:30 dataList entry.
                int timeAdd = 1;
                while (timeAdd < 89) {
                    x.setTime(x.getTime() + 60000);
                    mMianCurrentSerie.add(x, y);
                    tempList.add(dataList.get(i));
                    timeAdd++;
                }
            }
        }

        this.dataList = tempList;
        // mSaveInstanceState comes from BaseActivity. When present, the saved index is restored
        // and moveLineAdd(0) redraws the line there without moving it.
        if (mSaveInstanceState != null) {
            this.lineX = mSaveInstanceState.getDouble("lineX");
            moveLineAdd(0);
        }
        this.mChartView.repaint();

        // High and low come from the main series, which includes the repeated 11:30 points; open
        // and last are the first and final dataList entries.
        String high = String.valueOf(this.mMianCurrentSerie.getMaxY());
        this.statisticsKey[1][1] = high;
        String low = String.valueOf(this.mMianCurrentSerie.getMinY());
        this.statisticsKey[2][1] = low;
        String open = String.valueOf(this.dataList.get(0).get("dqj"));
        this.statisticsKey[3][1] = open;
        String last = String.valueOf(this.dataList.get(this.dataList.size() - 1).get("dqj"));
        this.statisticsKey[4][1] = last;
    }

    protected void onDestroy() {
        // Covers leaving the screen before the data message is handled, which is when the handler
        // would otherwise shut the executor down.
        if (!exec.isShutdown()) {
            exec.shutdown();
        }
        super.onDestroy();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // The combined test amounts to the new orientation being portrait, so rotating to
            // portrait closes the chart; any exception raised here is swallowed.
            if ((getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) &&

                    (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
                finish();
            }
        } catch (Exception e) {
        }
    }

    public class StockChartDrawHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case STOCK_CHART_DATE_READY:
                    // With no data, nothing is drawn and no listeners are attached, but the
                    // executor is still shut down.
                    if ((dataList != null) && (dataList.size() != 0)) {
                        setListener();
                        drawChartView();
                    }
                    exec.shutdown();
                    break;
            }
        }

    }

    public class StockDateRunnable implements Runnable {
        public void run() {
            // Fetches synchronously on the worker thread, then hands off to the handler so that
            // drawing happens on the handler's thread.
            getValues();
            Message msg = new Message();
            msg.what = STOCK_CHART_DATE_READY;
            stockChartHandler.sendMessage(msg);
        }
    }
}
