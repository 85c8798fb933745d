/*
 * Composes a private letter to the user named by the "nickName" extra and sends it through
 * ProtocolCommon on a worker thread. The right title button checks the text, disables itself and
 * shows a sending notice. The worker stores the JSON answer in resultData and posts an empty
 * message to SendProgressHandler, which restores the labels and either closes the screen or allows
 * a retry. A TextWatcher shows 140 minus the typed length as the remaining count.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.protocol.ProtocolCommon;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description: 私信发送界面
 * 
 * 
 */
public class LetterSendActivity extends BaseActivity
{

    // 一个EditTxt，放置要发送的txt，一个TextView显示剩余字数，一个button发送私信
    private EditText sendEt;

    // 顶部提示文字
    private TextView upTv;

    // 显示字数
    private TextView surplusTv;

    private TextView downTv;

    /**
     * Launching extras fetched in initView. They may be null, in which case display leaves
     * nickName null.
     */
    private Bundle budle;

    private String nickName;

    /**
     * Written by the worker thread and read by SendProgressHandler once the message arrives. The
     * handler treats null as a failed send.
     */
    private JSONObject resultData;


    public LetterSendActivity()
    {
        setLayoutResID(R.layout.letter_send);
    }


    @Override
    public void initListener()
    {
        // 点击titleLeft跳转到个人资料界面
        titleLeftBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Opens the profile screen without extras and keeps this screen on the back stack.
                Intent skipIntent = new Intent(getApplicationContext(), PersonalDataActivity.class);
                startActivity(skipIntent);

            }
        });

        titleRightBtn.setOnClickListener(new View.OnClickListener()
        {
            // Both fields live on the listener object and are overwritten on each click; the
            // worker reads sendTxtStr when it runs.
            private String sendTxtStr;
			private SendProgressHandler sendHandler;

            // 点击发送btn，判断能否发送文字，不能：提示"发送的内容不能为空"。否则将数据发送的到后台
            @Override
            public void onClick(View v)
            {
                upTv.setText("正在发送中. . .");
                surplusTv.setText(" ");
                downTv.setText(" ");
                
                // A fresh handler is created on the UI thread for each click, so its result is
                // handled on that thread.
                sendHandler = new SendProgressHandler();
                // Disabled before the text check so that a second tap cannot start a parallel
                // send. It is re-enabled on empty text, or by the handler when sending fails.
                titleRightBtn.setEnabled(false);
                // 将发送内容发送到服务器端
                sendTxtStr = sendEt.getText().toString();
                // Only null or zero-length text is rejected; text made only of spaces passes and
                // is sent.
                if (StringUtils.isEmpty(sendTxtStr) || sendTxtStr.length() == 0)
                {
                    titleRightBtn.setEnabled(true);
                    Toast.makeText(getApplicationContext(), R.string.send_letter_empty_alert, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Hidden while the request runs; the handler makes it visible again whatever
                    // the outcome.
                    titleRightBtn.setVisibility(View.INVISIBLE);
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Blocking network call. Its answer reaches the handler only through
                            // resultData, which is assigned before the message is posted.
                            resultData = ProtocolCommon.getInstance().sendMessage(nickName,
                                sendTxtStr);
                            Message message = new Message();
                            sendHandler.sendMessage(message);
                        }
                    }).start();
                }
            }
        });

        // 监視文本内容，并减小那边的数字值
        sendEt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }


            @Override
            public void afterTextChanged(Editable s)
            {
                // Remaining count against 140, recomputed after each edit; for example, 5 typed
                // characters show "135".
                surplusTv.setText(140 - s.length() + "");
            }
        });

    }


    @Override
    public void initView()
    {
        sendEt = (EditText) findViewById(R.id.letter_send_etxt_send);
        upTv = (TextView) findViewById(R.id.letter_send_txt_up);
        surplusTv = (TextView) findViewById(R.id.letter_send_txt_surplus);
        downTv = (TextView) findViewById(R.id.letter_send_txt_down);

        // 获取Bundle
        budle = LetterSendActivity.this.getIntent().getExtras();
    }


    @Override
    public void onCreateBody()
    {
        titleText.setText(R.string.letter);
        titleRightBtn.setVisibility(View.VISIBLE);
        titleRightBtn.setBackgroundResource(R.drawable.twitter_release_title_right);

        // 读取数据
        display();
    }


    /**
     * @description:接收nickName的值
     */
    public void display()
    {
        if (budle != null)
        {
            nickName = budle.getString("nickName");
            // Logs the recipient under the tag "AA" for debugging.
            Log.d("AA", "nickName:" + nickName);

        }
    }
    
    /**
     * Restores the idle texts and button, then reads the result: success broadcasts and closes the
     * screen, failure re-enables sending and shows the msg field (toast_fail when no answer came).
     */
    class SendProgressHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            upTv.setText(R.string.send_letter_up);
            surplusTv.setText("140");
            downTv.setText(R.string.send_letter_down);
            titleRightBtn.setVisibility(View.VISIBLE);
            
            boolean result = false;
            String toastMsg = null;
            try
            {
                // A JSONException from reading "result" or "msg" skips the rest of the try block,
                // so result stays false and the screen stays open.
                if(resultData!=null)
                    result = resultData.getBoolean("result");
                if(result)
                {
                    toastMsg="发送成功";
                    // The DELETE_MY_LETTER_RECEIVER broadcast is sent only on success, before the
                    // screen closes.
                    LetterSendActivity.this.sendBroadcast(new Intent("DELETE_MY_LETTER_RECEIVER"));
                }
                else
                {
                    titleRightBtn.setEnabled(true);
                    // On failure the text comes from the server's "msg" field, or from toast_fail
                    // when no answer object exists.
                    toastMsg = resultData == null ? getString(R.string.toast_fail) : resultData.getString("msg");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            Toast.makeText(LetterSendActivity.this.getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
            
            // The activity finishes only on success, after the toast has been queued with the
            // application context.
            if(result)
                LetterSendActivity.this.finish();
        }
    }

}
