/*
 * Shows "new" and "hot" topic rankings for a time range that the user cycles by tapping a label.
 * onCreateBody binds two InEventAdapters to newList and hotList. getData then fetches a map of
 * topic lists on a worker thread and posts to HotTopicHandler, which calls setData on the UI
 * thread. setData picks the two lists matching the label text, rebuilds the row maps and notifies
 * the adapters. The two tabs only toggle which content layout is visible, and tapping a row opens
 * MyhomeActivity for that topic.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.base.BaseListView;
import com.quarizo.microinfo.entity.Topic;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.utils.Constant;
import com.quarizo.microinfo.utils.Utils;
import com.quarizo.microinfo.widget.InEventAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @description:热话题
 * 
 */

public class HotTopicActivity extends BaseActivity
{

    // 今天话题
    private static final String TODAY = "今天话题榜";

    // 本周话题
    private static final String THIS_WEEK = "本周话题榜";

    // 小时话题
    private static final String ONE_HOUR = "一小时话题榜";

    // new和hot数据以及内容布局
    private LinearLayout newContentLayout;

    private LinearLayout hotContentLayout;

    // 时间
    private TextView hotTopicTime;

    // new和hot的listView
    private BaseListView newListView;

    private BaseListView hotListView;

    // hot布局
    private LinearLayout leftLable;

    // 热话题的图标
    private ImageView hotImage;

    // new布局
    private LinearLayout rightLable;

    // 新话题图标
    private ImageView newImage;

    /**
     * Replaced wholesale by each fetch in getData. setData reads the keys hourNewList,
     * hourHotList, todayNewList, todayHotList, weekNewList and weekHotList.
     */
    HashMap<String, List<Topic>> hotTopicMap = new HashMap<String, List<Topic>>();

    /**
     * This same list object is handed to the new-topic adapter in display. setData clears and
     * refills it in place and never replaces it.
     */
    private List<HashMap<String, Object>> newList = new ArrayList<HashMap<String, Object>>();

    /**
     * This list is bound to the hot-topic adapter in display and refilled in place the same way as
     * newList.
     */
    private List<HashMap<String, Object>> hotList = new ArrayList<HashMap<String, Object>>();

    // new话题适配器
    private InEventAdapter HotTopicAdapterNew;

    // hot话题适配器
    private InEventAdapter HotTopicAdapterHot;

    /**
     * Built during construction on the main thread, so its messages are handled on the UI thread,
     * where setData can touch views.
     */
    private HotTopicHandler hth = new HotTopicHandler();

    // 进度layout
    private LinearLayout progressBarLayout;

    /**
     * Last lists that setData read from hotTopicMap for the current range. Each is null when the
     * map has no entry for its key.
     */
    private List<Topic> hotTopicHotList;

    private List<Topic> hotTopicNewList;


    public HotTopicActivity()
    {
        this.setLayoutResID(R.layout.hot_topic);
    }


