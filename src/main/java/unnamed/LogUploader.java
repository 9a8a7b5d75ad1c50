/*
 * Uploads the zipped logs once for each queued Profile, one upload at a time. uploadLogs picks an
 * index into the shared pendingLogs list, checks the network type and starts a ZipUploadTask; the
 * task zips the logs and calls ServerRequests.uploadZipAttachment with a ZipUploadCallback, which
 * removes the entry at currentIndex on success. onPostExecute resets uploading and currentIndex
 * and, on success, calls uploadLogs again for the next entry.
 */
package unnamed;

import com.telvilix.mhsdk.conf.ConferenceManager2;

import android.os.AsyncTask;

import cn.com.dormetra.PhoneCallApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class LogUploader {

	public static List<Profile> pendingLogs = new ArrayList<>();
	private boolean uploading = false;
	private static LogUploader instance = null;
	private ZipUploadTask uploadTask;
	/**
	 * Index in pendingLogs of the entry to upload, -1 for none; read by ZipUploadCallback to
	 * remove that entry.
	 */
	int currentIndex = -1;

	private LogUploader() {
	}

	public static LogUploader getInstance(){
		if(instance == null){
			synchronized (LogUploader.class){
				if(instance == null){
					instance = new LogUploader();
				}
			}
		}
		return instance;
	}

	public final void uploadLogs() {
		// uploading is set when the task is launched and cleared in onPostExecute.
		if(uploading || pendingLogs == null || pendingLogs.size() == 0) {
			Logger.info("LSD", "正在执行或者没有id数据");
			return;
		}
		ConferenceManager2 settingsStore = ServiceHolder.getInstance().getSettingsStore();
		// Outside a conference the first entry is taken; inside one, only an active entry is, and
		// if none is active currentIndex keeps whatever value it had.
		if (settingsStore.getCurrentConference() == null) {
			currentIndex = 0;
			Logger.info("LSD", "不在会直接提交");
		} else {
			for (int i = 0; i < pendingLogs.size(); i++) {
				if (pendingLogs.get(i).isActive()) {
					Logger.info("LSD", "list中存在会中优先提交的优先就直接提交。。。。。。");
					currentIndex = i;
					break;
				}
			}
			Logger.info("LSD", "没有会议中的提交日志");
		}
		if(DeviceInfo.getNetworkType2(PhoneCallApplication.getInstance()) != 0 &&
				DeviceInfo.getNetworkType2(PhoneCallApplication.getInstance()) != 2) {
			if (currentIndex >= 0) {
				uploading = true;
				uploadTask = new ZipUploadTask();
				uploadTask.executeOnExecutor(Executors.newCachedThreadPool());
			}
		}
	}

	final class ZipUploadTask extends AsyncTask<Object, Void, Boolean> {
		boolean finished = false;
		@Override
		protected final Boolean doInBackground(Object... arg0) {
			Logger.info("LSD", "doInBackground.....");
			uploading = true;
			if (currentIndex >= 0) {
				Profile task = pendingLogs.get(currentIndex);
				if (task != null) {
					String userName = task.getName();
					File logsCompressed = LogCollector.getZipLog();
					if(logsCompressed == null) {
						Logger.error("zip logs failed.");
						return false;
					}
					ServerRequests.uploadZipAttachment(logsCompressed,
							LogCollector.getMaxLogSize(),
							userName,
							new ZipUploadCallback(this));
					// finished is true only if ZipUploadCallback.onSuccess ran before
					// uploadZipAttachment returned.
					if (! finished) {
						return false;
					}
				}
			}
			return true;
		}

		@Override
		protected final void onPostExecute(Boolean result) {
			uploading = false;
			currentIndex = -1;
			if (result) {
				getInstance().uploadLogs();
			}
			super.onPostExecute(result);
		}
	}

}
