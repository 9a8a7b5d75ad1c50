/*
 * Collects a user's problem report, either general or tied to a device id passed in the "boxid"
 * extra, with up to five attached photos, and submits it to the server. Photos are picked through
 * PickAndCropPhotoActivity and added in onActivityResult, and a "key_photo_delete_action"
 * broadcast removes them. photoUris is the list shared by the grid adapter, the add and delete
 * paths and uploadPhotos. Submitting runs on a worker thread: it checks the text length, sends the
 * report, and stores the returned id in feedbackId on success. Photo and log uploads run only once
 * feedbackId is set, because they attach to that id.
 */
package cn.com.dormetra.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.ui.layout.ExtendGridView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceInfo;
import unnamed.DisplayOptions;
import unnamed.CommonUtils;
import unnamed.HttpApi;
import unnamed.ImageLoadListener;
import unnamed.ImageLoader;
import unnamed.ImageProcessor;
import unnamed.LoginKeys;
import unnamed.LogCollector;
import unnamed.Logger;
import unnamed.PhotoAdapter;
import unnamed.ServerRequests;
import unnamed.ServiceHolder;
import unnamed.PushChannel;
import unnamed.ThreadUtils;

/**
 * 用户反馈问题/终端问题
 */
public class FeedbackActivity extends BaseActivity {

    /**
     * Its text is checked and sent with all whitespace removed, so spaces and line breaks do not
     * count toward the length limits.
     */
    EditText contentEditText;
    private Button submitButton;
    /**
     * This row is hidden for general feedback, so the checkbox is only seen when the report is
     * tied to a device.
     */
    View checkRow;
    /**
     * Its checked state is sent as the "immediately" push parameter, as the string "true" or
     * "false".
     */
    CheckBox immediateCheckBox;
    private ExtendGridView photoGrid;
    private PhotoAdapter photoAdapter;

    /**
     * Holds the server-assigned report id. It stays null until a submit succeeds, and the photo
     * and log uploads need it.
     */
    String feedbackId;
    // 图片uri
    ArrayList<Uri> photoUris = new ArrayList<Uri>();

