/*
 * Edits one profile field picked by the caller's int "type" extra: 2 shows the nickname editor
 * filled from "nickname", 4 shows the introduction editor filled from "aboutMe". onCreateBody
 * reads the extras and calls getView to switch layouts. The right title button then returns the
 * edited nickname with result code 3. The same Bundle read in onCreateBody is reused as the result
 * payload, so the caller gets back all of its own extras with "nickname" replaced.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;

/**
 * @description:修改个人资料
 * 
 *               昵称，简介
 * 
 * 
 */

public class DataUpdateActivity extends BaseActivity
{
    // 昵称
    private RelativeLayout nickNameLayout;

    private EditText nickNameContentText;

    // 介绍
    private RelativeLayout introduceLayout;

    private TextView introduce;

    private EditText introduceContentText;

    /**
     * Extras of the launching intent. They are read once in onCreateBody and later reused, with
     * "nickname" overwritten, as the result extras.
     */
    private Bundle bundle;

    // 标记判断点击的哪个Layout
    private int type;

    /**
     * Starts as the name the caller passed in and is replaced by the edited text when the user
     * saves.
     */
    private String nickname;

    /**
     * Filled from the "aboutMe" extra only when the screen is opened with type 4.
     */
    private String aboutMe;


    public DataUpdateActivity()
    {

        // The layout is registered through the inherited setLayoutResID in the constructor, before
        // any view lookup takes place.
        this.setLayoutResID(R.layout.data_update);
    }


    @Override
    public void initListener()
    {
        titleRightBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {

                Intent upDataSuccessIntent = new Intent();
                // Every result intent carries the type the screen was opened with, next to the
                // edited value.
                upDataSuccessIntent.putExtra("type", type);

                // 昵称Layout
                if (type == 2)
                {
                    // nicknameOld stays as the caller put it (the saved name), so a name typed
                    // twice is still sent on save.
                    nickname = nickNameContentText.getText().toString();

                    // Empty input keeps the screen open with a prompt and sets no result.
                    if (!TextUtils.isEmpty(nickname))
                    {
                        // Overwrites the caller's nickname in the reused extras. For example,
                        // opening with {type=2, nickname="a"} and saving "b" returns {type=2,
                        // nickname="b"}.
                        bundle.putString("nickname", nickname);
                        upDataSuccessIntent.putExtras(bundle);
                        // 返回结果码为3
                        setResult(3, upDataSuccessIntent);

                        DataUpdateActivity.this.finish();
                    }
                    else
                    {
                        Toast.makeText(DataUpdateActivity.this.getApplicationContext(), "请输入昵称！", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }


    @Override
    public void initView()
    {
        nickNameLayout = (RelativeLayout) findViewById(R.id.data_update_layout_nickname);

        nickNameContentText = (EditText) findViewById(R.id.date_update_edit_nickname_content);

        introduceLayout = (RelativeLayout) findViewById(R.id.data_update_layout_introduce);

        introduce = (TextView) findViewById(R.id.date_update_text_introduce);

        introduceContentText = (EditText) findViewById(R.id.date_update_edit_date_update_introduce_content);

    }


    @Override
    public void onCreateBody()
    {
        titleRightBtn.setVisibility(View.VISIBLE);
        titleRightBtn.setBackgroundResource(R.drawable.data_edit_complete);
        titleText.setText(R.string.edit_single_page);
        // Requires extras to be present. getInt returns 0 when "type" is absent, and 0 matches
        // neither case in getView, so both editors keep the visibility the layout gives them.
        bundle = getIntent().getExtras();
        type = bundle.getInt("type");

        getView(type);

    }


    /**
     * Shows exactly one editor, using the views found in initView. Type 2 hides the introduction
     * views and fills the nickname box; type 4 hides the nickname layout and fills the
     * introduction box; any other value changes nothing.
     */
    public void getView(int type)
    {
        switch (type)
        {

        // 昵称
            case 2:
                nickname = bundle.getString("nickname");
                introduce.setVisibility(View.GONE);
                introduceLayout.setVisibility(View.GONE);
                nickNameLayout.setVisibility(View.VISIBLE);
                nickNameContentText.setText(nickname);
                break;

        // 简介
            case 4:
                aboutMe = bundle.getString("aboutMe");
                nickNameLayout.setVisibility(View.GONE);
                introduce.setVisibility(View.VISIBLE);
                introduceLayout.setVisibility(View.VISIBLE);
                introduceContentText.setText(aboutMe);
                break;

        }

    }

}
