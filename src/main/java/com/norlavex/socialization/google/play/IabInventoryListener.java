/*
 * Callback that receives an Inventory together with the IabResult of the operation that produced
 * it.
 */
package com.norlavex.socialization.google.play;

public interface IabInventoryListener {
	public void onFinished(Inventory inv,IabResult result);
}
