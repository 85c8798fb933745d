/*
 * A test screen: each press of the button sends the login protocol request with a null argument
 * and shows the returned user as text. Any exception is caught and printed, so a failed call
 * leaves the text view unchanged.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.entity.UserEntity;
import com.quarizo.microinfo.protocol.ProtocolCommon;

public class ProtocolTestAcitivity extends BaseActivity{
	
	Button btn;
	TextView dataView;
	
	/**
	 * Only registers the layout resource through setLayoutResID; the widgets are looked up later
	 * in initView.
	 */
	public ProtocolTestAcitivity() {
		super();
		this.setLayoutResID(R.layout.protocoltest);
	}

	@Override
	public void initListener() {
		// btn must already be bound by initView, or this call fails on a null field.
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				 // A null user also lands here, because user.toString() throws before setText
				 // runs.
				 try {
					UserEntity user=  ProtocolCommon.getInstance().loginProtocal(null);
					dataView.setText(user.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}		
			}
			
		});
		
	}

	@Override
	public void initView() {
		this.btn=(Button) this.findViewById(R.id.protocoltest_btn_request);
		this.dataView=(TextView) this.findViewById(R.id.protocoltest_txt_protext);
	}

	@Override
	public void onCreateBody() {
		
	}

}
