/*
 * Shows the topic names for the user whose id arrives in the launching intent's extras. The
 * constructor sets the layout and initView reads userId. onCreateBody binds a SimpleAdapter to
 * myTopicsList, then getData fetches the names on a background thread. That thread posts an empty
 * message to mtlh, whose refreshView appends one row per name and notifies the adapter. Tapping a
 * row opens MyhomeActivity for that topic name.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.base.BaseListView;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.utils.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MyTopicsActivity extends BaseActivity {
	/**
	 * Backing list for the adapter. Each map holds a "name" and a "logo" key, and refreshView
	 * changes this same list object in place.
	 */
	private List<HashMap<String, Object>> myTopicsList = new ArrayList<HashMap<String,Object>>();
	private BaseListView listView;
	private SimpleAdapter myTopicsListAdapter;
	private Integer userId;
	private List<String> list;
	private Bundle resultBundle;
	/**
	 * Bound to the looper of the thread that builds the activity, so refreshView runs there and
	 * not on the worker thread.
	 */
	private MyTopicsListHandler mtlh = new MyTopicsListHandler();
	private LinearLayout progressBarlayout;
	/**
	 * True until the first non-null result arrives, so the progress bar is hidden only once.
	 */
	private boolean init=true;

	@Override
	public void initListener() {
		super.titleLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent topicIntent=new Intent(getApplicationContext(),MyhomeActivity.class);
				Bundle topicBundle=new Bundle();
				// The row position indexes myTopicsList directly, so the list must stay in the
				// order the adapter shows it.
				topicBundle.putString("topicName", myTopicsList.get(position).get("name").toString());
				topicBundle.putInt("logoRadio",Constant.LOGORADIO_MY_TOPICS);
				topicIntent.putExtras(topicBundle);
				startActivity(topicIntent);
			}
		});
	}

	@Override
	public void initView() {
		progressBarlayout=(LinearLayout)findViewById(R.id.mytopics_layout_progressBar);
		listView = (BaseListView) findViewById(R.id.mytopics_view_list);
		resultBundle=getIntent().getExtras();
		// Without extras userId stays null, getData fetches nothing, and the progress bar stays
		// visible.
		if(resultBundle!=null)userId=resultBundle.getInt("userId");
	}

	public MyTopicsActivity() {
		setLayoutResID(R.layout.mytopics);
	}

	@Override
	public void onCreateBody() {
		//移动端默认初始值
		super.titleLeftBtn.setText(R.string.back);
		super.titleText.setText(R.string.mytopics);
		display();
		getData();

	}

	public void display(){
		// Keys pair in order with the two view ids below: "name" goes to the text view and "logo"
		// to the image view.
		String[] myTopicsString = { "name", "logo" };
		//生成适配器
		myTopicsListAdapter = new SimpleAdapter(getApplicationContext(),myTopicsList, R.layout.mytopics_item, myTopicsString, new int[] { R.id.mytopics_item_text_name , R.id.mytopics_item_image_logo});
		//添加并且显示
		listView.setAdapter(myTopicsListAdapter);
	}
	
	public void getData(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The worker writes list, and refreshView reads it only after the message below is
				// handled.
				if(userId!=null){
					list=ProtocolCommon.getInstance().topicsList(userId);
					Message m=new Message();
					mtlh.sendMessage(m);
				}
			}
		}).start();
	}
	
	public void refreshView(){
		// A null list leaves both the rows and the progress bar as they are.
		if(list!=null){
			Iterator<String> i=list.iterator();	
			while (i.hasNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", i.next());
				// Every row gets the same drawable resource id, which SimpleAdapter binds to the
				// ImageView as a resource.
				map.put("logo", R.drawable.left_triangular_selector);
				// Rows are appended rather than replaced, so each further refresh adds the whole
				// list again.
				myTopicsList.add(map);
			}
			if(init){
				init=false;
				progressBarlayout.setVisibility(LinearLayout.GONE);
			}
			//更新数据视图
			myTopicsListAdapter.notifyDataSetChanged();
		}
	}
	
	class MyTopicsListHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			refreshView();
		}
	}
}
