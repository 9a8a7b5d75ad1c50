/*
 * Static helpers used across the code: format checks for phone numbers, account numbers and digit
 * codes, null-aware equality and array search, and an app storage path cached for up to a minute.
 * It also covers text baseline and calendar helpers, file copying, MD5 and hex formatting,
 * query-string parsing, list and array conversion, stack-trace formatting, value clamping and
 * build-dependent assertions. getCacheDir keeps its result in the static cacheDir and cacheTime
 * fields between calls. Several helpers return -1, null or empty results instead of throwing on
 * bad input.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import junit.framework.Assert;

public final class CommonUtils {
    /**
    手机号码
    */
    public static boolean isPhoneNumber(String phoneNumber) {
        // Matches exactly 11 digits with a nonzero first digit, e.g. "12345678901" passes and
        // "02345678901" fails; a null argument throws NullPointerException.
        return phoneNumber.matches("[1-9][0-9]{10}");
    }

    /**
    帐号: 11位数字
    */
    public static boolean isAccountNumber(String accountNumber) {
        // The length check leaves only 11-character strings, so together with the 5–18 digit
        // pattern just 11-digit strings pass.
        if (accountNumber.length() != 11) {
            return false;
        }
        return accountNumber.matches("[0-9]{5,18}");
    }

    /**
    验证码4~16位数字
    */
    public static boolean isDigitCode(String code) {
        return code.matches("[0-9]{4,16}");
    }

    public static <T> int indexOf(T[] array, T ele) {
        // Casting to Object routes the call to the reflective overload below, so both overloads
        // share one search.
        return indexOf((Object) array, ele);
    }

    public static <T> int indexOf(Object objarr, T ele) {
        // Null and non-array arguments give -1 rather than an exception.
        if (objarr == null || !objarr.getClass().isArray()) {
            return -1;
        }
        // java.lang.reflect.Array also reads primitive arrays and boxes each element, so
        // indexOf(new int[]{3, 5}, 5) returns 1 through Integer.equals.
        final int total = Array.getLength(objarr);
        for (int i = 0; i < total; ++i) {
            if (isEqual(Array.get(objarr, i), ele)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * `obj1`/`obj2`两个object是否相等, 考虑到null的处理
     */
    public static boolean isEqual(Object obj1, Object obj2) {
        // Two nulls count as equal, and one null against a non-null as unequal; otherwise the
        // first object's equals decides.
        return obj1 == obj2 ? true : (obj1 != null && obj2 != null ? obj1.equals(obj2) : false);
    }

    public static boolean equalsIgnoreCase(String s1, String s2) {
        // Same null rules as isEqual but case-insensitive; a non-null s1 against a null s2 gives
        // false from String.equalsIgnoreCase.
        return s1 == s2 ? true : (s1 == null ? false : s1.equalsIgnoreCase(s2));
    }

    /**
    是否主线程
    */
    public static boolean isMainThread() {
        // Compares the calling thread's Looper with the main one; a thread with no Looper gets
        // null and so reads as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** 获取缓存目录, 如果需要返回以`/`结尾的路径的话, 参数传`true` */
    public static String getCacheDir(boolean tailSlash) {
        final long NOW = System.currentTimeMillis();
        // The path is recomputed on the first call (cacheTime 0), once 60 seconds have passed, or
        // when the clock reads at or before the last cache time; otherwise the stored value is
        // returned.
        if (NOW <= cacheTime || NOW - cacheTime >= 60000) {
            final File dir;
            if (Defaults.useInternalStorage()) {
                dir = AppContext.getContext()
                    .getFilesDir();
            } else {
                dir = AppContext.getContext()
                    .getExternalFilesDir(null);
            }
            // A null storage directory clears the cache and resets cacheTime to 0, so the next
            // call looks again instead of reusing null for a minute.
            if (dir == null) {
                cacheDir = null;
                cacheTime = 0;
            } else {
                final String path = dir.getAbsolutePath();
                Assert.assertNotNull(path);
                // Trailing slashes are trimmed so the stored path never ends in '/', e.g.
                // "/data/files/" becomes "/data/files", and tailSlash=true then gives back
                // "/data/files/".
                int i = path.length() - 1;
                for (; path.charAt(i) == '/' && i >= 0; --i) {}
                cacheDir = path.substring(0, i + 1);
                cacheTime = NOW;
            }
        }
        // When no directory is available the result is null whatever tailSlash is.
        return (cacheDir != null && tailSlash) ? (cacheDir + "/") : cacheDir;
    }

    public static float centerTextBaseline(Paint paint, float top, float bottom) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // FontMetrics ascent is negative and descent positive, so this centers the glyphs on the
        // midpoint: with top 0, bottom 100, ascent -40 and descent 10, base is 50 - 10 = 40 and
        // the result 40 + 25 = 65, spanning 25 to 75.
        final float base = ((top + bottom) / 2) - fm.descent;
        return base + (fm.descent - fm.ascent) / 2;
    }

    /// 把毫秒时间`time`转换成日历对象
    public static GregorianCalendar newCalendar(long time) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTimeInMillis(time);
        return c;
    }

    /**
     * Copies oldPath to newPath in 1444-byte chunks; if oldPath does not exist nothing is created,
     * and any failure is printed rather than thrown, so the caller gets no sign of it.
     */
    public static void copyFile(String oldPath, String newPath) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            int total = 0; // 读取的字节数
            final File old = new File(oldPath);
            if (old.exists()) { // 文件存在时
                in = new FileInputStream(oldPath); // 读入原文件
                out = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                int byteread;
                while ( (byteread = in.read(buffer)) != -1 ) {
                    total += byteread; // 字节数 文件大小
                    System.out.println(total);
                    out.write(buffer, 0, byteread);
                }
                // Streams are closed here on success and again in finally; closing an already
                // closed file stream has no effect.
                in.close();
                out.close();
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 将字节数组转换成字符串
    public static final String bytesToHex(byte[] arr) {
        // Each byte becomes two uppercase hex digits, e.g. {0x0A, (byte) 0xFF} gives "0AFF"; the
        // buffer starts at arr.length capacity and grows as needed.
        final StringBuffer sb = new StringBuffer(arr.length);
        for (int i = 0; i < arr.length; ++i) {
            // Masking with 0xFF treats the byte as unsigned, so (byte) -1 gives "ff" instead of
            // "ffffffff".
            final String s = Integer.toHexString(0xFF & arr[i]);
            if (s.length() < 2) {
                sb.append(0);
            }
            sb.append(s.toUpperCase(Locale.getDefault()));
        }
        return sb.toString();
    }

    public static String md5(String text) {
        // getBytes uses the platform default charset, so the digest of non-ASCII text depends on
        // that charset.
        byte[] bytes = text.getBytes();
        byte[] digest = digestMd5(bytes);
        StringBuffer sb = new StringBuffer(digest.length);
        // Same hex formatting as bytesToHex but lowercase, giving 32 characters for a 16-byte
        // digest; the empty array digestMd5 returns on failure yields "".
        for (int j = 0;; j++) {
            if (j >= digest.length) {
                return sb.toString();
            }
            String hex = Integer.toHexString(0xFF & digest[j]);
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex.toLowerCase(Locale.getDefault()));
        }
    }

    private static byte[] digestMd5(byte[] bytes) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(
                  bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // If MD5 is unavailable an empty array is returned instead of throwing.
            digest = new byte[0];
        }
        return digest;
    }

    public static long parseLong(String src) {
        try {
            // Returns -1 for null or unparsable input such as "12a", so -1 cannot tell a failure
            // from the input "-1".
            return Long.valueOf(src);
        } catch (Exception e) {
            return -1;
        }
    }

    public static Context getContext() {
        return AppContext.getContext();
    }

    public static Resources getResources() {
        return AppContext.getResources();
    }

    public static boolean isDigitsOnly(String str) {
        // Null, empty and whitespace-only strings give false; the match runs on the untrimmed
        // string, so " 12" also gives false while "0012" gives true.
        return (str != null && str.trim().length() != 0) ? Pattern.compile("[0-9]*", Pattern.CASE_INSENSITIVE)
            .matcher(str)
            .matches() : false;
    }

    public static ArrayList<Long> toLongList(long ids[]) {
        final ArrayList<Long> idList = new ArrayList<Long>();
        // A null array gives an empty list rather than null.
        if (ids != null) {
            for (long id : ids) {
                idList.add(Long.valueOf(id));
            }
        }
        return idList;
    }

    public static long[] toLongArray(List<Long> ids) {
        long[] idArray = null;
        if (ids == null) {
            // A null list gives an empty array; a null element inside the list throws
            // NullPointerException on unboxing.
            idArray = new long[0];
        } else {
            idArray = new long[ids.size()];
            for (int i = 0; i < ids.size(); ++i) {
                idArray[i] = ids.get(i);
            }
        }
        return idArray;
    }

    public static final class QueryParser {
        /**
         * Takes the text between the first and second '?' and splits it on '&' then '=':
         * "p?a=1&b&c=2=3" gives a="1", b="" and c="2", while empty segments are skipped. A later
         * duplicate key overwrites an earlier one, no percent-decoding is done, and a URL without
         * '?' gives an empty map.
         */
        static public HashMap<String, String> parseQuery(String url) {
            final HashMap<String, String> params;
            final String trimed = url.trim();
            String queryString = null;
            String[] paramLists = trimed.split("[?]");
            if (trimed.length() > 1 && paramLists.length > 1
                && paramLists[1] != null) {
                queryString = paramLists[1];
            }
            params = new HashMap<String, String>();
            if (null != queryString) {
                String[] paramStrings = queryString.split("[&]");
                for (String param : paramStrings) {
                    String[] kv = param.split("[=]");
                    if (kv.length > 1) {
                        params.put(kv[0], kv[1]);
                    } else if (!"".equals(kv[0])) {
                        params.put(kv[0], "");
                    }
                }
            }
            return params;
        }
    }

    /**
     * Callback base whose methods do nothing, so callers override only the ones they need.
     */
    static public class SimpleCallback {
        public void onDone() {}
        public void onResult(Object v) {}
    }

    public static interface Predicate<T> {
        public boolean test(T t);
    }

    public static interface Consumer<T> {
        public void accept(T t);
    }

    /** 返回调用栈 **/
    public static String stackTraceToString(Throwable t) {
        // Prints the throwable's full trace, causes included, into an in-memory string.
        final StringWriter s = new StringWriter();
        final PrintWriter printer = new PrintWriter(s, true);
        t.printStackTrace(printer);
        printer.flush();
        s.flush();
        return s.toString();
    }

    public static String formatStackTrace(StackTraceElement[] stackTraces) {
        final StringBuilder sb = new StringBuilder();

        if (stackTraces != null) {
            // Skips the first 4 frames and stops at frame 12, so at most 8 lines are written, each
            // ending in "\n"; traces of 4 or fewer frames give an empty string.
            final int MAX = 12;
            final int TOTAL = Math.min(MAX, stackTraces.length);
            final int SKIP = 4;
            for (int i = SKIP; i < TOTAL; ++i) {
                sb.append(stackTraces[i]);
                sb.append("\n");
            }
        }

        return sb.toString();
    }

    public static int clampLevel(int level) {
        // Limits level to 0..2, e.g. 5 becomes 2 and -3 becomes 0.
        return (int) Math.max(0, Math.min(level, 2));
    }

    public static long clampSeconds(long seconds) {
        // Caps seconds at 365 days (31,536,000) and floors them at 0; the product is computed in
        // int and fits.
        return Math.max(0, Math.min(seconds, 60 * 60 * 24 * 365));
    }

    /**
     * Cache state for getCacheDir: cacheTime holds the millisecond time of the last successful
     * lookup, and cacheDir holds the slash-trimmed path, or null after a failed lookup.
     */
    private static long cacheTime = 0;
    private static String cacheDir = "";

    public static String errorCodeSuffix(int errorCode) {
        // Release builds get an empty suffix; other builds get e.g. " errorCode=42" to append to a
        // message.
        return (EnvironmentUtil.isRelease()) ? ("") : (" errorCode=" + errorCode);
    }

    public static void check(boolean condition, String message) {
        // A failed check throws AssertionError in debug builds and is only logged otherwise, so
        // callers cannot rely on execution stopping.
        if (!condition) {
            if (AppContext.isDebug()) {
                throw new AssertionError(message);
            } else {
                Logger.error(message);
            }
        }
    }
}
