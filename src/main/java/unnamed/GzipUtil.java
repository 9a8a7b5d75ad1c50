/*
 * Decompresses gzip bytes into text. gunzipToString wraps the bytes in a GZIPInputStream and
 * passes it to readAllBytes, which drains the stream through a 256-byte buffer and closes it;
 * every IOException is printed and yields null instead of being thrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * 将gzip压缩数据解压成文本
 */
public final class GzipUtil {

	public static String gunzipToString(byte[] data, String charSet) {
		String jsonStr = null;

		// Null or empty input returns null; an unknown charSet name also yields null, since
		// UnsupportedEncodingException is an IOException.
		if (null != data && 0 != data.length) {
			ByteArrayInputStream in = new ByteArrayInputStream(data);

			try {
				GZIPInputStream gzipIn = new GZIPInputStream(in);
				byte[] bytes = readAllBytes(gzipIn);
				if (null != bytes) {
					jsonStr = new String(bytes, charSet);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return jsonStr;
	}

	public static byte[] readAllBytes(InputStream in) {
		int count = 0;
		byte[] tempData = new byte[256];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] result = null;
		try {
			while ((count = in.read(tempData)) >= 0) {
				out.write(tempData, 0, count);
			}
			result = out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				out.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}
}
