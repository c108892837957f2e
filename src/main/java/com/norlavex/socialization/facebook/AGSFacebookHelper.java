/*
 * Gives a single shared helper for Facebook login, an install check and photo or link sharing,
 * built on the Facebook SDK and FacebookLoginActivity. initFBAPI sets up the SDK and creates one
 * static CallbackManager. It has to run before any share, because every share registers
 * onShareCallback with that manager. Each share call builds its content, makes a new ShareDialog
 * and shows it. The host activity must pass its onActivityResult through to this helper, so that
 * the manager can send the dialog's outcome to onShareCallback, which reports it to
 * AGSHelper.onAGSShareCallback. Login does not go through the manager: it stores its mode and
 * callback statically on FacebookLoginActivity and then starts that activity.
 */
package com.norlavex.socialization.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.utils.AGSDebugUtil;
import com.norlavex.socialization.utils.AGSFileUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.FacebookLoginActivity;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;

/**
 * It is used for facebook operation.
 */
public class AGSFacebookHelper {
	/**
	 * The normal login mode, that is, you have to tap the login button to login.
	 */
	public static final int LOGIN_MODE_NORMAL=0;
	/**
	 * The immediature login mode, that is, you need not tap the login button to login.
	 */
	public static final int LOGIN_MODE_IMMEDIATENESS=1;
	
	/**
	 * These are the result codes passed as the second argument of onShare: 0 comes from onSuccess,
	 * 1 from onCancel and 2 from onError.
	 */
	private static final int ERROR_OK=0;
	private static final int ERROR_CANCEL=1;
	private static final int ERROR_EXIST=2;
	
	/**
	 * These fields are static, so every caller shares them; shareDialog is replaced on every share
	 * call.
	 */
	private static AGSFacebookHelper instance = null;
	private static CallbackManager shareCallbackManager;
	private static ShareDialog shareDialog;
	
	private AGSFacebookHelper(){
	}
	
	/**
	 * Get the AGSFacebookHelper instance, one method when you want to do some operation with facebook.
	 */
	public static synchronized AGSFacebookHelper getInstance(){
		// The instance is created lazily, and the method is synchronized so that callers on
		// different threads still get one instance.
		if(instance==null){
    		instance = new AGSFacebookHelper();
    	}
    	return instance;
	}
	
	public void initFBAPI(Activity mainActivity){
		// This null check makes the call idempotent: the SDK is initialised and the manager
		// created only once, and later calls do nothing, even when they pass another activity.
		if(shareCallbackManager==null){
			FacebookSdk.sdkInitialize(mainActivity.getApplicationContext());
			shareCallbackManager=CallbackManager.Factory.create();
		}
	}
	
	public void login(Activity activity,int loginMode,FacebookLoginActivity.OnLoginCallback loginCallback){
		// The mode and callback are set statically before the activity starts, so they are in
		// place when it runs; a second login started before the first ends replaces them.
		FacebookLoginActivity.setLoginMode(loginMode);
		FacebookLoginActivity.setOnLoginCallbak(loginCallback);
		Intent intent = new Intent(activity, FacebookLoginActivity.class);
		activity.startActivity(intent);
	}
	
	public void setNeedLogout(boolean needLogout){
		FacebookLoginActivity.setNeedLogout(needLogout);
	}
	
	public int getLoginMode(){
		return FacebookLoginActivity.getLoginMode();
	}
	
