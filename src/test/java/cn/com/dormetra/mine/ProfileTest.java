package cn.com.dormetra.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.ui.activity.MyInfoActivity;
import cn.com.dormetra.ui.activity.PickAndCropPhotoActivity;
import stubserver.ReportModule;
import stubserver.StubServer;
import stubserver.Users;

/** Mine tab -> profile: a field, the sex and the avatar edited there reach the server and show. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void editedFieldsAndAvatarAreSavedOnTheServerAndShown() throws Exception {
        StubServer server = StubServer.start();
        AppDriver app = new AppDriver();
        app.launch();
        Users.User user = Logins.stored(app, server, "13800000091", "李四");
        app.launch();
        app.click(R.id.rb_mine);
        app.click(R.id.profile);
        assertTrue(app.top() instanceof MyInfoActivity);

        app.click(R.id.nicheng);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = find(edit.getWindow().getDecorView(), EditText.class);
        assertEquals("李四", input.getText().toString());
        input.setText("小李");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.await(() -> "小李".equals(app.<TextView>view(R.id.account_self_info_nikename).getText().toString()), 10000);
        assertEquals("小李", server.users().profile(user).get("nickName").getAsString());

        app.click(R.id.sex);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        app.await(() -> "女".equals(app.<TextView>view(R.id.account_self_info_sex).getText().toString()), 10000);
        assertEquals(2, server.users().profile(user).get("sex").getAsInt());

        // the avatar: picked from the album, cropped, uploaded large and small
        app.click(R.id.choose_my_photo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        app.await(() -> app.top() instanceof PickAndCropPhotoActivity, 5000);
        Activity picker = app.top();
        File picked = jpeg(new File(picker.getExternalCacheDir(), "album.jpg"), Color.RED);
        shadowOf(picker).callOnActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(output.getPath()), Color.BLUE);
        shadowOf(picker).callOnActivityResult(3, Activity.RESULT_OK, null);

        ReportModule files = server.module(ReportModule.class);
        app.await(() -> files.avatar(user.id + "_S") != null && Contact.self.loadPhoto(true) != null, 20000);
        Bitmap large = BitmapFactory.decodeByteArray(files.avatar(String.valueOf(user.id)), 0, files.avatar(String.valueOf(user.id)).length);
        assertEquals(512, large.getWidth());
        // the cropped picture, not the one picked from the album
        int pixel = Contact.self.loadPhoto(true).getPixel(10, 10);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 60);
    }

    private static File jpeg(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static <T> T find(android.view.View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
