/*
 * Composes a reply to a post. display reads postId, parentId and an @-nickname from the launching
 * intent, falling back to a serialized ReviewEntity's user, and pre-fills the editor with a linked
 * "回复@nick:" prefix. The title-right button disables itself and runs a worker thread that builds a
 * ReviewEntity. That thread sends the entity through ProtocolCommon.doReview, stores the JSON in
 * reviewJ and posts an empty message to ReplyProgressHandler. The handler treats a non-null
 * reviewJ as success, broadcasting "REFRESH" and finishing; otherwise it restores the counter
 * labels; either way it re-enables the button and shows a toast.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.entity.ReviewEntity;
import com.quarizo.microinfo.protocol.ProtocolCommon;

import org.json.JSONObject;

public class ReplyTwitterActivity extends BaseActivity {
	/**
	 * Captured in initView and read by display; null when the activity was launched without
	 * extras.
	 */
	private Bundle budle;
	/** * 微博id、父评论id */
	private String postId, parentId;
	/** 回复信息 */
	private ReviewEntity reviewEntity;
	/** 发送后的状态信息 */
	private String toastText, postformMsg;
	/** 股票、话题、好友状态区分 */
	protected final static int STOCK_FUNCTION_ID = 1;
	protected final static int TOPIC_FUNCTION_ID = 2;
	protected final static int FRIEND_FUNCTION_ID = 3;
	/** * 回复之后 返回的json数据 */
	private JSONObject reviewJ;
	/**
	 * The three labels around the counter are replaced with a sending message during a send and
	 * restored by the handler on failure.
	 */
	private TextView surplus_upText, surplusText, surplus_downText;
	private EditText replyTwitterEdit;

	public ReplyTwitterActivity() {
		setLayoutResID(R.layout.twitter_reply);
	}

	@Override
	public void initListener() {
		titleRightBtn.setOnClickListener(new View.OnClickListener() {
			// A new handler is created on each click, inside onClick on the UI thread, so its
			// messages are handled there.
			ReplyProgressHandler replyHandler;

			@Override
			public void onClick(View arg0) {
				replyHandler = new ReplyProgressHandler();
				// Disabled before any work so repeated taps cannot start parallel sends;
				// re-enabled in the empty-content branch or by the handler.
				titleRightBtn.setEnabled(false);
				toastText = null;
				postformMsg = replyTwitterEdit.getText().toString();
				if (postformMsg.length() > 0) {
					surplus_upText.setText("正在发送中...");
					surplusText.setText(" ");
					surplus_downText.setText(" ");
					new Thread(new Runnable() {
						@Override
						public void run() {
							ReviewEntity review = new ReviewEntity();
							// postId, and parentId when present, must be decimal integer strings,
							// or parseInt throws on this worker thread.
							review.setPostId(Integer.parseInt(postId));
							review.setReviewContent(postformMsg);
							// A null parentId leaves the review without a parent comment id.
							if (parentId!=null)
								review.setParentId(Integer.parseInt(parentId));
							else
								review.setParentId(null);
							Log.d("CESHIReplyTwitterAvtivity", review.getPostId()+"------"+parentId);
							reviewJ = ProtocolCommon.getInstance().doReview(
									review);
							// The message carries no data; the handler judges the result from the
							// shared reviewJ field written just before.
							Message message = new Message();
							// 成功与失败都交给句柄处理，失败时恢复按钮与提示
							replyHandler.sendMessage(message);
						}
					}).start();
				} else {
					titleRightBtn.setEnabled(true);
					toastText = "内容为空";
				}
				// Only the empty-content branch sets toastText here; the send result is toasted by
				// the handler.
				if (toastText != null) {
					Toast.makeText(getApplicationContext(), toastText,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		replyTwitterEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: 25 characters shows "115"; past 140 the count goes negative, since no
				// limit is enforced here.
				surplusText.setText(String.valueOf(140 - s.length()));
			}
		});

	}

	@Override
	public void initView() {
		replyTwitterEdit = (EditText) findViewById(R.id.twitter_reply_edit_text);
		surplus_upText = (TextView) findViewById(R.id.twitter_reply_text_surplus_up);
		surplusText = (TextView) findViewById(R.id.twitter_reply_text_surplus);
		surplus_downText = (TextView) findViewById(R.id.twitter_reply_text_surplus_down);
		budle = getIntent().getExtras();
	}

	@Override
	public void onCreateBody() {
		// 程序初始化时 topRight 执行按钮 设为可见
		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setBackgroundResource(R.drawable.twitter_reply_title_right);
		titleText.setText(R.string.twitter_reply_title_text);
		display();
	}

	public void display() {
		// 返回 Bundle为 null时 此函数略过
		if (budle != null) {
			postId = budle.getString("postId");
			parentId=budle.getString("parentId");
			String atNickname=budle.getString("atNickname");
			// Without an atNickname extra, the nickname comes from the reviewEntity extra's user,
			// if that extra exists.
			if (atNickname == null){
				reviewEntity=(ReviewEntity)getIntent().getSerializableExtra("reviewEntity");
				if (reviewEntity!=null){
					atNickname=reviewEntity.getUser().getNickname();
				}
			}
			if (atNickname!=null){
			String at=atNickname;
			// For nickname "tom" this shows 回复@tom: with "@tom" as a link to "/n/tom".
			replyTwitterEdit.setText(Html.fromHtml("回复"+"<a href='/n/" + at + "'>@" + at + "</a>:"));
			}
		}
	}

	class ReplyProgressHandler extends Handler{ //*处理回复结果的句柄*//

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Success depends only on reviewJ being non-null; its contents are not
					// inspected.
					if (reviewJ!=null){
						toastText = getResources().getString(
								R.string.toast_success);
						Intent intent = new Intent();
						intent.setAction("REFRESH");
						sendBroadcast(intent);
						finish();
					}else {
						toastText = getResources().getString(
								R.string.toast_fail);
						surplus_upText.setText(R.string.twitter_text_surplus_up);
						// Resets the counter to 140, the same base the text watcher counts from.
						surplusText.setText("140");
						surplus_downText
								.setText(R.string.twitter_text_surplus_down);
					}
					titleRightBtn.setEnabled(true);
					showToast(toastText);		
			}			
		}
}
