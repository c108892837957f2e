/*
 * Callback pair: requestFinish gets a result string, requestError gets an error string.
 */
package com.evrabex.service.push;

public interface MFHttpRequestListener {
	void requestFinish(String result);

	void requestError(String error);
}
