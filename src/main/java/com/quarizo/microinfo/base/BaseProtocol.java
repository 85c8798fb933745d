/*
 * Base for request objects that POST form parameters and keep the raw reply. The constructor adds
 * the user's authkey when a user is cached, subclasses add fields with putParam, and packDate then
 * builds the URL, sends the request on the calling thread and stores the body. Success or failure
 * is recorded in DataCache.lastHttpState, not thrown. Subclasses turn the stored text into objects
 * in parse, usually through returnData, which treats very short replies as no data.
 */
package com.quarizo.microinfo.base;

import android.util.Log;

import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class BaseProtocol {

	/**
	 * Replaced by the full encoded URL on every packDate call.
	 */
	private String REQUEST_URL = "/client/Service";
	/**
	 * In seconds; getContent multiplies by 1000, giving 200000 ms for both the connect and the
	 * read timeout.
	 */
	private final int CONNECTION_TIMEOUT = 200;
	private final String ENCODING = "UTF-8";
	
	/**
	 * Accumulates across calls, so a second packDate on the same object sends all earlier
	 * parameters again.
	 */
	public List<NameValuePair> list = new ArrayList<NameValuePair>();
	
	public boolean isHead = false;
	
	public BaseProtocol(){
		if (DataCache.getInstance().user != null) {
			list.add(new BasicNameValuePair("authkey", String.valueOf(DataCache.getInstance().user.getAuthkey())));
		}
	}
	
	public void packDate(String url){
		StringBuffer sb = new StringBuffer("http://");
		sb.append("service.example").append(":").append("80").append(url);
		REQUEST_URL = Utils.EncodeCesToChars(sb.toString());
		Log.d("PGK_D::BaseProtocol::REQUEST_URL", REQUEST_URL);
		try {
			// Blocks until the reply arrives or times out, so it must not run on the UI thread.
			returnDate = getContent();
			DataCache.getInstance().lastHttpState = true;
		} catch (Exception e) {
			DataCache.getInstance().lastHttpState = false;
			// On failure returnDate keeps its previous value, which is null for a new object.
			e.printStackTrace(System.out.append("ERROR--推送协议过程异常\n"));
		}
	}
	
	public void putParam(String key ,String value){
		list.add(new BasicNameValuePair(key, value));
	}
	
	private String returnDate;
	private String getContent() throws Exception {
			HttpClient httpClient =Utils.getHttpConnection();
	        HttpParams httpParams=  httpClient.getParams();  
	        StringBuffer builder = new StringBuffer();   
	        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT*1000);  
	        HttpConnectionParams.setSoTimeout(httpParams,CONNECTION_TIMEOUT*1000);  
	        
	        HttpPost httpPost=new HttpPost(REQUEST_URL);   
	        // 日志中隐藏authkey的值
	        StringBuilder logParams = new StringBuilder();
	        for (NameValuePair pair : list) {
	        	logParams.append(pair.getName()).append('=')
	        			.append("authkey".equals(pair.getName()) ? "***" : pair.getValue()).append(' ');
	        }
    		Log.d("PGK_D::BaseProtocol::params", logParams.toString());
    		httpPost.setEntity(new UrlEncodedFormEntity(list,"UTF-8")); 
		    HttpResponse httpResponse=httpClient.execute(httpPost); 
		    HttpEntity entity = httpResponse.getEntity();	                
		    if (entity != null) {	
		    	String charset = "UTF-8";
		        BufferedReader reader = new BufferedReader(new InputStreamReader(	
		        entity.getContent(), charset), 8 * 1024);	
		        String line = null;	
		        // readLine strips line breaks, so multi-line replies are joined with no separator.
		        while ((line = reader.readLine()) != null) {	
		            builder.append(line);
		        }	
		        reader.close();
		    }	
		    return builder.toString();
	}
	
    public abstract Object parse();
	
	/**
	 * 返回未解析服务器返回数据
	 */
	public String returnData(){
		// Replies of four characters or fewer are treated as no data and turned into null, which
		// callers must check for.
		if (returnDate==null||returnDate.length()<=4) {
			returnDate = null;
			Log.d("PGK_D::BaseProtocol::returnDate", "returnDate is null");
		}else{
			Log.d("PGK_D::BaseProtocol::returnDate", returnDate);
		}
		return returnDate;
	}
	
}
