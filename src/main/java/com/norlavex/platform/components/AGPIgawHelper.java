/*
 * Wraps IGAWorks Adbrix and LiveOps SDK calls behind one lazily created singleton, so game code
 * can report progress events and drive LiveOps popups, deep links and service push. Each method
 * that reaches the SDK first checks PlatformConfig's Igaw switch and does nothing when it is off,
 * except setIgawLiveOpsPopupEventListener, which only checks for a null listener. Event methods
 * send one fixed or level-suffixed name to both IgawAdbrix.firstTimeExperience and
 * IgawAdbrix.retention. The open methods raise a matching enable flag, set the SDK user id from
 * DeviceInfo.getUniqueNumber, and then initialize LiveOps or request popup resources.
 */
package com.norlavex.platform.components;

import android.app.Activity;

import com.norlavex.platform.utils.AGPDebugUtil;
import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.liveops.IgawLiveOps;
import com.igaworks.liveops.livepopup.LiveOpsDeepLinkEventListener;
import com.igaworks.liveops.livepopup.LiveOpsPopupEventListener;
import com.igaworks.liveops.livepopup.LiveOpsPopupResourceEventListener;

public class AGPIgawHelper {

	/**
	 * Event names are passed to Adbrix unchanged; the level and vip prefixes below end in a space
	 * because the level number is appended to them.
	 */
	private static String EVENT_NAME_SPLASH_IMAGE = "splash_image";	//스플래시 이미지 재기동
	public static String EVENT_NAME_TERMS_AGREE = "terms_agree"; //약관 동의(동의 하였을 때 호출)
	public static String EVENT_NAME_SOCIAL_LOGIN = "social_login"; //소셜 로그인 시도
	private static String EVENT_NAME_CHARATER_SELECT = "character_select";	//캐릭터 선택 단계(캐릭터 선택이 이루어진 경우에 호출)
	private static String EVENT_NAME_CHARATER_NAME = "character_name";	//캐릭터 이름 설정(캐릭터 생성이 이루어진 경우에 호출)
	private static String EVENT_NAME_TUTORIAL_START = "tutorial_start";	//튜토리얼 시작(유저가 튜토리얼의 첫번째 스텝에 진입한 경우 호출)
	private static String EVENT_NAME_TUTORIAL_COMPLETE = "tutorial_complete";	//튜토리얼 완료(유저가 튜토리얼을 완료한 경우 호출)
	/**
	 * With level 3 appended, the sent name becomes "level 3".
	 */
	private static String EVENT_NAME_ROLE_LEVEL_UP = "level ";	//레벨 달성시 호출(ex. level 3)
	private static String EVENT_NAME_VIP_LEVEL_UP = "vip ";	//VIP 레벨업 전달(ex. “vip 4”)
	private static String EVENT_NAME_VISIT_SHOP = "visit_shop";	//상점 관련 구매 등의 팝업의 진입(유저가 ‘상점’에 진입한 경우에 호출)
	private static String EVENT_NAME_VISIT_FANSITE = "visit_fansite";	//팬 사이트 방문(유저가 팬 사이트에 진입한 경우에 호출)

	//LiveOps 팝업 스페이스 키
	public static String SPACE_KEY_EGLS_LOGIN = "egls_login";

	
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static AGPIgawHelper instance = null;

	/**
	 * All four flags start false; the open methods set service push, deep link and popup to true,
	 * while client push changes only through its setter.
	 */
	private boolean isEnableServicePush = false; //for Service Push
	private boolean isEnableClientPush = false; //for Client Push
	private boolean isEnableDeepLink = false; //for Deep Link
	private boolean isEnablePopup = false; //for Popup

	private AGPIgawHelper()
	{
	
	}
	
	/**
	 * Synchronized so that two threads making the first call at the same time cannot each create
	 * an instance.
	 */
	public static synchronized AGPIgawHelper getInstance()
    {
        if (instance == null)
        {
            instance = new AGPIgawHelper();
        }
        return instance;
    }
	
	/**
	 * Reached only through openIgawPopup, which has already set the user id; the id is applied
	 * again here before LiveOps is asked for popup resources, and the result goes to the given
	 * listener.
	 */
	private void requestIgawPopupResource(Activity activity, LiveOpsPopupResourceEventListener lopreListener)
	{
		if (PlatformConfig.getInstance().isIgawEnabled())
		{
			AGPDebugUtil.printInfo("requestIgawPopupResource():executed");
			// The user id is the device unique number, bound to the application context rather
			// than to the activity itself.
			IgawCommon.setUserId(activity.getApplicationContext(), DeviceInfo.getUniqueNumber(activity));
			IgawLiveOps.requestPopupResource(activity.getApplicationContext(), lopreListener);
		}
	}
	
