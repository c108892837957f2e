package com.dorvafen.unisdk;

public interface IUser extends IPlugin {
	 /**
	  * Function codes passed to isSupport. They must stay distinct and match the list in its doc
	  * comment.
	  */
	 int FT_REGISTER			= 1;
	 int FT_LOGIN 				= 2;
	 int FT_SWITCH_ACCOUNT 		= 3;
	 int FT_LOGOUT 				= 4;
	 int FT_SUBMIT 				= 5;
	 int FT_EXIT 				= 6;
	 int FT_USER_CENTER 		= 7;
	 int FT_REALNAME_REGISTER 	= 8;
	 int FT_QUERY_ANTIADDICTION = 9;

	 int PLUGIN_TYPE = Constants.PLUGIN_TYPE_USER;
	 
	 /**
	  * 注册
	  */
	 public void register();
	 
	 /**
	  * 登录
	  */
	 public void login();
	 
	 /**
	  * 登录
	  * @param param 可由渠道自定义
	  */
	 public void loginCustom(String param);
	 
	 /**
	  * 登录
	  */
	 public void loginFacebook();
	 
	 /**
	  * 注销
	  */
	 public void logout();
	 
	 /**
	  * 切换账号
	  */
	 public void switchLogin();
	 
	 /**
	  * 判断游戏是否支持此功能
	  * 	 FT_REGISTER			= 1;
	 	 FT_LOGIN 				= 2;
	 	 FT_SWITCH_ACCOUNT 		= 3;
	 	 FT_LOGOUT 				= 4;
	 	 FT_SUBMIT 				= 5;
	 	 FT_EXIT 				= 6;
	 	 FT_USER_CENTER 		= 7;
	 	 FT_REALNAME_REGISTER 	= 8;
	 	 FT_QUERY_ANTIADDICTION = 9;
	  * 
	  * @param functionCode 功能码 
	  * @return 是否支持  true支持，false不支持
	  */
	 public boolean isSupport(int functionCode);
	 
	 /**
	  * 进入用户中心
	  */
	 public void enterUserCenter();
	 
	 /**
	  * 调用实名注册接口
	  */
	 public void realNameRegister();
	 
	 /**
	  * 调用查询防沉迷信息
	  */
	 public void queryAntiAddiction();
	 
	 /**
	  * 提交登录参数
	  * @param data
	  */
	 public void submitExtraData(UserExtraData data);
	 
	 /**
	  * 退出游戏
	  */
	 public void exit();
	 
	 /**
	  * 渠道specialId
	  * @return 官方渠道标识
	  */
	 public int childChannelId();
}
