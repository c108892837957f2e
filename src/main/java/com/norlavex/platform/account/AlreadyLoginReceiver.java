/*
 * Turns completion broadcasts from NativeManager into state changes on AGPAlreadyLoginActivity. A
 * successful login request (quick, egls, Google or Facebook) sets the success flags and chains
 * NativeManager.queryAccount(). The queryAccount result is written into the AccountInfo slot
 * chosen by the activity's flag pair, saved to the database, reported through callbackSuccess, and
 * followed by the overlay permission check. LOGIN_FAIL leads to callbackReLogin, egls
 * AUTHENTICATION_FAIL reopens the account login, and other non-zero codes go to callbackFail. It
 * reads the activity's static me and agpProgress, so initData must have run first.
 */
package com.norlavex.platform.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.ApiRequest;
import com.norlavex.platform.components.LoginType;
import com.norlavex.platform.components.PermissionType;
import com.norlavex.platform.components.ResultCode;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.platform.utils.ResourceIds;

/**
 * Receives "com.norlavex.platform.RECEIVER" broadcasts for AGPAlreadyLoginActivity. Only stateCode
 * comes from the intent; which request finished, and its result, are read from NativeManager.
 */
class AlreadyLoginReceiver extends BroadcastReceiver
{
	/**
	 * The activity that registered this receiver; its package-private fields are read and written
	 * directly.
	 */
	final AGPAlreadyLoginActivity activity;