	public void destroyIgawAllPopups()
	{
		if (PlatformConfig.getInstance().isIgawEnabled())
		{
			AGPDebugUtil.printInfo("destroyIgawAllPopups():executed");
			IgawLiveOps.destroyAllPopups();
		}
	}
	
	public void destroyIgawPopup()
	{
		if (PlatformConfig.getInstance().isIgawEnabled())
		{
			AGPDebugUtil.printInfo("destroyIgawPopup():executed");
			IgawLiveOps.destroyPopup();
		}
	}
	/**
	 * Like every event method here, passes one name to both Adbrix calls, in the same order.
	 */
	public void eventIgawCharacterName()
	{
		if (PlatformConfig.getInstance().isIgawEnabled())
		{
			AGPDebugUtil.printInfo("eventIgawCharacterName():executed");
			IgawAdbrix.firstTimeExperience(EVENT_NAME_CHARATER_NAME);
			IgawAdbrix.retention(EVENT_NAME_CHARATER_NAME);
		}	
	}	
	
	public void eventIgawCharacterSelect()
	{
		if (PlatformConfig.getInstance().isIgawEnabled())
		{
			AGPDebugUtil.printInfo("eventIgawCharacterSelect():executed");		
			IgawAdbrix.firstTimeExperience(EVENT_NAME_CHARATER_SELECT);
			IgawAdbrix.retention(EVENT_NAME_CHARATER_SELECT);
		}
	}	
		
	public void eventIgawFansite()
	{
		if (PlatformConfig.getInstance().isIgawEnabled())
		{
			AGPDebugUtil.printInfo("eventIgawFansite():executed");
			IgawAdbrix.firstTimeExperience(EVENT_NAME_VISIT_FANSITE);
			IgawAdbrix.retention(EVENT_NAME_VISIT_FANSITE);
		}
	}
	
	/**
	 * Example: level 5 sends "level 5" to both calls; the level is not range-checked, so 0 or a
	 * negative value is sent as it is.
	 */
	public void eventIgawRoleLevelUp(int level)
	{
		if (PlatformConfig.getInstance().isIgawEnabled())
		{
			AGPDebugUtil.printInfo("eventIgawRoleLevelUp():executed(level = " + level + ")");		
			IgawAdbrix.firstTimeExperience(EVENT_NAME_ROLE_LEVEL_UP + level);
			IgawAdbrix.retention(EVENT_NAME_ROLE_LEVEL_UP + level);
		}	
	}
	
	public void eventIgawSplashImage()
	{
		if (PlatformConfig.getInstance().isIgawEnabled())
		{
			AGPDebugUtil.printInfo("eventIgawSplashImage():executed");
			IgawAdbrix.firstTimeExperience(EVENT_NAME_SPLASH_IMAGE);		
			IgawAdbrix.retention(EVENT_NAME_SPLASH_IMAGE);
		}	
	}
	
	public void eventIgawTutorialStart()
	{
		if (PlatformConfig.getInstance().isIgawEnabled())
		{
			AGPDebugUtil.printInfo("eventIgawTutorialStart():executed");
			IgawAdbrix.firstTimeExperience(EVENT_NAME_TUTORIAL_START);
			IgawAdbrix.retention(EVENT_NAME_TUTORIAL_START);
		}	
	}
	
	/**
	 * Example: level 4 sends "vip 4"; as with role levels, any int is accepted.
	 */
	public void eventIgawVIPLevelUp(int level)
	{
		if (PlatformConfig.getInstance().isIgawEnabled())
		{
			AGPDebugUtil.printInfo("eventIgawVIPLevelUp():executed(level = " + level + ")");		
			IgawAdbrix.firstTimeExperience(EVENT_NAME_VIP_LEVEL_UP + level);
			IgawAdbrix.retention(EVENT_NAME_VIP_LEVEL_UP + level);	
		}
	}
	
	public void eventIgawVisitShop()
	{
		if (PlatformConfig.getInstance().isIgawEnabled())
		{
			AGPDebugUtil.printInfo("eventIgawVisitShop():executed");
			IgawAdbrix.firstTimeExperience(EVENT_NAME_VISIT_SHOP);
			IgawAdbrix.retention(EVENT_NAME_VISIT_SHOP);
		}
	}
	
