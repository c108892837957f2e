/*
 * Forwards every received broadcast to the one listener given at construction and ignores the
 * intent's contents; with a null listener nothing happens.
 */
package com.norlavex.socialization.google.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the Play Store's PURCHASES_UPDATED broadcast (purchases made outside the app).
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

	public interface IabBroadcastListener {
		/**
		 * Called on each broadcast; no data from the intent is passed along.
		 */
		void receivedBroadcast();
	}

	private final IabBroadcastListener mListener;

	public IabBroadcastReceiver(IabBroadcastListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (mListener != null) {
			mListener.receivedBroadcast();
		}
	}
}
