/*
 * Lets the user repost an existing post with an optional comment, and insert stock, topic or
 * friend references into that comment through an in-page picker. mark_num holds the mode: 0 while
 * the normal editor shows, or one of the three function IDs while the picker is open. display,
 * initList, nameScreen and disListView filter the cached DataCache lists into the temporary
 * vectors and then into showList, which the item-click handler reads back by position. Sending
 * runs ProtocolCommon on a worker thread and hands the outcome to a Handler on the UI thread,
 * which either broadcasts REFRESH and finishes or restores the counter labels.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.entity.FriendEntity;
import com.quarizo.microinfo.entity.StocksForSbEntity;
import com.quarizo.microinfo.protocol.ProtocolCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TranspondTwitterActivity extends BaseActivity
{
	private TextView			surplus_upText;
	private TextView			surplusText;
	private TextView			surplus_downText;
	private ImageView			imgCBox;
	private ImageView			OKImgView;

	private EditText			trandspondTwitterEdit;
	private EditText			inpEditText;
	private LinearLayout		imgCBoxlayout;
	private RelativeLayout		down_trd;
	/**
	 * Flipped by the checkbox row; while true, reviewPost and reviewRootPost hold "NO", otherwise
	 * both are empty strings, and both are passed unchanged to the send call.
	 */
	private Boolean				isDiscuss		= false;

	private String				parentId		= null;
	private Bundle				bundle;
	private String				curId;

	private String				reviewPost		= "";
	private String				reviewRootPost	= "";

	/**
	 * Plain-text form of the postformMsg extra, set in onCreateBody and null when that extra is
	 * absent. Every insertion removes it from the editor, appends the new token, then appends it
	 * again, so it always stays at the end of the text.
	 */
	private String				reprintInformation;
	/**
	 * 0 means the editor is showing; STOCK, TOPIC or FRIEND_FUNCTION_ID means the picker is open
	 * in that mode. Item click, OK and Back all reset it to 0, and the search-box watcher ignores
	 * input while it is 0.
	 */
	private int					mark_num;
	private ImageView			addStock;
	private ImageView			addSolve;
	private ImageView			addLinks;
	private ListView			showListView;
	/**
	 * Rebuilt by each disListView call together with a new adapter, so row position arg2 in the
	 * item-click handler always indexes the list that is currently shown.
	 */
	private List<HashMap<String, Object>> showList;
	private String				toastText;
	private String				postformMsg;

	private final List<StocksForSbEntity>	stock_name		= DataCache.getInstance().myStock;				// 股票变 量
	private final List<String>				topic_name		= DataCache.getInstance().myTopic;				// 主题变 量
	private final List<FriendEntity>		friend_name		= DataCache.getInstance().myPersonal;			// 好友变 量
	/**
	 * Filled by nameScreen for the current mode; callers clear the vector first, because
	 * nameScreen only appends.
	 */
	private final Vector<String>				temporary_stock_name
															= new Vector<String>();							// 存放显示于工作区的股票名称
	private final Vector<String>				temporary_topic_name
															= new Vector<String>();							// 主题名称
	private final Vector<String>				temporary_friend_name
															= new Vector<String>();							// 好友名称

	protected static final int	STOCK_FUNCTION_ID	= 1;			// 股票功能 键ID
	protected static final int	TOPIC_FUNCTION_ID	= 2;			// 主题功能 键ID
	protected static final int	FRIEND_FUNCTION_ID	= 3;			// 好友功能 键ID

	public TranspondTwitterActivity()
	{
		setLayoutResID(R.layout.twitter_transpond);
	}

	@Override
	public void initListener()
	{
		// Starts TwitterSinglepage without calling finish(), so this activity stays on the back
		// stack.
		titleLeftBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				startActivity(new Intent(getApplicationContext(), TwitterSinglepage.class));
			}
		});

		titleRightBtn.setOnClickListener(new View.OnClickListener()
		{
			TranspondTwitterHandler	tth;

			public void onClick(View arg0)
			{
				surplus_upText.setText("正在转发中. . .");
				surplusText.setText(" ");
				surplus_downText.setText(" ");
				// A new Handler created here in onClick is bound to the main thread's Looper, so
				// handleMessage can touch views even though the message is sent from the worker
				// thread.
				tth = new TranspondTwitterHandler();
				// 将按钮禁用
				titleRightBtn.setEnabled(false);
				postformMsg = trandspondTwitterEdit.getText().toString();
				// An empty comment is replaced by a default text, so the request never carries an
				// empty message.
				if ( postformMsg.length() == 0 )
				{
					postformMsg = "转发微博";
				}
				// The network call runs off the main thread; the only way back to the UI is tth.
				new Thread(new Runnable()
				{
					public void run()
					{
						JSONObject resultData = ProtocolCommon.getInstance().transpondTwitter( parentId,
								curId, postformMsg, reviewPost, reviewRootPost );
						Log.d( "TrandspongTwitter", "resultData" + resultData );
						String result = "";
						int resultId = -1;
						String msg = "";
						try
						{
							// A null response counts as "fail" with resultId -1. If "result" is
							// missing, getString throws: result stays "", msg stays "", and the
							// handler shows an empty toast and restores the counter.
							if ( resultData != null )
							{
								result = resultData.getString( "result" );
								resultId = resultData.getInt( "resultId" );
							}
							else
							{
								result = "fail";
							}
							// msg stays empty only when result is empty; any non-empty value other
							// than "success" reports failure.
							if ( StringUtils.isNotEmpty( result ) )
							{
								if ( result.equals( "success" ) )
								{
									msg = "转发成功！";
								}
								else
								{
									msg = "转发失败！";
								}
							}
						}
						catch ( JSONException e )
						{
							e.printStackTrace();
						}
						// result is always a non-null String when it is put here, so handleMessage
						// can call equals on it without a null check.
						Message m = new Message();
						Bundle bundle = new Bundle();
						bundle.putString( "result", result );
						bundle.putInt( "resultId", resultId );
						bundle.putString( "msg", msg );
						m.setData( bundle );
						tth.sendMessage( m );
					}
				} ).start();
			}

			class TranspondTwitterHandler extends Handler
			{
				@Override
				public void handleMessage(Message msg)
				{
					super.handleMessage( msg );
					Bundle bundle = msg.getData();
					if ( bundle.getString( "result" ).equals( "success" ) )
					{
						Intent intent = new Intent();
						// REFRESH is sent before finish() so any registered receivers can reload
						// their lists once the repost has succeeded.
						intent.setAction( "REFRESH" );
						sendBroadcast( intent );
						finish();
					}
					else
					{
						// Restores the three labels that were overwritten with the progress text
						// when the send started.
						surplus_upText.setText( R.string.twitter_text_surplus_up );
						surplusText.setText( "140" );
						surplus_downText.setText( R.string.twitter_text_surplus_down );
					}
					// 启用按钮
					titleRightBtn.setEnabled( true );
					toastText = bundle.getString( "msg" );
					showToast( toastText );
				}
			}
		});

		imgCBoxlayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Toggles between the two checkbox images and the two reviewPost/reviewRootPost
				// values the send call reads.
				if ( isDiscuss == false )
				{
					isDiscuss = true;
					imgCBox.setImageResource( R.drawable.twitter_checkbox_2 );
					reviewPost = "NO";
					reviewRootPost = "NO";
				}
				else
				{
					isDiscuss = false;
					imgCBox.setImageResource( R.drawable.twitter_checkbox_1 );
					reviewPost = "";
					reviewRootPost = "";
				}
			}
		});

		trandspondTwitterEdit.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{}

			public void afterTextChanged(Editable s)
			{
				// Shows 140 minus the current length, for example 150 characters gives "-10";
				// nothing here blocks going over.
				surplusText.setText( String.valueOf( 140 - s.length() ) );
			}
		});

		addStock.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The bottom bar is hidden and mark_num is set before display runs, because the
				// setText inside display fires the search-box watcher, which filters by mark_num.
				down_trd.setVisibility( View.GONE );
				mark_num = STOCK_FUNCTION_ID;
				display( retmark( mark_num ) );
			}
		});

		addSolve.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				down_trd.setVisibility( View.GONE );
				mark_num = TOPIC_FUNCTION_ID;
				display( retmark( mark_num ) );
			}
		});

		addLinks.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				down_trd.setVisibility( View.GONE );
				mark_num = FRIEND_FUNCTION_ID;
				display( retmark( mark_num ) );
			}
		});

		inpEditText.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{}

			public void afterTextChanged(Editable s)
			{
				// 监听编辑框的内容并筛选并显示
				String inpString = inpEditText.getText().toString().replace( "$", "" ).replace( "@", "" );
				switch ( mark_num )
				{
					case STOCK_FUNCTION_ID:
						temporary_stock_name.clear();
						nameScreen( inpString );
						disListView( temporary_stock_name );
						break;
					case TOPIC_FUNCTION_ID:
						temporary_topic_name.clear();
						nameScreen( inpString );
						disListView( temporary_topic_name );
						break;
					case FRIEND_FUNCTION_ID:
						temporary_friend_name.clear();
						nameScreen( inpString );
						disListView( temporary_friend_name );
						break;
					default:
						break;
				}
			}
		});

		/**
		 * 当工作区显示列表中的内容被点击后 显示出被点击的 item 的内容
		 */
		showListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				trandspondTwitterEdit.setVisibility( View.VISIBLE );
				inpEditText.setVisibility( View.GONE );
				OKImgView.setVisibility( View.GONE );
				showListView.setVisibility( View.GONE );
				down_trd.setVisibility( View.VISIBLE );
				titleText.setVisibility( View.VISIBLE );
				titleRightBtn.setVisibility( View.VISIBLE );

				// String.replace removes every occurrence of reprintInformation. The token is
				// appended, the quoted text is appended again, and the cursor goes just before it.
				// For example, "hi" plus quote R, picking "600000 X", gives "hi$600000 " + R with
				// the cursor after the space.
				if ( reprintInformation != null )
				{
					trandspondTwitterEdit.setText( trandspondTwitterEdit.getText().toString()
							.replace( reprintInformation, "" ) );
					switch ( mark_num )
					{
						case STOCK_FUNCTION_ID:
							trandspondTwitterEdit.append( "$"
									+ showList.get( arg2 ).get( "name" ).toString().substring( 0, 6 ) + " " );
							trandspondTwitterEdit.append( reprintInformation );
							Editable edt1 = trandspondTwitterEdit.getText();
							Selection.setSelection( edt1, edt1.length() - reprintInformation.length() );
							break;
						case TOPIC_FUNCTION_ID:
							// Topic entries are inserted exactly as stored, with no prefix and no
							// trailing space.
							trandspondTwitterEdit.append( showList.get( arg2 ).get( "name" ).toString() );
							trandspondTwitterEdit.append( reprintInformation );
							Editable edt2 = trandspondTwitterEdit.getText();
							Selection.setSelection( edt2, edt2.length() - reprintInformation.length() );
							break;
						case FRIEND_FUNCTION_ID:
							trandspondTwitterEdit.append( "@" + showList.get( arg2 ).get( "name" ) + " " );
							trandspondTwitterEdit.append( reprintInformation );
							Editable edt3 = trandspondTwitterEdit.getText();
							Selection.setSelection( edt3, edt3.length() - reprintInformation.length() );
							break;
						default:
							break;
					}
				}
				else
				{
					switch ( mark_num )
					{
						case STOCK_FUNCTION_ID:
							trandspondTwitterEdit.append( "$"
									+ showList.get( arg2 ).get( "name" ).toString().substring( 0, 6 ) + " " );
							Editable edt1 = trandspondTwitterEdit.getText();
							Selection.setSelection( edt1, edt1.length() );
							break;
						case TOPIC_FUNCTION_ID:
							trandspondTwitterEdit.append( showList.get( arg2 ).get( "name" ).toString() );
							Editable edt2 = trandspondTwitterEdit.getText();
							Selection.setSelection( edt2, edt2.length() );
							break;
						case FRIEND_FUNCTION_ID:
							trandspondTwitterEdit.append( "@" + showList.get( arg2 ).get( "name" ) + " " );
							Editable edt3 = trandspondTwitterEdit.getText();
							Selection.setSelection( edt3, edt3.length() );
							break;
						default:
							break;
					}
				}
				// Ends picker mode so the search-box watcher and the Back key treat the screen as
				// the editor again.
				mark_num = 0;
			}
		});

		// Commits whatever was typed in the search box, even if it matches no list entry.
		OKImgView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// 将输入框中的内容填充进编辑 框
				trandspondTwitterEdit.setVisibility( View.VISIBLE );
				inpEditText.setVisibility( View.GONE );
				OKImgView.setVisibility( View.GONE );
				showListView.setVisibility( View.GONE );
				down_trd.setVisibility( View.VISIBLE );
				titleText.setVisibility( View.VISIBLE );
				titleRightBtn.setVisibility( View.VISIBLE );
				if ( reprintInformation != null )
				{
					trandspondTwitterEdit.setText( trandspondTwitterEdit.getText().toString()
							.replace( reprintInformation, "" ) );
					switch ( mark_num )
					{
						case STOCK_FUNCTION_ID:
							// For stock mode, text that is only "$" inserts a bare "$". Text
							// starting with "$" is used as typed, and anything else gets a "$"
							// prefix, so "600" becomes "$600 ". The first check guarantees
							// substring(0, 1) is never called on empty text.
							if ( inpEditText.getText().toString().replace( "$", "" ).length() == 0 )
							{
								trandspondTwitterEdit.append( "$" );
								trandspondTwitterEdit.append( reprintInformation );
								Editable edt = trandspondTwitterEdit.getText();
								Selection.setSelection( edt, edt.length() - reprintInformation.length() );
							}
							else if ( inpEditText.getText().toString().substring( 0, 1 ).equals( "$" ) )
							{
								trandspondTwitterEdit.append( inpEditText.getText().toString() + " " );
								trandspondTwitterEdit.append( reprintInformation );
								Editable edt = trandspondTwitterEdit.getText();
								Selection.setSelection( edt, edt.length() - reprintInformation.length() );
							}
							else
							{
								trandspondTwitterEdit.append( "$" + inpEditText.getText().toString() + " " );
								trandspondTwitterEdit.append( reprintInformation );
								Editable edt = trandspondTwitterEdit.getText();
								Selection.setSelection( edt, edt.length() - reprintInformation.length() );
							}
							break;
						case TOPIC_FUNCTION_ID:
							if ( inpEditText.getText().toString().length() == 0 )
							{
								// An empty topic inserts "##", and the extra -1 puts the cursor
								// between the two hashes. For example, with a 5-character quote
								// the text is "##" + quote, length 7, and the cursor lands at 7 -
								// 5 - 1 = 1.
								trandspondTwitterEdit.append( "##" );
								trandspondTwitterEdit.append( reprintInformation );
								Editable edt = trandspondTwitterEdit.getText();
								Selection.setSelection( edt, edt.length() - reprintInformation.length() - 1 );
							}
							else
							{
								trandspondTwitterEdit.append( "#" + inpEditText.getText().toString() + "#" );
								trandspondTwitterEdit.append( reprintInformation );
								Editable edt = trandspondTwitterEdit.getText();
								Selection.setSelection( edt, edt.length() - reprintInformation.length() );
							}
							break;
						case FRIEND_FUNCTION_ID:
							// Friend mode follows the same three cases as stock mode, using "@"
							// instead of "$".
							if ( inpEditText.getText().toString().replace( "@", "" ).length() == 0 )
							{
								trandspondTwitterEdit.append( "@" );
								trandspondTwitterEdit.append( reprintInformation );
								Editable edt = trandspondTwitterEdit.getText();
								Selection.setSelection( edt, edt.length() - reprintInformation.length() );
							}
							else if ( inpEditText.getText().toString().substring( 0, 1 ).equals( "@" ) )
							{
								trandspondTwitterEdit.append( inpEditText.getText().toString() + " " );
								trandspondTwitterEdit.append( reprintInformation );
								Editable edt = trandspondTwitterEdit.getText();
								Selection.setSelection( edt, edt.length() - reprintInformation.length() );
							}
							else
							{
								trandspondTwitterEdit.append( "@" + inpEditText.getText().toString() + " " );
								trandspondTwitterEdit.append( reprintInformation );
								Editable edt = trandspondTwitterEdit.getText();
								Selection.setSelection( edt, edt.length() - reprintInformation.length() );
							}
							break;
						default:
							break;
					}
				}
				else
				{
					switch ( mark_num )
					{
						case STOCK_FUNCTION_ID:
							if ( inpEditText.getText().toString().replace( "$", "" ).length() == 0 )
							{
								trandspondTwitterEdit.append( "$" );
							}
							else if ( inpEditText.getText().toString().substring( 0, 1 ).equals( "$" ) )
							{
								trandspondTwitterEdit.append( inpEditText.getText().toString() + " " );
							}
							else
							{
								trandspondTwitterEdit.append( "$" + inpEditText.getText().toString() + " " );
							}
							Editable edt = trandspondTwitterEdit.getText();
							Selection.setSelection( edt, edt.length() );
							break;
						case TOPIC_FUNCTION_ID:
							// Without quoted text an empty topic still inserts "##", but the
							// cursor goes to the end, after both hashes, not between them.
							if ( inpEditText.getText().toString().length() == 0 )
							{
								trandspondTwitterEdit.append( "##" );
							}
							else
							{
								trandspondTwitterEdit.append( "#" + inpEditText.getText().toString() + "#" );
							}
							Editable edt2 = trandspondTwitterEdit.getText();
							Selection.setSelection( edt2, edt2.length() );
							break;
						case FRIEND_FUNCTION_ID:
							if ( inpEditText.getText().toString().replace( "@", "" ).length() == 0 )
							{
								trandspondTwitterEdit.append( "@" );
							}
							else if ( inpEditText.getText().toString().substring( 0, 1 ).equals( "@" ) )
							{
								trandspondTwitterEdit.append( inpEditText.getText().toString() + " " );
							}
							else
							{
								trandspondTwitterEdit.append( "@" + inpEditText.getText().toString() + " " );
							}
							Editable edt3 = trandspondTwitterEdit.getText();
							Selection.setSelection( edt3, edt3.length() );
							break;
						default:
							break;
					}
				}
				mark_num = 0;
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// getRepeatCount() == 0 handles only the first event of a held Back key. While the picker
		// is open, Back closes it instead of leaving the activity.
		if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 )
		{
			if ( mark_num != 0 )
			{
				trandspondTwitterEdit.setVisibility( View.VISIBLE );
				inpEditText.setVisibility( View.GONE );
				OKImgView.setVisibility( View.GONE );
				showListView.setVisibility( View.GONE );
				down_trd.setVisibility( View.VISIBLE );
				titleText.setVisibility( View.VISIBLE );
				titleRightBtn.setVisibility( View.VISIBLE );
				mark_num = 0;
			}
			else
			{
				super.onKeyDown( keyCode, event );
			}
		}
		// Returns false in every case, and keys other than Back are not passed to super here.
		return false;
	}

	@Override
	public void initView()
	{
		// The listeners in initListener and the code in onCreateBody use these fields, so these
		// lookups must run before either of them.
		trandspondTwitterEdit = (EditText)findViewById( R.id.twitter_transpond_edit_text );
		down_trd = (RelativeLayout)findViewById( R.id.down_trd );
		addStock = (ImageView)findViewById( R.id.twitter_transpond_iv_stock );
		addSolve = (ImageView)findViewById( R.id.twitter_transpond_iv_solve );
		addLinks = (ImageView)findViewById( R.id.twitter_transpond_iv_links );
		imgCBoxlayout = (LinearLayout)findViewById( R.id.twitter_transpond_bottom_cbox_layout );
		imgCBox = (ImageView)findViewById( R.id.twitter_transpond_imgCBox );
		surplus_upText = (TextView)findViewById( R.id.twitter_transpond_text_surplus_up );
		surplusText = (TextView)findViewById( R.id.twitter_transpond_text_surplus );
		surplus_downText = (TextView)findViewById( R.id.twitter_transpond_text_surplus_down );
		inpEditText = (EditText)findViewById( R.id.title_edit_search );
		OKImgView = (ImageView)findViewById( R.id.title_image_ok );
		showListView = (ListView)findViewById( R.id.twitter_transpond_inp_listview );
	}

	@Override
	public void onCreateBody()
	{
		titleRightBtn.setVisibility( View.VISIBLE );
		titleRightBtn.setBackgroundResource( R.drawable.twitter_transpond_title_right );
		titleText.setText( R.string.twitter_transpond_title_text );

		OKImgView.setImageResource( R.drawable.twitter_inp_imgview );
		showListView.setVisibility( View.GONE );

		// The launching intent must carry extras: getExtras() returns null when there are none,
		// and the next line would then throw.
		bundle = getIntent().getExtras();
		parentId = bundle.getString( "parentId" );
		curId = bundle.getString( "curId" );

		postformMsg = bundle.getString( "postformMsg" );
		// The extra is treated as HTML and rendered with Html.fromHtml, then read back from the
		// editor. That makes reprintInformation match the editor's plain text exactly, which the
		// later replace calls depend on. The cursor is moved to 0 so typing goes in front of the
		// quote.
		if ( postformMsg != null )
		{
			reprintInformation = postformMsg;
			trandspondTwitterEdit.setText( Html.fromHtml( reprintInformation ) );
			reprintInformation = trandspondTwitterEdit.getText().toString();
			trandspondTwitterEdit.clearFocus();
			trandspondTwitterEdit.requestFocus();
			trandspondTwitterEdit.setSelection( 0 );
		}
	}

	/**
	 * 
	 * 方法说明：输入不同的编码返回不同的符 号
	 * 
	 * @param num
	 * @return
	 */
	public String retmark(int num)
	{
		// Unknown codes return null. Topics return an empty string, so the search box opens with
		// no prefix.
		String temp = null;
		switch ( num )
		{
			case STOCK_FUNCTION_ID:
				temp = "$";
				break;
			case TOPIC_FUNCTION_ID:
				temp = "";
				break;
			case FRIEND_FUNCTION_ID:
				temp = "@";
				break;
			default:
				break;
		}
		return temp;
	}

	/**
	 * 
	 * 方法说明：显示输入框
	 * 
	 * @param temp :$, @ 或空串
	 * @return void
	 */
	public void display(String temp)
	{
		// The editor and title are swapped out for the search box, OK button and list.
		trandspondTwitterEdit.setVisibility( View.GONE );
		titleText.setVisibility( View.GONE );
		titleRightBtn.setVisibility( View.GONE );

		inpEditText.setVisibility( View.VISIBLE );
		OKImgView.setVisibility( View.VISIBLE );
		showListView.setVisibility( View.VISIBLE );

		// setText fires the search-box watcher, which already filters for the current mode.
		// initList then runs the same unfiltered pass, and the cursor is placed after the prefix.
		inpEditText.setFocusable( true );
		inpEditText.setText( temp );
		Editable edt = inpEditText.getText();
		Selection.setSelection( edt, edt.length() );

		initList();
	}

	/**
	 * 
	 * 方法说明：第一次进入lsv 在没有输入神马的情况 下 需要将所有list展示出来
	 * 
	 * @param
	 * @return void
	 */
	public void initList()
	{
		// An empty filter matches every entry, because indexOf("") returns 0, so the picker first
		// shows the whole cached list for the mode.
		switch ( mark_num )
		{
			case STOCK_FUNCTION_ID:
				temporary_stock_name.clear();
				nameScreen( "" );
				disListView( temporary_stock_name );
				break;
			case TOPIC_FUNCTION_ID:
				temporary_topic_name.clear();
				nameScreen( "" );
				disListView( temporary_topic_name );
				break;
			case FRIEND_FUNCTION_ID:
				temporary_friend_name.clear();
				nameScreen( "" );
				disListView( temporary_friend_name );
				break;
			default:
				break;
		}
	}

	/**
	 * 股票名称、主题、好友筛选
	 * 
	 * @param inpString 输入的字符串
	 */
	public void nameScreen(String inpString)
	{
		// The match is a case-sensitive substring test. Stock entries are matched and stored as
		// "code name", the same string the item click slices. Duplicates in the source lists show
		// up as duplicate rows.
		switch ( mark_num )
		{
			case STOCK_FUNCTION_ID:
				for ( StocksForSbEntity type : stock_name )
				{
					if ( (type.getStockCode() + " " + type.getStockName()).indexOf( inpString ) != -1 )
					{
						temporary_stock_name.add( type.getStockCode() + " " + type.getStockName() );
					}
				}
				break;
			case TOPIC_FUNCTION_ID:
				for ( String type : topic_name )
				{
					if ( type.indexOf( inpString ) != -1 )
					{
						temporary_topic_name.add( type );
					}
				}
				break;
			case FRIEND_FUNCTION_ID:
				for ( FriendEntity type : friend_name )
				{
					if ( type.getNickname().indexOf( inpString ) != -1 )
					{
						temporary_friend_name.add( type.getNickname() );
					}
				}
				break;

			default:
				break;
		}
	}

	/**
	 * 关键字筛选后，输入框下方的展示框显 示可供选择的内容
	 * 
	 * @param str_name 对应的名称库 Vector
	 * @return void
	 */
	public void disListView(Vector str_name)
	{
		// Each call replaces both showList and the adapter, binding each element under the key
		// "name" to the row's text view.
		showList = new ArrayList<HashMap<String, Object>>();
		for ( Object object : str_name )
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put( "name", object );
			showList.add( map );
		}
		SimpleAdapter showListAdapter = new SimpleAdapter( getApplicationContext(), showList,
				R.layout.twitter_release_show_item, new String[] { "name" }, new int[] {
					R.id.twitter_release_show_item_name });
		showListView.setAdapter( showListAdapter );
	}
}
