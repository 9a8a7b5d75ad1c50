package cn.com.dormetra.chat;

import static cn.com.dormetra.chat.ChatScreens.awaitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.AvatarImageActivity;
import cn.com.dormetra.ui.activity.ImFullImageActivity;
import cn.com.dormetra.ui.activity.PickAndCropPhotoActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import stubserver.ReportModule;
import stubserver.StubServer;
import stubserver.Users;

/**
 * An image picked, sent, received, its thumbnail in the row and the full size on tap;
 * the other account's avatar full size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageChatTest {

    @Test
    public void pickedImageIsSentAndReceivedImageOpensFullSize() throws Exception {
        StubServer server = StubServer.start();
        AppDriver app = new AppDriver();
        Users.User b = Logins.account(server, "13800000022", "乙");
        // 乙 has a yellow photo as his avatar; the phone has been on for a while (the app loads a
        // contact's avatar at most once a minute)
        Map<String, byte[]> avatars = ReflectionHelpers.getField(server.module(ReportModule.class), "avatars");
        avatars.put(String.valueOf(b.id), jpeg(400, 400, Color.YELLOW));
        avatars.put(b.id + "_S", jpeg(64, 64, Color.YELLOW));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        Users.User a = ChatScreens.loginWithFriends(app, server, b);
        ChatScreens.send(server, b, a, "发张照片看看");
        awaitText(app, "发张照片看看");
        ChatScreens.tapRow(app, "发张照片看看");

        // "+", "图片": the picker asks the gallery, which hands back a 640x480 photo
        app.click(ChatScreens.MORE);
        ChatScreens.tapText(app, "图片");
        assertTrue(app.top() instanceof PickAndCropPhotoActivity);
        assertTrue(ChatScreens.outside(app, Intent.ACTION_PICK) != null);
        File photo = new File(app.top().getExternalCacheDir(), "gallery-photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(jpeg(640, 480, Color.RED));
        }
        Shadows.shadowOf(app.top()).callOnActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        app.settle();
        assertTrue(app.top() instanceof SessionActivity);

        // 乙's client gets the image (with a thumbnail) as it was picked
        app.await(() -> ChatScreens.sent(server, a, b).size() == 1, 20000);
        JsonObject sent = ChatScreens.sent(server, a, b).get(0);
        assertEquals(1, sent.get("type").getAsInt());
        Bitmap got = download(sent.get("content").getAsString());
        assertEquals(640, got.getWidth());
        assertTrue(Color.red(got.getPixel(320, 240)) > 200 && Color.blue(got.getPixel(320, 240)) < 60);
        assertTrue(sent.getAsJsonObject("extra").has("thumb"));

        // "拍照" (the phone's storage is mounted): the camera gets a FileProvider uri to write the
        // photo to, and writes it through the content resolver
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.click(ChatScreens.MORE);
        ChatScreens.tapText(app, "拍照");
        assertTrue(app.top() instanceof PickAndCropPhotoActivity);
        Intent camera = ChatScreens.outside(app, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("cn.com.dormetra", output.getAuthority());
        try (OutputStream out = app.top().getContentResolver().openOutputStream(output)) {
            out.write(jpeg(320, 240, Color.GREEN));
        }
        Shadows.shadowOf(app.top()).callOnActivityResult(2, Activity.RESULT_OK, null);
        app.settle();
        app.await(() -> ChatScreens.sent(server, a, b).size() == 2, 20000);
        Bitmap shot = download(ChatScreens.sent(server, a, b).get(1).get("content").getAsString());
        assertEquals(320, shot.getWidth());
        assertTrue(Color.green(shot.getPixel(160, 120)) > 200 && Color.red(shot.getPixel(160, 120)) < 60);

        // 乙 sends a blue 800x600 photo with a 160x120 thumbnail: the row shows the thumbnail
        String original = server.im().media(jpeg(800, 600, Color.BLUE), "jpg");
        String thumb = server.im().media(jpeg(160, 120, Color.BLUE), "jpg");
        JsonObject extra = new JsonObject();
        extra.addProperty("thumb", thumb);
        server.im().sendAs(b.imUserId, a.imUserId, null, 1, original, extra);
        app.await(() -> shown(lastImage(app)) != null && shown(lastImage(app)).getWidth() == 160, 20000);

        // a tap shows it full size
        lastImage(app).performClick();
        app.settle();
        assertTrue(app.top() instanceof ImFullImageActivity);
        app.await(() -> shown(ChatScreens.find(app, ImageView.class)) != null
                && shown(ChatScreens.find(app, ImageView.class)).getWidth() == 800, 20000);

        // 乙's photo on the chat's 联系人资料 screen: a tap opens it on a screen of its own
        app.top().onBackPressed();
        app.settle();
        Shadows.shadowOf(app.top()).clickMenuItem(R.id.contactInfo);
        app.settle();
        app.click(R.id.avatar_view);
        assertTrue(app.top() instanceof AvatarImageActivity);
        app.await(() -> shown(app.view(R.id.avatar)) != null && yellow(shown(app.view(R.id.avatar))), 20000);
    }

    private static ImageView lastImage(AppDriver app) {
        android.widget.ListView list = (android.widget.ListView) app.top().findViewById(ChatScreens.MESSAGES);
        ImageView last = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView v = list.getChildAt(i).findViewById(ChatScreens.ROW_IMAGE);
            if (v != null) {
                last = v;
            }
        }
        return last;
    }

    private static Bitmap shown(ImageView v) {
        Drawable d = v == null ? null : v.getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private static boolean yellow(Bitmap b) {
        int pixel = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) < 60;
    }

    private static byte[] jpeg(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static Bitmap download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
