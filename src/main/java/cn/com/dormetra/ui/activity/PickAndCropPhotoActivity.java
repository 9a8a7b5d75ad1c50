/*
 * Gets an image from the camera or the gallery, crops it if asked, and returns the resulting Uri
 * under "uri" on the launching intent. onCreate reads the options, chooses the output files in the
 * external cache, and starts the camera (request 2) or the gallery (request 1). onActivityResult
 * passes the image to cropOrReturn, which either starts the crop (request 3) or returns the image
 * at once. A finished crop returns saveUri. cameraUri is kept in saved state so a recreated
 * activity can still find the photo.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;

import cn.com.dormetra.R;

import java.io.File;

import unnamed.AnalyticsHelper;
import unnamed.ServerEnvironment;
import unnamed.ViewUtils;

public class PickAndCropPhotoActivity extends Activity
{
    private boolean takePhoto;

    private boolean needCrop;//需要裁剪

    /**
     * The file the camera writes into. It is saveUri when no crop is needed, otherwise a
     * timestamped temporary file.
     */
    private Uri    cameraUri;

    /**
     * Where the cropped image is written. If the caller gives none, it defaults to a fixed cache
     * file that each use overwrites.
     */
    private Uri    saveUri;

    /**
     * The crop output size; width and height both default to 1024.
     */
    private int    outputWidth;

    private int    outputHeight;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //get args
        final Intent myIntent = getIntent();
        outputWidth = myIntent.getIntExtra("width", 1024);
        outputHeight = myIntent.getIntExtra("height", 1024);
        takePhoto = myIntent.getBooleanExtra("takePhoto", false);
        saveUri = myIntent.getParcelableExtra("saveUri");
        needCrop = myIntent.getBooleanExtra("needCrop", true);//默认需要裁剪图片

        // The external cache is needed for the default save file and for the temporary camera file
        // used before cropping. Without it the activity shows a toast and closes.
        if((saveUri == null || takePhoto && needCrop) && getExternalCacheDir() == null)
        {
            ViewUtils.showToastRes(R.string.image_load_fail);
            finish();
            return;
        }
        if(saveUri == null)
        {
            String cropPath = getExternalCacheDir().getAbsolutePath() + "/_temp_pick_and_crop_photo_.jpg";
            saveUri = Uri.fromFile(new File(cropPath));
        }

        final long time = System.currentTimeMillis();

        if(takePhoto)
        {//若是拍照，首先存至本地缓存，然后进行裁剪，最后统一存至需求的新地址中
            if(!needCrop && saveUri != null)
            {
                cameraUri = saveUri;
            }
            else
            {
                final String cameraPath = getExternalCacheDir().getAbsolutePath() + "/" + time + "_temp_take_photo_.jpg";
                cameraUri = Uri.fromFile(new File(cameraPath));
            }
        }

        // After recreation the earlier camera or gallery request is already pending, so only
        // cameraUri is restored and nothing is launched again.
        if (savedInstanceState != null)
        {
            cameraUri = savedInstanceState.getParcelable("cameraUri");
            return;
        }

        if (takePhoto)
        {
            // start camera
            if(Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED))
            {
                final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri cameraPhotoUri = cameraUri;
                // From Android N on, file Uris cannot be handed to other apps, so the file is
                // shared through a FileProvider whose authority is the package name, with read and
                // write grants.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    cameraPhotoUri = FileProvider.getUriForFile(this, getPackageName(), new File(cameraUri.getPath()));
                }

                // 指定照片保存路径（path 为一个本地的图片地址），可以实现原图的输出
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoUri);
                startActivityForResult(intent, 2);
            }
            else
            {
                ViewUtils.showToastRes(R.string.image_load_fail);
                finish();
            }

        }
        else
        {
            // pick image from gallery
            final Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraUri", cameraUri);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ("public".equals(ServerEnvironment.getEnvironmentName())){
            AnalyticsHelper.onResume(this); //统计
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if ("public".equals(ServerEnvironment.getEnvironmentName())){
            AnalyticsHelper.onPause(this);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK closes the activity without calling setResult, so the caller
        // receives RESULT_CANCELED.
        if(resultCode != RESULT_OK)
        {
            finish();
        }
        else
        {
            switch(requestCode)
            {
                case 1:// after picking
                    cropOrReturn(data.getData());
                    break;
                case 2:// after camera
                    cropOrReturn(cameraUri);
                    break;
                case 3:// after cropping
                    if(saveUri != null)
                    {
                        // The launching intent is reused as the result, so the caller's own extras
                        // come back along with "uri".
                        final Intent outData = getIntent();
                        outData.putExtra("uri", saveUri);
                        setResult(RESULT_OK, outData);
                        finish();
                    }
                    break;
            }
        }
    }

    /**
     * 若需要剪裁则剪裁，否则直接返回
     */
    private void cropOrReturn(Uri uri)
    {
        // A missing image Uri shows a toast and leaves the activity open.
        if(uri == null)
        {
            ViewUtils.showToastRes(R.string.pick_and_crop_error);
            return;
        }
        if(needCrop)
        {//需要剪裁
            Uri fileUri = saveUri;
            final Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The same FileProvider conversion applies to file Uris, such as the camera's
                // temporary file, before the crop app receives them.
                if (uri.toString() != null && uri.toString().startsWith("file")) {
                    uri = FileProvider.getUriForFile(PickAndCropPhotoActivity.this, getPackageName(), new File(uri.getPath()));
                }
            }
            // Asks for a 1:1 crop scaled to outputWidth by outputHeight. The result is written to
            // saveUri instead of being returned inside the intent.
            intent.setAction("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);// 剪裁图片的宽高比例
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", outputWidth);// 剪裁图片的宽高
            intent.putExtra("outputY", outputHeight);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, 3);
        }
        else
        {
            final Intent outData = getIntent();
            outData.putExtra("uri", uri);
            setResult(RESULT_OK, outData);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back closes the activity on key down without setting a result.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(event.getAction() == KeyEvent.ACTION_DOWN)
            {
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
