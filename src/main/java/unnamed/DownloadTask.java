/*
 * Downloads an app update package in an AsyncTask. doInBackground streams the URL of the
 * UpdateInfoFromServer passed as the first param into the cache directory, reports percent
 * progress to the ProgressDialog, and stores the result code on that object: 0 failed, 1 done, 2
 * cancelled. onPostExecute, on the main thread, reopens the update dialog with the reached
 * progress on failure. On success it starts the package installer and exits the process, and on
 * cancel it does nothing.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import cn.com.dormetra.entity.UpdateInfoFromServer;
import cn.com.dormetra.phonecall.AppUpdater;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import junit.framework.Assert;

public final class DownloadTask extends AsyncTask {

    private Context context;
    private ProgressDialog progressDialog;
    private String savedPath = "";
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order.
     */
    UpdateInfoFromServer updateInfo = null;

    public DownloadTask(Context ctx, ProgressDialog pDialog) {
        context = ctx;
        progressDialog = pDialog;
    }

    @Override
    protected void onPostExecute(Object result) {
        int res = (Integer) result;
        Logger.errorFormat("onPostExecute() result=%d", res);

        switch (res) {

        // 下载失败
        case 0: {
            // The progress reached is passed along so the update dialog can show how far the
            // download got.
            AppUpdater.showUpdateDialog(updateInfo, progressDialog.getProgress());
            progressDialog.cancel();
            break;
        }

        // 下载成功
        case 1: {
            Toast.makeText(context, "下载完成，开始安装更新。", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required when starting an activity from a context that may not be an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(packageUri(intent),
                    "application/vnd.android.package-archive");

            context.startActivity(intent);

            // The process ends right after the installer is launched.
            System.exit(0);
            break;
        }

        // 已取消
        case 2:
            break;

        default:
            // Any code other than 0, 1 or 2 fails the assertion.
            Assert.assertTrue(false);

        }

    }

    /**
     * The downloaded package as the installer may open it: from Android 7 a file:// Uri handed to
     * another app throws FileUriExposedException (targetSdk 25), so it goes through the FileProvider
     * (authority = package name) with read permission granted.
     */
    private Uri packageUri(Intent intent) {
        File file = new File(savedPath);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        // The flag is added to the caller's intent, so this must be the intent that gets started.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return FileProvider.getUriForFile(context, context.getPackageName(), file);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        // The cast holds because every publishProgress call here passes an Integer[] with the
        // percent in slot 0.
        Integer[] val = (Integer[]) values;
        int progress = val[0];
        this.progressDialog.setProgress(progress);

    }

    @Override
    protected Object doInBackground(Object[] params) {
        Logger.info("doInBackground");
        updateInfo = (UpdateInfoFromServer) params[0];

        InputStream inputStream = null;
        RandomAccessFile raf = null;
        HttpURLConnection conn = null;

        try {
            URL httpUrl = new URL(updateInfo.getUrl());
            conn = (HttpURLConnection) httpUrl.openConnection();
            // The connect timeout is 200 s and the read timeout 1000 s.
            conn.setConnectTimeout(200000);
            conn.setReadTimeout(1000000);
            conn.setAllowUserInteraction(true);
            conn.setRequestProperty("User-Agent", "NetFox");
            // Asks for the whole file from byte 0.
            conn.setRequestProperty("Range", "bytes=" + 0 + "-");

            publishProgress(new Integer[] { 0 });

            inputStream = conn.getInputStream();

            // Only the last path component of the file name is used. The old file is deleted
            // because a "rw" RandomAccessFile does not truncate, so bytes from a larger earlier
            // download would remain.
            savedPath = CommonUtils.getCacheDir(true) + new File(updateInfo.getFileName()).getName();
            Logger.info(savedPath);
            File saveFile = new File(savedPath);
            saveFile.delete();
            raf = new RandomAccessFile(saveFile, "rw");
            byte[] buffer = new byte[10 * 1024];// 10K
            int readLen = 0;
            int length = 0;

            // The loop ends on cancel, on end of stream, or once exactly the expected total has
            // been read.
            while ((!isCancelled()) && ((readLen = inputStream.read(buffer)) != -1)) {
                raf.write(buffer, 0, readLen);
                length += readLen;

                // For example, 5120 of 20480 bytes gives 25.
                publishProgress(new Integer[] { (int) (length * 100f / updateInfo.getTotalSize()) });

                if (length == updateInfo.getTotalSize()) {
                    break;
                }
            }

            inputStream.close();
            raf.close();
            conn.disconnect();

            // Cancel is checked first, then an exact size match; a stream that ends early counts
            // as failure 0.
            if (isCancelled()) {
                updateInfo.setDownloadResult(2);
            } else if (length == updateInfo.getTotalSize()) {
                updateInfo.setDownloadResult(1);
            } else {
                updateInfo.setDownloadResult(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
            updateInfo.setDownloadResult(0);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();

                    if (raf != null) {
                        raf.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return updateInfo.getDownloadResult();
    }

}
