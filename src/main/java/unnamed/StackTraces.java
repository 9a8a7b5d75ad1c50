/*
 * Renders a throwable's full printStackTrace output into a String through an in-memory buffer. Any
 * exception, such as the one a null t causes, yields null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

public final class StackTraces {
	public static String toString(Throwable t) {
		String s = null;
		try {
			final ByteArrayOutputStream o = new ByteArrayOutputStream();
			final PrintWriter w = new PrintWriter(o, true);
			t.printStackTrace(w);
			w.flush();
			s = o.toString();
		} catch (Exception ignored) {
		}
		return s;
	}
}
