/*
 * Shows one locally stored image full screen with zoom controls. onCreate reads the image's file
 * name from the intent, getPicResource loads the bitmap and posts an empty message, and the
 * handler then hides the progress layout and either fits and wires the image through managePic or
 * shows a failure toast. Because the message is handled only after onCreate returns, the screen
 * size read at the end of onCreate is already set when managePic uses it. Zooming rebuilds the
 * shown bitmap from imageBitmap at scale ratiof + 1.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.microblog.appview.views.ZoomImageView;
import com.quarizo.microinfo.utils.Utils;

import java.math.BigDecimal;

public class TwitterSavaPicActivity extends Activity {
	
	private LinearLayout waiteLinearlayout;
	private ZoomImageView pic_show_iv;
	private ZoomControls zoomCtrl;
	private Bitmap imageBitmap = null;
	
	private Bitmap bitmap;
	private String imageBitmapURL;//载入本页图片的url！
	/**
	 * Zoom offset added to 1 to get the scale, moved in steps of 0.2 and kept to one decimal by
	 * getRoundFloat.
	 */
	private float ratiof = 0;//zoom图片，相对于全局变量imageBitmap的图片
	/**
	 * Zoom in is disabled once ratiof reaches 1.4, that is scale 2.4 after seven clicks.
	 */
	private float zoommax = (float) 1.4; //图片放大的最大倍数
	private float zoommin = (float) 0; //图片缩小的最小倍数
	private int display_w;//屏幕的宽度,程序开始后设置值
	private int display_h;//屏幕的高度,程序开始后设置值
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.twitter_save_pic);
		
		waiteLinearlayout = (LinearLayout)findViewById(R.id.twitter_save_pic_layout_progressBar);
		pic_show_iv = (ZoomImageView)findViewById(R.id.twitter_save_pic_show_iv);
		zoomCtrl = (ZoomControls)findViewById(R.id.zoomCtrl);
		// The image starts at scale 1, so zooming out is off until the first zoom in.
		zoomCtrl.setIsZoomOutEnabled(false);
		imageBitmapURL = getIntent().getStringExtra("ifImageFilename");
		//handler处理后续的管理图片方法
		tspHandler = new TwitterSavePicHandler();
		getPicResource();
		//获取当前显示器的大小信息
        Display display = getWindowManager().getDefaultDisplay();
        display_w = display.getWidth();
        display_h = display.getHeight();
	}
	
	/**
	 * 获取当前图片信息，若改变建议重新加载本Activity,游戏生命周期默认此图片不得改变
	 * 用handler.sendMessage(Message msg)
	 */
	private void getPicResource() {
		waiteLinearlayout.setVisibility(View.VISIBLE);
		
		// Loads the bitmap synchronously on the main thread; a null result is handled by the
		// handler's toast.
		imageBitmap = Utils.returnLocalBitMap(this, Utils.getUrl(this.imageBitmapURL));
		//0；表示空的message
		Message msg = new Message();
		tspHandler.sendMessage(msg);
	}
	
	/**
	 * imageBitmap为全局的图
	 */
	private void managePic(){
		//默认进入后图片大小即刻全屏
		zoomCtrl.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//放大图片
				zoomCtrl.setIsZoomOutEnabled(true);
				// For example 0.2 + 0.2 + 0.2 in float is slightly above 0.6; rounding keeps
				// ratiof on exact tenths so the comparisons against zoommax and zoommin land on
				// the expected click.
				ratiof = getRoundFloat(ratiof + 0.2F);
				bitmap = Utils.zoomBitmap(imageBitmap, ratiof + 1);
				pic_show_iv.init(display_w, display_h, bitmap, ratiof + 1);
				if(ratiof >= zoommax ){
					zoomCtrl.setIsZoomInEnabled(false);
				}
				pic_show_iv.invalidate();
			}
		});
		zoomCtrl.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				 //缩小图片
				zoomCtrl.setIsZoomInEnabled(true);
				ratiof = getRoundFloat(ratiof - 0.2F);
				bitmap = Utils.zoomBitmap(imageBitmap, ratiof + 1);
				pic_show_iv.init(display_w, display_h, bitmap, ratiof+1 );

				// At ratiof 0 the view is reset to the unscaled fitted bitmap and zoom out is
				// switched off again.
				if(ratiof <= zoommin ){
					zoomCtrl.setIsZoomOutEnabled(false);
					pic_show_iv.init(display_w, display_h, imageBitmap, 1);
				}
				
				pic_show_iv.invalidate();
			}
		});
		//宽或高大于屏幕时按原比例缩小
		if(imageBitmap.getWidth() > display_w){
			 imageBitmap = Utils.zoomBitmap(imageBitmap, ((float)display_w/(float)imageBitmap.getWidth()));
		}
		
		if(imageBitmap.getHeight() > display_h){
			imageBitmap = Utils.zoomBitmap(imageBitmap, ((float)display_h/(float)imageBitmap.getHeight()));
		}else {
			imageBitmap = Utils.zoomBitmap(imageBitmap, 1);
		}
		pic_show_iv.init(display_w, display_h, imageBitmap, 1);
	}
	
	/**
	 * 实现四舍五入的算法
	 * @param ft
	 * @return
	 */
	private float getRoundFloat(float ft) {
		// Rounds half up to one decimal place, as used by the zoom steps.
		BigDecimal b = new BigDecimal(ft);
	    return b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}
	
	
	/**
	 * 主要用于获取图片后，对组件进行后续一系事件的执行
	 */
	TwitterSavePicHandler tspHandler = null;
	/**
	 * Runs once per message from getPicResource; it hides the progress layout first, whether or
	 * not loading succeeded.
	 */
	class TwitterSavePicHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			//每次处理完消息后必须还原成原来的样式
			waiteLinearlayout.setVisibility(View.GONE);
			if(imageBitmap != null){
				managePic();
			} else {
				Toast.makeText(getApplicationContext(), "图片加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
