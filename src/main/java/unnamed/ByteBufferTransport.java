/*
 * Presents a caller-supplied byte array as a read-only transport. wrap sets the array and its
 * readable length, read copies from the current position, and advance moves that position forward.
 */
package unnamed;

/**
 * A read-only <code>Transport</code> implementation that is backed by a plain byte array.
 */
public final class ByteBufferTransport extends AbstractTransport {
    private byte[] buffer;
    private int position;
    /**
     * End index of the readable data; limit minus position is the count that getRemaining reports.
     */
    private int limit;

    public final void wrap(byte[] wrappedBuf, int length) {
        buffer = wrappedBuf;
        position = 0;
        limit = 0 + length;
    }

    public final void clear() {
        buffer = null;
    }

    @Override
    public final int read(byte[] targetBuf, int targetOffset, int targetLength) throws TransportException {
        // Requests are clamped to what is left. For example, with limit 10 and position 8, a
        // request for 5 copies 2 bytes. When nothing is left it returns 0, which readFully treats
        // as a closed remote side.
        int n = getRemaining();
        if (targetLength > n) {
            targetLength = n;
        }
        if (targetLength > 0) {
            System.arraycopy(buffer, position, targetBuf, targetOffset, targetLength);
            advance(targetLength);
        }
        return targetLength;
    }

    @Override
    public final void write(byte[] srcBuf, int srcOffset, int srcLength) throws TransportException {
        // Always throws UnsupportedOperationException, not TransportException.
        throw new UnsupportedOperationException("No writing allowed!");
    }

    @Override
    public final byte[] getBuffer() {
        return buffer;
    }

    @Override
    public final int getPosition() {
        return position;
    }

    @Override
    public final int getRemaining() {
        return limit - position;
    }

    @Override
    public final void advance(int count) {
        position += count;
    }
}
