/*
 * Adapts an InputStream and an OutputStream to the transport's read and write calls, wrapping each
 * IOException in a TransportException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A <code>Transport</code> implementation using <code>InputStream</code>s and <code>OutputStream</code>s.
 */
public final class StreamTransport extends AbstractTransport {
	protected InputStream input = null;
	protected OutputStream output = null;

	/**
	 * Leaves both streams null, so reads and writes throw until the fields are set.
	 */
	protected StreamTransport() {
	}

	/**
	 * Constructor for a transport that only writes output.
	 */
	public StreamTransport(OutputStream output) {
		// Output-only: read throws as long as input stays null.
		this.output = output;
	}

	@Override
	public final int read(byte[] buffer, int offset, int length) throws TransportException {
		if (this.input == null) {
			throw new TransportException("Cannot read from null inputStream");
		}

		int count;
		try {
			count = this.input.read(buffer, offset, length);
		} catch (IOException e) {
			throw new TransportException(e);
		}
		// End of stream (-1) becomes a TransportException, so callers never see a negative count;
		// a count of 0 is passed through.
		if (count < 0) {
			throw new TransportException((byte) 0);
		}
		return count;
	}

	@Override
	public final void write(byte[] buffer, int offset, int length) throws TransportException {
		if (this.output == null) {
			throw new TransportException("Cannot write to null outputStream");
		}

		try {
			this.output.write(buffer, offset, length);
		} catch (IOException e) {
			throw new TransportException(e);
		}
	}
}
