/*
 * Turns one linked part of a post into a ClickableSpan that starts a given Intent, using the
 * part's start and end as the span range.
 */
package com.quarizo.microinfo.utils;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.quarizo.microinfo.entity.SinglePageContentEntity;

/**
 * 给微博内容中的 @人、#话题#、$股票$ 加上点击跳转
 */
public class IntentSpan {

	/**
	 * 在 spce 的起止位置加上点击链接，点击时启动 intent。
	 * 没有目标页面的意图（网址及未知类型）不加链接；TextView 的点击由调用者设置 LinkMovementMethod。
	 */
	public static void addIntentLink(final Context context, final Intent intent,
			SpannableString sp, TextView tv, SinglePageContentEntity spce) {
		if (intent.getComponent() == null) {
			return;
		}
		sp.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// Starting an activity from a Context that is not an Activity needs
				// FLAG_ACTIVITY_NEW_TASK on the intent.
				context.startActivity(intent);
			}
		}, spce.getStart(), spce.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
