/*
 * Wraps the Naver cafe SDK (Glink) behind a lazily created singleton. initNVAPI forwards
 * credentials and a club id to Glink.init. The three share methods turn a null or empty title or
 * body into "" and open the SDK write screen for text, an image, or text with a link appended.
 * After each launch, they notify AGSHelper.onAGSShareCallback, if it is set, with TYPE_SHARE_NV,
 * status 0 and "no callback". isInstalled checks separately for one fixed package id.
 */
package com.norlavex.socialization.naver;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.naver.glink.android.sdk.Glink;

import java.io.File;

public class AGSNaverHelper {
	
	private static AGSNaverHelper instance = null;
	
	private AGSNaverHelper(){}
	
	/**
	 * Synchronized so that concurrent first calls cannot create two instances. The object holds no
	 * state of its own.
	 */
	public static synchronized AGSNaverHelper getInstance(){
		if(instance == null){
			instance = new AGSNaverHelper();
		}
		return instance;
	}
	
	/**
	 * Returns true only when getPackageInfo finds the fixed package id. A NameNotFoundException is
	 * logged and yields false.
	 */
	public boolean isInstalled(Activity act){					
		boolean installed = false;
		try {
			PackageManager pm = act.getPackageManager();
			PackageInfo info = pm.getPackageInfo("jp.naver.line.android", 0);
			if( info!= null)
				installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			installed = false;
		}
		return installed;
	}
	

	//네이버 카페를 연동의 제대로 하기 위해서는 Naver-SDK를 연동한 NaverAPI(Glink)를 초기화해야 합니다.
	public void initNVAPI(String clientID,String clientsecret, int clubID)
	{
		Glink.init(clientID, clientsecret, clubID);
	}
	
	//네이버 카페 글 작성창을 띄웁니다. 내용이 비어 있으면 아무것도 하지 않습니다.
	public void nvShareText(Activity activity, String title, String body)
	{
		if(body != null)
		{
			if(body.length() != 0)
			{
				if(title == null || title.length() == 0)
				{
					title = "";
				}
				// The callback fires as soon as startWrite returns, so status 0 only means the
				// write screen was requested.
				Glink.startWrite(activity,4,title, body);
				if(AGSHelper.onAGSShareCallback != null){
					AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_NV, 0,"no callback");
				}
			}
		}
	}
	
	public void nvShareImage(Activity activity, String title, String body,String imagepath)
	{
		if(title == null || title.length() == 0)
		{
			title = "";
		}
		
		if(body == null || body.length() == 0)
		{
			body = "";
		}
		
		if(imagepath!= null && imagepath.length() > 0)
		{
			
			File file = new File(imagepath);
			if(file != null && file.exists() && file.isFile())
			{
				Glink.startImageWrite(activity, 4, title, body, Uri.fromFile(file).toString());
				if(AGSHelper.onAGSShareCallback != null){
					AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_NV, 0,"no callback");
				}
			}
		}
	}
	
	public void nvShareWebPage(Activity activity, String title, String bodyPre, String imagepath,String linkaddress)
	{
		if(title == null || title.length() == 0)
		{
			title = "";
		}
		
		if(bodyPre == null || bodyPre.length() == 0)
		{
			bodyPre = "";
		}
		
		// An absent or invalid image leaves this "", and the write screen still starts with that
		// empty image argument.
		String imagearge = "";
		if(imagepath!= null && imagepath.length() > 0)
		{
			File file = new File(imagepath);
			
			if(file != null && file.exists() && file.isFile())
			{
				imagearge =  Uri.fromFile(file).toString();
			}
		}
		
		// Without a link nothing opens. The body is bodyPre, a newline, then the link, so "Hi" and
		// "L" give "Hi\nL".
		if(linkaddress!= null && linkaddress.length() != 0)
		{
			String body = bodyPre + "\n" + linkaddress;
			Glink.startImageWrite(activity, 4, title, body,imagearge);
			if(AGSHelper.onAGSShareCallback != null){
				AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_NV, 0,"no callback");
			}
		}	
	}
}
