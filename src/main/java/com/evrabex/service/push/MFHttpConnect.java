/*
 * Posts push-registration data to a server on a new thread and hands the response text to an
 * MFHttpRequestListener. pushRequest builds the appid, channel, account and mac form fields, picks
 * requestUrl or the REQUEST_URL default, and calls sendRequestInNewThread. That thread runs
 * httpRequestPost and calls requestFinish with the body, or requestError when the result is null.
 * The GET and POST helpers each create a fresh DefaultHttpClient and return null on a protocol or
 * I/O failure.
 */
package com.evrabex.service.push;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MFHttpConnect {
	public static final String REQUEST_URL = "http://push-service.example/WebLog/PushAndroid";
	
	private static final String KEY_APPID = "appid";
	private static final String KEY_CHANNEL = "channel";
	private static final String KEY_ACCOUNT = "account";
	private static final String KEY_MAC = "mac";	
	/**
	 * Reset to false at the start of each request and checked before the listener is called; being
	 * static, it is shared by every request in the process.
	 */
	private static boolean REQUEST_CANCEL = false;
	
	public static String httpRequestGet(String url){		
		REQUEST_CANCEL = false;
		String result = null;
		try
		{
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet request = new HttpGet(url);
			HttpResponse response = httpclient.execute(request);
			// The body is read as UTF-8 whatever the status code, so a server error page comes
			// back as text, not null.
			result = EntityUtils.toString(response.getEntity(),"utf-8");
			httpclient.getConnectionManager().shutdown();
		} 
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{			
			e.printStackTrace();
		}		
		return result;
	}
	
	public static String httpRequestPost(String url,List<BasicNameValuePair> params){		
		REQUEST_CANCEL = false;
		String result = null;
		try
		{
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost request = new HttpPost(url);
			// Form-encodes the pairs as UTF-8, the same charset used to decode the reply below.
			HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");	
			request.setEntity(httpentity);
			HttpResponse response = httpclient.execute(request);
			// As in the GET helper, any status code yields the body text; only a thrown exception
			// leaves the result null.
			result = EntityUtils.toString(response.getEntity(),"utf-8");
			httpclient.getConnectionManager().shutdown();
		} 
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{			
			e.printStackTrace();
		}		
		return result;
	}	
	
	private static void sendRequestInNewThread(final String url,final List<BasicNameValuePair> params,final MFHttpRequestListener listener){
		Thread t = new Thread(new Runnable(){			
			public void run() {
				String result = httpRequestPost(url,params);				
				// With a null listener the thread still sends the request and then drops the
				// result.
				if(!REQUEST_CANCEL && listener != null){		
					if(result != null){
						listener.requestFinish(result);
					}else{
						listener.requestError("mf_request_error");
					}
				}
			}
		});
		t.start();
	}
	
	public static void pushRequest(String account,int appid,int channel,String requestUrl,String mac,final MFHttpRequestListener listener){
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();		
		params.add(new BasicNameValuePair(KEY_APPID, String.valueOf(appid)));
		params.add(new BasicNameValuePair(KEY_CHANNEL, String.valueOf(channel)));
		params.add(new BasicNameValuePair(KEY_ACCOUNT, account));
		params.add(new BasicNameValuePair(KEY_MAC, mac));		
		String url = REQUEST_URL;
		// A null or empty requestUrl falls back to REQUEST_URL, e.g. the "" default that
		// loadUserData stores.
		if(requestUrl != null && requestUrl.length() > 0){			
			url = requestUrl;
		}
		sendRequestInNewThread(url,params,listener);
	}
	
	
}
