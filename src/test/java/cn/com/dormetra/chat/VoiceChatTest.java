package cn.com.dormetra.chat;

import static cn.com.dormetra.chat.ChatScreens.awaitText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.fragment.ChatInputFragment;
import stubserver.StubServer;
import stubserver.Users;

/**
 * Voice. Robolectric has no microphone: its MediaRecorder keeps the settings and states
 * the app drives (source MIC, AMR, the output file, prepare, start, stop) and writes nothing, so
 * the test writes the recorded AMR bytes into the recorder's output file while the button is held,
 * as the microphone would. Its MediaPlayer decodes nothing: every file is given a duration.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceChatTest {
    private static final byte[] AMR = amr(40);

    @Test
    public void heldButtonRecordsAndSendsAndReceivedVoicePlays() throws Exception {
        StubServer server = StubServer.start();
        AppDriver app = new AppDriver();
        Users.User b = Logins.account(server, "13800000022", "乙");
        Users.User a = ChatScreens.loginWithFriends(app, server, b);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3200, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        ChatScreens.send(server, b, a, "说句话");
        awaitText(app, "说句话");
        ChatScreens.tapRow(app, "说句话");

        // voice mode, hold "按住 说话": the recorder records the microphone as AMR into a file
        app.click(ChatScreens.MODE);
        View button = app.view(ChatScreens.RECORD);
        assertEquals(View.VISIBLE, button.getVisibility());
        touch(button, MotionEvent.ACTION_DOWN);
        ChatInputFragment input = (ChatInputFragment) app.top().getFragmentManager().findFragmentById(R.id.stub_input_bar);
        MediaRecorder recorder = ReflectionHelpers.getField(input, "recorder");
        ShadowMediaRecorder mic = Shadows.shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, mic.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, mic.getOutputFormat());
        try (FileOutputStream out = new FileOutputStream(mic.getOutputPath())) {
            out.write(AMR);
        }
        app.settleShort();
        touch(button, MotionEvent.ACTION_UP);
        app.settleShort();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic.getState());

        // 乙's client gets the AMR file with its duration; 甲's row shows it as sent
        app.await(() -> ChatScreens.sent(server, a, b).size() == 1, 20000);
        JsonObject sent = ChatScreens.sent(server, a, b).get(0);
        assertEquals(2, sent.get("type").getAsInt());
        String url = sent.get("content").getAsString();
        assertTrue(url, url.contains("suffix=amr") && url.contains("duration=3"));
        assertArrayEquals(AMR, download(url.substring(0, url.indexOf('?'))));
        View row = ChatScreens.row(app, "3s");
        app.await(() -> row.findViewById(ChatScreens.ROW_PROGRESS).getVisibility() == View.GONE, 10000);

        // 乙 sends 5 s of voice: the row shows it, a tap plays the downloaded file
        byte[] voice = amr(80);
        String media = server.im().media(voice, "amr");
        server.im().sendAs(b.imUserId, a.imUserId, null, 2, media + "?suffix=amr&duration=5&mediaSize=" + voice.length, null);
        awaitText(app, "5s");
        int before = players.size();
        ChatScreens.row(app, "5s").findViewById(ChatScreens.ROW_CONTENT).performClick();
        app.await(() -> players.size() > before && players.get(players.size() - 1).isReallyPlaying(), 10000);
        // what plays is the file 乙 sent, downloaded
        File downloaded = find(app.top().getExternalFilesDir(null), voice);
        assertEquals(DataSource.toDataSource(app.top(), Uri.parse(downloaded.getPath())),
                players.get(players.size() - 1).getDataSource());
    }

    private static void touch(View v, int action) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        // raw (screen) coordinates on the button, local ones inside it
        MotionEvent e = MotionEvent.obtain(now, now, action, at[0] + 10, at[1] + 10, 0);
        e.setLocation(10, 10);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static byte[] amr(int frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('#');
        out.write('!');
        out.write('A');
        out.write('M');
        out.write('R');
        out.write('\n');
        for (int i = 0; i < frames * 13; i++) {
            out.write(i % 13 == 0 ? 0x04 : i & 0x7f);
        }
        return out.toByteArray();
    }

    /** The file under dir holding these bytes. */
    private static File find(File dir, byte[] bytes) throws Exception {
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            File found = f.isDirectory() ? find(f, bytes) : f.length() == bytes.length
                    && Arrays.equals(bytes, Files.readAllBytes(f.toPath())) ? f : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
