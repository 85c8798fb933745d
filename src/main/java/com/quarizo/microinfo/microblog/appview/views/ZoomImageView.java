package com.quarizo.microinfo.microblog.appview.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a display-sized window of the bitmap, starting at (left, top), and pans that window by
 * dragging.
 */
public class ZoomImageView extends View implements View.OnTouchListener {
	private int display_w;
	private int display_h;
	private Bitmap bitmap;
	private int left = 0;
	private int top = 0;
	int lastx = 0;
	int lasty = 0;
	private int image_w;
	private int image_h;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
		setFocusable(true);
		setLongClickable(true);
	}

	/**
	 * 初始化
	 * 
	 * @param display_w
	 *            屏幕宽
	 * @param display_h
	 *            屏幕高
	 * @param bitmap
	 * @param ratio
	 *            图片缩放比
	 */
	public void init(int display_w, int display_h, Bitmap bitmap, float ratio) {
		this.display_w = display_w;
		this.display_h = display_h;
		this.bitmap = bitmap;
		// With a ratio other than 1 the previous offset is kept but clamped so the window stays
		// inside the new bitmap. For example, a width of 1000 on a 480 display caps left at 520,
		// and a width of 400 puts it back at 0. With ratio 1 the view goes back to the top-left
		// corner.
		if (ratio!=1) {
			if (left>bitmap.getWidth()-display_w) {
				left = Math.max(0, bitmap.getWidth() - display_w);
			}
			if (top>bitmap.getHeight()-display_h) {
				top=Math.max(0, bitmap.getHeight()-display_h);
			}
		} else {
			left = 0;
			top = 0;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint background = new Paint();
		background.setColor(Color.BLACK);
		canvas.drawRect(new Rect(0, 0, display_w, display_h), background);
		// The crop is whatever the bitmap has past the offset, capped at the display size. A
		// bitmap smaller than the display is drawn whole and centred.
		image_w = (bitmap.getWidth() - left) > display_w ? display_w : (bitmap
				.getWidth() - left);
		image_h = (bitmap.getHeight() - top) > display_h ? display_h : (bitmap
				.getHeight() - top);
		Bitmap visiblePart = Bitmap.createBitmap(bitmap, left, top, image_w, image_h,
				null, true);
		canvas.drawBitmap(visiblePart, (display_w - visiblePart.getWidth()) / 2,
				(display_h - visiblePart.getHeight()) / 2 - 13, null);
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			lastx = (int) event.getRawX();
			lasty = (int) event.getRawY();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// An axis pans only when the bitmap is larger than the display along it; left stays
			// within 0 to width minus display width. Dragging right lowers left, so the image
			// follows the finger.
			if (bitmap.getWidth() > display_w) {
				int dx = (int) event.getRawX() - lastx;
				left -= dx;
				if (left < 0) {
					left = 0;
				}
				if (bitmap.getWidth() > display_w && left>bitmap.getWidth()-display_w) {
					left = bitmap.getWidth() - display_w;
				}
			}
			if (bitmap.getHeight() > display_h) {
				int dy = (int) event.getRawY() - lasty;
				top -= dy;
				if (top < 0) {
					top = 0;
				}
				if (bitmap.getHeight() > display_h && top>bitmap.getHeight()-display_h) {
					top=bitmap.getHeight()-display_h;
				}
			}
			invalidate();
			// Saved after every move so each dx is measured from the previous event, not from the
			// first touch.
			lastx = (int) event.getRawX();
			lasty = (int) event.getRawY();
			break;
		}
		default:
			break;
		}
		// Returning false hands the event on to onTouchEvent. The view is long-clickable, so it
		// still claims the gesture and MOVE events keep arriving.
		return false;
	}
}