	public void eventIgawtutorialComplete()
	{
		if (PlatformConfig.getInstance().isIgawEnabled())
		{
			AGPDebugUtil.printInfo("eventIgawtutorialComplete():executed");
			IgawAdbrix.firstTimeExperience(EVENT_NAME_TUTORIAL_COMPLETE);
			IgawAdbrix.retention(EVENT_NAME_TUTORIAL_COMPLETE);					
		}
	}
	
	/**
	 * The getters only report what the open methods or setters stored; they do not ask the SDK.
	 */
	public boolean isEnableClientPush() {
		return isEnableClientPush;
	}
	
	public boolean isEnableDeepLink() {
		return isEnableDeepLink;
	}
	
	public boolean isEnablePopup() {
		return isEnablePopup;
	}
	
	public boolean isEnableServicePush() {
		return isEnableServicePush;
	}
	
	/**
	 * Runs the same SDK steps as openIgawServicePush (user id, then IgawLiveOps.initialize with
	 * the activity) and differs only in which flag it raises.
	 */
	public void openIgawDeepLink(Activity activity)
	{
		if (PlatformConfig.getInstance().isIgawEnabled())
		{
			AGPDebugUtil.printInfo("openIgawDeepLink():executed");
			// The flag is set only when the Igaw switch is on, so with the switch off
			// isEnableDeepLink stays false.
			setEnableDeepLink(true);
			IgawCommon.setUserId(activity.getApplicationContext(), DeviceInfo.getUniqueNumber(activity));
			IgawLiveOps.initialize(activity);
		}
	}
	
	/**
	 * Raises the popup flag, then delegates to requestIgawPopupResource for the resource request.
	 */
	public void openIgawPopup(Activity activity, LiveOpsPopupResourceEventListener lopreListener)
	{
		if (PlatformConfig.getInstance().isIgawEnabled())
		{
			AGPDebugUtil.printInfo("openIgawPopup():executed");
			setEnablePopup(true);
			IgawCommon.setUserId(activity.getApplicationContext(), DeviceInfo.getUniqueNumber(activity));
			requestIgawPopupResource(activity, lopreListener);
		}
	}
	
	/**
	 * The service push flag is raised before initialization, and only when the Igaw switch is on.
	 */
	public void openIgawServicePush(Activity activity)
	{
		if (PlatformConfig.getInstance().isIgawEnabled())
		{
			AGPDebugUtil.printInfo("openIgawServicePush():executed");
			setEnableServicePush(true);
			IgawCommon.setUserId(activity.getApplicationContext(), DeviceInfo.getUniqueNumber(activity));
			IgawLiveOps.initialize(activity);
		}
	}
	
	/**
	 * Setters only store the value and make no SDK call.
	 */
	public void setEnableClientPush(boolean isEnableClientPush) {
		this.isEnableClientPush = isEnableClientPush;
	}
	
	public void setEnableDeepLink(boolean isEnableDeepLink) {
		this.isEnableDeepLink = isEnableDeepLink;
	}
	
	public void setEnablePopup(boolean isEnablePopup) {
		this.isEnablePopup = isEnablePopup;
	}
	
	public void setEnableServicePush(boolean isEnableServicePush) {
		this.isEnableServicePush = isEnableServicePush;
	}	
	
	/**
	 * Registers the listener even when the Igaw switch is off; a null listener is ignored, so any
	 * earlier registration stays in place.
	 */
	public void setIgawLiveOpsPopupEventListener(LiveOpsPopupEventListener lopei)
	{
		if (lopei != null)
		{
			AGPDebugUtil.printInfo("setIgawLiveOpsPopupEventListener():executed");
			IgawLiveOps.setLiveOpsPopupEventListener(lopei);
		}
	}
	
	/**
	 * The space key, such as SPACE_KEY_EGLS_LOGIN, selects which popup space LiveOps shows; deep
	 * link events from that popup are reported to the given listener.
	 */
	public void showIgawPopUp(Activity activity, String spaceKey, LiveOpsDeepLinkEventListener ldelEventListener)
	{
		if (PlatformConfig.getInstance().isIgawEnabled())
		{
			AGPDebugUtil.printInfo("showIgawPopUp():executed(spaceKey = " + spaceKey + ")");
			// The user id is set again before each show, so the popup is requested for this
			// device's id.
			IgawCommon.setUserId(activity.getApplicationContext(), DeviceInfo.getUniqueNumber(activity));
			IgawLiveOps.showPopUp(activity, spaceKey, ldelEventListener);
		}
	}
	
}