    // 关联box id
    String boxId = null;
    
    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    /**
     * boxId is set at the end of this method, after the listeners are attached. This works because
     * the listeners read boxId when they fire, not when they are created.
     */
    @Override
    public void initViews() {
        contentEditText = (EditText) findViewById(R.id.feedback_content_edittext);
        submitButton = (Button) findViewById(R.id.feedback_submit_button);
        checkRow = findViewById(R.id.check_row);
        immediateCheckBox = (CheckBox) findViewById(R.id.deliver_immediately_check);
        // Lets a tap anywhere on the row toggle the checkbox, but only while the checkbox is
        // enabled.
        checkRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (immediateCheckBox.isEnabled()) {
                    immediateCheckBox.setChecked(!immediateCheckBox.isChecked());
                }
            }
        });

        photoGrid = (ExtendGridView) findViewById(R.id.feedback_photo_gridview);
        photoGrid.setNumColumns(5);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Positions below photoUris.size() are existing photos and are ignored here. For
                // example, with 2 photos, only position 2 (2 < 3) is the add slot and opens the
                // source chooser.
                if (photoUris.size() < position + 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this);
                    builder.setTitle(R.string.tip);
                    String takePic = getString(R.string.take_a_photo);
                    String openGallery = getString(R.string.album);
                    // The order of the items matters, because index 0 is read below as "take
                    // photo".
                    builder.setItems(new String[] {
                            takePic, openGallery
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(FeedbackActivity.this,
                                    PickAndCropPhotoActivity.class);
                            // which == 0 selects the camera and any other index selects the album.
                            intent.putExtra("takePhoto", which == 0);
                            intent.putExtra("needCrop", false);// 不需要裁剪
                            // Request code 1 is the only code onActivityResult accepts.
                            startActivityForResult(intent, 1);
                        }
                    });
                    builder.show();
                }
            }
        });
        // If initViews runs again, the old adapter's bitmap is recycled before the adapter is
        // replaced. On the first call photoAdapter is null, so this is skipped.
        if (photoAdapter != null) {
            if (photoAdapter.bitmap != null && !photoAdapter.bitmap.isRecycled()) {
                photoAdapter.bitmap.recycle();
            }
        }
        photoAdapter = new PhotoAdapter(this,photoGrid);
        
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The work runs off the UI thread, so every toast and dialog below is posted with
                // runOnUiThread.
                ThreadUtils.execute("submitFeedBackThread", new Runnable() {
                    @Override
                    public void run() {
                        // Example: "  a b\nc " becomes "abc", which has length 3 and is rejected
                        // as shorter than 10.
                        String content = contentEditText.getText().toString().trim()
                                .replaceAll("\\s", "");
                        // A rejected length shows a toast and sends nothing, but control still
                        // reaches the feedbackId check below.
                        if (content.length() < 10) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final Toast toast = Toast.makeText(FeedbackActivity.this,
                                            "请至少输入10个字!", Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            });
                        } else if (content.length() > 1000) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final Toast toast = Toast.makeText(FeedbackActivity.this,
                                            "最多输入1000个字!", Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            });
                        } else {
                            String osVersion = DeviceInfo.getOsVersion();
                            String ip = DeviceInfo.getIpAddress2(FeedbackActivity.this);
                            String version = new DeviceInfo(FeedbackActivity.this).getAppVersion();
                            String brand = DeviceInfo.getDeviceModel();
                            int network = DeviceInfo.getNetworkType2(FeedbackActivity.this);
                            int apnType = DeviceInfo.getApnType(FeedbackActivity.this);
                            progressHandler.showMessage(R.string.feedback_progress_message);
                            // The identity fields are appended after the length check, so they
                            // never count toward the 1000-character limit.
                            content = content + " 昵称:" + Contact.self.getProfileName()
                                    + " 真名:" + Contact.self.getLocalName()
                                    + " 手机:" + LoginKeys.getInstance().userKey.getValue();
                            // The source is "QI" when the launching intent sets "continue" to
                            // true, and an empty string otherwise.
                            String source = getIntent().getBooleanExtra("continue", false) ? "QI" : "";
                            // boxId is null for general feedback and the device id string
                            // otherwise.
                            ServerRequests.submitFeedback(source, version, osVersion, content,
                                    DeviceInfo.getOperatorName(apnType),
                                    DeviceInfo.getNetworkName(network), brand, boxId, new HttpApi.JsonCallback() {

                                        @Override
                                        public void onSuccess(JSONObject object) {
                                            try {
                                                // 反馈成功，发送消息
                                                progressHandler.showMessage(10001, null);
                                                // If "id" is missing, getString throws, and the
                                                // catch below skips both the device push and the
                                                // success dialog.
                                                feedbackId = object.getString("id");
                                                long id = CommonUtils.parseLong(boxId);
                                                // The status push is sent only when the parsed box
                                                // id is zero or more. The message carries the new
                                                // report id and the checkbox state.
                                                if (id >= 0) {
                                                    HashMap<String, String> params = new HashMap<String, String>();
                                                    params.put("feedid", feedbackId);
                                                    params.put("device", "all");
                                                    params.put("immediately",
                                                            String.valueOf(immediateCheckBox.isChecked()));
                                                    ServiceHolder.getInstance().getStatusService().sendRequest(
                                                            PushChannel.MessageType.MX_FEED_FINISH_PROBLEM, id,
                                                            params);
                                                }
                                                // The dialog is built on the UI thread, and pressing
                                                // OK closes the screen.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        new AlertDialog.Builder(FeedbackActivity.this)
                                                                .setTitle("成功")
                                                                .setMessage(R.string.feedback_dialog_message)
                                                                .setPositiveButton(
                                                                        android.R.string.ok,
                                                                        new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(
                                                                                    DialogInterface dialog,
                                                                                    int which) {
                                                                                finish();
                                                                            }
                                                                        }
                                                                )
                                                                .show();
                                                    }
                                                });
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(int httpCode, JSONObject object) {
                                            Logger.error("submit fail");
                                            progressHandler.showError(R.string.feedback_dialog_failure);
                                        }
                                    });
                            // Writes the collected device details to the debug log.
                            Log.d("FeedbackActivity", osVersion + ";" + ip + ":" + network
                                    + ":" + apnType + ";" + brand);
                        }
                        // 已有反馈id时上传图片，一般反馈还上传日志
                        if (feedbackId != null) {
                            uploadPhotos();
                            // Logs are uploaded only for general feedback, where no device id is
                            // given.
                            if (boxId == null) {
                                uploadLogs();
                            }
                        }
                    }
                });
            }

        });

        // 照片列表
        photoGrid.setVisibility(View.VISIBLE);
        photoGrid.setAdapter(photoAdapter);
        photoAdapter.setAddButtonState(photoUris.size() < 5, true);
        photoAdapter.setPhotos(photoUris);

        // 照片删除广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("key_photo_delete_action");
        registerReceiver(photoDeleteReceiver, intentFilter);

        long id = getIntent().getLongExtra("boxid", -1);
        boxId = id < 0 ? null : String.valueOf(id);
        // 确定是一般反馈还是终端反馈
        if (id < 0) {
            getActionBar().setTitle("问题反馈");
            checkRow.setVisibility(View.GONE);
        } else {
            getActionBar().setTitle("会议终端问题反馈");
        }
    }

    /**
     * 压缩并上传所选图片
     */
    private void uploadPhotos() {
        // Each photo is compressed into a cache file named by its index. For example, the second
        // photo goes to "feedbackcompresspic1.jpg". A later run reuses and overwrites the same
        // names.
        for (int i = 0; i < photoUris.size(); i++) {
            Uri uri = photoUris.get(i);
            final File file = new File(CommonUtils.getCacheDir(false) + "/feedbackcompresspic" + i + ".jpg");
            try {
                // Opening the stream creates or truncates the file. If it cannot be opened,
                // FileNotFoundException skips just this photo.
                final BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(file));
                if (file.exists()) {
                    // The load is requested with synchronous loading, and every listener outcome
                    // closes the stream.
                    ImageLoader.getInstance().loadImage(uri.toString().trim(),
                            new DisplayOptions.Builder().cacheInMemory().cacheOnDisk().considerExifParams()
                                    .resetViewBeforeLoading().scaleExactly().useRgb565().syncLoading()
                                    .processor(new ImageProcessor()).build(),
                            new ImageLoadListener() {
                                @Override
                                public void onLoadStarted() {
                                    Logger.debug("feedback load pic start");
                                }

                                @Override
                                public void onLoadFailed() {
                                    Logger.error("feedback load pic fail");
                                    try {
                                        stream.close();
                                    } catch (IOException e) {
                                        Logger.error(e.getMessage());
                                    }
                                }

                                @Override
                                public void onLoadComplete(Bitmap bitmap) {
                                    // Writes the decoded image as JPEG at quality 50 into the
                                    // cache file.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                                    try {
                                        // The stream is flushed and closed before the upload, so
                                        // the server receives the complete file at that path.
                                        stream.flush();
                                        stream.close();
                                        ServerRequests.uploadFeedbackPicture(file.getAbsolutePath(), feedbackId,
                                                new HttpApi.JsonCallback() {
                                                    @Override
                                                    public void onSuccess(JSONObject object) {
                                                        Logger.debug("upload feedback pic succ");
                                                    }

                                                    @Override
                                                    public void onFailure(int httpCode, JSONObject object) {
                                                        Logger.error("upload feedback pic fail");
                                                    }
                                                });
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Logger.error(e.getMessage());
                                    }
                                }

                                @Override
                                public void onLoadCancelled() {
                                    Logger.debug("feedback load pic cancel");
                                    try {
                                        stream.close();
                                    } catch (IOException e) {
                                        Logger.error(e.getMessage());
                                    }
                                }
                            });
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打包并上传日志
     */
    private void uploadLogs() {
        // If no zip is produced, only an error is logged and nothing is uploaded.
        File file = LogCollector.getZipLog();
        if (file == null) {
            Logger.error("zip logs failed.");
        } else {
            // The upload passes the collector's maximum log size along with the report id.
            ServerRequests.uploadFeedbackLog(file, LogCollector.getMaxLogSize(), feedbackId,
                    new HttpApi.JsonCallback() {
                        @Override
                        public void onSuccess(JSONObject object) {
                            Logger.debug("upload feedback ziplog succ");
                        }

                        @Override
                        public void onFailure(int httpCode, JSONObject object) {
                            Logger.debug("upload feedback ziplog fail. errorCode is " + httpCode + "json is "
                                    + object);
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initViews.
        unregisterReceiver(photoDeleteReceiver);
        // 删除缓存目录下拍摄照片
        String cachepath = getExternalCacheDir().getAbsolutePath();
        File file = new File(cachepath);
        // listFiles can return null, and the check prevents iterating a null array.
        if (file.isDirectory() && file.listFiles() != null) {
            try {
                for (File f : file.listFiles()) {
                    // Only files whose names contain the camera temp marker are deleted, and other
                    // cache files are left alone.
                    if (f.isFile() && f.getName().contains("_temp_take_photo_.jpg")) {
                        f.delete();
                    }
                }
            } catch (Exception e) {
                Logger.errorThrowable(null, e);
            }
        }
    }

    /**
     * 接收选择图片回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 1 is handled, so a cancelled pick changes nothing.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1:
                        photoUris.add((Uri) data.getExtras().get("uri"));
                        // When the fifth photo arrives, the add slot is turned off, which keeps
                        // the list at no more than five. This matches the initial state set in
                        // initViews.
                        if (photoUris.size() == 5) {
                            photoAdapter.setAddButtonState(false,false);
                        }
                        photoAdapter.notifyDataSetChanged();
                        break;
                }
                break;
        }
    }

    /**
     * Receives the grid index of a photo to remove, sent in the "position" extra.
     */
    BroadcastReceiver photoDeleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("key_photo_delete_action")) {
                // The extra defaults to -1 when it is missing. That value, and any index at or
                // past the list size, is ignored.
                int position = intent.getIntExtra("position", -1);
                if (position != -1 && position < photoUris.size()) {
                    photoUris.remove(position);
                    // After a removal there are fewer than five photos, so the add slot is turned
                    // back on.
                    photoAdapter.setAddButtonState(true,false);
                    photoAdapter.notifyDataSetChanged();
                }
            }
        }
    };
}
