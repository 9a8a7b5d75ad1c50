package unnamed;

import android.media.MediaRecorder;

import java.io.IOException;

public final class AudioRecorder {
    private AudioRecorder() {
    }

    /**
     * Starts recording the microphone as AMR narrow band into the file at path. Returns the running
     * recorder (stop, reset and release are the caller's), or null when it could not start.
     */
    public static MediaRecorder startRecording(String path) {
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
            return recorder;
        } catch (IOException | RuntimeException e) {
            Logger.error(e);
            recorder.release();
            return null;
        }
    }
}
