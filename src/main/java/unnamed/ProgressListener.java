package unnamed;

/**
 * Told how many bytes of an image have arrived, of how many (0 when unknown).
 */
public interface ProgressListener {
    void onProgressUpdate(int current, int total);
}
