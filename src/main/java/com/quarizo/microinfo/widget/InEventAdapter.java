/*
 * Binds each row of a list of maps to one of several row layouts, showing or hiding views and
 * wiring clicks from values in that row's map. getView lets SimpleAdapter do its normal binding
 * first, then looks up view ids from each layout; an id that is not found returns null and its
 * block is skipped, so one adapter serves every layout that uses these ids. Clicks are sent out as
 * broadcasts carrying the row position under onClickId, or they start the reply screen directly.
 * The map list is the same one passed to the superclass, so one row position indexes both.
 */
package com.quarizo.microinfo.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.entity.ReviewEntity;
import com.quarizo.microinfo.microblog.appview.activity.ReplyTwitterActivity;
import com.quarizo.microinfo.utils.Utils;

import java.util.List;
import java.util.Map;

public class InEventAdapter extends SimpleAdapter {

	/**
	 * Same list as handed to SimpleAdapter, kept so getView can read non-text values such as
	 * Booleans, Doubles and Bitmaps by position.
	 */
	private List<? extends Map<String, ?>> mData;
	private Context mContext;

	public InEventAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		mContext = context;
		mData = data;
	}

	@Override
	public View getView(final int onClickId, View convertView, ViewGroup parent) {

		// The superclass binds the from/to columns first; the code below then sets visibility,
		// colours, text and listeners on top of that binding.
		View view = super.getView(onClickId, convertView, parent);
		ImageView isAttaImageView = (ImageView) view
				.findViewById(R.id.myhome_item_img_attachments);

		// Row layouts differ in id prefix (myhome versus stock_singlepage); the second lookup
		// covers the other layout, and the same pattern repeats below.
		if (isAttaImageView == null) {
			isAttaImageView = (ImageView) view
					.findViewById(R.id.stock_singlepage_item_img_attachments);
		}
		if (isAttaImageView != null) {
			// The map must hold a Boolean under isAtta whenever this view exists; a missing key
			// makes the unboxing in the next test throw.
			Boolean isAtta = (Boolean) mData.get(onClickId).get("isAtta");
			if (!isAtta) {
				// Both branches set visibility so a recycled row never keeps the state of the row
				// it showed before.
				isAttaImageView.setVisibility(android.view.View.GONE);
			} else {
				isAttaImageView.setVisibility(android.view.View.VISIBLE);
			}
		}

		RelativeLayout isParentRLayout = (RelativeLayout) view
				.findViewById(R.id.myhome_father_text_rl);

		if (isParentRLayout == null) {
			isParentRLayout = (RelativeLayout) view
					.findViewById(R.id.stock_singlepage_father_text_rl);
		}

		if (isParentRLayout != null) {
			Boolean isRdtc = (Boolean) mData.get(onClickId).get("isRdtc");
			if (!isRdtc) {
				isParentRLayout.setVisibility(android.view.View.GONE);
			} else {
				isParentRLayout.setVisibility(android.view.View.VISIBLE);
			}
		}

		LinearLayout commentLayout = (LinearLayout) view
				.findViewById(R.id.myhome_reply_and_transmit_layout);

		if (commentLayout == null) {
			commentLayout = (LinearLayout) view
					.findViewById(R.id.stock_singlepage_reply_and_transmit_layout);
		}

		if (commentLayout != null) {
			// isRedi controls the redirect icon and label, isComm the comment icon and label;
			// these four ids are looked up without null checks, so any layout with the reply and
			// transmit container must contain all of them.
			Boolean isRedi = (Boolean) mData.get(onClickId).get("isRedi");
			if (!isRedi) {
				view.findViewById(R.id.item_img_redirect).setVisibility(
						android.view.View.GONE);
				view.findViewById(R.id.item_txt_redirect).setVisibility(
						android.view.View.GONE);
			} else {
				view.findViewById(R.id.item_img_redirect).setVisibility(
						android.view.View.VISIBLE);
				view.findViewById(R.id.item_txt_redirect).setVisibility(
						android.view.View.VISIBLE);
			}
			Boolean isComm = (Boolean) mData.get(onClickId).get("isComm");
			if (!isComm) {
				view.findViewById(R.id.item_img_comment).setVisibility(
						android.view.View.GONE);
				view.findViewById(R.id.item_txt_comment).setVisibility(
						android.view.View.GONE);
			} else {
				view.findViewById(R.id.item_img_comment).setVisibility(
						android.view.View.VISIBLE);
				view.findViewById(R.id.item_txt_comment).setVisibility(
						android.view.View.VISIBLE);
			}
		}

		ImageView myStockDeleteView = (ImageView) view
				.findViewById(R.id.mystockeditlist_image_delete);
		if (myStockDeleteView != null) {
			// onClickId is the row position, captured as final so each listener reports its own
			// row; receivers registered for the action read it back from the extras.
			myStockDeleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putInt("onClickId", onClickId);
					intent.putExtras(b);
					intent.setAction("MYSTOCKACTIVITY.DELETESTOCK");
					mContext.sendBroadcast(intent);
				}
			});
		}

		ImageView searchStockView = (ImageView) view
				.findViewById(R.id.addstock_item_image_attention);
		if (searchStockView != null) {
			searchStockView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putInt("onClickId", onClickId);
					intent.putExtras(b);
					intent.setAction("ADDSTOCKACTIVITY.ADDSTOCK");
					mContext.sendBroadcast(intent);
				}
			});
		}

		TextView myHomeTextContext = (TextView) view
				.findViewById(R.id.myhome_item_txt_context);

		if (myHomeTextContext == null) {
			myHomeTextContext = (TextView) view
					.findViewById(R.id.stock_singlepage_item_txt_context);
		}

		if (myHomeTextContext != null) {
			// The value is treated as HTML, so markup in it is rendered rather than shown as text;
			// it must be a String or the cast fails.
			myHomeTextContext.setText(Html.fromHtml((String) mData
					.get(onClickId).get("context")));
		}

		TextView myHomeFatherTextContext = (TextView) view
				.findViewById(R.id.myhome_item_txt_rdtcontext);
		if (myHomeFatherTextContext == null) {
			myHomeFatherTextContext = (TextView) view
					.findViewById(R.id.stock_singlepage_item_txt_rdtcontext);
		}
		if (myHomeFatherTextContext != null) {
			myHomeFatherTextContext.setText(Html.fromHtml((String) mData
					.get(onClickId).get("rdtcontext")));
		}

		TextView myHomeTextSource = (TextView) view
				.findViewById(R.id.myhome_item_text_source);
		if (myHomeTextSource != null) {
			myHomeTextSource.setText(Html.fromHtml((String) mData.get(onClickId)
					.get("source")));
		}

		ImageView headportraitImg = (ImageView) view
				.findViewById(R.id.attention_item_image_headportrait);
		if (headportraitImg != null) {
			// Expects a Bitmap under headportrait; a null value leaves the ImageView with no
			// image.
			headportraitImg.setImageBitmap((Bitmap) mData.get(onClickId).get(
					"headportrait"));
		}

		ImageView searchPersonAttention = (ImageView) view
				.findViewById(R.id.search_person_item_image_logo);
		if (searchPersonAttention != null) {
			searchPersonAttention.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putInt("onClickId", onClickId);
					intent.putExtras(b);
					intent.setAction("SEARCHPERSONACTIVITY.ATTENTION");
					mContext.sendBroadcast(intent);
				}
			});
		}

		ImageView searchPersonHeadImg = (ImageView) view
				.findViewById(R.id.search_person_item_image_headportrait);
		if (searchPersonHeadImg != null) {
			searchPersonHeadImg.setImageBitmap((Bitmap) mData.get(onClickId)
					.get("headportrait"));
		}

		TextView stockChange = (TextView) view
				.findViewById(R.id.mystocklist_text_change);
		if (stockChange != null) {
			TextView stockPrice = (TextView) view
					.findViewById(R.id.mystocklist_text_price);
			// The sign of changeNun picks one colour for both change and price: for example -0.5
			// gives my_stock_down, 1.2 gives my_stock_up and 0.0 gives black. The price id is not
			// null-checked, so it must exist wherever the change id does.
			Double stockChangeDouble = (Double) mData.get(onClickId).get(
					"changeNun");
			if (stockChangeDouble > 0) {
				stockChange.setTextColor(mContext.getResources().getColor(
						R.color.my_stock_up));
				stockPrice.setTextColor(mContext.getResources().getColor(
						R.color.my_stock_up));
			} else if (stockChangeDouble < 0) {
				stockChange.setTextColor(mContext.getResources().getColor(
						R.color.my_stock_down));
				stockPrice.setTextColor(mContext.getResources().getColor(
						R.color.my_stock_down));
			} else {
				stockChange.setTextColor(Color.BLACK);
				stockPrice.setTextColor(Color.BLACK);
			}
		}

		TextView stockEditChange = (TextView) view
				.findViewById(R.id.mystockeditlist_text_change);

		if (stockEditChange != null) {
			TextView stockEditPrice = (TextView) view
					.findViewById(R.id.mystockeditlist_text_price);
			Double stockChangeDouble = (Double) mData.get(onClickId).get(
					"changeNun");
			// Same colouring rule as above, applied to the edit-list layout.
			if (stockChangeDouble > 0) {
				stockEditChange.setTextColor(mContext.getResources().getColor(
						R.color.my_stock_up));
				stockEditPrice.setTextColor(mContext.getResources().getColor(
						R.color.my_stock_up));
			} else if (stockChangeDouble < 0) {
				stockEditChange.setTextColor(mContext.getResources().getColor(
						R.color.my_stock_down));
				stockEditPrice.setTextColor(mContext.getResources().getColor(
						R.color.my_stock_down));
			} else {
				stockEditChange.setTextColor(Color.BLACK);
				stockEditPrice.setTextColor(Color.BLACK);
			}
		}

		ImageView commentListImageView = (ImageView) view
				.findViewById(R.id.comment_item_img_cmtbtn);
		if (commentListImageView != null) {
			commentListImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle b = new Bundle();
					// postId and parentId must be non-null, because toString is called on them
					// when the button is clicked, not when the row is bound.
					b.putString("postId",
							mData.get(onClickId).get("postId").toString());
					b.putString("parentId",
							mData.get(onClickId).get("parentId").toString());
					intent.putExtras(b);
					intent.putExtra("reviewEntity",
							(ReviewEntity) mData.get(onClickId).get(
									"reviewEntity"));
					intent.setClass(mContext, ReplyTwitterActivity.class);
					mContext.startActivity(intent);
				}
			});
			commentListImageView
					.setOnTouchListener(Utils.getTouchScale(mContext));
		}

		TextView hotTopicTextView = (TextView) view
				.findViewById(R.id.hot_topic_hot_item_text_name);
		if (hotTopicTextView != null) {
			String indexColor = (String) mData.get(onClickId).get("indexColor");
			// Comparing from the literal side means a missing indexColor falls to the else branch
			// instead of throwing; any value other than red gets hot_topic_back.
			if ("red".equals(indexColor)) {
				hotTopicTextView.setTextColor(mContext.getResources().getColor(
						R.color.hot_topic_top_three));
			} else
				hotTopicTextView.setTextColor(mContext.getResources().getColor(
						R.color.hot_topic_back));
		}

		TextView newTopicTextView = (TextView) view
				.findViewById(R.id.hot_topic_new_item_text_name);
		if (newTopicTextView != null) {
			String indexColor = (String) mData.get(onClickId).get("indexColor");
			if ("red".equals(indexColor)) {
				newTopicTextView.setTextColor(mContext.getResources().getColor(
						R.color.hot_topic_top_three));
			} else
				newTopicTextView.setTextColor(mContext.getResources().getColor(
						R.color.hot_topic_back));
		}

		ImageView getStrandsButton = (ImageView) view
				.findViewById(R.id.strandsshop_item_buy_button);
		if (getStrandsButton != null) {
			getStrandsButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle b = new Bundle();
					// As with the other broadcasts, only the row position travels; the receiver
					// must look the row up itself.
					b.putInt("onClickId", onClickId);
					intent.putExtras(b);
					intent.setAction("ADD_CATEGORY");
					mContext.sendBroadcast(intent);
				}

			});
		}

		TextView miStcokContent = (TextView) view
				.findViewById(R.id.mi_stock_singlepage_content);
		if (miStcokContent != null) {
			// Builds the row again with no convertView, so this branch works on a freshly bound
			// view, and that new view is the one getView returns.
			view = super.getView(onClickId, null, parent);
			Typeface typeface = Typeface.create("sans", Typeface.BOLD);
			miStcokContent = (TextView) view
					.findViewById(R.id.mi_stock_singlepage_content);
			miStcokContent.setTextSize(16);
			miStcokContent.setTextColor(mContext.getResources().getColor(
					R.color.details_word));
			miStcokContent.setTypeface(typeface);
			View relativeView = view.findViewById(R.id.lavinfo);
			ImageView infoIsReadView = (ImageView) view
					.findViewById(R.id.info_isRead);
			// The content bound as plain text by the superclass is parsed again as HTML here,
			// which turns anchor tags into URLSpans.
			miStcokContent.setText(Html.fromHtml(miStcokContent.getText()
					.toString()));
			// LinkMovementMethod makes those URLSpans respond to taps; without it the links would
			// only be styled text.
			miStcokContent.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence text = miStcokContent.getText();
			if (text instanceof Spannable) {
				// Span offsets from sp stay valid in the copy because the characters are
				// identical. Only the links and the colour spans added here end up on the builder.
				int end = text.length();
				Spannable sp = (Spannable) miStcokContent.getText();
				// Collected from the parsed text before the copy is stripped, so the links can be
				// put back on the copy.
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.clearSpans();// should clear old spans
				for (URLSpan url : urls) {
					// Each link gets a details_href colour span over the same range, for example a
					// link on characters 4 to 10 is coloured on 4 to 10 as well.
					style.setSpan(
							new ForegroundColorSpan(mContext.getResources()
									.getColor(R.color.details_href)),
							sp.getSpanStart(url), sp.getSpanEnd(url),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					style.setSpan(url, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				miStcokContent.setText(style);
			}
			TextView timeView = (TextView) view
					.findViewById(R.id.mi_stock_singlepage_time);
			timeView.setTextSize(10);

			// Only the exact value read selects the read icon and the stock_is_read background;
			// any other value, including null, shows the unread icon. The surrounding view is set
			// to white either way.
			String logo = (String) mData.get(onClickId).get("logo");
			if ("read".equals(logo)) {
				infoIsReadView.setImageResource(R.drawable.infoisread);
				infoIsReadView.setBackgroundColor(mContext.getResources()
						.getColor(R.color.stock_is_read));
				relativeView.setBackgroundColor(Color.WHITE);
			} else {
				infoIsReadView.setImageResource(R.drawable.infoisunread);
				relativeView.setBackgroundColor(Color.WHITE);
			}

		}

		return view;
	}

}
