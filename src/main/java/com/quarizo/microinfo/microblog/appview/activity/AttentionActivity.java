/*
 * Builds a paged list of the users tied to a user, where the bundle's "type" extra picks the title
 * (0 for fans, 1 for attention) and is passed on to the friend request. loadData fetches one page
 * and its avatars on a worker thread, then posts a message to AttentionHandler. The handler then
 * appends rows on the UI thread, refreshes the adapter, clears the fans-message flag and
 * re-enables loading. The refreshThreadFlag and moreAction flags keep at most one load running at
 * a time.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.base.BaseListView;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.entity.FriendEntity;
import com.quarizo.microinfo.microblog.appview.services.MsgService;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.utils.Utils;
import com.quarizo.microinfo.widget.InEventAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 关注列表
 */
public class AttentionActivity extends BaseActivity {
    /**
     * Intent extras, or null when the activity was started without any; supplies the "type" and
     * "userId" values used for the title and the request.
     */
    private Bundle budle;
    private BaseListView attention;
    private AttentionHandler handler;
    private static final int HANDLE_REFRESH_MSG = 1;
    /**
     * True while no fetch is running; loadData clears it before starting a thread and the handler
     * sets it back after either result.
     */
    private boolean refreshThreadFlag = true;
    private SimpleAdapter attentionListAdapter;
    private List<HashMap<String, Object>> attentionList = new ArrayList<HashMap<String, Object>>();
    /**
     * Next page to request; it advances only after a non-empty page, so an empty result asks for
     * the same page again next time.
     */
    private int page = 1;
    /**
     * Written by the worker thread and read by refreshData on the UI thread, only after the
     * handler receives HANDLE_REFRESH_MSG.
     */
    private List<FriendEntity> friendList = null;
    private static final int NO_DATE = 5;
    /**
     * Starts false, so the "more" footer does nothing until the first load's message has been
     * handled.
     */
    private boolean moreAction = false;

    public AttentionActivity() {
        super();
        this.setLayoutResID(R.layout.attention);
    }

    @Override
    public void initListener() {

        titleRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getApplicationContext(), TabStyleActivity.class);
                startActivity(it);
            }
        });

        attention.setOnClickmMoreViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag first drops repeated taps until the handler sets it again.
                if (moreAction) {
                    moreAction = false;
                    attention.moreDataLoadStart();
                    loadData();
                }
            }
        });

        attention.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(getApplicationContext(), PersonalDataActivity.class);
                // A click on position attentionList.size(), just past the last row, has no map
                // entry and opens nothing.
                if (position != attentionList.size()) {
                    int userId = Integer.parseInt(attentionList.get(position).get("userId").toString());
                    it.putExtra("userId", userId);
                    startActivity(it);
                }
            }
        });
    }

    @Override
    public void initView() {
        attention = (BaseListView) findViewById(R.id.attention_view_list);
        handler = new AttentionHandler();
        budle = this.getIntent().getExtras();
    }

    @Override
    public void onCreateBody() {
        titleRightBtn.setVisibility(View.VISIBLE);
        titleRightBtn.setBackgroundResource(R.drawable.tab_icon_f_honme);
        if (budle != null) {
            // Any other type value, or a missing one (read as 0 by getInt), keeps the title from
            // the layout or shows the fans title.
            switch (budle.getInt("type")) {
                case 0:
                    titleText.setText(R.string.fans);
                    break;
                case 1:
                    titleText.setText(R.string.attention);
                    break;
            }
        }
        // These keys must match those set in refreshData and pair by index with the view ids
        // below; "userId" is stored in each row but bound to no view.
        String[] attentionListString = new String[]{"headportrait", "name", "describe", "logo"};
        attentionListAdapter = new InEventAdapter(getApplicationContext(), attentionList, R.layout.attention_item, attentionListString, new int[]{
                R.id.attention_item_image_headportrait, R.id.attention_item_text_name, R.id.attention_item_text_describe,
                R.id.attention_item_image_logo});

        attention.setAdapter(attentionListAdapter);
        attention.removeAddView();
        loadData();
    }

    private void loadData() {
        // When a fetch is already running, no second thread starts and the footer is simply told
        // loading is complete.
        if (refreshThreadFlag) {
            refreshThreadFlag = false;
            showToast(getApplicationContext().getResources().getString(R.string.load_information));
            new Thread() {
                @Override
                public void run() {
                    // With no extras both values stay null, so the request receives the text
                    // "null" as the user id and a null type.
                    Integer userId = null;
                    Integer type = null;
                    if (budle != null) {
                        userId = (Integer) budle.get("userId");
                        if (userId == null)
                            userId = DataCache.getInstance().user.getId();
                        type = budle.getInt("type");
                    }
                    friendList = ProtocolCommon.getInstance().friendProtocol(String.valueOf(userId), type, page);

                    Message m = new Message();
                    if (friendList != null && friendList.size() > 0) {
                        // 加载头像
                        for (FriendEntity fe : friendList) {
                            // Avatars are decoded here on the worker thread, so the handler only
                            // places ready bitmaps into rows.
                            Bitmap faceBitmap = Utils.returnLocalBitMap(AttentionActivity.this, Utils.getUrl(fe.getAvatar()));
                            fe.setFaceBitmap(faceBitmap);
                        }
                        page++;
                        m.what = HANDLE_REFRESH_MSG;
                    } else {
                        m.what = NO_DATE;
                    }
                    handler.sendMessage(m);
                }
            }.start();
        } else
            attention.moreDataloadComplete();
    }

    private void refreshData() {
        // Appends to attentionList without clearing it, so each page extends the list; a page of
        // 20 after one of 20 gives 40 rows.
        for (FriendEntity fe : friendList) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("headportrait", fe.getFaceBitmap());
            map.put("name", fe.getNickname());
            // The message text is parsed as HTML, so its markup shows as styled text in the
            // describe field.
            map.put("describe", Html.fromHtml(fe.getMessage()));
            map.put("logo", com.quarizo.microinfo.R.drawable.left_triangular_selector);
            map.put("userId", fe.getId());
            attentionList.add(map);
        }
    }

    /**
     * Created in initView on the UI thread, so handleMessage runs there and may touch the list,
     * adapter and views.
     */
    private class AttentionHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_REFRESH_MSG:
                    refreshData();
                    attention.moreDataloadComplete();
                    attentionListAdapter.notifyDataSetChanged();

                    try {
                        // Marks the fans message as read in the shared cache and broadcasts so
                        // other screens can update their badges; any failure is only logged.
                        Boolean[] userMsgs = DataCache.getInstance().userMsgs;
                        // 关注信息已读空
                        userMsgs[MsgService.MSG_FUNS] = false;
                        sendBroadcast(new Intent("com.quarizo.microinfo.R.sysMsgNotity"));
                    } catch (Exception e) {
                        Log.e("PGK", "System Msg Error!");
                        e.printStackTrace();
                    }

                    break;
                case NO_DATE:
                    attention.moreDataloadComplete();
                    break;
            }
            // Runs for both message kinds, so a failed or empty load still allows the next load
            // and the next "more" tap.
            refreshThreadFlag = true;
            moreAction = true;
        }
    }

}
