/*
 * Handles a phone approving, rejecting or ending a login from a PC. A static push listener stores
 * the login key and request URL from a login-request push, opens this screen, stops the
 * five-second wait timer and fires any pending callback once. The screen shows either confirm and
 * cancel buttons or, when started with "kick", only a logout button. Each button sends a server
 * request and writes the shared pc-logged-in flag. startPcLoginListening registers the static
 * listener and a broadcast receiver and starts a status check; the receiver repeats that check
 * every five minutes while logged in.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.R;
import cn.com.dormetra.entity.AppInfo;
import cn.com.dormetra.phonecall.Contact;

import java.util.Timer;
import java.util.TimerTask;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppContext;
import com.google.gson.JsonObject;
import unnamed.HttpApi;
import unnamed.JsonHelper;
import unnamed.Logger;
import unnamed.MessageListener;
import unnamed.ObjectCodec;
import unnamed.PreferenceStore;
import unnamed.ProgressHandler;
import unnamed.PushChannel;
import unnamed.PushDispatcher;
import unnamed.ServerRequests;
import unnamed.ServiceHolder;
import unnamed.ThreadUtils;
import unnamed.ViewUtils;

public class PCLoginActivity extends BaseActivity
{
	/**
	 * Static so it lives for the whole process once startPcLoginListening registers it. It handles
	 * both the login-request and the PC-logout push types.
	 */
	static private MessageListener pushListener = new MessageListener()
	{
		@Override
		public final void onMessage(String msgName, JsonObject payload)
		{
			if (msgName.equals(PushChannel.MessageType.MX_LOGIN_LOGIN_REQ.name))
			{
				// The login-request payload is expected to carry an ext_paras object, which holds
				// the request URL.
				JsonObject ep = payload.get("ext_paras").getAsJsonObject();
				String scanPCLoginKey = JsonHelper.getString(payload, "loginkey", "");

				PreferenceStore.savePcLoginKey(scanPCLoginKey);

				JsonHelper.getString(payload, "userid", "");

				String url = JsonHelper.getString(ep, "req_url", "");
				PreferenceStore.savePcLoginPath(url);
				Logger.info("拿到Push通知loginkey",
						scanPCLoginKey + ";;;;授权PC登录url" + url + "SharePreferenceUtil.getPCLoginPath" + PreferenceStore
								.getPcLoginPath(""));

				// start PCLoginActivity
				Intent intent = new Intent(PhoneCallApplication.getInstance(), PCLoginActivity.class);
				// The activity is started from the application context rather than from an
				// Activity, which Android only allows with NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PhoneCallApplication.getInstance().startActivity(intent);

				// The request arrived, so the five-second timeout from waitForPcLogin is stopped
				// before it can report failure.
				if (waitLoginTimer != null)
				{
					waitLoginTimer.cancel();
					waitLoginTimer = null;
				}

				// The waiting caller is notified once and then cleared, so a later push does not
				// notify it again.
				if (PCLoginActivity.loginCallback != null)
				{
					PCLoginActivity.loginCallback.sendMessage(10001, null);
					PCLoginActivity.loginCallback = null;
				}
			}
			else if (msgName.equals(
					PushChannel.MessageType.MX_USERDEFINED_PCLOGOUT_STATUS_REQ.name))
			{
				// 被PC踢下线
				PreferenceStore.setPcLoggedIn(false);
			}
		}
	};

	/**
	 * Read by unbindPcLogin, which sends it only when it is non-null and the flag says logged in.
	 * The confirm handler resets it to null.
	 */
	private static JSONObject pcLoginInfo = null;

	Button leftButton;
	Button rightButton;
	Button confirmButton;

	/**
	 * Set from the "kick" extra in initLayout; it decides which buttons are visible.
	 */
	boolean kicked = false;

	// 确认登录的点击监听
	View.OnClickListener confirmClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The key comes from the static push listener. A null key ends with a failure toast
			// and closes without contacting the server.
			final String loginKey = PreferenceStore.getPcLoginKey();
			if (null ==loginKey)
			{
				ViewUtils.showToastRes(R.string.pcLoginFailure);
				finish(); // 授权失败直接关闭登录窗口
				return;
			}

			progressHandler.showProgressById(R.string.Processing);

			pcLoginInfo = null;
			// On success the flag is set and the window closes. On failure the flag is cleared but
			// the window stays open, so the user can tap confirm again or cancel.
			ServerRequests.acceptPcAuth(loginKey, new HttpApi.JsonCallback()
			{
				@Override
				public void onSuccess(JSONObject response)
				{
					progressHandler.dismissProgressWithMessageById(R.string.loginSuccess);
					PreferenceStore.setPcLoggedIn(true);
					finish(); // 授权成功后关闭登录窗口
				}

				@Override
				public void onFailure(int errorCode, JSONObject response)
				{
					progressHandler.dismissProgressWithMessageById(R.string.pcLoginFailure);
					PreferenceStore.setPcLoggedIn(false);
				}
			});
		}
	};

	// 取消登录的点击监听
	View.OnClickListener cancelClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Rejection always leaves the flag false, whether the key is missing, the request
			// succeeds or it fails.
			final String loginKey = PreferenceStore.getPcLoginKey();
			if (null ==loginKey)
			{
				ViewUtils.showToastRes(R.string.pcLoginFailure);
				PreferenceStore.setPcLoggedIn(false);
				finish();
				return;
			}
			progressHandler.showProgressById(R.string.Processing);

			// Both outcomes send the same message and close the window, so a failed rejection
			// looks the same to the user as a successful one.
			ServerRequests.rejectLogin(loginKey , new HttpApi.JsonCallback()
			{
				@Override
				public void onSuccess(JSONObject response)
				{
					progressHandler.sendMessage(10001, null);
					PreferenceStore.setPcLoggedIn(false);
					finish(); // 授权失败直接关闭登录窗口
				}

				@Override
				public void onFailure(int errorCode, JSONObject response)
				{
					progressHandler.sendMessage(10001, null);
					PreferenceStore.setPcLoggedIn(false);
					finish(); // 授权失败直接关闭登录窗口
				}
			});
		}
	};

	View.OnClickListener logoutClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// If the flag already says not logged in, there is nothing to kick, so the window just
			// closes.
			if (!PreferenceStore.isPcLoggedIn())
			{
				finish();
				return;
			}

			progressHandler.showProgressById(R.string.logout_for_reason);

			// On failure the flag is left unchanged and the window stays open.
			ServerRequests.kickPc(new HttpApi.JsonCallback()
			{
				@Override
				public void onSuccess(JSONObject response)
				{
					progressHandler.dismissProgressWithMessageById(R.string.logout_success);
					PreferenceStore.setPcLoggedIn(false);
					finish(); // 退出成功后关闭登录窗口
				}

				@Override
				public void onFailure(int errorCode, JSONObject response)
				{
					progressHandler.dismissProgressWithMessageById(R.string.logout_failure);
				}
			});
		}
	};

	@Override
	public final int getLayoutId()
	{
		return R.layout.pc_login_activity;
	}

	@Override
	public final void initLayout()
	{
		Logger.warn("initLayout()");
		// True opens the logout view; the default false opens the confirm/cancel view.
		kicked = getIntent().getBooleanExtra("kick", false);

		leftButton = (Button) findViewById(R.id.button_alarm_call);
		rightButton = (Button) findViewById(R.id.button_alarm_cancel);
		confirmButton = (Button) findViewById(R.id.button_confirm_out);

		if (AppContext.isCustomAppName())
		{
			// The app info is decoded from stored data and may be null; in that case an empty name
			// is put into both labels.
			AppInfo ai = (AppInfo) ObjectCodec.fromBase64("app_info");

			//退出登录
			String changeName = getResources().getString(R.string.exit_Login, ai == null ? "" : ai.getAppName());
			confirmButton.setText(changeName);

			//退出群呼
			String quitBroadcast = getResources().getString(R.string.quit_broadcast, ai == null ? "" : ai.getAppName());
			((TextView) findViewById(R.id.quit_broadcasting)).setText(quitBroadcast);
		}
		// Exactly one mode is visible: kicked shows only the logout button, otherwise only confirm
		// and cancel.
		leftButton.setVisibility(kicked ? View.INVISIBLE : View.VISIBLE);
		rightButton.setVisibility(kicked ? View.INVISIBLE : View.VISIBLE);
		confirmButton.setVisibility(kicked ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public final void setListeners(Activity masterActivity)
	{
		// The registration that follows is undone in onDestroy, so a finished screen does not keep
		// receiving login pushes.
		leftButton.setOnClickListener(confirmClickListener);
		rightButton.setOnClickListener(cancelClickListener);
		confirmButton.setOnClickListener(logoutClickListener);

		// listen to login messages
		PushDispatcher.getInstance().register(PushChannel.MessageType.MX_LOGIN_LOGIN_REQ.name, loginFinishListener);
	}

	@Override protected void onDestroy() {
		PushDispatcher.getInstance().unregister(PushChannel.MessageType.MX_LOGIN_LOGIN_REQ.name, loginFinishListener);
		super.onDestroy();
	}

	/**
	 * A fresh login request while this screen is open closes it; the static listener starts a new
	 * screen for the new request. The assertion expects only login-request messages.
	 */
	private MessageListener loginFinishListener = new MessageListener() {
		@Override public final void onMessage(String msgName, JsonObject payload)
		{
			Assert.assertTrue(msgName.equals(PushChannel.MessageType.MX_LOGIN_LOGIN_REQ.name));

			finish();
		}
	};

	/**
	 * Resets the flag to false first, so until the status task receives a reply the PC counts as
	 * logged out. The receiver is registered on the application context, so it outlives any single
	 * screen.
	 */
	public static void startPcLoginListening()
	{
		PushDispatcher.getInstance().register(
				PushChannel.MessageType.MX_LOGIN_LOGIN_REQ.name, pushListener);
		PushDispatcher.getInstance().register(
				PushChannel.MessageType.MX_USERDEFINED_PCLOGOUT_STATUS_REQ.name, pushListener);

		PreferenceStore.setPcLoggedIn(false);

		new PcLoginStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.homedoorbroadcast.pcLoginStatus");
		filter.addAction("cn.com.homedoorbroadcast.matchedBox");
		PhoneCallApplication.getInstance().registerReceiver(statusReceiver, filter);
	}

	/**
	 * Marks the stored terminal info as unbound and sends it, but only while the PC is logged in.
	 */
	public static void unbindPcLogin()
	{
		if (null != pcLoginInfo && PreferenceStore.isPcLoggedIn())
		{
			try
			{
				pcLoginInfo.put("bind", false);
				ServerRequests.updateTerminalInfo(pcLoginInfo.toString());
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	private static Timer connectCheckTimer = null;

	/**
	 * Stops and drops the periodic status check; calling it when none is running does nothing.
	 */
	private static void cancelConnectCheck()
	{
		if (null != connectCheckTimer)
		{
			connectCheckTimer.cancel();
			connectCheckTimer = null;
		}
	}

	private static BroadcastReceiver statusReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			switch (action)
			{
				case "cn.com.homedoorbroadcast.pcLoginStatus":
				{
					// While logged in, the status is checked again every 5 * 60 * 1000 = 300000
					// ms, with the first check after that same delay. Any existing timer is
					// cancelled first, so repeated broadcasts never run two timers at once.
					if (PreferenceStore.isPcLoggedIn())
					{
						cancelConnectCheck();

						connectCheckTimer = new Timer("sTimer_scheduleCheckPC");
						connectCheckTimer.schedule(new TimerTask()
						{
							@Override
							public void run()
							{
								new PcLoginStatusTask().executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR);
							}
						}, 5 * 60 * 1000, 5 * 60 * 1000);
					}
					else
					{
						cancelConnectCheck();
					}
				}
				break;

				case "cn.com.homedoorbroadcast.matchedBox":
				{
					// The "mode" extra must be present on this broadcast; only "unmatch" unbinds
					// the PC login.
					String mode = intent.getStringExtra("mode");
					if (mode.equals("unmatch"))
					{
						unbindPcLogin();
					}
				}
				break;
			}
		}
	};

	/**
	 * Shared between waitForPcLogin, which arms it, and the static push listener, which cancels it
	 * when the request arrives.
	 */
	static Timer waitLoginTimer = null;
	static ProgressHandler loginCallback = null;

	/**
	 * Stores the callback and replaces any earlier wait. If no login-request push arrives within
	 * 5000 ms, the callback shows the wait-failed message.
	 */
	public static void waitForPcLogin(final ProgressHandler callback)
	{
		loginCallback = callback;

		if (waitLoginTimer != null)
		{
			waitLoginTimer.cancel();
		}

		final Timer timer = new Timer("sWaitPCLoginReqTimer");
		waitLoginTimer = timer;
		timer.schedule(new TimerTask()
		{
			// 超过5秒，认为PC端登录没有启动
			@Override
			public void run()
			{
				callback.dismissProgressWithMessageById(R.string.MSG_WAIT_PC_LOGIN_FAILED);
				timer.cancel();
				// The identity check keeps an old timer that fires late from clearing a newer
				// timer that replaced it.
				if (waitLoginTimer == timer)
				{
					waitLoginTimer = null;
				}
			}
		}, 5000);
	}

	/**
	 * Sends a status request push and waits up to 15 seconds for the status reply. It then writes
	 * the result into the pc-logged-in flag.
	 */
	static final class PcLoginStatusTask extends AsyncTask<Object, Void, Boolean>
	{
		private boolean running = false;
		/**
		 * Volatile because the push listener sets it on another thread while doInBackground polls
		 * it.
		 */
		private volatile boolean loginConfirmed = false;

		private MessageListener statusListener = new MessageListener()
		{
			@Override
			public final void onMessage(String name, JsonObject payload)
			{
				if (name.equals(PushChannel.MessageType.MX_USERDEFINED_PCLOGIN_STATUS_RSP.name))
				{
					loginConfirmed = true;
				}
			}
		};

		@Override
		protected Boolean doInBackground(Object... params)
		{
			if (!running)
			{
				running = true;

				loginConfirmed = false;

				PushDispatcher.getInstance().register(
						PushChannel.MessageType.MX_USERDEFINED_PCLOGIN_STATUS_RSP.name, statusListener);
				ServiceHolder.getInstance().getStatusService().send(
						PushChannel.MessageType.MX_USERDEFINED_PCLOGIN_STATUS_REQ, Contact.self.getContactId(),
						(JsonObject) null);

				long start = System.currentTimeMillis();
				// Polls every 100 ms and stops on a reply, on cancellation, or after 15000 ms,
				// which is about 150 polls at most.
				while (!loginConfirmed && !isCancelled() && System.currentTimeMillis() - start < 15 * 1000)
				{
					ThreadUtils.sleep(100);
				}

				running = false;
				PushDispatcher.getInstance().unregister(
						PushChannel.MessageType.MX_USERDEFINED_PCLOGIN_STATUS_RSP.name, statusListener);

				// A timeout or a cancellation stores false, so an unanswered check counts as
				// logged out.
				PreferenceStore.setPcLoggedIn(loginConfirmed);
				return loginConfirmed;
			}
			// Null is returned only when this task instance was already running, and in that case
			// the flag is not touched.
			return null;
		}
	}
}
