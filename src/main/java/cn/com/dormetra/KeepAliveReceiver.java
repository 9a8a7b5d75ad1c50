/*
 * Forwards every broadcast it receives to MxService as a start command, copying the action and the
 * extras, so that MxService.onStartCommand can branch on that action.
 */
package cn.com.dormetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.Logger;

public class KeepAliveReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.warn(intent.toString());
		Intent serviceIntent = new Intent(context , MxService.class);
		serviceIntent.setAction(intent.getAction());
		serviceIntent.putExtras(intent);
		context.startService(serviceIntent);
	}
}
