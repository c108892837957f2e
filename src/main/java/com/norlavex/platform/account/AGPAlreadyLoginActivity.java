/*
 * Runs the returning-user login screen from locally stored player rows. When it is started with
 * isOpenAutoLogin and no earlier login has failed, it logs in the newest stored account straight
 * away and builds no views. initData loads the newest PLAYER row into firstAlreadyLoginAGPPlayer
 * and the other rows into otherLastLoginUserList, registers AlreadyLoginReceiver, and creates the
 * shared progress dialog; this must happen before any login, because results arrive only through
 * that receiver. The flag pair isOtherAlreadyLoginPlayer/isOtherAccountPlayer tells the receiver
 * which of three AccountInfo slots a result belongs to. The receiver answers through
 * callbackSuccess, callbackFail or callbackReLogin, which report to AGPManager.agpLoginListener,
 * while the static me, agpProgress and isLoginFailed are shared with it.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.platform.components.AGPIgawHelper;
import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.AccountEvent;
import com.norlavex.platform.components.AccountListAdapter;
import com.norlavex.platform.components.ApiRequest;
import com.norlavex.platform.components.LoadingDialog;
import com.norlavex.platform.components.LoginType;
import com.norlavex.platform.components.PermissionType;
import com.norlavex.platform.components.PermissionUtils;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.components.Region;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.interfaces.OnAGPPermissionActiveCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionClosedCallback;
import com.norlavex.platform.interfaces.OnAGPPermissionContinueCallback;
import com.norlavex.platform.model.AccountInfo;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.LocalStorageUtil;
import com.norlavex.platform.utils.ResourceIds;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.google.plus.GooglePlusHelperII;
import com.facebook.FacebookException;
import com.facebook.login.FacebookLoginActivity;
import com.igaworks.liveops.livepopup.LiveOpsDeepLinkEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AGPAlreadyLoginActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Registered in initData and unregistered in onDestroy; it is the only route by which login
	 * results come back to this screen.
	 */
	private AlreadyLoginReceiver alreadyLoginReceiver;
	
	private int btnAlreadyLoginCloseId;
	private Button btnAlreadyLoginClose;
	
	private int tvAlreadyLoginFirstAccountId;
	private TextView tvAlreadyLoginFirstAccount;
	
	private int ibAlreadyLoginDropDownId;
	private ImageButton ibAlreadyLoginDropDown;
	
	private  int btnAlreadyLoginEnterId;
	private  Button btnAlreadyLoginEnter;
	
	private  int btnAlreadyLoginRegisterId;
	private Button btnAlreadyLoginRegister;
	
	private  int llAlreadyLoginEnterId;
	private  LinearLayout llAlreadyLoginEnter;
	
	private int lvAlreadyLoginAccountId;
	private ListView lvAlreadyLoginAccount;
	
	private int btnAlreadyLoginOtherAccountId;
	private Button btnAlreadyLoginOtherAccount;
	
	private int llAlreadyLoginOtherAccountId;
	private LinearLayout llAlreadyLoginOtherAccount;	
	private int ibAlreadyLoginEGLSId;
	private ImageButton ibAlreadyLoginEGLS;
	
	private int llAlreadyLoginGooglePlusId;
	private int ibAlreadyLoginGooglePlusId;
	private LinearLayout llAlreadyLoginGooglePlus;
	private ImageButton ibAlreadyLoginGooglePlus;
	private int llAlreadyLoginFacebookId;
	private int ibAlreadyLoginFacebookId;
	private LinearLayout llAlreadyLoginFacebook;
	private ImageButton ibAlreadyLoginFacebook;
	
	private int ivAlreadyLoginFirstIconId;
	private ImageView ivAlreadyLoginFirstIcon;
	
	/**
	 * Read from the intent in initData. When true and isLoginFailed is false, onCreate skips the
	 * layout and logs in at once, and callbackFail then finishes the activity because there is no
	 * screen to retry on.
	 */
	private boolean isOpenAutoLogin = false;
	
	/**
	 * Three result slots: the newest stored account, an account picked from the list, and an
	 * account entered fresh through a third-party SDK; the flag pair below selects between them.
	 */
	AccountInfo firstAlreadyLoginAGPPlayer = null;
	AccountInfo otherAlreadyLoginAGPPlayer = null;	
	AccountInfo otherAccountAGPPlayer = null;
	
	/**
	 * Raw list of Map<String,Object>, one per stored player other than the first; onCreate hands
	 * it to the adapter and onItemClick reads it by position using the same keys initListParams
	 * writes.
	 */
	private List otherLastLoginUserList;
	
	/**
	 * Static, set in initData; the receiver and the toasts use it as their Context, so it points
	 * at the newest instance.
	 */
	static Activity me;
	/**
	 * Set by the receiver when a login request succeeds; the following queryAccount result is
	 * saved and reported only while it is true.
	 */
	boolean isLoginSuccess = false;
	/**
	 * Static, so it outlives this instance: set true on LOGIN_FAIL and false on any successful
	 * login. While true, auto-login is skipped and stored Google/Facebook tokens are replaced by a
	 * fresh SDK login.
	 */
	static boolean isLoginFailed = false;
	/**
	 * Both false means the first stored account; isOtherAlreadyLoginPlayer alone means the list
	 * entry; isOtherAccountPlayer alone means a fresh third-party account.
	 */
	boolean isOtherAlreadyLoginPlayer = false;
	boolean isOtherAccountPlayer = false;
	/**
	 * Set on every successful login; makes the receiver clear and rewrite the last-login record
	 * before saving the player.
	 */
	boolean isNeedRefreshLastData = false;
	
	/**
	 * Static so the receiver can dismiss it; created in initData, so no login may start before
	 * initData has run.
	 */
	static LoadingDialog agpProgress = null;
	/**
	 * Stays -1 until initData reads it; compared with Region.kr.ordinal() to choose the layout and
	 * how the other-account panel behaves.
	 */
	private int passportPolicy = -1;
	
	/**
	 * AGPAlreadyLoginActivity - callbackFail()
	 * 
	 * @param resultCode
	 * @param msg
	 */
	final void callbackFail( int resultCode , String msg )
	{
		// Failure is reported with null token and uid. The dialog is dismissed even without a
		// listener; only an auto-login run closes the screen, otherwise the user can try again.
		if(AGPManager.agpLoginListener!=null)
		{
			AGPManager.agpLoginListener.onLoginProcess( resultCode, null, null, msg );
		}
		agpProgress.dismiss();
		if( isOpenAutoLogin )
		{
			this.finish();
		}
	}
	
	/**
	 * AGPAlreadyLoginActivity - callbackReLogin()
	 * 
	 * @param eglsLoginType
	 */
	final void callbackReLogin( int eglsLoginType )
	{
		// The toast is three string resources joined: a prefix, the account-type name, and a
		// relog-in suffix (quick, egls) or a log-out suffix (Google, Facebook). An unknown type
		// leaves the message empty.
		String msg = "";
		if( eglsLoginType == LoginType.Quick.ordinal() )
		{
			msg = this.getString( ResourceIds.getStringId( this , "egls_agp_now_your" ) ) + this.getString( ResourceIds.getStringId( this , "egls_agp_account_free" ) ) + this.getString( ResourceIds.getStringId( this , "egls_agp_token_failure_relog_in" ) );
		}
		else if( eglsLoginType == LoginType.EGLS.ordinal() )
		{
			msg = this.getString( ResourceIds.getStringId( this , "egls_agp_now_your" ) ) + this.getString( ResourceIds.getStringId( this , "egls_agp_account_egls" ) ) + this.getString( ResourceIds.getStringId( this , "egls_agp_token_failure_relog_in" ) );
		}
		else if( eglsLoginType == LoginType.GooglePlus.ordinal() )
		{
			msg = this.getString( ResourceIds.getStringId( this , "egls_agp_now_your" ) ) + this.getString( ResourceIds.getStringId( this , "egls_agp_account_google_plus" ) ) + this.getString( ResourceIds.getStringId( this , "egls_agp_token_failure_log_out" ) );
			// Marks the Google helper so its session is logged out; Facebook gets the same
			// treatment below, while quick and egls accounts have no SDK session to drop.
			AGSManager.getInstance().getGooglePlusHelperII().setNeedLogout( true );
		}
		else if( eglsLoginType == LoginType.Facebook.ordinal() )
		{
			msg = this.getString( ResourceIds.getStringId( this , "egls_agp_now_your" ) ) + this.getString( ResourceIds.getStringId( this , "egls_agp_account_facebook" ) ) + this.getString( ResourceIds.getStringId( this , "egls_agp_token_failure_log_out" ) );
			AGSManager.getInstance().getAGSFacebookHelper().setNeedLogout( true );
		}
		Toast.makeText( this , msg , Toast.LENGTH_SHORT ).show();
		// Token failure goes to onTokenFailure rather than onLoginProcess, and unlike callbackFail
		// the screen always closes afterwards.
		if(AGPManager.agpLoginListener!=null)
		{
			AGPManager.agpLoginListener.onTokenFailure();
		}
		agpProgress.dismiss();
		this.closeSelf();
	}

	/**
	 * AGPAlreadyLoginActivity - callbackSuccess()
	 * 
	 * @param resultCode
	 * @param eglsToken
	 * @param eglsUid
	 * @param eglsAccount
	 * @param msg
	 */
	final void callbackSuccess( int resultCode , String eglsToken , String eglsUid , String eglsAccount , String msg )
	{
		// Only with a listener set is anything reported: the listener gets token and uid, an
		// AppsFlyer "login" event is sent when the tracker is on, and the Igaw social-login event
		// is always sent.
		if(AGPManager.agpLoginListener!=null)
		{
			AGPManager.agpLoginListener.onLoginProcess( resultCode, eglsToken, eglsUid, msg );
			
			// The tracker map holds result code, uid, account and message; the token is not put
			// into it.
			Map<String,Object> trackerParam = new HashMap<String,Object>();
			{
				trackerParam.put( "resultCode" , resultCode );
				trackerParam.put( "eglsUid" , eglsUid );
				trackerParam.put( "eglsAccount" , eglsAccount );
				trackerParam.put( "msg" , msg );
			}
			if(PlatformConfig.getInstance().isTrackerEnabled())
				PlatformConfig.getInstance().getAppsFlyer().trackEvent(AGPAlreadyLoginActivity.this, "login", trackerParam);
			PlatformConfig.getInstance().eventIgawSocialLogin();
		}
		// The screen stays open here; the receiver follows with the overlay permission check, and
		// that check's callbacks finish the activity.
		agpProgress.dismiss();
	}

	/**
	 * AGPAlreadyLoginActivity - checkRunTimePermission()
	 */
	final void checkRunTimePermission( int requestCode ) {
		// The outcome comes back through the three callbacks below, each of which branches on the
		// same requestCode passed here.
		PermissionUtils.requestPermission(this, requestCode, activeCallback, continueCallback, closedCallback);
	}
	
	/**
	 * On grant, GET_ACCOUNTS shows the dialog and starts the Google login, and SYSTEM_ALERT_WINDOW
	 * records the overlay choice and closes the screen; other codes are ignored.
	 */
	private OnAGPPermissionActiveCallback activeCallback = new OnAGPPermissionActiveCallback() {
		@Override
		public void onActive( int requestCode ) {
			if( requestCode == PermissionType.GET_ACCOUNTS.ordinal() ) {
				agpProgress.show();
				loginGooglePlus();
			} else if( requestCode == PermissionType.SYSTEM_ALERT_WINDOW.ordinal() ) {
				// Stored as the text "false"; closedCallback writes "true" for the same key, and
				// the whole property set is written back to its file.
				PlatformConfig.getInstance().getPlayerProps().put("isRefusedDrawOverlays", "false");
				LocalStorageUtil.writeConfigFile(PlatformConfig.getInstance().getPlayerPropFile(), PlatformConfig.getInstance().getPlayerProps());
				if (PlatformConfig.getInstance().isIgawEnabled()) {
					// The Igaw popup is shown on the host activity from PlatformConfig, since this
					// one is about to finish; deep-link data is only logged.
					PlatformConfig.getInstance().getIgawHelper().showIgawPopUp(PlatformConfig.getInstance().getActivity(), AGPIgawHelper.SPACE_KEY_EGLS_LOGIN, new LiveOpsDeepLinkEventListener() {		
						@Override
						public void onReceiveDeeplinkData(String msg) {
							AGPLogger.debug("onReceiveDeeplinkData():msg = " + msg);
						}
					});
				}
				AGPAlreadyLoginActivity.this.finish();
			}
		}
	};
	/**
	 * For either known code the request is simply made again, so the user stays in the prompt
	 * until it is granted or closed; other codes are ignored.
	 */
	private OnAGPPermissionContinueCallback continueCallback = new OnAGPPermissionContinueCallback() {
		@Override
		public void onContinue( int requestCode ) {
			if( requestCode == PermissionType.GET_ACCOUNTS.ordinal() ) {
				checkRunTimePermission( requestCode );
			} else if( requestCode == PermissionType.SYSTEM_ALERT_WINDOW.ordinal() ) {
				checkRunTimePermission( requestCode );
			}
		}
	};
	/**
	 * Only SYSTEM_ALERT_WINDOW acts: refusal is recorded as "true" and the screen closes as on
	 * grant. A closed GET_ACCOUNTS request leaves the screen as it is, with no dialog shown.
	 */
	private OnAGPPermissionClosedCallback closedCallback = new OnAGPPermissionClosedCallback() {
		@Override
		public void onClosed( int requestCode ) {
			if( requestCode != PermissionType.GET_ACCOUNTS.ordinal() && requestCode == PermissionType.SYSTEM_ALERT_WINDOW.ordinal() ) {
				PlatformConfig.getInstance().getPlayerProps().put("isRefusedDrawOverlays", "true");
				LocalStorageUtil.writeConfigFile(PlatformConfig.getInstance().getPlayerPropFile(), PlatformConfig.getInstance().getPlayerProps());
				if (PlatformConfig.getInstance().isIgawEnabled()) {
					PlatformConfig.getInstance().getIgawHelper().showIgawPopUp(PlatformConfig.getInstance().getActivity(), AGPIgawHelper.SPACE_KEY_EGLS_LOGIN, new LiveOpsDeepLinkEventListener() {
						@Override
						public void onReceiveDeeplinkData(String msg) {
							AGPLogger.debug("onReceiveDeeplinkData():msg = " + msg);
						}
					});
				}
				AGPAlreadyLoginActivity.this.finish();
			}
		}
	};

	/**
	 * AGPAlreadyLoginActivity - closeSelf()
	 */
	private void closeSelf()
	{
		this.finish();
	}
	
	/**
	 * AGPAlreadyLoginActivity - initData()
	 */
	private void initData()
	{
		// Set first because the receiver and later toasts use me as their Context.
		me = this;
		// A missing extra counts as false, which means the normal screen is shown.
		isOpenAutoLogin = getIntent().getBooleanExtra("isOpenAutoLogin", false);
		Log.e("","isOpenAutoLogin = "+isOpenAutoLogin);
		
		this.alreadyLoginReceiver = new AlreadyLoginReceiver( this );
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction( "com.norlavex.platform.RECEIVER" );
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps do
		// not reach it.
		if( Build.VERSION.SDK_INT >= 33 )
		{
			this.registerReceiver( this.alreadyLoginReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED );
		}
		else
		{
			this.registerReceiver( this.alreadyLoginReceiver, intentFilter );
		}
		// The first player must be loaded before initListParams, which compares each row's
		// egls_account with its email address.
		this.firstAlreadyLoginAGPPlayer = new AccountInfo();
		setFirstAlreadyLoginAGPPlayer();
		initListParams();
		// A fresh dialog is made per instance and stored in the static field, so the receiver
		// always dismisses the newest one.
		agpProgress = new LoadingDialog(this);	
		agpProgress.setCancelable(false);	
		agpProgress.setProgressMode();
		agpProgress.hideProgressText();
		
		// Read last; initViews and onClick compare it with Region.kr.ordinal().
		passportPolicy = PlatformConfig.getInstance().getAccountStore().getPassportPolicy();
	}
	
	private void initListParams()
	{
		// Rebuilt from scratch on each call, so it never holds duplicates of earlier loads.
		otherLastLoginUserList = new ArrayList();
		AgpDatabaseManager dbm = new AgpDatabaseManager( this );
		Cursor cursor = dbm.tableQuery( "PLAYER"  , null , null );
		Map<String , Object> map = null;
		while( cursor.moveToNext() )
		{
			// Rows are compared by their stored egls_account text, so the first account is left
			// out of the list; every other row becomes one map.
			if( !firstAlreadyLoginAGPPlayer.getEmailAddress().equals(cursor.getString(cursor.getColumnIndex("egls_account"))))
			{
				map = new HashMap<String, Object>();
				String accountType = cursor.getString( cursor.getColumnIndex( "account_type" ) );
				map.put( "accountType" , accountType );
				map.put( "loginType" , cursor.getString( cursor.getColumnIndex( "login_type" ) ) );
				
				// account_type holds a LoginType ordinal as text, so each branch compares with
				// ordinal() + "". A type that matches no branch gets no showAccount or showIcon.
				if( accountType.equals( LoginType.Quick.ordinal() + "" ) )
				{
					// For a quick account the label is the free-account text followed by the raw
					// egls_uid; with uid 1234 it shows that text then 1234.
					String customerText = cursor.getString( cursor.getColumnIndex( "egls_uid" ) );
					map.put( "showAccount" , this.getString( ResourceIds.getStringId( this , "egls_agp_account_free" ) ) + customerText );
					map.put( "showIcon" , ResourceIds.getDrawableId( this , "kr_76" ) );
				}
				else if( accountType.equals( LoginType.EGLS.ordinal() + "" ) )
				{
					// Stored account names are decrypted with the account store key for display;
					// EGLS rows use user_account, Google and Facebook rows use egls_account.
					map.put( "showAccount" , PermissionUtils.decrypt( PlatformConfig.getInstance().getAccountStore().getEncryptKey(), cursor.getString( cursor.getColumnIndex( "user_account" ) ) ) );
					map.put( "showIcon" , ResourceIds.getDrawableId( this , "kr_75" ) );
				}
				else if( accountType.equals( LoginType.GooglePlus.ordinal() + "" ) )
				{
					map.put( "showAccount" , PermissionUtils.decrypt( PlatformConfig.getInstance().getAccountStore().getEncryptKey(), cursor.getString( cursor.getColumnIndex( "egls_account" ) ) ) );
					map.put( "showIcon" , ResourceIds.getDrawableId( this , "kr_70" ) );
				}
				else if( accountType.equals( LoginType.Facebook.ordinal() + "" ) )
				{
					map.put( "showAccount" , PermissionUtils.decrypt( PlatformConfig.getInstance().getAccountStore().getEncryptKey(), cursor.getString( cursor.getColumnIndex( "egls_account" ) ) ) );
					map.put( "showIcon" , ResourceIds.getDrawableId( this , "kr_69" ) );
				}
				// Raw stored values are kept for onItemClick, which reads the same keys, including
				// "userAccout" as spelled here.
				map.put( "userAccout" , cursor.getString( cursor.getColumnIndex( "user_account" ) ) );
				map.put( "eglsAccount" , cursor.getString( cursor.getColumnIndex( "egls_account" ) ) );
				map.put( "userPassword" , cursor.getString( cursor.getColumnIndex( "user_password" ) ) );
				map.put( "eglsUid" , cursor.getString( cursor.getColumnIndex( "egls_uid" ) ) );
				map.put( "eglsToken" , cursor.getString( cursor.getColumnIndex( "egls_token" ) ) );
				map.put( "channelUid" , cursor.getString( cursor.getColumnIndex( "channel_uid" ) ) );
				map.put( "channelToken" , cursor.getString( cursor.getColumnIndex( "channel_token" ) ) );
				otherLastLoginUserList.add( map );
			}
		}
		// Cursor closed before the database manager it came from.
		if( cursor != null )
			cursor.close();
		dbm.close();
	}

	/**
	 * AGPAlreadyLoginActivity - initViews()
	 */
	private void initViews()
	{
		// Each view is found by its resource name through ResourceIds; this activity is the click
		// listener for every button wired here.
		this.btnAlreadyLoginCloseId = ResourceIds.getIdId( this , "btn_alreadylogin_close" );
		this.btnAlreadyLoginClose = ( Button ) this.findViewById( this.btnAlreadyLoginCloseId );
		this.btnAlreadyLoginClose.setOnClickListener( this );
		
		this.tvAlreadyLoginFirstAccountId = ResourceIds.getIdId( this , "tv_alreadylogin_firstaccount" );
		this.tvAlreadyLoginFirstAccount = ( TextView ) this.findViewById( this.tvAlreadyLoginFirstAccountId );
		// The first-account text, its icon and the dropdown arrow share one handler in onClick
		// that toggles the account list.
		this.tvAlreadyLoginFirstAccount.setOnClickListener( this );

		this.ivAlreadyLoginFirstIconId = ResourceIds.getIdId( this , "iv_alreadylogin_firsticon" );
		this.ivAlreadyLoginFirstIcon = ( ImageView ) this.findViewById( this.ivAlreadyLoginFirstIconId );
		this.ivAlreadyLoginFirstIcon.setOnClickListener( this );
		
		// The icon follows the first player's accountId; a type that matches none keeps the
		// layout's default image.
		if(new StringBuilder().append(LoginType.Quick.ordinal()).toString().equals(this.firstAlreadyLoginAGPPlayer.getAccountId()))
		{
			this.ivAlreadyLoginFirstIcon.setImageResource(ResourceIds.getDrawableId( this , "kr_76" ));
		}
		else if(new StringBuilder().append(LoginType.EGLS.ordinal()).toString().equals(this.firstAlreadyLoginAGPPlayer.getAccountId()))
		{
			this.ivAlreadyLoginFirstIcon.setImageResource(ResourceIds.getDrawableId( this , "kr_75" ));
		}
		else if(new StringBuilder().append(LoginType.GooglePlus.ordinal()).toString().equals(this.firstAlreadyLoginAGPPlayer.getAccountId()))
		{
			this.ivAlreadyLoginFirstIcon.setImageResource(ResourceIds.getDrawableId( this , "kr_70" ));
		}
		else if(new StringBuilder().append(LoginType.Facebook.ordinal()).toString().equals(this.firstAlreadyLoginAGPPlayer.getAccountId()))
		{
			this.ivAlreadyLoginFirstIcon.setImageResource(ResourceIds.getDrawableId( this , "kr_69" ));
		}
		
		this.ibAlreadyLoginDropDownId = ResourceIds.getIdId( this , "ib_alreadylogin_dropdown" );
		this.ibAlreadyLoginDropDown = ( ImageButton ) this.findViewById( this.ibAlreadyLoginDropDownId );
		this.ibAlreadyLoginDropDown.setOnClickListener( this );

		this.btnAlreadyLoginEnterId = ResourceIds.getIdId( this , "btn_alreadylogin_enter" );
		this.btnAlreadyLoginEnter = ( Button ) this.findViewById( this.btnAlreadyLoginEnterId );
		this.btnAlreadyLoginEnter.setOnClickListener( this );
		
		this.btnAlreadyLoginRegisterId = ResourceIds.getIdId( this , "btn_alreadylogin_register" );
		this.btnAlreadyLoginRegister = ( Button ) this.findViewById( this.btnAlreadyLoginRegisterId );
		this.btnAlreadyLoginRegister.setOnClickListener( this );
		
		// The Google and Facebook row layouts are only shown or hidden; their image buttons, found
		// later, take the clicks.
		this.llAlreadyLoginGooglePlusId =  ResourceIds.getIdId( this , "ll_alreadylogin_googleplus" );
		this.llAlreadyLoginGooglePlus =  ( LinearLayout ) this.findViewById( this.llAlreadyLoginGooglePlusId );
		
		this.llAlreadyLoginFacebookId =  ResourceIds.getIdId( this , "ll_alreadylogin_facebook" );
		this.llAlreadyLoginFacebook =  ( LinearLayout ) this.findViewById( this.llAlreadyLoginFacebookId );
		
		this.llAlreadyLoginEnterId =  ResourceIds.getIdId( this , "ll_alreadylogin_enter" );
		this.llAlreadyLoginEnter =  ( LinearLayout ) this.findViewById( this.llAlreadyLoginEnterId );
		
		
		this.lvAlreadyLoginAccountId =  ResourceIds.getIdId( this , "lv_alreadylogin_account" );
		this.lvAlreadyLoginAccount =  ( ListView ) this.findViewById( this.lvAlreadyLoginAccountId );		

		// Label per type: quick shows the free-account text plus uid, EGLS decrypts the user
		// account (phoneNumber), Google and Facebook decrypt the egls account (emailAddress).
		if(new StringBuilder().append(LoginType.Quick.ordinal()).toString().equals(this.firstAlreadyLoginAGPPlayer.getAccountId()))
		{
			this.tvAlreadyLoginFirstAccount.setText(this.getString( ResourceIds.getStringId( this , "egls_agp_account_free" ) ) + this.firstAlreadyLoginAGPPlayer.getEglsUid());
		}
		else if(new StringBuilder().append(LoginType.EGLS.ordinal()).toString().equals(this.firstAlreadyLoginAGPPlayer.getAccountId()))
		{
			this.tvAlreadyLoginFirstAccount.setText(PermissionUtils.decrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(), this.firstAlreadyLoginAGPPlayer.getPhoneNumber()));
		}
		else if(new StringBuilder().append(LoginType.GooglePlus.ordinal()).toString().equals(this.firstAlreadyLoginAGPPlayer.getAccountId()))
		{
			this.tvAlreadyLoginFirstAccount.setText(PermissionUtils.decrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(), this.firstAlreadyLoginAGPPlayer.getEmailAddress()));
		}
		else if(new StringBuilder().append(LoginType.Facebook.ordinal()).toString().equals(this.firstAlreadyLoginAGPPlayer.getAccountId()))
		{
			this.tvAlreadyLoginFirstAccount.setText(PermissionUtils.decrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(), this.firstAlreadyLoginAGPPlayer.getEmailAddress()));											
		}
		
		this.btnAlreadyLoginOtherAccountId = ResourceIds.getIdId( this , "btn_alreadylogin_otheraccount" );
		this.btnAlreadyLoginOtherAccount = ( Button ) this.findViewById( this.btnAlreadyLoginOtherAccountId );
		this.btnAlreadyLoginOtherAccount.setOnClickListener( this );
		
		this.llAlreadyLoginOtherAccountId = ResourceIds.getIdId( this , "ll_alreadylogin_otheraccount" );
		this.llAlreadyLoginOtherAccount =  ( LinearLayout ) this.findViewById( this.llAlreadyLoginOtherAccountId );
		
		// In the kr region the other-account panel is shown from the start, and close or back then
		// leaves the screen; elsewhere it opens on demand, and close or back only hides it.
		if (passportPolicy == Region.kr.ordinal()) 
		{
			this.llAlreadyLoginOtherAccount.setVisibility( View.VISIBLE);
		}
		else
		{
			this.llAlreadyLoginOtherAccount.setVisibility( View.GONE);
		}
		this.ibAlreadyLoginEGLSId = ResourceIds.getIdId( this , "ib_alreadylogin_egls" );
		this.ibAlreadyLoginEGLS = ( ImageButton ) this.findViewById( this.ibAlreadyLoginEGLSId );
		this.ibAlreadyLoginEGLS.setOnClickListener( this );
		
		this.ibAlreadyLoginGooglePlusId = ResourceIds.getIdId( this , "ib_alreadylogin_googleplus" );
		this.ibAlreadyLoginGooglePlus = ( ImageButton ) this.findViewById( this.ibAlreadyLoginGooglePlusId );
		this.ibAlreadyLoginGooglePlus.setOnClickListener( this );
		// Each third-party row is shown only when its switch is on: Google follows isGoogleLoginEnabled,
		// and Facebook follows isFacebookLoginEnabled.
		if(PlatformConfig.getInstance().isGoogleLoginEnabled())
		{
			this.llAlreadyLoginGooglePlus.setVisibility(View.VISIBLE);
		}
		else
		{
			this.llAlreadyLoginGooglePlus.setVisibility(View.GONE);
		}
		
		this.ibAlreadyLoginFacebookId = ResourceIds.getIdId( this , "ib_alreadylogin_facebook" );
		this.ibAlreadyLoginFacebook = ( ImageButton ) this.findViewById( this.ibAlreadyLoginFacebookId );
		this.ibAlreadyLoginFacebook.setOnClickListener( this );
		if(PlatformConfig.getInstance().isFacebookLoginEnabled())
		{
			this.llAlreadyLoginFacebook.setVisibility(View.VISIBLE);
		}
		else
		{
			this.llAlreadyLoginFacebook.setVisibility(View.GONE);
		}
		
	}
	
	private void lastAccountLogin()
	{
		// Both flags are cleared so the receiver writes the result into
		// firstAlreadyLoginAGPPlayer.
		this.isOtherAlreadyLoginPlayer = false;
		this.isOtherAccountPlayer = false;
		// Dispatch by the stored account type; a type that matches none does nothing and shows no
		// dialog. A quick login passes no stored credentials.
		if( this.firstAlreadyLoginAGPPlayer.getAccountId().equals( LoginType.Quick.ordinal() + "" ) )
		{
			agpProgress.show();
			NativeManager.loginQuick();
		}
		else if( this.firstAlreadyLoginAGPPlayer.getAccountId().equals( LoginType.EGLS.ordinal() + "" ) )
		{
			// eglsToken is the stored egls token. Without it there is nothing to log in with,
			// so the account login screen opens prefilled with this account and this screen
			// closes.
			if(this.firstAlreadyLoginAGPPlayer.getEglsToken() == null || this.firstAlreadyLoginAGPPlayer.getEglsToken().length() == 0)
			{
				runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							Toast.makeText( AGPAlreadyLoginActivity.me , me.getString( ResourceIds.getStringId( me , "egls_agp_modify_password_relog_in" ) ) , Toast.LENGTH_SHORT ).show();
						}
					});
				Bundle bundle = new Bundle();
				bundle.putString( "from" , "already" );
				bundle.putBoolean( "isOtherAccount" , false );
				bundle.putString( "accountType" , this.firstAlreadyLoginAGPPlayer.getAccountId() );
				bundle.putString( "userAccount" , this.firstAlreadyLoginAGPPlayer.getPhoneNumber() );
				Intent intent = new Intent( this , AGPAccountLoginActivity.class );
				intent.putExtras( bundle );
				this.startActivity( intent );
				this.closeSelf();				
			}
			else
			{
				agpProgress.show();
				// The user account is stored encrypted; the egls token is stored as issued.
				NativeManager.login( PermissionUtils.decrypt(PlatformConfig.getInstance().getAccountStore().getEncryptKey(), this.firstAlreadyLoginAGPPlayer.getPhoneNumber()), this.firstAlreadyLoginAGPPlayer.getEglsToken() );
			}
		}
		else if( this.firstAlreadyLoginAGPPlayer.getAccountId().equals( LoginType.GooglePlus.ordinal() + "" ) )
		{
			agpProgress.show();
			// The stored channel uid (customerEmail) and token (customerText) are sent straight to
			// the server, unless this is auto-login or an earlier login failed; then a new SDK
			// login replaces them.
			if(!isOpenAutoLogin&&!isLoginFailed)
			{
				NativeManager.loginThird( ApiRequest.loginThirdGoogle.ordinal() + "" , this.firstAlreadyLoginAGPPlayer.getCustomerEmail() , this.firstAlreadyLoginAGPPlayer.getCustomerText() );
			}
			else
			{
				this.loginGooglePlus();	
			}
			
		}
		else if( this.firstAlreadyLoginAGPPlayer.getAccountId().equals( LoginType.Facebook.ordinal() + "" ) )
		{
			agpProgress.show();
			// Same rule as for Google: stored Facebook uid and token are reused only outside
			// auto-login and after no failure.
			if(!isOpenAutoLogin&&!isLoginFailed)
			{
				NativeManager.loginThird( ApiRequest.loginThirdFacebook.ordinal() + "" , this.firstAlreadyLoginAGPPlayer.getCustomerEmail() , this.firstAlreadyLoginAGPPlayer.getCustomerText() );
			}
			else
			{
				this.loginFacebook();
			}
		}
	}
	
	/**
	 * AGPAlreadyLoginActivity - loginFacebook()
	 */
	private void loginFacebook()
	{
		// Starts the Facebook SDK login, and only when isFacebookLoginEnabled is true. otherAccountAGPPlayer
		// is replaced on each call, so values from an earlier attempt are dropped.
		AGPLogger.debug( "AGPAlreadyLoginActivity - loginFacebook():executed" );
		if( PlatformConfig.getInstance().isFacebookLoginEnabled() )
		{
			otherAccountAGPPlayer = new AccountInfo();
			AGSManager.getInstance().getAGSFacebookHelper().login( AGPAlreadyLoginActivity.this , 1 ,
							new FacebookLoginActivity.OnLoginCallback()
							{
								@Override
								public void onCancel()
								{
									// Cancel and error only dismiss the dialog and log; the
									// listener hears nothing and the screen stays open.
									agpProgress.dismiss();
									AGPLogger.verbose( "[FacebookHelperCallback][onCancel():login cancel]" );
								}

								@Override
								public void onError( FacebookException exception )
								{
									agpProgress.dismiss();
									AGPLogger.verbose( "[FacebookHelperCallback][onError():exception =" + exception.getMessage() + "]" );
								}
								
								@Override
								public void onSuccess( String token , String uid )
								{
									// The flag pair picks the slot that gets the new token
									// (customerText) and uid (customerEmail); the phone number is
									// cleared for a third-party account.
									if(isOtherAlreadyLoginPlayer == false && isOtherAccountPlayer == false)
									{
										firstAlreadyLoginAGPPlayer.setCustomerText( token );
										firstAlreadyLoginAGPPlayer.setCustomerEmail( uid );
										firstAlreadyLoginAGPPlayer.setPhoneNumber("", false);
									}
									if(isOtherAlreadyLoginPlayer == true && isOtherAccountPlayer == false)
									{
										otherAlreadyLoginAGPPlayer.setCustomerText( token );
										otherAlreadyLoginAGPPlayer.setCustomerEmail( uid );
										otherAlreadyLoginAGPPlayer.setPhoneNumber("", false);
									}
									if(isOtherAccountPlayer == true && isOtherAlreadyLoginPlayer == false)
									{
										otherAccountAGPPlayer.setCustomerText( token );
										otherAccountAGPPlayer.setCustomerEmail( uid );
										otherAccountAGPPlayer.setPhoneNumber("", false);
									}
									
									// Arguments go uid then token, the same order as the stored
									// customerEmail and customerText passed in lastAccountLogin.
									NativeManager.loginThird( ApiRequest.loginThirdFacebook.ordinal() + "" , uid , token );
									AGPLogger.verbose( "[FacebookHelperCallback][onSuccess():uid =" + uid + "]" );
									AGPLogger.verbose( "[FacebookHelperCallback][onSuccess():token = ***]" );
								}

							});
		}
	}
	
	/**
	 * AGPAlreadyLoginActivity - loginGooglePlus()
	 */
	final void loginGooglePlus()
	{
		// Unlike loginFacebook there is no enabled check here; the Google button checks before its
		// permission request.
		AGPLogger.debug( "AGPAlreadyLoginActivity - loginGooglePlus():executed" );
		
		// Replaced on each call, so an earlier attempt's values are dropped.
		otherAccountAGPPlayer = new AccountInfo();
		AGSManager.getInstance().getGooglePlusHelperII().login( 1 , new GooglePlusHelperII.GooglePlusHelperIICallback()
				{
					@Override
					public void onCancel()
					{
						agpProgress.dismiss();
						AGPLogger.verbose( "[GooglePlusHelperIICallback][onCancel():login cancel]" );
					}
					
					@Override
					public void onError()
					{
						agpProgress.dismiss();	
						AGPLogger.verbose( "[GooglePlusHelperIICallback][onError():login error]" );
					}

					@Override
					public void onSuccess( String token , String uid )
					{
						// Same slot selection as the Facebook callback: the token goes to
						// customerText, the uid to customerEmail, and the phone number is cleared.
						if(isOtherAlreadyLoginPlayer == false && isOtherAccountPlayer == false)
						{
							firstAlreadyLoginAGPPlayer.setCustomerText( token );
							firstAlreadyLoginAGPPlayer.setCustomerEmail( uid );
							firstAlreadyLoginAGPPlayer.setPhoneNumber("", false);
						}
						if(isOtherAlreadyLoginPlayer == true && isOtherAccountPlayer == false)
						{
							otherAlreadyLoginAGPPlayer.setCustomerText( token );
							otherAlreadyLoginAGPPlayer.setCustomerEmail( uid );
							otherAlreadyLoginAGPPlayer.setPhoneNumber("", false);
						}
						if(isOtherAccountPlayer == true && isOtherAlreadyLoginPlayer == false)
						{
							otherAccountAGPPlayer.setCustomerText( token );
							otherAccountAGPPlayer.setCustomerEmail( uid );
							otherAccountAGPPlayer.setPhoneNumber("", false);
						}
						// The result is handled in the receiver's loginThirdGoogle branch.
						NativeManager.loginThird( ApiRequest.loginThirdGoogle.ordinal() + "" , uid , token );
						AGPLogger.verbose( "[GooglePlusHelperIICallback][googleLoginCallback():uid =" + uid + "]" );
						AGPLogger.verbose( "[GooglePlusHelperIICallback][googleLoginCallback():token = ***]" );
					}
				});
	}
	
	private void setFirstAlreadyLoginAGPPlayer()
	{
		// Copies the newest PLAYER row into firstAlreadyLoginAGPPlayer. This column-to-field
		// mapping is used throughout the class: account_type to accountId, login_type to loginType,
		// user_account to phoneNumber, egls_account to emailAddress, user_password to
		// userPassword, egls_uid to eglsUid, channel_uid to customerEmail, egls_token to
		// eglsToken, and channel_token to customerText. With no row, the fields keep their
		// initial values.
		String accountType = "";
		String loginType = "";
		String userAccount = "";
		String eglsAccount = "";
		String userPassword = "";
		String eglsUid = "";
		String channelUid = "";
		String eglsToken = "";
		String channelToken = "";
		
		AgpDatabaseManager dbm = new AgpDatabaseManager( this );
		Cursor lastPlayer = dbm.queryPlayerWithLast();
		if( lastPlayer.moveToFirst() )
		{
			accountType = lastPlayer.getString( lastPlayer.getColumnIndex( "account_type" ) );
			this.firstAlreadyLoginAGPPlayer.setAccountId(accountType);
			
			loginType = lastPlayer.getString( lastPlayer.getColumnIndex( "login_type" ) );
			this.firstAlreadyLoginAGPPlayer.setLoginType(loginType);
			
			userAccount = lastPlayer.getString( lastPlayer.getColumnIndex( "user_account" ) );
			this.firstAlreadyLoginAGPPlayer.setPhoneNumber(userAccount, false);
			eglsAccount = lastPlayer.getString( lastPlayer.getColumnIndex( "egls_account" ) );
			this.firstAlreadyLoginAGPPlayer.setEmailAddress(eglsAccount, false);
			userPassword = lastPlayer.getString( lastPlayer.getColumnIndex( "user_password" ) );
			this.firstAlreadyLoginAGPPlayer.setUserPassword(userPassword, false);
			eglsUid = lastPlayer.getString( lastPlayer.getColumnIndex( "egls_uid" ) );
			this.firstAlreadyLoginAGPPlayer.setEglsUid(eglsUid);
			channelUid = lastPlayer.getString( lastPlayer.getColumnIndex( "channel_uid" ) );
			this.firstAlreadyLoginAGPPlayer.setCustomerEmail(channelUid);
			eglsToken = lastPlayer.getString( lastPlayer.getColumnIndex( "egls_token" ) );
			this.firstAlreadyLoginAGPPlayer.setEglsToken(eglsToken);
			channelToken = lastPlayer.getString( lastPlayer.getColumnIndex( "channel_token" ) );
			this.firstAlreadyLoginAGPPlayer.setCustomerText(channelToken);
		}
		if( lastPlayer != null )
			lastPlayer.close();
		dbm.close();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Every activity result, whatever its request code, is handed to the overlay permission
		 // check together with this activity.
		 PermissionUtils.checkOverlayPermission(this, requestCode);
	}

	/* (non-Javadoc)
     * 需要実现Button的点击监听接口的
     * 
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(
     * 	android.view.View)
     */
	@Override
	public void onClick( View v )
	{

		// The close button and the back key share the same rules, so a change to one should be
		// matched in onKeyDown.
		int id = v.getId();
		if( id == this.btnAlreadyLoginCloseId )
		{
			// The enter button was made unclickable when the panel opened; outside kr, closing the
			// panel makes it clickable again.
			if(this.llAlreadyLoginOtherAccount.getVisibility() == View.VISIBLE)
			{
				if ( passportPolicy == Region.kr.ordinal()) 
				{
					if(AGPManager.agpLoginListener!=null)
					{
						AGPManager.agpLoginListener.onLoginCancel();
					}
					this.finish();
				}
				else
				{
					this.btnAlreadyLoginEnter.setClickable(true);
					this.llAlreadyLoginOtherAccount.setVisibility( View.GONE);
				}
			}
			else
			{
				if(AGPManager.agpLoginListener!=null)
				{
					AGPManager.agpLoginListener.onLoginCancel();
				}
				this.finish();
			}
		}
		else if( id == this.ivAlreadyLoginFirstIconId || id == this.tvAlreadyLoginFirstAccountId || id == this.ibAlreadyLoginDropDownId )
		{
			// The list toggles open and closed. While it is open, enter is unclickable and the
			// arrow shows kr_05_1; closing it restores kr_05 and enter.
			if(this.lvAlreadyLoginAccount.getVisibility() == View.VISIBLE)
			{
				this.ibAlreadyLoginDropDown.setImageResource(ResourceIds.getDrawableId( this , "kr_05" ));
				this.lvAlreadyLoginAccount.setVisibility( View.GONE);
				this.llAlreadyLoginEnter.setVisibility( View.VISIBLE);
				this.btnAlreadyLoginEnter.setClickable(true);
			}
			else
			{
				this.ibAlreadyLoginDropDown.setImageResource(ResourceIds.getDrawableId( this , "kr_05_1" ));
				this.llAlreadyLoginEnter.setVisibility( View.VISIBLE);
				this.lvAlreadyLoginAccount.setVisibility( View.VISIBLE);
				this.btnAlreadyLoginEnter.setClickable(false);
			}
		}
		else if( id == this.btnAlreadyLoginRegisterId )
		{		
			// Registration opens the new-account screen with the Register operation code and this
			// screen closes.
			Intent intent = new Intent( this , AGPNewAccountActivity.class );
			intent.putExtra("operationCode" , AccountEvent.Register.ordinal());
			
			this.startActivity( intent );
			this.closeSelf();
		}
		else if( id == this.btnAlreadyLoginEnterId )
		{
			this.lastAccountLogin();
		}
		else if( id == this.btnAlreadyLoginOtherAccountId )
		{
			// With any third-party login enabled, the panel of choices opens; otherwise the
			// account login screen opens straight away with empty account fields.
			if(PlatformConfig.getInstance().isGoogleOrFacebookLoginEnabled())
			{
				this.btnAlreadyLoginEnter.setClickable(false);
				this.llAlreadyLoginOtherAccount.setVisibility( View.VISIBLE);
			}
			else
			{
				this.isOtherAlreadyLoginPlayer = false;
				this.isOtherAccountPlayer = true;
				Bundle bundle = new Bundle();
				{
					bundle.putString( "from" , "already" );
					bundle.putBoolean( "isOtherAccount" , true );
					bundle.putString( "accountType" , "" );
					bundle.putString( "userAccount" , "" );
				}
				
				Intent intent = new Intent( this , AGPAccountLoginActivity.class );
				intent.putExtras( bundle );
				this.startActivity( intent );
				this.closeSelf();
			}

			
		}
		else if( id == this.ibAlreadyLoginEGLSId )
		{
				// Opens the account login screen blank, with isOtherAccount true, and closes this
				// screen.
				this.isOtherAlreadyLoginPlayer = false;
				this.isOtherAccountPlayer = false;
				Bundle bundle = new Bundle();
				{
					bundle.putString( "from" , "already" );
					bundle.putBoolean( "isOtherAccount" , true );
					bundle.putString( "accountType" , "" );
					bundle.putString( "userAccount" , "" );
				}
				
				Intent intent = new Intent( this , AGPAccountLoginActivity.class );
				intent.putExtras( bundle );
				this.startActivity( intent );
				this.closeSelf();
		}
		else if( id == this.ibAlreadyLoginGooglePlusId )
		{
			// The Google login waits for GET_ACCOUNTS and continues in activeCallback. Nothing
			// happens when isGoogleLoginEnabled is false.
			this.isOtherAlreadyLoginPlayer = false;
			this.isOtherAccountPlayer = true;
			if(PlatformConfig.getInstance().isGoogleLoginEnabled())
			{
				checkRunTimePermission(PermissionType.GET_ACCOUNTS.ordinal());
			}
		}
		else if( id == this.ibAlreadyLoginFacebookId )
		{
			// No permission step here: the dialog is shown and the Facebook SDK login starts at
			// once.
			this.isOtherAlreadyLoginPlayer = false;
			this.isOtherAccountPlayer = true;
			agpProgress.show();
			loginFacebook();
		}
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{	
		super.onCreate( savedInstanceState );
		// initData must run before anything else, since every later path uses agpProgress, me and
		// the stored accounts.
		initData();
		// On the auto-login path no layout is set and initViews never runs, so all view fields
		// stay null; onKeyDown checks for that.
		if(isOpenAutoLogin&&!isLoginFailed)
		{
			lastAccountLogin();
		}
		else
		{
			// The kr region uses its own layout; both layouts must hold every view id that
			// initViews looks up.
			if( passportPolicy == Region.kr.ordinal() ) 
			{
				this.setContentView( ResourceIds.getLayoutId( me, "egls_agp_alreadylogin_ko_layout" ) );
			}
			else
			{
				this.setContentView( ResourceIds.getLayoutId( me, "egls_agp_alreadylogin_layout" ) );
			}
			initViews();
			// The adapter shows the same list onItemClick indexes, so positions line up with
			// otherLastLoginUserList.
			AccountListAdapter alaAlreadyLoginPlayer = new AccountListAdapter( this , this.otherLastLoginUserList );
			this.lvAlreadyLoginAccount.setAdapter( alaAlreadyLoginPlayer );
			this.lvAlreadyLoginAccount.setOnItemClickListener( this );
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Registered unconditionally in initData, so the receiver is present after onCreate; the
		// check guards an instance that never got that far.
		if(this.alreadyLoginReceiver != null)
		{
			this.unregisterReceiver( this.alreadyLoginReceiver );
		}
		
	}

	/**
	 * AGPAlreadyLoginActivity - onItemClick()
	 * @param adapter
	 * @param view
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick( AdapterView adapter, View view, int position, long id )
	{
		// A position equal to the list size is the entry after the last stored account: with two
		// stored accounts, positions 0 and 1 log in and position 2 opens a blank account login.
		if(position == otherLastLoginUserList.size())
		{
			Bundle bundle = new Bundle();
			{
				bundle.putString( "from" , "already" );
				bundle.putBoolean( "isOtherAccount" , true );
				bundle.putString( "accountType" , "" );
				bundle.putString( "userAccount" , "" );
			}
			
			Intent intent = new Intent( this , AGPAccountLoginActivity.class );
			intent.putExtras( bundle );
			this.startActivity( intent );
			this.closeSelf();
		}
		else
		{
			// Copies the chosen map into a fresh otherAlreadyLoginAGPPlayer, using the same field
			// mapping as setFirstAlreadyLoginAGPPlayer. The login type is left empty.
			this.isOtherAlreadyLoginPlayer = true;
			this.isOtherAccountPlayer = false;
			this.otherAlreadyLoginAGPPlayer = new AccountInfo();
			// Each value is read from the chosen map by the keys initListParams wrote; accountType
			// and the raw user account are also kept for the fallback below.
			String accountType = ( String ) ((Map ) this.otherLastLoginUserList.get( position )).get("accountType");
			String userAccount = ( String ) ((Map ) this.otherLastLoginUserList.get( position )).get("userAccout");
			this.otherAlreadyLoginAGPPlayer.setAccountId(accountType);
			this.otherAlreadyLoginAGPPlayer.setLoginType("");
			this.otherAlreadyLoginAGPPlayer.setPhoneNumber(userAccount, false);
			this.otherAlreadyLoginAGPPlayer.setEmailAddress(( String ) ((Map ) this.otherLastLoginUserList.get( position )).get("eglsAccount"), false);
			this.otherAlreadyLoginAGPPlayer.setUserPassword(( String ) ((Map ) this.otherLastLoginUserList.get( position )).get("userPassword"), false);
			this.otherAlreadyLoginAGPPlayer.setEglsUid(( String ) ((Map ) this.otherLastLoginUserList.get( position )).get("eglsUid"));
			this.otherAlreadyLoginAGPPlayer.setCustomerEmail(( String ) ((Map ) this.otherLastLoginUserList.get( position )).get("channelUid"));
			this.otherAlreadyLoginAGPPlayer.setEglsToken(( String ) ((Map ) this.otherLastLoginUserList.get( position )).get("eglsToken"));
			this.otherAlreadyLoginAGPPlayer.setCustomerText(( String ) ((Map ) this.otherLastLoginUserList.get( position )).get("channelToken"));
			
			// Dispatch mirrors lastAccountLogin, but only isLoginFailed decides whether
			// Google/Facebook reuse their stored tokens, since the list exists only on the shown
			// screen.
			if( accountType.equals( LoginType.Quick.ordinal() + "" ) )
			{
				agpProgress.show();
				NativeManager.loginQuick();
			}
			else if( accountType.equals( LoginType.EGLS.ordinal() + "" ) )
			{
				// With no stored egls token the account login screen opens prefilled with this
				// row's type and raw stored user account.
				if(this.otherAlreadyLoginAGPPlayer.getEglsToken() == null || this.otherAlreadyLoginAGPPlayer.getEglsToken().length() == 0)
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							Toast.makeText( me , me.getString( ResourceIds.getStringId( me , "egls_agp_modify_password_relog_in" ) ) , Toast.LENGTH_SHORT ).show();
						}
					});
					Bundle bundle = new Bundle();
					bundle.putString( "from" , "already" );
					bundle.putBoolean( "isOtherAccount" , false );
					bundle.putString( "accountType" , accountType );
					bundle.putString( "userAccount" , userAccount );
					Intent intent = new Intent( this , AGPAccountLoginActivity.class );
					intent.putExtras( bundle );
					this.startActivity( intent );
					this.closeSelf();
				}
				else
				{
					agpProgress.show();
					NativeManager.login( PermissionUtils.decrypt( PlatformConfig.getInstance().getAccountStore().getEncryptKey(), this.otherAlreadyLoginAGPPlayer.getPhoneNumber()), this.otherAlreadyLoginAGPPlayer.getEglsToken());
				}
			}
			else if( this.otherAlreadyLoginAGPPlayer.getAccountId().equals( LoginType.GooglePlus.ordinal() + "" ) )
			{
				agpProgress.show();
				// After an earlier LOGIN_FAIL the stored Google token is not reused and a new SDK
				// login runs instead.
				if(isLoginFailed)
				{
					this.loginGooglePlus();
				}
				else
				{
					NativeManager.loginThird( ApiRequest.loginThirdGoogle.ordinal() + "" , this.otherAlreadyLoginAGPPlayer.getCustomerEmail() , this.otherAlreadyLoginAGPPlayer.getCustomerText() );
				}
			}
			else if( this.otherAlreadyLoginAGPPlayer.getAccountId().equals( LoginType.Facebook.ordinal() + "" ) )
			{
				agpProgress.show();
				if(isLoginFailed)
				{
					this.loginFacebook();
				}
				else
				{
					NativeManager.loginThird( ApiRequest.loginThirdFacebook.ordinal() + "" , this.otherAlreadyLoginAGPPlayer.getCustomerEmail() , this.otherAlreadyLoginAGPPlayer.getCustomerText() );
				}
			}
			
			
		}
	}
	
	@Override
	public boolean onKeyDown( int keyCode , KeyEvent event )
	{
		boolean ret = true;
		// Only the first back press is handled and consumed by returning true; repeats and other
		// keys go to the default handling.
		if( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 )
		{
			// The null check covers the auto-login path, where initViews never ran; the rest
			// mirrors the close button.
			if(this.llAlreadyLoginOtherAccount != null && this.llAlreadyLoginOtherAccount.getVisibility() == View.VISIBLE)
			{
				if ( passportPolicy == Region.kr.ordinal()) 
				{
					if(AGPManager.agpLoginListener!=null)
					{
						AGPManager.agpLoginListener.onLoginCancel();
					}
					this.finish();
				}
				else
				{
					this.btnAlreadyLoginEnter.setClickable(true);
					this.llAlreadyLoginOtherAccount.setVisibility( View.GONE);
				}
			}
			else
			{
				if(AGPManager.agpLoginListener!=null)
				{
					AGPManager.agpLoginListener.onLoginCancel();
				}
				this.finish();
			}
		}
		else
		{
			ret = super.onKeyDown( keyCode , event );
		}
		return ret;
	}
	
	@Override
	protected void onPause()
	{	
		super.onPause();
		// Disables the transition animation as this screen leaves.
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Grant results are passed on with this activity and the request code; the callbacks given
		// in checkRunTimePermission handle what follows.
		PermissionUtils.onPermissionResult(this, requestCode, grantResults);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

}
