/*
 * Reports one log-zip upload result back to its ZipUploadTask through the task's finished flag; on
 * success it also removes the entry at LogUploader's currentIndex from pendingLogs, by position.
 */
package unnamed;

import org.json.JSONObject;

final class ZipUploadCallback implements HttpApi.JsonCallback {

	final LogUploader.ZipUploadTask task;

	ZipUploadCallback(LogUploader.ZipUploadTask task) {
		this.task = task;
	}

	@Override
	public final void onSuccess(JSONObject arg0) {
		Logger.info("LSD","上传成功");
		//上传成功就删除这个id
		LogUploader.pendingLogs.remove(LogUploader.getInstance().currentIndex);
		task.finished  = true;
	}

	@Override
	public final void onFailure(int errorCode, JSONObject response) {
		Logger.info("upload feedback ziplog fail. errorCode is " + errorCode +
				"json is " + response);
		task.finished = false;
	}
}