	AlreadyLoginReceiver( AGPAlreadyLoginActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		AGPLogger.debug( "[AlreadyLoginReceiver][onReceive():START]" );
		// A missing extra gives 0, which takes the same lost-connection branch as 2.
		int iStateCode = intent.getIntExtra( "stateCode", 0 );
		AGPDebugUtil.printInfo( "stateCode = " + iStateCode );

		// The dialog is dismissed and a long toast shown, but no listener is told and the screen
		// stays open.
		if( iStateCode == 2 || iStateCode == 0 )
		{
			AGPAlreadyLoginActivity.agpProgress.dismiss();
			Toast.makeText( AGPAlreadyLoginActivity.me , this.activity.getString( ResourceIds.getStringId(AGPAlreadyLoginActivity.me , "egls_agp_lost_connection" ) ) , Toast.LENGTH_LONG ).show();
		}
		else
		{
			// The request type picks the branch; a type matching none of them only reaches the end
			// log.
			int ast_requestCode = NativeManager.getPassportRequestType();
			AGPDebugUtil.printInfo( "requestCode = " + ast_requestCode );
	
			if( ast_requestCode == ApiRequest.loginQuick.ordinal() )
			{
				int iResultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo( "resultCode = " + iResultCode );

				// Success is not reported yet: flags are set and queryAccount is chained; the
				// report follows when that query's broadcast arrives.
				if( iResultCode == 0 )
				{
					this.activity.isLoginSuccess = true;
					this.activity.isNeedRefreshLastData = true;
					AGPAlreadyLoginActivity.isLoginFailed = false;
					// For the list or fresh-account slots the account type becomes that of the
					// login that just succeeded; the first slot keeps its stored type.
					if( this.activity.isOtherAlreadyLoginPlayer ) this.activity.otherAlreadyLoginAGPPlayer.setAccountId( LoginType.Quick.ordinal() + "" );
					if( this.activity.isOtherAccountPlayer ) this.activity.otherAccountAGPPlayer.setAccountId( LoginType.Quick.ordinal() + "" );
					AGPDebugUtil.printInfo( AGPAlreadyLoginActivity.me.getString( ResourceIds.getStringId( AGPAlreadyLoginActivity.me , "egls_agp_login_success" ) ) );
					NativeManager.queryAccount();
				}
				else if( iResultCode == ResultCode.LOGIN_FAIL.ordinal() )
				{
					// Static, so the next Google/Facebook attempt goes through a new SDK login
					// instead of stored tokens.
					AGPAlreadyLoginActivity.isLoginFailed = true;
					AGPDebugUtil.printInfo( AGPAlreadyLoginActivity.me.getString( ResourceIds.getStringId( AGPAlreadyLoginActivity.me , "egls_agp_token_failure" ) ) );
					this.activity.callbackReLogin( LoginType.Quick.ordinal() );
				}
				else
				{
					this.activity.isLoginSuccess = false;
					this.activity.callbackFail( iResultCode , NativeManager.getPassportMessage() );
				}
			}
			else if( ast_requestCode == ApiRequest.login.ordinal() )
			{
				int iResultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo( "resultCode = " + iResultCode );

				if( iResultCode == 0 )
				{
					this.activity.isLoginSuccess = true;
					this.activity.isNeedRefreshLastData = true;
					AGPAlreadyLoginActivity.isLoginFailed = false;
					if( this.activity.isOtherAlreadyLoginPlayer ) this.activity.otherAlreadyLoginAGPPlayer.setAccountId( LoginType.EGLS.ordinal() + "" );
					if( this.activity.isOtherAccountPlayer ) this.activity.otherAccountAGPPlayer.setAccountId( LoginType.EGLS.ordinal() + "" );
					AGPDebugUtil.printInfo( AGPAlreadyLoginActivity.me.getString( ResourceIds.getStringId( AGPAlreadyLoginActivity.me , "egls_agp_login_success" ) ) );
					NativeManager.queryAccount();
				}
				else if( iResultCode == ResultCode.LOGIN_FAIL.ordinal() )
				{
					AGPAlreadyLoginActivity.isLoginFailed = true;
					AGPDebugUtil.printInfo( AGPAlreadyLoginActivity.me.getString( ResourceIds.getStringId( AGPAlreadyLoginActivity.me , "egls_agp_token_failure" ) ) );
					this.activity.callbackReLogin( LoginType.EGLS.ordinal() );
				}
				else if( iResultCode == ResultCode.AUTHENTICATION_FAIL.ordinal() )
				{
					// Only the egls login has this case: the account login screen opens prefilled
					// from whichever slot was used, with isOtherAccount false, and this screen
					// closes.
					Toast.makeText( AGPAlreadyLoginActivity.me , AGPAlreadyLoginActivity.me.getString( ResourceIds.getStringId( AGPAlreadyLoginActivity.me , "egls_agp_modify_password_relog_in" ) ) , Toast.LENGTH_SHORT ).show();
					Bundle bundle = new Bundle();
					{
						bundle.putString( "from" , "already" );
						bundle.putBoolean( "isOtherAccount" , false );
						// Slot choice matches the activity: both flags false means the first
						// stored account.
						if( !this.activity.isOtherAlreadyLoginPlayer && !this.activity.isOtherAccountPlayer )
						{
							bundle.putString( "accountType" , this.activity.firstAlreadyLoginAGPPlayer.getAccountId() );
							bundle.putString( "userAccount" , this.activity.firstAlreadyLoginAGPPlayer.getPhoneNumber() );
						}
						else
						{
							if( this.activity.isOtherAlreadyLoginPlayer )
							{
								bundle.putString( "accountType" , this.activity.otherAlreadyLoginAGPPlayer.getAccountId() );
								bundle.putString( "userAccount" , this.activity.otherAlreadyLoginAGPPlayer.getPhoneNumber() );
							}
							else if( this.activity.isOtherAccountPlayer )
							{
								bundle.putString( "accountType" , this.activity.otherAccountAGPPlayer.getAccountId() );
								bundle.putString( "userAccount" , this.activity.otherAccountAGPPlayer.getPhoneNumber() );
							}
						}
					}
					Intent intent2 = new Intent( AGPAlreadyLoginActivity.me , AGPAccountLoginActivity.class );
					intent2.putExtras( bundle );
					this.activity.startActivity( intent2 );
					this.activity.finish();
				}
				else
				{
					this.activity.isLoginSuccess = false;
					this.activity.callbackFail( iResultCode , NativeManager.getPassportMessage() );
				}
			}
			else if( ast_requestCode == ApiRequest.loginThirdGoogle.ordinal() )
			{
				int iResultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo( "resultCode = " + iResultCode );

				if( iResultCode == 0 )
				{
					this.activity.isLoginSuccess = true;
					this.activity.isNeedRefreshLastData = true;
					AGPAlreadyLoginActivity.isLoginFailed = false;
					if( this.activity.isOtherAlreadyLoginPlayer ) this.activity.otherAlreadyLoginAGPPlayer.setAccountId( LoginType.GooglePlus.ordinal() + "" );
					if( this.activity.isOtherAccountPlayer ) this.activity.otherAccountAGPPlayer.setAccountId( LoginType.GooglePlus.ordinal() + "" );
					AGPDebugUtil.printInfo( AGPAlreadyLoginActivity.me.getString( ResourceIds.getStringId( AGPAlreadyLoginActivity.me , "egls_agp_login_success" ) ) );
					NativeManager.queryAccount();
				}
				else if( iResultCode == ResultCode.LOGIN_FAIL.ordinal() )
				{
					AGPAlreadyLoginActivity.isLoginFailed = true;
					AGPDebugUtil.printInfo( AGPAlreadyLoginActivity.me.getString( ResourceIds.getStringId( AGPAlreadyLoginActivity.me , "egls_agp_token_failure" ) ) );
					this.activity.callbackReLogin( LoginType.GooglePlus.ordinal() );
				}
				else
				{
					this.activity.isLoginSuccess = false;
					this.activity.callbackFail( iResultCode , NativeManager.getPassportMessage() );
				}
			}
			else if( ast_requestCode == ApiRequest.loginThirdFacebook.ordinal() )
			{
				int iResultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo( "resultCode = " + iResultCode );
					
				if( iResultCode == 0 )
				{
					this.activity.isLoginSuccess = true;
					this.activity.isNeedRefreshLastData = true;
					AGPAlreadyLoginActivity.isLoginFailed = false;
					if( this.activity.isOtherAlreadyLoginPlayer ) this.activity.otherAlreadyLoginAGPPlayer.setAccountId( LoginType.Facebook.ordinal() + "" );
					if( this.activity.isOtherAccountPlayer ) this.activity.otherAccountAGPPlayer.setAccountId( LoginType.Facebook.ordinal() + "" );
					AGPDebugUtil.printInfo( AGPAlreadyLoginActivity.me.getString( ResourceIds.getStringId( AGPAlreadyLoginActivity.me , "egls_agp_login_success" ) ) );
					NativeManager.queryAccount();
				}
				else if( iResultCode == ResultCode.LOGIN_FAIL.ordinal() )
				{
					AGPAlreadyLoginActivity.isLoginFailed = true;
					AGPDebugUtil.printInfo( AGPAlreadyLoginActivity.me.getString( ResourceIds.getStringId( AGPAlreadyLoginActivity.me , "egls_agp_token_failure" ) ) );
					this.activity.callbackReLogin( LoginType.Facebook.ordinal() );
				}
				else
				{
					this.activity.isLoginSuccess = false;
					this.activity.callbackFail( iResultCode , NativeManager.getPassportMessage() );
				}
			}
			else if( ast_requestCode == ApiRequest.queryAccount.ordinal() )
			{
				int iResultCode = NativeManager.getPassportResponse();
				AGPDebugUtil.printInfo( "resultCode = " + iResultCode );

				if( iResultCode == 0 )
				{
					AGPDebugUtil.printInfo( AGPAlreadyLoginActivity.me.getString( ResourceIds.getStringId( AGPAlreadyLoginActivity.me , "egls_agp_query_account_success" ) ) );
	
					// A queryAccount result with no successful login before it in this instance is
					// ignored.
					if( this.activity.isLoginSuccess == true )
					{
						String eglsToken = NativeManager.getLoginToken();
						AGPLogger.debug( "[onReceive():eglsToken = ***]" );

						String eglsUid = NativeManager.getLoginPassportAccountId();
						AGPLogger.debug( "[onReceive():eglsUid = " + eglsUid + "]" );

						String eglsAccount = NativeManager.getLoginPassportAccount();
						AGPLogger.debug( "[onReceive():eglsAccount = " + eglsAccount + "]" );
						
						String msg = NativeManager.getPassportMessage();



						// The slot is picked by the same flag pair as in the activity. The native
						// account values are written into it and then saved with playerReplace.
						if( this.activity.isOtherAlreadyLoginPlayer && !this.activity.isOtherAccountPlayer )
						{
							this.activity.otherAlreadyLoginAGPPlayer.setEglsToken( eglsToken );
							this.activity.otherAlreadyLoginAGPPlayer.setEglsUid( eglsUid );
							this.activity.otherAlreadyLoginAGPPlayer.setEmailAddress( eglsAccount, true );
							this.activity.otherAlreadyLoginAGPPlayer.setAccountMobile( NativeManager.getAccountMobile() );
							this.activity.otherAlreadyLoginAGPPlayer.setAccountMail( NativeManager.getAccountMail() );
							AgpDatabaseManager dbm = new AgpDatabaseManager( AGPAlreadyLoginActivity.me );
							// The last-login record is cleared and rewritten with the account just
							// returned, before the player row is replaced.
							if(this.activity.isNeedRefreshLastData)
							{
								dbm.lastClear();
								dbm.lastReplace(this.activity.otherAlreadyLoginAGPPlayer.getEmailAddress());
							}
							dbm.playerReplace( this.activity.otherAlreadyLoginAGPPlayer );
							dbm.close();

							this.activity.callbackSuccess( iResultCode, this.activity.otherAlreadyLoginAGPPlayer.getEglsToken(), this.activity.otherAlreadyLoginAGPPlayer.getEglsUid(), this.activity.otherAlreadyLoginAGPPlayer.getEmailAddress(), msg );
						}
						else if(this.activity.isOtherAccountPlayer && !this.activity.isOtherAlreadyLoginPlayer)
						{
							this.activity.otherAccountAGPPlayer.setEglsToken(eglsToken);
							this.activity.otherAccountAGPPlayer.setEglsUid(eglsUid);
							this.activity.otherAccountAGPPlayer.setEmailAddress(eglsAccount, true );
							this.activity.otherAccountAGPPlayer.setAccountMobile( NativeManager.getAccountMobile() );
							this.activity.otherAccountAGPPlayer.setAccountMail( NativeManager.getAccountMail() );
							AgpDatabaseManager dbm = new AgpDatabaseManager( AGPAlreadyLoginActivity.me );
							if(this.activity.isNeedRefreshLastData)
							{
								dbm.lastClear();
								dbm.lastReplace(this.activity.otherAccountAGPPlayer.getEmailAddress());
							}
							dbm.playerReplace( this.activity.otherAccountAGPPlayer );
							dbm.close();
							
							this.activity.callbackSuccess( iResultCode, this.activity.otherAccountAGPPlayer.getEglsToken(), this.activity.otherAccountAGPPlayer.getEglsUid(), this.activity.otherAccountAGPPlayer.getEmailAddress(), msg );
						}
						else 
						{
							this.activity.firstAlreadyLoginAGPPlayer.setEglsUid(eglsUid);
							this.activity.firstAlreadyLoginAGPPlayer.setEglsToken(eglsToken);
							this.activity.firstAlreadyLoginAGPPlayer.setEmailAddress(eglsAccount, true );
							this.activity.firstAlreadyLoginAGPPlayer.setAccountMobile( NativeManager.getAccountMobile() );
							this.activity.firstAlreadyLoginAGPPlayer.setAccountMail( NativeManager.getAccountMail() );
							AgpDatabaseManager dbm =  new AgpDatabaseManager( AGPAlreadyLoginActivity.me );
							if(this.activity.isNeedRefreshLastData)
							{
								dbm.lastClear();
								dbm.lastReplace(this.activity.firstAlreadyLoginAGPPlayer.getEmailAddress());
							}
							dbm.playerReplace(this.activity.firstAlreadyLoginAGPPlayer);
							dbm.close();
							
							this.activity.callbackSuccess( iResultCode, this.activity.firstAlreadyLoginAGPPlayer.getEglsToken(), this.activity.firstAlreadyLoginAGPPlayer.getEglsUid(), this.activity.firstAlreadyLoginAGPPlayer.getEmailAddress(), msg );
						}
						// Runs after whichever slot was saved; the permission callbacks write the
						// overlay choice and finish the activity.
						activity.checkRunTimePermission(PermissionType.SYSTEM_ALERT_WINDOW.ordinal());
					}
				}
				else
				{
					// A failed account query is reported through callbackFail, even though the
					// login itself succeeded.
					this.activity.callbackFail( iResultCode , NativeManager.getPassportMessage() );
				}
			}			
		}

		AGPLogger.debug( "[AlreadyLoginReceiver][onReceive():END]" );
		
	}
}
