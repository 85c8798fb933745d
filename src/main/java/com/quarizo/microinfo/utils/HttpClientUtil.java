/*
 * Posts a multipart form to a configured URL and returns the response body as text. Callers set
 * the URL, optional headers and a map of parts, then call execute, which builds the request, sends
 * it through a client from Utils.getHttpConnection and reads the reply. Map values that are File
 * become file parts, and all others are treated as strings. Errors are logged and turned into a
 * null result rather than thrown.
 */
package com.quarizo.microinfo.utils;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.AbstractContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public final class HttpClientUtil
{
	private String postUrl;
	private Map<String, Object> nameValuePair;
	/**
	 * Headers are keyed by name, so setting the same name twice keeps only the last value.
	 */
	private Map<String, String> headers = new HashMap<String, String>();
	//测试方法
	public static void main(String[] args) throws ClientProtocolException, IOException
	{
		HttpClientUtil hc = new HttpClientUtil();
		hc.setPostUrl("http://127.0.0.1:8090/client/Service?cmd=1001");
		Map<String, Object> parts = new HashMap<String, Object>();
		parts.put("upload", new File("c:/test.jpg"));
		parts.put("descript", "测试中文！！");
		hc.setRequestBody(parts);
		String result = hc.execute();
		Log.d("PGK::", "服务器返回信息：" + result);
	}
	/**
	 * Builds one BasicHeader per map entry, in the map's iteration order.
	 */
	private Header[] getHeaders()
	{
		List<Header> retVal = new ArrayList<Header>();
		for(String key : headers.keySet())
		{
			retVal.add(new BasicHeader(key, headers.get(key)));
		}
		return retVal.toArray(new Header[retVal.size()]);
	}
	public void setHeader(String key, String val)
	{
		headers.put(key, val);
	}
	/**
	 * 设置request的Body内容，支持String和File，其他类型为无效
	 * 通常用于的散表单提交
	 * @param map
	 */
	public void setRequestBody(Map<String, Object> map)
	{
		// A null map is replaced by an empty one, which yields a body with no parts.
		if(null != map)
			nameValuePair = map;
		else
			nameValuePair = new HashMap<String, Object>();
	}
	/**
	 * 获取request内容对象
	 * @return
	 */
	private MultipartEntity getMultipartEntity()
	{
		MultipartEntity multipartEntity = new MultipartEntity();
		try
		{
			// If setRequestBody was never called the map is null, the loop throws inside the try,
			// and an empty body is posted.
			for(String key : nameValuePair.keySet())
			{
				Object value = nameValuePair.get(key);
				AbstractContentBody contentBody;
				if(value instanceof File)
				{
					File file = (File)value;
					contentBody = new FileBody(file);
				}
				else
				{//String的StringBody不具备OctetStream特性
					// Any value that is neither File nor String fails this cast; the exception is
					// logged and only the parts added before it are sent.
					contentBody = new  StringBody((String)value);
				}
				multipartEntity.addPart(key, contentBody);
			}
		}
		catch(Exception e)
		{
			Log.e("PGK::", "解析HttpClientUtil中上传的参数出错！", e);
		}
		return multipartEntity;
	}
	/**
	 * 设置普通的request参数
	 * @param name
	 * @param value
	 */
	@Deprecated
	private void setRequestBody(String name, String value)
	{
		
	}
	/**
	 * 设置普通request的File对象，可以默认为文件上传
	 * @param name
	 * @param file
	 */
	@Deprecated
	private void setRequestBody(String name, File file)
	{
		
	}
	/**
	 * 执行post请求，并获取服务返回的结果
	 * @return
	 */
	public String execute()
	{
		return multipartPost();
	}
	/**
	 * 提交散表单，严格意义上属于文件上传
	 */
	private String multipartPost()
	{
		String result = null;
		HttpClient client = Utils.getHttpConnection();
		HttpEntity entity = null;
		try
		{
			// 5 * 60 = 300 seconds, so both the connect and read timeouts become 300000 ms.
			final int timeOutSec = 5 * 60;
			HttpParams httpParameters = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeOutSec * 1000);
			HttpConnectionParams.setSoTimeout(httpParameters, timeOutSec * 1000);
			HttpPost httppost = new HttpPost(postUrl);
			if(headers.size() > 0)
				httppost.setHeaders(getHeaders());
			httppost.setEntity(this.getMultipartEntity());
			HttpResponse response = client.execute(httppost);
			// Any status other than 200 returns null; the finally block still shuts down the
			// connection manager.
			if(HttpStatus.SC_OK != response.getStatusLine().getStatusCode())
				return null;
			entity = response.getEntity();
			if(null != entity)
			{
				result = EntityUtils.toString(entity);
			}
		}
		catch(Exception e)
		{
			Log.e("PGK::", "HttpClient提交混合表单出错！", e);
		}
		finally
		{
			if(null != entity)
			{
				try
				{
					// Releases the response stream once the body has been read or reading has
					// failed.
					entity.consumeContent();
				}
				catch (IOException e)
				{
					Log.e("PGK::", "HttpClient连接关闭异常！", e);
				}
			}
			// Runs on every path, including the early null return, so each execute call closes the
			// client it obtained.
			client.getConnectionManager().shutdown();
		}
		return result;
	}
	public String getPostUrl()
	{
		return postUrl;
	}
	public void setPostUrl(String postUrl)
	{
		this.postUrl = postUrl;
	}
}
