/*
 * Shows a single microblog post with its quoted post, counters, thumbnails and action buttons. The
 * post arrives either whole as an intent extra or as an id that is fetched on a worker thread;
 * both paths end in setContent. setContent parses the HTML-like message into plain text plus a
 * list of link ranges and turns those ranges into clickable spans. Worker threads do the network
 * work and write fields such as postEntity and picJSONObject, and GetPicHandler then applies them
 * to the views according to the message code. A REFRESH broadcast and the refresh button both
 * rerun the counter fetch.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.entity.PostEntity;
import com.quarizo.microinfo.entity.SinglePageContentEntity;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.utils.DateUtil;
import com.quarizo.microinfo.utils.IntentSpan;
import com.quarizo.microinfo.utils.Utils;
import com.quarizo.microinfo.utils.Constant;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * <p>
 * <b>描述：</b>微博单页activity
 * </p>
 * 
 */
public class TwitterSinglepage extends BaseActivity {

	/**
	 * The current post. The refresh and by-id fetches replace it from worker threads, and every
	 * listener reads it at click time, so a click acts on the latest assigned copy.
	 */
	private PostEntity postEntity;//post对象
	/**
	 * Link ranges from the most recent pullParseXml call. Each call replaces the list, so after
	 * setContent parses a quoted post the list holds that post's links.
	 */
	private List<SinglePageContentEntity> singlePageContentEntityList;//内容列表
	/**
	 * Post id from the postId extra; when it is present, the post is fetched by id on a worker
	 * thread.
	 */
	private String twitterId;//微博id

	// 主贴
	private ImageView headPortrait;// 头像
	private TextView name;// 名字
	private ImageView grade;// 用户等级
	private TextView content;// 内容
	private ImageView graph;// 图片
	// 引用
	private RelativeLayout father_r_layout;// 引用
	private TextView father_content;// 引用的内容
	private ImageView father_graph;// 引用的图片
	private TextView father_transpond;// 引用转发
	private TextView father_comment;// 引用评论 
	//评论数，转发数
	private TextView transpond;// 转发
	private TextView comment;// 评论
	//信息（时间，信息来源）
	private TextView source;// 信息来源
	private TextView time;// 信息时间
	// 功能按钮
	private RelativeLayout personalDataLayout;
	private LinearLayout refurbishLayout;
	private LinearLayout transpondLayout;
	private LinearLayout commentLayout;
	private LinearLayout moreLayout;

	//常量
	private final String twittersingleRefresh = "REFRESH";
	/**
	 * Message code for a finished refresh; the other codes GetPicHandler handles are the literals
	 * 1, 2 and 4.
	 */
	private final int HANDLE_REFRESH = 3;
	
	//内容子符串
	private String aTextContentList = null;
	
	//图片的Json数据
	private JSONObject picJSONObject;
	
	//图片是否可点击
	private Boolean isClickImage = false;
	
	//用于刷新的标志
	private boolean refreshThreadFlag = true;
	
	//图片获取处理类
	private GetPicHandler gpHandler = new GetPicHandler();
	
	//帖子Id、父亲的Id
	private String parentId="";
	/**
	 * parentId and curId are both overwritten by each forward click before being put in the
	 * bundle.
	 */
	private String curId="";
	
	//转发的提示
	private String postformMsg="";

	/** 构造方法 */
	public TwitterSinglepage() {
		// Only records the layout id; initView later looks up views from this layout.
		setLayoutResID(R.layout.twitter_singlepage);
	}

	/**
	 * 功能:初始化监听事件;
	 * */
	@Override
	public void initListener() {
		// The listeners read postEntity on click, so they are attached only once a post exists;
		// onCreateBody or message 4 attaches them otherwise.
		if (postEntity!=null) {
			setListenerEvent();
		}
	}
	