	/**
	 * The result is true only when the package manager resolves com.facebook.katana; a
	 * NameNotFoundException is printed and leaves the result false.
	 */
	public boolean isInstalled(Activity activity){
		boolean isAppInstalled = false;
		try{  
		    PackageInfo pi = activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);  
		    if(pi != null){
		    	isAppInstalled = true;  
		    }
		} catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        } 
		return isAppInstalled;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Before initFBAPI this does nothing; afterwards it passes results on, so that the
		// callback registered by a share call hears the dialog's outcome.
		if(shareCallbackManager!=null){
			shareCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void fbShareText(Activity activity,String text){
	}
	
	public void fbShareImage(Activity activity,String content,String fileAddress){
		if(content!=null && content.length()==0){
			
		}
		// A null path skips the share entirely; otherwise the file is decoded to a bitmap and
		// becomes the only photo in a SharePhotoContent.
		if(fileAddress!=null){
			SharePhoto photo=new SharePhoto.Builder().setBitmap(BitmapFactory.decodeFile(fileAddress)).build();
			ArrayList<SharePhoto> arrayPhotos=new ArrayList<SharePhoto>();
			arrayPhotos.add(photo);
			SharePhotoContent sharePhotoContent=new SharePhotoContent.Builder().setPhotos(arrayPhotos).build();
			// Every share makes a new dialog and registers it with the shared callback manager, so
			// the result comes back through onActivityResult.
			shareDialog=new ShareDialog(activity);
			shareDialog.registerCallback(shareCallbackManager, onShareCallback);
			ShareDialog.canShow(SharePhotoContent.class);
			shareDialog.show(sharePhotoContent);
		}
	}
	
	public void fbShareWebPage(Activity mainActivity,String title,String sub,String fileAddress,String url){
		// A null title or description becomes an empty string, and a null url means nothing is
		// shared at all.
		if(title==null){
			title="";
		}
		if(sub==null){
			sub="";
		}
		if(fileAddress==null || fileAddress.length()==0){
			fileAddress="";
		}
		if(url!=null){
			// An image address that AGSFileUtil.isUrl rejects is cleared, so the link is still
			// shared, just without an image.
			if(!AGSFileUtil.isUrl(fileAddress)){
				fileAddress="";
				AGSDebugUtil.logErrorPrint("fbShareWebPage():fileAddress is not a url string");
			}else{
				AGSDebugUtil.logPrint("fbShareWebPage():fileAddress is a url string");
			}
			ShareLinkContent content=null;
			// A non-empty image address selects the builder that adds setImageUrl; an empty one
			// selects the builder that leaves it out.
			if(fileAddress!=null && fileAddress.length()>0){
				content=new ShareLinkContent.Builder().setContentTitle(title).setContentDescription(sub).setImageUrl(Uri.parse(fileAddress)).setContentUrl(Uri.parse(url)).build();
				AGSDebugUtil.logPrint("fbShareWebPage():image url model");
			}else{
				content=new ShareLinkContent.Builder().setContentTitle(title).setContentDescription(sub).setContentUrl(Uri.parse(url)).build();
				AGSDebugUtil.logErrorPrint("fbShareWebPage():no image url model");
			}
			
			shareDialog=new ShareDialog(mainActivity);
			shareDialog.registerCallback(shareCallbackManager, onShareCallback);
			ShareDialog.canShow(ShareLinkContent.class);
			shareDialog.show(content);
		}
	}
	
	// Share type 3 identifies Facebook in the share callback
	private FacebookCallback<Sharer.Result> onShareCallback=new FacebookCallback<Sharer.Result>() {

		// Each outcome is passed on only when AGSHelper.onAGSShareCallback is set; on success the
		// message is the string form of the Sharer.Result.
		@Override
		public void onSuccess(Sharer.Result result) {
			if(AGSHelper.onAGSShareCallback!=null){
				// The first argument is the share type reported to AGSHelper; the second is
				// ERROR_OK, ERROR_CANCEL or ERROR_EXIST.
				AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_FB , ERROR_OK, result.toString());
			}
		}

		@Override
		public void onCancel() {
			if(AGSHelper.onAGSShareCallback!=null){
            	AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_FB , ERROR_CANCEL, "");
            }
		}

		// The message is the exception's getMessage(), which can be null.
		@Override
		public void onError(FacebookException error) {
			if(AGSHelper.onAGSShareCallback!=null){
            	AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_FB , ERROR_EXIST, error.getMessage());
            }
		}
	};
}
