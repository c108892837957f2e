/*
 * Payment plugin contract with the type code PLUGIN_TYPE_PAY, implemented by EGLSPay.
 */
package com.dorvafen.unisdk;

public interface IPay extends IPlugin{
	 int PLUGIN_TYPE = Constants.PLUGIN_TYPE_PAY;
	 
	/**
	 * 充值
	 * 
	 * @param iapParam
	 *            充值接口参数PayParams对象，由游戏传递
	 */
	public void pay(PayParams iapParam);
}