	/**
	 * Attaches every click handler. Calling it again replaces the earlier listeners, so both the
	 * extra path and the by-id path can run it.
	 */
	public void setListenerEvent(){
		titleLeftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(TwitterSinglepage.this.getApplicationContext(),
						TabStyleActivity.class));
			}
		});
		
		titleRightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				// The reply screen gets the post id as a String with a null parentId, the same
				// extras the comment buttons send for a post with no comments.
				bundle.putString("postId", postEntity.getId().toString());
				bundle.putString("parentId", null);

				intent.putExtras(bundle);
				intent.setClass(getApplicationContext(),
						ReplyTwitterActivity.class);
				startActivity(intent);
			}
		});
		personalDataLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(TwitterSinglepage.this
						.getApplicationContext(), PersonalDataActivity.class);
				Bundle b = new Bundle();
				// userId goes in as an int and nickname as a String.
				b.putInt("userId", postEntity.getUserId());
				b.putString("nickname", postEntity.getNickname());
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		grade.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
			}
		});
		
		graph.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Becomes true once GetPicHandler shows either thumbnail; until then a tap does
				// nothing.
				if (isClickImage) {
					Intent intent = new Intent(
							TwitterSinglepage.this.getApplicationContext(),
							TwitterSavaPicActivity.class);
					try {
						// The file name comes from whichever picture lookup last set
						// picJSONObject; on a JSONException the screen still opens, without this
						// extra.
						intent.putExtra("ifImageFilename", picJSONObject
								.getString("ifImageFilename"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(intent);
				}
			}
		});
		father_graph.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (isClickImage) {
					Intent intent = new Intent(
							TwitterSinglepage.this.getApplicationContext(),
							TwitterSavaPicActivity.class);
					try {
						intent.putExtra("ifImageFilename", picJSONObject
								.getString("ifImageFilename"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(intent);
				}
			}
		});
		father_transpond.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				try {
					// Forwards the quoted post itself: its id becomes parentId and curId is set to
					// 0. A post with no quoted post throws here, and the invalid-data toast is
					// shown instead.
					curId = postEntity.getCopyPost().getId().toString();					
					parentId = curId;
					curId = "0";

					bundle.putString("parentId", parentId);
					bundle.putString("curId", curId);
					intent.putExtras(bundle);
					intent.setClass(getApplicationContext(),
							TranspondTwitterActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					showToast(R.string.invalid_data);
				}
			}
		});
		father_comment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				try {
					// With no comments on the quoted post, the reply targets the quoted post's id.
					// Otherwise the comment list is opened for postEntity.getParentId().
					if (postEntity.getCopyPost().getReviewNums() == 0) {
						// postId is a String here but an int in the comment-list branch below, so
						// each target screen reads its own type.
						bundle.putString("postId", postEntity.getCopyPost().getId()
								.toString());
						bundle.putString("parentId", null);
						intent.putExtras(bundle);
						intent.setClass(getApplicationContext(),
								ReplyTwitterActivity.class);
						startActivity(intent);
					} else {
						bundle
								.putInt("postId",
										postEntity.getParentId());
						intent.putExtras(bundle);
						intent.setClass(getApplicationContext(),
								CommentListActivity.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					showToast(R.string.invalid_data);
				}
			}
		});
		transpond.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				//转发给谁
				curId = postEntity.getId().toString();
				// Example: for post 12 by bob with message hi that quotes post 7, parentId is 7,
				// curId is 12 and postformMsg is //<a href='/n/bob'>@bob</a>:hi. For post 12 with
				// no quoted post, parentId is 12, curId is 0 and postformMsg is empty.
				if (postEntity.getCopyPost() != null) {
					parentId = postEntity.getCopyPost().getId().toString();
					postformMsg = "//<a href='/n/" + postEntity.getNickname()
							+ "'>@" + postEntity.getNickname() + "</a>:"
							+ postEntity.getMessage();
				} else {
					parentId = curId;
					curId = "0";
					postformMsg = "";
				}
				bundle.putString("parentId", parentId);
				bundle.putString("curId", curId);
				bundle.putString("postformMsg", postformMsg);
				
				intent.putExtras(bundle);
				intent.setClass(getApplicationContext(),
						TranspondTwitterActivity.class);
				startActivity(intent);
			}
		});
		comment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// With no comments yet, the reply screen opens; otherwise the comment list opens,
				// and there postId is an int.
				if (postEntity.getReviewNums() == 0) {
					bundle.putString("postId", postEntity.getId().toString());
					bundle.putString("parentId", null);

					intent.putExtras(bundle);
					intent
							.setClass(getApplicationContext(),
									ReplyTwitterActivity.class);
					startActivity(intent);
				} else {
					bundle.putInt("postId", postEntity.getId());

					intent.putExtras(bundle);
					intent
							.setClass(getApplicationContext(),
									CommentListActivity.class);
					startActivity(intent);
				}
			}
		});
		refurbishLayout.setOnTouchListener(Utils.getTouchScale(this));
		refurbishLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// This flag lets only one manual refresh run at a time. It is reset by the
				// HANDLE_REFRESH message, which is sent whenever a post is shown.
				if (refreshThreadFlag) {
					refreshThreadFlag = false;
					showToast(R.string.load_information);
					new refReshThread().start();
				}
			}
		});

		transpondLayout.setOnTouchListener(Utils.getTouchScale(this));
		transpondLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				//转发给谁
				curId = postEntity.getId().toString();
				// Same target rules as the forward counter above.
				if (postEntity.getCopyPost() != null) {
					parentId = postEntity.getCopyPost().getId().toString();
					postformMsg = "//<a href='/n/" + postEntity.getNickname()
							+ "'>@" + postEntity.getNickname() + "</a>:"
							+ postEntity.getMessage();
				} else {
					parentId = curId;
					curId = "0";
					postformMsg = "";
				}
				bundle.putString("parentId", parentId);
				bundle.putString("curId", curId);
				bundle.putString("postformMsg", postformMsg);
				
				intent.putExtras(bundle);
				intent.setClass(getApplicationContext(),
						TranspondTwitterActivity.class);
				startActivity(intent);
			}
		});

		commentLayout.setOnTouchListener(Utils.getTouchScale(this));
		commentLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				// Unlike the comment counter, this button opens the reply screen whatever the
				// comment count is.
				bundle.putString("postId", postEntity.getId().toString());
				bundle.putString("parentId", null);

				intent.putExtras(bundle);
				intent.setClass(getApplicationContext(),
						ReplyTwitterActivity.class);
				startActivity(intent);
			}
		});

		moreLayout.setOnTouchListener(Utils.getTouchScale(this));
		moreLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The labels are written as escapes. Index 0 shares by SMS and index 1 by mail,
				// and both use the plain text from the last setContent.
				CharSequence[] items = {"\u77ed\u4fe1\u5206\u4eab\u7ed9\u597d\u53cb",
						"\u90ae\u4ef6\u5206\u4eab\u7ed9\u597d\u53cb",
						"\u4e3e\u62a5\u8be5\u5fae\u535a" };
				AlertDialog.Builder builder = new AlertDialog.Builder(TwitterSinglepage.this);
				builder.setTitle("\u66f4\u591a\u64cd\u4f5c");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
							case 0 :
								// aTextContentList is the parsed plain text, so links appear as
								// their visible text with the markup removed.
								Intent it = Utils.sendSMS(aTextContentList
										+ getString(R.string.share_text_pgk));
								startActivity(it);
								break;
							case 1 :
								Intent it2 = Utils.sendMail(
										getString(R.string.share_mail_subject),
										aTextContentList
												+ getString(R.string.share_text_pgk));
								startActivity(it2);
								break;
						}
					}
				});
				builder.create().show();
			}
		});
	}

	/**
	 * 初始化View
	 * 
	 * */
	public void initView() {
		// Each lookup uses an id from the twitter_singlepage layout set in the constructor.
		personalDataLayout = (RelativeLayout) this
				.findViewById(R.id.twitter_singlepage_layout_personal);
		headPortrait = (ImageView) this
				.findViewById(R.id.twitter_singlepage_image_headportrait);

		name = (TextView) findViewById(R.id.twitter_singlepage_text_name);
		grade = (ImageView) findViewById(R.id.twitter_singlepage_image_grade);

		content = (TextView) findViewById(R.id.twitter_singlepage_text_content);
		graph = (ImageView) findViewById(R.id.twitter_singlepage_image_graph);

		father_r_layout = (RelativeLayout) this.findViewById(R.id.twitter_singlepage_father_text_rl);

		father_content = (TextView) findViewById(R.id.twitter_singlepage_father_txt_rdtcontext);
		father_graph = (ImageView) findViewById(R.id.twitter_singlepage_father_img_rdtcontext);
		father_transpond = (TextView) findViewById(R.id.twitter_singlepage_father_txt_redirect);
		father_comment = (TextView) findViewById(R.id.twitter_singlepage_father_txt_comment);
		transpond = (TextView) findViewById(R.id.twitter_singlepage_text_function_transpond);
		comment = (TextView) findViewById(R.id.twitter_singlepage_text_function_comment);

		source = (TextView) findViewById(R.id.twitter_singlepage_text_source);
		time = (TextView) findViewById(R.id.twitter_singlepage_text_time);

		refurbishLayout = (LinearLayout) findViewById(R.id.twitter_singlepage_layout_refurbish);
		transpondLayout = (LinearLayout) findViewById(R.id.twitter_singlepage_layout_refer);
		commentLayout = (LinearLayout) findViewById(R.id.twitter_singlepage_layout_comment);
		moreLayout = (LinearLayout) findViewById(R.id.twitter_singlepage_layout_more);
	}
	
	/**
	 * 对界面初始化后的数据内容进行处理
	 * */

	public void onCreateBody() {
		// Both extras may be present. In that case the passed post is shown at once, and the fetch
		// by id then replaces it and reruns setContent through message 4.
		postEntity = (PostEntity)this.getIntent().getSerializableExtra("postEntity");
		twitterId = this.getIntent().getStringExtra("postId");
		
		// The receiver stays registered until onDestroy unregisters it.
		ReceiverBroad();
		titleText.setText(R.string.twitter_singlepage_title_text);
		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setBackgroundResource(R.drawable.send_comment);

		if (postEntity!=null) {
			setContent();
			setListenerEvent();
		}
		if (twitterId!=null) {
			// The fetch runs off the main thread and stores its result in postEntity even when
			// that result is null. Only a non-null result sends message 4, which applies
			// setContent and the listeners on the handler's thread.
			new Thread(new Runnable() {
				public void run() {
					postEntity = getTwitterConetent(twitterId);
					Message m = new Message();
					m.what = 4;
					if (postEntity != null) {
						gpHandler.sendMessage(m);
					}
				}
			}).start();
		}
	}

	/**
	 * 为控件赋值
	 * */
	public void setContent() {
		// name
		name.setText(postEntity.getNickname());
		// 等级
		grade.setBackgroundResource(R.drawable.twitter_singlepage_image_grade);
		// The grade icon gets a background but is then hidden in every case.
		grade.setVisibility(View.GONE);
		// 头像
		headPortrait.setImageBitmap(Utils.returnLocalBitMap(this,
				Utils.getUrl(postEntity.getAvatar())));
		//处理内容
		content.setText(Html.fromHtml(postEntity.getMessage()));
		// The message is wrapped in an XML declaration and a quarizo root so that the pull parser
		// sees one well-formed document. Anchors become link ranges and everything else becomes
		// plain text.
		StringBuilder sb = new StringBuilder(
				"<?xml version=\"1.0\" encoding=\"utf-8\"?><quarizo>");
		sb.append(postEntity.getMessage());
		sb.append("</quarizo>");
		// This first parse only fills singlePageContentEntityList; its returned text is discarded,
		// and the same string is parsed again below.
		pullParseXml(sb.toString());
		// 主贴图片
		if (postEntity.isAttachments()) {
			// The picture lookup is a network call, so it runs on its own thread. It sends message
			// 1 even when the lookup fails, and the handler then shows the failure image.
			new Thread(new Runnable() {
				public void run() {
					picJSONObject = callPicURL(postEntity.getId().toString());
					if (picJSONObject != null) {
						try {
							Utils.returnLocalBitMap(TwitterSinglepage.this,
									Utils.getUrl(picJSONObject
											.getString("embedThumb")));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message m = new Message();
					m.what = 1;
					gpHandler.sendMessage(m);
				}
			}).start();
		} else {
			graph.setVisibility(View.GONE);
		}
		// Plain text with the anchor tags removed. It is both the base for the spans and the share
		// text, and the link ranges index into it.
		aTextContentList = pullParseXml(sb.toString());
		SpannableString sp = new SpannableString(aTextContentList);
		
		// pullParseXml assigns a new list before parsing, so this check passes once a parse has
		// run.
		if (singlePageContentEntityList!=null) {
			// Spans must be applied now, before the quoted post is parsed, because that parse
			// replaces singlePageContentEntityList.
			sp = getFormContent(sp);
			content.setText(sp);
			content.setMovementMethod(LinkMovementMethod.getInstance());
			// 转发
			if (postEntity.getCopyPost() != null) {
				
				// The quoted text starts with an anchor to its author, so its first link range is
				// the @nickname at offset 0. That anchor's href is the first attribute and its
				// title the second, which pullParseXml reads as the stock name.
				String aTextFatherContentList = pullParseXml("<?xml version=\"1.0\" encoding=\"utf-8\"?><quarizo>"
						+ "<a href=\"/"
						+ postEntity.getCopyPost().getUserId()
						+ "\" title=\"" + postEntity.getCopyPost().getNickname()
						+ "\">@"
						+ postEntity.getCopyPost().getNickname()
						+ "</a>:"
						+ postEntity.getCopyPost().getMessage()
						+ "</quarizo>");
				SpannableString fc = new SpannableString(aTextFatherContentList);
				fc = getFormContent(fc);
				father_content.setText(fc);
				father_content.setMovementMethod(LinkMovementMethod.getInstance());
				
				if (postEntity.getCopyPost().isAttachments()) {
					new Thread(new Runnable() {
						public void run() {
							// Writes the same picJSONObject field as the main post's thread, so
							// whichever thread finishes last decides the file name that both image
							// listeners pass on.
							picJSONObject = callPicURL(postEntity.getCopyPost()
									.getId().toString());
							if (picJSONObject != null) {
								try {
									Utils.returnLocalBitMap(
											TwitterSinglepage.this, Utils
													.getUrl(picJSONObject
															.getString("embedThumb")));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							Message m = new Message();
							m.what = 2;
							gpHandler.sendMessage(m);
						}
					}).start();
				} else {
					father_graph.setVisibility(View.GONE);
				}
				// These labels keep a space before the count and after the closing parenthesis;
				// refreshData writes them without those spaces.
				father_transpond.setText("转发"+" (" 
						+ postEntity.getCopyPost().getCopyNums() + ") ");
				father_comment.setText("评论"+" (" 
						+ postEntity.getCopyPost().getReviewNums() + ") ");
			} else {
				
				father_r_layout.setVisibility(View.GONE);
			}
			
			transpond.setText("转发"+" (" + postEntity.getCopyNums() + ") ");
			comment.setText("评论"+" (" + postEntity.getReviewNums() + ") ");
			time.setText(DateUtil.showFriendTime(postEntity.getDate()));
			source.setText(Html.fromHtml(postEntity.getSource()));
			
			// Starts a counter refresh at once; its HANDLE_REFRESH message also sets
			// refreshThreadFlag back to true.
			new refReshThread().start();
		}
	}

	/**
	 * 获取callPic数据
	 * 
	 * */
	public JSONObject callPicURL(String id) {
		// A blocking network lookup, and both callers run it off the main thread. The handler
		// reads its embedThumb key, and the image listeners read ifImageFilename.
		return ProtocolCommon.getInstance()
				.getPicURL(id);
	}
	
	/**
	 * 刷新获取數據
	 * 
	 * */
	private void refreshData(){
		// Only the counter labels change; the message text, spans and pictures stay as setContent
		// left them.
		if (postEntity != null) {
			transpond.setText("转发" + " (" + postEntity.getCopyNums() + ") ");
			comment.setText("评论" + " (" + postEntity.getReviewNums() + ") ");
		}
		if (postEntity.getCopyPost() != null) {

			father_transpond.setText("转发(" + postEntity.getCopyPost().getCopyNums() + ")");
			father_comment.setText("评论(" + postEntity.getCopyPost().getReviewNums()+ ")");
		}
	}

	/**
	 * <p>
	 * <b>描述：</b> 转换微博数据内容中html字符实体
	 * </p>
	 * 
	 * @param groupDetailStr
	 *            微博数据
	 * @return 转换后字符串
	 */
	public String escapeCharacter(String groupDetailStr) {
		// The first replacement must run first. It turns every raw ampersand into &amp; so the
		// text is well-formed XML, and the later patterns then match the doubled entities. For
		// example "a&lt;b" becomes "a&amp;lt;b", then "a<![CDATA[<]]>b", and the parser yields the
		// text "a<b".
		return groupDetailStr
				.replaceAll("\\&", "\\&amp;")
				.replaceAll("\\&amp;nbsp;", "&#x0020;")
				.replaceAll("\\&amp;lt;", "<![CDATA[<]]>")
				.replaceAll("\\&amp;gt;", "<![CDATA[>]]>")
				.replaceAll("\\&amp;apos;", "<![CDATA[']]>")
				.replaceAll("\\&amp;quot;", "<![CDATA[\"]]>");
	}

	/**
	 * <p>
	 * <b>描述：</b> 转发微博数据(@、#、$)
	 * </p>
	 * 
	 * @param groupDetailStr
	 *            微博数据
	 * @return 解析后的纯文本
	 */
	public String pullParseXml(String groupDetailStr) {
		String s = escapeCharacter(groupDetailStr);
		StringBuilder sb = new StringBuilder();
		// The list is created before the try block, so the field is non-null once this method
		// returns, even if parsing fails.
		singlePageContentEntityList = new ArrayList<SinglePageContentEntity>();		
		// 获得pull解析器对象
		XmlPullParser parser = Xml.newPullParser();
		// getBytes uses the platform default charset, which is UTF-8 on Android and matches the
		// charset passed to setInput.
		InputStream inputStream = new ByteArrayInputStream(s.getBytes());
		try {
			// 指定解析的文件和编码格式
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();// 获得事件类型
			boolean done = false;
			// 调用parser.next()方法返回XmlPullParser.END_DOCUMENT
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				// TEXT events append their text here. START_TAG and END_TAG events return null
				// from getText, so only content reaches sb.
				if (parser.getText() != null) {
					sb.append(parser.getText().toString());
				}
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT :
						break;
					case XmlPullParser.START_TAG :
						// Only <a> elements become links; any other tag, the quarizo root
						// included, adds nothing by itself.
						if (parser.getName().equals("a")) {
							// The first attribute is taken as the href and the second, when
							// present, as the stock name.
							String href = parser.getAttributeValue(0);
							String stockName = parser.getAttributeCount() > 1 ? parser.getAttributeValue(1) : null;
							SinglePageContentEntity spce = new SinglePageContentEntity();
							// start is the plain-text length before the link text, so the ranges
							// index into the returned string. Example: for hi <a
							// href="/n/bob">@bob</a> the range has start 3 and end 7, text bob and
							// logo 1.
							spce.setStart(sb.toString().length());
							String str;
							try {
								// nextText reads the anchor text and leaves the parser on </a>. If
								// the anchor holds a child element it throws, and the break leaves
								// the outer switch, dropping this link range.
								str = parser.nextText();
							} catch (Exception e) {
								break;
							}
							// The first character picks the logo. @ gives user 1 with the sign
							// removed, # gives topic 2 kept whole, $ gives stock 3 with the sign
							// removed, h gives web link 4, and anything else gives stock 3 kept
							// whole. Empty text makes charAt throw; the outer catch then ends
							// parsing and the text built so far is returned.
							switch (str.charAt(0)) {
								case '@' :
									spce.setContentLogo(1);
									spce
											.setContentText(str.substring(1, str
													.length()));
									break;
								case '#' :
									spce.setContentLogo(2);
									spce.setContentText(str);
									break;
								case '$' :
									spce.setContentLogo(3);
									// The stock code is everything after the first = in the href,
									// for example ABC from x=ABC. With no = the index is -1, and
									// the whole href is used.
									String stockCodeStr = href.substring(
											href.indexOf("=") + 1,
											href.length());
									spce.setContentText(str.substring(1, str
											.length()));
									spce.setStockCode(stockCodeStr);
									spce.setStockName(stockName);
									break;
								case 'h' :
									spce.setContentLogo(4);
									spce.setContentText(str);
									break;
								default :
									spce.setContentLogo(3);
									spce.setContentText(str);
									spce.setStockCode(href.substring(
											href.indexOf("=") + 1,
											href.length())); 
									spce.setStockName(stockName);
									break;
							}
							sb.append(str);
							spce.setEnd(sb.toString().length());
							singlePageContentEntityList.add(spce);
						}
					// The START_TAG case falls through to here, and this case only breaks.
					case XmlPullParser.END_TAG :
						break;
				}
				// next() reports CDATA sections as TEXT, so the CDATA produced by escapeCharacter
				// ends up as plain characters in sb.
				eventType = parser.next();// 获得事件类型
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	/**
	 * <p>
	 * <b>描述：</b> 转发微博给SpannableString赋意图
	 * </p>
	 * 
	 * @param sp
	 * 			
	 * @return 处理过的 SpannableString
	 */
	public SpannableString getFormContent(SpannableString sp){
		// Each range gets a target by its logo: 1 opens a profile by nickname, 2 a topic page, 3 a
		// stock page, and 4 gets a URLSpan over the range. IntentSpan.addIntentLink is called for
		// every range, logo 4 included, and for logo 4 the Intent has no class set.
		for (SinglePageContentEntity spce : singlePageContentEntityList) {
			Intent intent = new Intent();
			switch (spce.getContentLogo()) {
				case 1 :
					intent.setClass(TwitterSinglepage.this,
							PersonalDataActivity.class);
					intent.putExtra("nickname", spce.getContentText());
					break;
				case 2 :
					intent.setClass(TwitterSinglepage.this,
							MyhomeActivity.class);
					Bundle topicBundle = new Bundle();
					topicBundle.putString("topicName", spce.getContentText());
					topicBundle.putInt("logoRadio", Constant.LOGORADIO_MY_TOPICS);
					intent.putExtras(topicBundle);
					break;
				case 3 :
					intent.setClass(TwitterSinglepage.this,
							StockSinglePageActivity.class);
					Bundle stockButton = new Bundle();
					// onClickId is fixed at -1 for links opened from a post.
					stockButton.putInt("onClickId", -1);
					stockButton.putString("stockCode", spce.getStockCode());
					stockButton.putString("stockName", spce.getStockName());
					intent.putExtras(stockButton);
					break;
				case 4 :
					URLSpan urlSpan = new URLSpan(spce.getContentText());
					sp.setSpan(urlSpan, spce.getStart(), spce.getEnd(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
			}
			IntentSpan.addIntentLink(TwitterSinglepage.this, intent, sp,
					content, spce);
		}
		return sp;
	}

	/**
	 * A blocking fetch by id, called here only from worker threads; it returns null when
	 * getBlogById does.
	 */
	public PostEntity getTwitterConetent(String TwitterID) {
		PostEntity getPostEntity =  ProtocolCommon.getInstance().getBlogById(TwitterID);
		// The quoted post of the fetched post is fetched again, also on the first load by id.
		if (getPostEntity!=null&&getPostEntity.getCopyPost()!=null) {
			getPostEntity.setCopyPost(ProtocolCommon.getInstance().getBlogById(getPostEntity.getCopyPost().getId().toString()));
		}
		return getPostEntity;
	}
	
	/**
	 * 注册广播接收器
	 */
	public void ReceiverBroad() {
		// Registered with Constant.BROADCAST_PERMISSION, so only senders that hold that permission
		// reach this receiver.
		IntentFilter inf = new IntentFilter();
		inf.addAction(twittersingleRefresh);
		registerReceiver(ra, inf, Constant.BROADCAST_PERMISSION, null);
	}

	/**
	 * 广播接收内部类
	 */
	class ReceiverActivity extends BroadcastReceiver {
		/**
		 * Each REFRESH broadcast starts a fetch without checking refreshThreadFlag, so it can run
		 * alongside a manual refresh.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String actionStr = intent.getAction();

			if (twittersingleRefresh.equals(actionStr)) {
				new refReshThread().start();
			}
		}
	}

	/**
	 * Created with the activity, so ReceiverBroad and onDestroy register and unregister the same
	 * instance.
	 */
	ReceiverActivity ra = new ReceiverActivity();

	/**
	 * 刷新的线程
	 */
	class refReshThread extends Thread {
		public void run() {
			// Without a post yet, or when the fetch returns null, the shown post is kept.
			PostEntity fetched = postEntity == null ? null : getTwitterConetent(postEntity.getId().toString());
			if (fetched != null) {
				postEntity = fetched;
			}
			// View updates are left to gpHandler, which runs them on the thread that created it.
			Message m = new Message();
			m.what = HANDLE_REFRESH;
			if (postEntity != null) {
				gpHandler.sendMessage(m);
			}
		}
	}
	
	/**
	 * <p>
	 * <b>类名：</b> GetPicHandler
	 * </p>
	 * 
	 */
	class GetPicHandler extends Handler {
		/**
		 * Created with the activity and no Looper argument, so messages run on the activity's
		 * thread. Messages 1 and 2 show the main or quoted thumbnail or a failure image,
		 * HANDLE_REFRESH re-enables refresh and updates the counters, and 4 renders a post fetched
		 * by id.
		 */
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case 1 :
						// A null picJSONObject means the lookup failed; the failure drawable is
						// shown, and isClickImage is left unchanged.
						if (picJSONObject != null) {
							graph.setImageBitmap(Utils.returnLocalBitMap(
									TwitterSinglepage.this,
									Utils.getUrl(picJSONObject.getString("embedThumb"))));
							isClickImage = true;
						} else {
							graph.setImageResource(R.drawable.twitter_graph_fail);
						}
						break;
					case 2 :
						if (picJSONObject != null) {
							father_graph.setImageBitmap(Utils
									.returnLocalBitMap(
											TwitterSinglepage.this,
											Utils.getUrl(picJSONObject.getString("embedThumb"))));
							isClickImage = true;
						} else {
							father_graph.setImageResource(R.drawable.twitter_graph_fail);
						}
						break;
					case HANDLE_REFRESH :
						refreshThreadFlag = true;
						refreshData();
						break;
					case 4 :
						setContent();
						setListenerEvent();
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	

	/**
	 * Unregisters the receiver added by ReceiverBroad and clears postEntity in the DataCache
	 * instance before the base teardown.
	 */
	protected void onDestroy() {
		if (ra != null) {
			unregisterReceiver(ra);
		}
		DataCache.getInstance().postEntity=null;
		super.onDestroy();
	}

	

}
