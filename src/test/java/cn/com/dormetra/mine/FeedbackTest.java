package cn.com.dormetra.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.GridView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.CheckFeedBackActivity;
import cn.com.dormetra.ui.activity.FeedbackActivity;
import cn.com.dormetra.ui.activity.PickAndCropPhotoActivity;
import stubserver.ReportModule;
import stubserver.StubServer;
import stubserver.Users;

/**
 * Mine tab -> feedback: a text of at least 10 characters with a photo goes to the server, its
 * photo and the zipped logs follow under the feedback id; the records page shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void feedbackWithPhotoAndLogsReachesTheServerAndShowsInTheRecords() throws Exception {
        StubServer server = StubServer.start();
        ReportModule reports = server.module(ReportModule.class);
        AppDriver app = new AppDriver();
        app.launch();
        Users.User user = Logins.stored(app, server, "13800000094", "孙七");
        app.launch();
        app.click(R.id.rb_mine);
        app.click(R.id.feedback);
        assertTrue(app.top() instanceof FeedbackActivity);

        // too short once the spaces are gone: nothing is sent
        app.type(R.id.feedback_content_edittext, "画面  卡 顿");
        app.click(R.id.feedback_submit_button);
        app.await(() -> "请至少输入10个字!".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(reports.feedback(user.id).isEmpty());

        // one photo from the album
        GridView grid = app.view(R.id.feedback_photo_gridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        app.await(() -> app.top() instanceof PickAndCropPhotoActivity, 5000);
        Activity picker = app.top();
        File photo = new File(picker.getExternalCacheDir(), "album.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(picker).callOnActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        app.await(() -> app.top() instanceof FeedbackActivity, 5000);
        assertEquals(2, app.<GridView>view(R.id.feedback_photo_gridview).getAdapter().getCount());

        app.type(R.id.feedback_content_edittext, "开会时对方画面卡顿，声音正常");
        app.click(R.id.feedback_submit_button);
        app.await(() -> reports.feedback(user.id).size() == 1, 10000);
        ReportModule.Feedback sent = reports.feedback(user.id).get(0);
        assertTrue(sent.body.get("desc").getAsString().startsWith("开会时对方画面卡顿，声音正常 昵称:孙七"));
        app.await(() -> reports.attachments(sent.id).size() == 2, 10000);
        assertEquals("jpg", reports.attachments(sent.id).get(0).type);
        assertEquals("zip", reports.attachments(sent.id).get(1).type);
        app.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.await(() -> !(app.top() instanceof FeedbackActivity), 5000);

        // the records page: the server's page for this user, asked with the app's own token
        app.click(R.id.feedback_records);
        assertTrue(app.top() instanceof CheckFeedBackActivity);
        WebView web = app.view(R.id.feedback_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://127.0.0.1:18443/feedbackWeb", url);
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> header : shadowOf(web).getLastAdditionalHttpHeaders().entrySet()) {
            page.setRequestProperty(header.getKey(), header.getValue());
        }
        assertEquals(200, page.getResponseCode());
        assertTrue(read(page.getInputStream()).contains("开会时对方画面卡顿"));
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
