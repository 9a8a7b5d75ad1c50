package unnamed;

public abstract class AbstractTransport {
    /**
     * Reads until exactly <code>length</code> bytes have been read into <code>buf</code>.
     * 
     * @return number of bytes read
     */
    public final int readFully(byte[] buf, int length) throws TransportException {
        int offsetRead = 0;
        while (offsetRead < length) {
            int countRead = read(buf, 0 + offsetRead, length - offsetRead);
            if (countRead <= 0) {
                throw new TransportException("Cannot read. Remote side has closed. Tried to read " + length
                        + " bytes, but only got " + offsetRead
                        + " bytes. (This is often indicative of an internal error on the server side. Please check your server logs.)",
                        (byte) 0);
            }
            offsetRead += countRead;
        }
        return offsetRead;
    }

    /**
     * @param buf A byte array of bytes which are to be sent.
     * @throws TransportException Thrown when communication errors occur.
     */
    public final void write(byte[] buf) throws TransportException {
        write(buf, 0, buf.length);
    }

    public abstract int read(byte[] buf, int offset, int count) throws TransportException;

    public abstract void write(byte[] buf, int offset, int count) throws TransportException;

    /**
     * This method can be used to get direct access to a transport's underlying data. It should
     * only be used if read() and write() are overkill (e.g. for read-only in-memory implementations).
     * 
     * @return null if direct access to data is not possible
     */
    public byte[] getBuffer() {
        return null;
    }

    /**
     * Specifies how far this transport has been advanced relative to the start of the
     * buffer. This is only needed for buffered <code>Transports</code>, for example those
     * implemented using wrap().
     * 
     * @return 0 if direct access to data is not possible
     */
    public int getPosition() {
        return 0;
    }

    /**
     * Specifies how many bytes can be read from this transport. This value is decreased when advance() is called.
     * This is only needed for buffered <code>Transports</code>, for example those
     * implemented using wrap().
     * 
     * @return -1 if direct access to data is not possible, 0 if the transport is exhausted
     */
    public int getRemaining() {
        return -1;
    }

    public void advance(int numberOfBytes) {
    }
}
