/*
 * Tells the GCM broadcast receiver base class which intent service class, by name, handles
 * incoming messages.
 */
package cn.com.dormetra.phonecall.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver
{

	@Override
	protected final String getGCMIntentServiceClassName(Context context)
	{
		return "org.linphone.gcm.GCMService";
	}
}