    @Override
    public void initListener()
    {

        newListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // 实现new话题的topic的点击，跳转
                skipTopic(newList, position);

            }
        });

        hotListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // 实现hot话题的topic的点击，跳转
                skipTopic(hotList, position);

            }
        });

        // 点击文字，切换时间段
        hotTopicTime.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The label text is the only record of the chosen range. Each tap steps ONE_HOUR
                // to TODAY to THIS_WEEK and back; any other text resets to ONE_HOUR.
                String hotTopicTimeStr = hotTopicTime.getText().toString();
                if (hotTopicTimeStr.equals(ONE_HOUR))
                {
                    hotTopicTime.setText(TODAY);
                }
                else if (hotTopicTimeStr.equals(TODAY))
                {
                    hotTopicTime.setText(THIS_WEEK);
                }
                else
                {
                    hotTopicTime.setText(ONE_HOUR);
                }

                // Rebuilds both lists from the map already fetched; changing the range sends no
                // new request.
                setData();
            }
        });

        // 热话题标签
        leftLable.setOnTouchListener(Utils.getTouchScale(this));
        leftLable.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The tabs only swap icons and visibility. Both lists are filled by setData no
                // matter which tab is shown.
                hotImage.setBackgroundResource(R.drawable.hot_topic_logo_onclick);
                newImage.setBackgroundResource(R.drawable.hot_topic_logo_not_onclick);
                newContentLayout.setVisibility(View.GONE);
                hotContentLayout.setVisibility(View.VISIBLE);
            }
        });

        // 新话题标签
        rightLable.setOnTouchListener(Utils.getTouchScale(this));
        rightLable.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                newImage.setBackgroundResource(R.drawable.hot_topic_logo_onclick);
                hotImage.setBackgroundResource(R.drawable.hot_topic_logo_not_onclick);
                hotContentLayout.setVisibility(View.GONE);
                newContentLayout.setVisibility(View.VISIBLE);

            }
        });

    }


    @Override
    public void initView()
    {
        // new话题
        newContentLayout = (LinearLayout) findViewById(R.id.hot_topic_layout_new);

        // hot话题
        hotContentLayout = (LinearLayout) findViewById(R.id.hot_topic_layout_hot);

        // 时间切换文字
        hotTopicTime = (TextView) findViewById(R.id.hot_topic_text_time);

        // new话题listview
        newListView = (BaseListView) findViewById(R.id.hot_topic_list_new);

        // hot话题listview
        hotListView = (BaseListView) findViewById(R.id.hot_topic_list_hot);

        // 热话题标签所在的布局
        leftLable = (LinearLayout) findViewById(R.id.hot_topic_layout_label_left);

        // 热话题标签的图标
        hotImage = (ImageView) findViewById(R.id.hot_topic_title_image_hot);

        rightLable = (LinearLayout) findViewById(R.id.hot_topic_layout_label_right);


        newImage = (ImageView) findViewById(R.id.hot_topic_title_image_new);


        // 进度条布局
        progressBarLayout = (LinearLayout) findViewById(R.id.hot_topic_layout_progressBar);
    }


    /**
     * 显示新话题和热话题
     */

    @Override
    public void onCreateBody()
    {
        titleText.setText(R.string.hot_topic);
        // 默认显示最热的话题
        hotContentLayout.setVisibility(View.VISIBLE);

        // The progress layout is hidden by the first setData call. If hotTopicList returns null,
        // no message is sent and the layout stays shown.
        progressBarLayout.setVisibility(View.VISIBLE);
        // display creates the adapters that setData notifies, so it runs before the fetch is
        // started.
        display();
        getData();
    }


    /**
     * 赋值new和hot
     */

    public void display()
    {

        // 取出的值，3个字段，图标/名称/状态
        String[] ListString = new String[] { "logo", "name", "status" };
        // Each row map's "logo", "name" and "status" values go to the view ID at the same index.
        // The two adapters share these keys but use different item layouts and IDs.
        int[] IDs = new int[] { R.id.hot_topic_hot_item_image_logo, R.id.hot_topic_hot_item_text_name,
            R.id.hot_topic_hot_item_status };
        // 实例化
        HotTopicAdapterHot = new InEventAdapter(getApplicationContext(), hotList, R.layout.hot_topic_hot_item,
            ListString, IDs);

        hotListView.setAdapter(HotTopicAdapterHot);

        // Reassigning IDs points the variable at a new array; the hot adapter keeps the array it
        // was given.
        IDs = new int[] { R.id.hot_topic_new_item_image_logo, R.id.hot_topic_new_item_text_name,
            R.id.hot_topic_new_item_status };
        HotTopicAdapterNew = new InEventAdapter(getApplicationContext(), newList, R.layout.hot_topic_new_item, ListString,
            IDs);
        newListView.setAdapter(HotTopicAdapterNew);
    }


    /**
     * 数据传入
     */
    public void setData()
    {
        // The label text is the only thing that selects the range. ONE_HOUR reads the hour keys,
        // TODAY the today keys and THIS_WEEK the week keys.
        String hotTopicTimeStr = hotTopicTime.getText().toString();

        // Both lists are emptied first, so rows from the previous range never mix with those of
        // the new one.
        clearData();

        if (hotTopicTimeStr.equals(ONE_HOUR))
        {
            hotTopicNewList = hotTopicMap.get("hourNewList");
            if (hotTopicNewList != null)
            {
                setHotTopicNewMap(hotTopicNewList);
                HotTopicAdapterNew.notifyDataSetChanged();
            }

            hotTopicHotList = hotTopicMap.get("hourHotList");

            if (hotTopicHotList != null)
            {
                setHotTopicHotMap(hotTopicHotList);
                HotTopicAdapterHot.notifyDataSetChanged();
            }
        }
        else if (hotTopicTimeStr.equals(TODAY))
        {
            hotTopicNewList = hotTopicMap.get("todayNewList");

            if (hotTopicNewList != null)
            {
                setHotTopicNewMap(hotTopicNewList);
                HotTopicAdapterNew.notifyDataSetChanged();
            }

            hotTopicHotList = hotTopicMap.get("todayHotList");

            if (hotTopicHotList != null)
            {
                setHotTopicHotMap(hotTopicHotList);
                HotTopicAdapterHot.notifyDataSetChanged();
            }

        }
        else if (hotTopicTimeStr.equals(THIS_WEEK))
        {
            hotTopicNewList = hotTopicMap.get("weekNewList");

            if (hotTopicNewList != null)
            {
                setHotTopicNewMap(hotTopicNewList);
                HotTopicAdapterNew.notifyDataSetChanged();
            }

            hotTopicHotList = hotTopicMap.get("weekHotList");

            if (hotTopicHotList != null)
            {
                setHotTopicHotMap(hotTopicHotList);
                HotTopicAdapterHot.notifyDataSetChanged();
            }

        }
        // Hidden at the end of every call, whatever the range and whether or not any list was
        // found.
        progressBarLayout.setVisibility(View.GONE);
    }


    /**
     * Appends one row per topic in list order, numbering from 1; ranks 1 to 3 get indexColor "red"
     * and the rest "black". For example, the fourth topic with label "abc" and number 12 becomes
     * the black row "4.abc(12)".
     */
    public void setHotTopicNewMap(List<Topic> topicList)
    {
        int i = 1;
        for (Topic topic : topicList)
        {
            HashMap<String, Object> map = new HashMap<String, Object>();

            if (i < 4)
            {
                map.put("indexColor", "red");
            }
            else
            {
                map.put("indexColor", "black");
            }
            map.put("logo", R.drawable.left_triangular_selector);
            // The bare label is kept apart from the numbered display text so that skipTopic can
            // build the search text from it.
            map.put("topicName", topic.getLabel());
            map.put("name", jointStr(i++, topic.getLabel(), topic.getTopicNumber()));
            // Every row gets the same up-arrow status icon, whatever its rank.
            map.put("status", R.drawable.hot_topic_item_up);
            newList.add(map);
        }

    }


    /**
     * Builds rows exactly like setHotTopicNewMap, with the same red-for-top-three numbering
     * restarting at 1, but appends them to hotList.
     */
    public void setHotTopicHotMap(List<Topic> topicList)
    {
        int i = 1;
        for (Topic topic : topicList)
        {
            HashMap<String, Object> map = new HashMap<String, Object>();
            if (i < 4)
            {
                map.put("indexColor", "red");
            }
            else
            {
                map.put("indexColor", "black");
            }
            map.put("logo", R.drawable.left_triangular_selector);
            map.put("topicName", topic.getLabel());
            map.put("name", jointStr(i++, topic.getLabel(), topic.getTopicNumber()));
            map.put("status", R.drawable.hot_topic_item_up);
            hotList.add(map);
        }

    }


    /**
     * 参数传入,,分别是序号，话题，多少人参评
     */
    public String jointStr(Integer number, String topic, Integer introduce)
    {
        // Produces "number.topic(count)". StringBuilder appends a null topic or count as "null",
        // so (2, "abc", null) gives "2.abc(null)".
        StringBuilder sb = new StringBuilder(String.valueOf(number));
        sb.append(".").append(topic).append("(").append(introduce).append(")");

        return sb.toString();

    }


    public void clearData()
    {
        // Lists are cleared in place so the adapters keep pointing at the same objects.
        if (newList != null)
        {
            newList.clear();
        }
        if (hotList != null)
        {
            hotList.clear();
        }
    }


    public void getData()
    {
        // The blocking hotTopicList call runs off the UI thread and assigns hotTopicMap from
        // there. The empty Message is only a signal, and the handler then reads the shared field
        // on the UI thread.
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                hotTopicMap = ProtocolCommon.getInstance().hotTopicList();
                if (hotTopicMap != null)
                {
                    Message m = new Message();
                    hth.sendMessage(m);
                }
            }
        }).start();
    }


    /**
     * 跳转到新页面
     */
    public void skipTopic(List<HashMap<String, Object>> list, int position)
    {
        // 跳转,跳转到选中的listview的item，position
        Intent skipIntent = new Intent(getApplicationContext(), MyhomeActivity.class);
        Bundle bundle = new Bundle();
        StringBuilder topicName = new StringBuilder("#");
        // Uses the bare "topicName" of the tapped row, not the numbered text. For example, "abc"
        // becomes "#abc#".
        topicName.append(list.get(position).get("topicName")).append("#");

        bundle.putString("topicName", topicName.toString());
        // The target screen receives the wrapped topic together with logoRadio set to
        // Constant.LOGORADIO_MY_TOPICS.
        bundle.putInt("logoRadio", Constant.LOGORADIO_MY_TOPICS);
        skipIntent.putExtras(bundle);
        startActivity(skipIntent);
    }

    /**
     * Ignores what the message contains: any message just runs setData on this handler's thread.
     */
    class HotTopicHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            setData();
        }
    }

}
