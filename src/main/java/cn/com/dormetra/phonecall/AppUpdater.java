/*
 * Checks a server for a newer app version on a background thread and reports the outcome on the UI
 * side through a Handler. check() stores the activity and a fresh UpdateHandler in static fields,
 * throttles automatic checks to one per two hours and posts an UpdateCheckTask; the task sends
 * message codes 0 to 3 to the handler, which shows dialogs or toasts. Accepting an update calls
 * showUpdateDialog, which starts a DownloadTask behind a progress dialog or, given a percentage,
 * shows a retry dialog. Because activity and handler are static, check() must run before the task
 * or the dialogs use them.
 */
package cn.com.dormetra.phonecall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.entity.UpdateInfoFromServer;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.DeviceInfo;
import unnamed.DownloadTask;
import unnamed.HttpApi;
import unnamed.Logger;
import unnamed.ThreadUtils;
import unnamed.UpdateChecker;
import unnamed.ViewUtils;

public final class AppUpdater
{
	/**
	 * Time the last check was started; null until the first one, and compared against the two-hour
	 * cutoff in check().
	 */
	private static Calendar lastCheckTime = null;

	/**
	 * Shared by the task, the handler and every dialog; each call to check() replaces it.
	 */
	private static Activity activity = null;

	public static void check(Activity activity, boolean showToast)
	{
		AppUpdater.activity = activity;

		// A Handler built without a Looper binds to the calling thread's looper, and the task
		// reads this static field when it sends, so results go to the newest handler.
		handler = new UpdateHandler(showToast);

		Calendar now = Calendar.getInstance();
		// Cutoff is 2 * 60 * 60 * 1000 = 7,200,000 ms before now; if the last check began at 10:00
		// and it is now 11:30, the cutoff is 09:30, which is earlier than 10:00, so an automatic
		// check is skipped.
		long min2Hours = now.getTimeInMillis() - 2 * 60 * 60 * 1000;
		if (showToast || lastCheckTime == null || lastCheckTime.getTimeInMillis() < min2Hours)
		{
			checking = true;
			// Incremented before posting so isChecking() is true at once; the task's finally block
			// decrements it.
			runningChecks.incrementAndGet();
			ThreadUtils.post(new UpdateCheckTask());
			// Stamped when the check starts, not when it ends, so a failed check still holds off
			// automatic checks for two hours.
			lastCheckTime = Calendar.getInstance();
		}
	}

	private static boolean checking = false;

	/**
	 * Counts tasks in flight, so overlapping checks stay visible, unlike the boolean, which the
	 * first finishing task clears.
	 */
	private static final AtomicInteger runningChecks = new AtomicInteger();

	public static boolean isChecking()
	{
		return runningChecks.get() > 0;
	}

	private static UpdateHandler handler = null;

	/**
	 * Runs on the looper it was created on; the codes come from UpdateCheckTask: 0 newer version,
	 * 1 up to date, 2 result not "success", 3 no info.
	 */
	private static final class UpdateHandler extends Handler
	{
		/**
		 * Controls only the toasts for codes 1 to 3; code 0 shows its dialog either way.
		 */
		boolean showToast;

		public UpdateHandler(boolean showToast)
		{
			this.showToast = showToast;
		}

