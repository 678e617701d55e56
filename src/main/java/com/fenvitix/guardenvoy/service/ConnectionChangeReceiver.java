package com.fenvitix.guardenvoy.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by HealthDayService for CONNECTIVITY_ACTION: tells the running service that the
 * network changed.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		HealthDayService hds = HealthDayService.getInstance();
		if (hds != null) {
			hds.onConnectionChange();
		}
	}
}