		@Override
		public final void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// a newer version is available
			case 0:
				final UpdateInfoFromServer info = (UpdateInfoFromServer) msg.obj;
				// forceUpdate 1 offers only exit or download; 0 adds a dismiss option; any other
				// value shows nothing.
				if (info.getForceUpdate() == 1)
				{
					Logger.info("强制更新");
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("内容更新");
					builder.setMessage(info.getTips());
					builder.setNegativeButton("退出应用", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							System.exit(0);
						}
					});
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							// A negative percentage makes showUpdateDialog start the download at
							// once.
							showUpdateDialog(info, -1);
						}
					});
					builder.setCancelable(false);
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
				else if (info.getForceUpdate() == 0)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("内容更新");
					builder.setMessage(info.getTips());
					builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							showUpdateDialog(info, -1);
						}
					});
					builder.setCancelable(false);
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}

				break;
			// already up to date
			case 1:
				if (this.showToast)
					ViewUtils.showToast("您当前已是最新版本，无需升级");

				break;
			// server did not report success
			case 2:
				if (this.showToast)
					ViewUtils.showToast("您当前已是最新版本，无需升级...");

				break;
			// no update info received
			case 3:
				if (this.showToast)
					ViewUtils.showToast("网络错误，请重试");

				break;
			}
		}
	}

	/**
	 * Background half of the check; it sends no message when storage is unmounted, the network is
	 * unavailable or an exception occurs.
	 */
	private static final class UpdateCheckTask implements Runnable
	{
		@Override
		public final void run()
		{
			try
			{
				Logger.info("checkUpdate");

				String sdStatus = Environment.getExternalStorageState();
				// Returning here still runs the finally block, so the counter is decremented.
				if (!sdStatus.equals(Environment.MEDIA_MOUNTED))
					return;

				if (HttpApi.isNetworkAvailable(activity))
				{
					UpdateChecker checker = new UpdateChecker(activity);

					UpdateInfoFromServer info = checker.checkUpdate();

					if (info != null)
					{
						if ("success".equals(info.getResult()))
						{
							DeviceInfo deviceInfo = new DeviceInfo(activity);
							String version = deviceInfo.getAppVersion();

							// Versions are compared part by part as numbers ("1.10" is newer than "1.9").
							if (compareVersions(version, info.getVersion()) < 0)
							{
								handler.obtainMessage(0, info).sendToTarget();
								// shareTitle holds the installed version only when a newer one
								// exists and is null for the other server replies; the broadcast
								// is sent in these three cases but not when info is null.
								PhoneCallApplication.shareTitle = version;
								activity.sendBroadcast(new Intent("cn.com.homedoorbroadcast.newVersion"));
							}
							else
							{
								handler.obtainMessage(1, info).sendToTarget();
								PhoneCallApplication.shareTitle = null;
								activity.sendBroadcast(new Intent("cn.com.homedoorbroadcast.newVersion"));
							}
						}
						else
						{
							handler.obtainMessage(2, info).sendToTarget();
							Logger.errorFormat("info.getResult() = %s", info.getResult());
							PhoneCallApplication.shareTitle = null;
							activity.sendBroadcast(new Intent("cn.com.homedoorbroadcast.newVersion"));
						}
					}
					else
					{
						// info is null on this branch, so the message carries no object.
						handler.obtainMessage(3, info).sendToTarget();
						Logger.warn("info is null");
					}
				}
			}
			catch (Exception e)
			{
				Logger.error(null, e, "");
			}
			finally
			{
				// The finally block runs on every path, including the early return and caught
				// exceptions, keeping runningChecks balanced.
				checking = false;
				runningChecks.decrementAndGet();
			}
		}
	}

	/**
	 * Compares dotted versions part by part as numbers; a missing part counts as 0 and the digits
	 * leading a part are its value ("1.2-beta" is 1.2).
	 */
	static int compareVersions(String a, String b)
	{
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		// Trace "1.9" against "1.10": part 0 is 1 and 1, part 1 is 9 against 10, so the result is
		// -1; "1.0" against "1" gives 0 because the missing part reads as 0.
		for (int i = 0; i < Math.max(x.length, y.length); i++)
		{
			long m = i < x.length ? leadingNumber(x[i]) : 0;
			long n = i < y.length ? leadingNumber(y[i]) : 0;
			if (m != n)
			{
				return m < n ? -1 : 1;
			}
		}
		return 0;
	}

	private static long leadingNumber(String part)
	{
		int end = 0;
		// At most 18 digits are read, so the value always fits in a long; "10rc" gives 10 and
		// "rc1" gives 0.
		while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end)))
		{
			end++;
		}
		return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
	}

	/**
	 * Does nothing for null info; a negative percentage starts the download, otherwise the dialog
	 * shows the failure at that percentage with a retry button.
	 */
	public static void showUpdateDialog(final UpdateInfoFromServer info, int precent)
	{
		Logger.info("updateAPK");

		if (info != null)
		{
			final ProgressDialog proDialog = new ProgressDialog(activity);
			final DownloadTask update = new DownloadTask(activity, proDialog);
			proDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			proDialog.setTitle("下载升级文件...");
			proDialog.setMessage(info.getTips());
			proDialog.setProgress(100);
			proDialog.setIndeterminate(false);
			proDialog.setCancelable(false);
			// Stays null when forceUpdate is neither 0 nor 1, so the button gets no label.
			String btnTxt = null;
			if (info.getForceUpdate() == 1)
			{
				btnTxt = "取消并退出应用";
			}
			else if (info.getForceUpdate() == 0)
			{
				btnTxt = "取消";
			}
			proDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, btnTxt, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (info.getForceUpdate() == 1)
					{
						System.exit(0);
					}
					else if (info.getForceUpdate() == 0)
					{
						// cancel(false) asks the AsyncTask to stop without interrupting its
						// running thread.
						update.cancel(false);
						dialog.cancel();
					}
				}
			});
			if (precent < 0)
			{
				// The thread-pool executor lets this download run in parallel instead of queueing
				// behind other AsyncTasks.
				update.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, info);
			}
			else
			{
				proDialog.setTitle("下载失败");
				proDialog.setProgress(precent);
				proDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "重试", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Retry opens a new dialog that starts a fresh download, then closes this
						// one.
						showUpdateDialog(info, -1);
						dialog.cancel();
					}
				});
			}
			proDialog.show();
		}
	}
}
