/*
 * Sends each log call to Android's logcat and, when enabled, appends it to a ring of rotating
 * files; it can also read back the most recent file content. init builds the instance and installs
 * it as Logger.logger, and the constructor resolves the storage directory and restores the
 * persisted file serial. Every public logging method compares the level field with one
 * android.util.Log priority and then calls logInternal with a fixed level letter. logInternal
 * builds the message, passes it to the matching Log method by reflection, and appends it through
 * writeLine and openLogFile. All of this runs under one lock on the class, because the builders,
 * method caches, date format and serial are shared.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class FileLogger implements LoggerApi {

    static FileLogger instance;

    /**
     * Each call replaces both instance and Logger.logger with a new logger. The prefix and suffix
     * surround the file serial, so prefix "app" with suffix ".log" gives files app0.log through
     * app9.log.
     */
    public static void init(Context context, String fileNamePrefix, String fileNameSuffix) {
        Logger.logger = instance = new FileLogger(context, fileNamePrefix, fileNameSuffix);
    }

    private static final int pid = android.os.Process.myPid();
    /**
     * Extra text put before the pid only when AppContext reports a debug build; otherwise empty.
     */
    private static final String prefix = AppContext.isDebug() ? "副号-" : "";
    /**
     * Opening of the message header, completed in formatMessage with the thread id and ']'. For
     * example, a non-debug build with pid 1234 on thread 5 gives "[1234/5]".
     */
    private static final String threadPrefix = "[" + prefix + pid + "/";

    private final boolean consoleEnabled = true;
    private final boolean fileEnabled = true;
    /**
     * Read once when the logger is built; file output needs both this and fileEnabled to be true.
     */
    private final boolean writeToFile = Defaults.isEnabled();

    /**
     * Minimum priority that is emitted, compared with android.util.Log constants. The default 4
     * equals Log.INFO, so only methods gated on INFO, WARN or ERROR produce output until setLevel
     * changes it.
     */
    private int level = 4;
    private String fileNamePrefix;
    private String fileNameSuffix;

    /**
     * A file rotates when appending a line would take it past 1 MiB, so the ten-file ring holds
     * roughly 10 MiB of history.
     */
    private int maxFileSize = 1024 * 1024;
    private int maxFileCount = 10;
    /**
     * Index of the file being written, kept in 0..maxFileCount-1 and persisted in preferences so
     * rotation resumes after a restart.
     */
    private int currentSerial = 0;
    /**
     * When true, the internal files directory is used if the external one is missing; the
     * constructor sets it false.
     */
    private boolean useInternal;

    private String externalDir = null;
    private String internalDir = null;


    /**
     * Reflected Log methods keyed by level letter, one map for (tag, msg) and one for (tag, msg,
     * Throwable). They are plain HashMaps, touched only inside logInternal's class lock.
     */
    private HashMap<String, Method> logMethodCache = new HashMap<>();
    private HashMap<String, Method> logMethodCacheThrowable = new HashMap<>();
    private final String prefName = "mxlog";
    private final String serialKey = "currentSN";

    private FileLogger(Context context, String fileNamePrefix, String fileNameSuffix) {
        this.fileNamePrefix = fileNamePrefix;
        this.fileNameSuffix = fileNameSuffix;
        this.useInternal = false;

        // The serial is read through CommonUtils' context rather than the one passed in.
        SharedPreferences prefs = CommonUtils.getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        currentSerial = prefs.getInt(serialKey, 0);
        // Either directory stays null when the platform returns null, for example when external
        // storage is unavailable; getLogFile then reports no output.
        if (externalDir == null || internalDir == null || externalDir.length() == 0 || internalDir.length() == 0) {
            File file = context.getExternalFilesDir(null);
            if (file != null) {
                externalDir = file.getAbsolutePath();
            }
            file = context.getFilesDir();
            if (file != null) {
                internalDir = file.getAbsolutePath();
            }
        }
    }

    @Override
    public final File getLogFile() {
        File result;
        boolean exist;
        if (externalDir == null) {
            exist = false;
            result = null;
        } else {
            result = new File(externalDir);
            exist = result.exists();
        }
        if (!exist) {
            if (useInternal && internalDir != null) {
                result = new File(internalDir);
                if (!result.exists()) {
                    result = null;
                }
            } else {
                result = null;
            }
        }
        return result;
    }

    private File getLogFile(int serial) {
        //获取输出路径
        File dir = getLogFile();
        // Joins prefix, serial and suffix inside the log directory, so serial 3 gives
        // <prefix>3<suffix>; returns null when there is no directory.
        return (dir == null) ? null : new File(dir, fileNamePrefix + serial + fileNameSuffix);
    }

    /**
     * Returns the file to append to. It rotates first only when size is positive and the current
     * length plus size exceeds maxFileSize, so a size of 0 never rotates.
     */
    private File openLogFile(int size) {
        SharedPreferences prefs;
        File file;
        try {
            file = getLogFile(currentSerial);
            if (file == null) {
                //不输出文件
                return null;
            } else if (size > 0 && (file.length() + size) > maxFileSize) {
                //保存当前文件，更新文件名序号，并删除最老的日志文件
                currentSerial++;
                // Wraps the serial so the files form a ring: with 10 files, serial 9 advances to
                // 0. The delete below then empties that oldest file before it is reused.
                if (currentSerial >= maxFileCount) {
                    currentSerial = 0;
                }
                prefs = CommonUtils.getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(serialKey, currentSerial);
                // apply persists asynchronously, but the in-memory serial is already updated, so
                // later calls in this process use the new file at once.
                editor.apply();

                file = getLogFile(currentSerial);
                //删除最老的日志文件
                file.delete();
            }
        } catch (Exception e) {
            // A failure drops file output for this line only. It is reported straight to Log.e
            // instead of through the logger itself.
            Log.e("MxLog", StackTraces.toString(e));
            file = null;
        }
        return file;
    }

    /**
     * SimpleDateFormat is not thread-safe; it is used only from writeLine, which runs inside
     * logInternal's class lock.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private void writeLine(String level, String tag, String msg) {
        long now = System.currentTimeMillis();
        // Appends milliseconds from now % 1000, zero-padded: 7 ms past the second gives ".007".
        String time = '[' + dateFormat.format(now) + String.format(".%03d", now % 1000) + ']';
        //一条日志信息
        String content = time + String.format(Locale.getDefault(), "%s\t%-24s\t%s\n", level, tag, msg);
        FileOutputStream writer;
        //计算日志总长度，做分页判断
        int size = content.length();
        File file = openLogFile(size);
        if (file != null) {
            //写日志文件
            writer = null;
            try {
                // Opens the file in append mode for each line and closes it in finally, so no
                // handle stays open between calls; getBytes uses the platform default charset.
                writer = new FileOutputStream(file, true);
                writer.write(content.getBytes());
            } catch (Exception e) {
                Log.e("MxLog", StackTraces.toString(e));
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reused across calls instead of reallocated, so formatMessage must run only inside the class
     * lock.
     */
    StringBuilder headerBuilder = new StringBuilder();
    StringBuilder lineBuilder = new StringBuilder();
    StringBuilder methodBuilder = new StringBuilder();

    private String formatMessage(StackTraceElement[] stackTraces, String format, Object... args) {
        //准备消息前导
        //<lineNum/lineNum/lineNum>[methodName/methodName/methodName]: message
        if (headerBuilder != null) {
            headerBuilder.delete(0, headerBuilder.length());
        }
        if (lineBuilder != null) {
            lineBuilder.delete(0, lineBuilder.length());
        }
        if (methodBuilder != null) {
            methodBuilder.delete(0, methodBuilder.length());
        }
        headerBuilder.append(threadPrefix).append(Thread.currentThread().getId()).append(']');
        if (stackTraces != null) {
            for (StackTraceElement s : stackTraces) {
                if (s != null) {
                    lineBuilder.append(s.getLineNumber()).append('/');
                    methodBuilder.append(s.getMethodName()).append('/');
                }
            }
            // Drops the trailing '/' left by the loop.
            lineBuilder.deleteCharAt(lineBuilder.length() - 1);
            methodBuilder.deleteCharAt(methodBuilder.length() - 1);
            headerBuilder
                    .append('<').append(lineBuilder.toString()).append('>')
                    .append('[').append(methodBuilder.toString()).append("]: ");
        }

        String result;

        // Without a format, the string forms of args are joined by a space and a tab, so ("x", 1)
        // gives "x \t1". Throwable-only calls pass no args, so their message is just the header.
        if (format == null) {
            StringBuilder builder = headerBuilder;
            StringBuilder sb = new StringBuilder();
            for (Object s : args) {
                if (sb.length() > 0) {
                    sb.append(" \t");
                }
                sb.append(s);
            }
            result = builder.append(sb.toString()).toString();
        } else {
            result = headerBuilder.append(String.format(format, args)).toString();
        }

        return result;
    }

    private void logInternal(String methodName, String callerTag, Throwable ex, String format, Object... args) {
        //获取调用者方法名及行号（跳过日志框架自身的调用帧）
        StackTraceElement[] stackTraces = (callerTag != null) ? null : Thread.currentThread().getStackTrace();
        // Takes frames 5 to 7, a fixed depth meant to step past the logging calls to reach the
        // caller, so adding or removing a wrapper layer shifts which frames are reported.
        // copyOfRange pads with null when the stack has fewer than 8 frames.
        StackTraceElement[] dest = (stackTraces == null) ? null : Arrays.copyOfRange(stackTraces, 5, 8);

        // One class-wide lock serializes formatting, the reflective caches and the file writes
        // across all threads.
        synchronized (FileLogger.class) {
            String message;
            String tag;
            if (callerTag != null || dest == null || dest.length <= 0 || dest[0] == null) {
                tag = callerTag;
                message = formatMessage(null, format, args);
            } else {
                // The tag is the caller's source file name without ".java", so "MainActivity.java"
                // becomes "MainActivity"; the length check needs at least one character before the
                // suffix.
                tag = dest[0].getFileName();
                int index = tag.length();
                if (index > 5 && (tag.substring(index - 5).equals(".java"))) {
                    tag = tag.substring(0, index - 5);
                }
                message = formatMessage(dest, format, args);
            }

            try {
                if (consoleEnabled) {
                    //通过反射调用 android.util.Log 中对应级别的方法
                    if (ex == null) {
                        Method logMethod = logMethodCache.get(methodName);
                        if (logMethod == null) {
                            // Finds Log.v, d, i, w or e by lowercasing the letter, once per
                            // letter, then reuses the cached Method.
                            logMethod = Log.class.getMethod(methodName.toLowerCase(Locale.getDefault()), String.class, String.class);
                            logMethodCache.put(methodName, logMethod);
                        }
                        // The receiver argument is ignored when invoking a static method.
                        logMethod.invoke(Log.class, tag, message);
                    } else {
                        Method logMethod = logMethodCacheThrowable.get(methodName);
                        if (logMethod == null) {
                            logMethod = Log.class.getMethod(methodName.toLowerCase(Locale.getDefault()), String.class, String.class, Throwable.class);
                            logMethodCacheThrowable.put(methodName, logMethod);
                        }
                        logMethod.invoke(Log.class, tag, message, ex);
                    }
                }
            } catch (Exception e) {
                // A console failure is printed and swallowed so the file write below still
                // happens.
                e.printStackTrace();
            }

            if (writeToFile && fileEnabled) {
                if (ex == null) {
                    writeLine(methodName, tag, message);
                } else {
                    // In the file, the throwable's stack trace follows the message on new lines;
                    // the console call passes the throwable to Log separately.
                    writeLine(methodName, tag, message + '\n' + CommonUtils.stackTraceToString(ex));
                }
            }
        }
    }

    @Override
    public final void log(String callerTag, Object... args) {
        // Each public method tests level against one Log priority and passes the letter that
        // matches it: VERBOSE gives V, DEBUG D, INFO I, WARN W and ERROR E.
        if (level <= Log.VERBOSE) {
            logInternal("V", callerTag, null, null, args);
        }
    }

    @Override
    public final void log(Object... args) {
        if (level <= Log.VERBOSE) {
            logInternal("V", null, null, null, args);
        }
    }

    @Override
    public final void warn(String format, Object... args) {
        if (level <= Log.VERBOSE) {
            logInternal("V", null, null, format, args);
        }
    }

    @Override
    public final void log(String callerTag, String format, Object... args) {
        if (level <= Log.DEBUG) {
            logInternal("D", callerTag, null, format, args);
        }
    }

    @Override
    public final void log(Throwable e) {
        if (level <= Log.DEBUG) {
            // The trailing null fills the format parameter, leaving args empty.
            logInternal("D", null, e, null);
        }
    }

    @Override
    public final void warn(Object... args) {
        if (level <= Log.DEBUG) {
            logInternal("D", null, null, null, args);
        }
    }

    @Override
    public final void info(String format, Object... args) {
        if (level <= Log.DEBUG) {
            logInternal("D", null, null, format, args);
        }
    }

    @Override
    public final void info(Object... args) {
        if (level <= Log.DEBUG) {
            logInternal("D", null, null, null, args);
        }
    }

    @Override
    public final void warn(String callerTag, String format, Object... args) {
        if (level <= Log.INFO) {
            logInternal("I", callerTag, null, format, args);
        }
    }

    @Override
    public final void warn(final Throwable e) {
        if (level <= Log.INFO) {
            logInternal("I", null, e, null);
        }
    }

    @Override
    public final void debug(Object... args) {
        if (level <= Log.INFO) {
            logInternal("I", null, null, null, args);
        }
    }

    @Override
    public final void debug(String format, Object... args) {
        if (level <= Log.INFO) {
            logInternal("I", null, null, format, args);
        }
    }

    @Override
    public final void verbose(Object... args) {
        if (level <= Log.INFO) {
            logInternal("I", null, null, null, args);
        }
    }

    @Override
    public final void log(String callerTag, Throwable e, String format, Object... args) {
        if (level <= Log.WARN) {
            logInternal("W", callerTag, e, format, args);
        }
    }

    @Override
    public final void log(String callerTag, Throwable e) {
        if (level <= Log.WARN) {
            logInternal("W", callerTag, e, null);
        }
    }

    @Override
    public final void error(Object... args) {
        if (level <= Log.WARN) {
            logInternal("W", null, null, null, args);
        }
    }

    @Override
    public final void verbose(String format, Object... args) {
        if (level <= Log.WARN) {
            logInternal("W", null, null, format, args);
        }
    }

    @Override
    public final void fatal(Object... args) {
        if (level <= Log.WARN) {
            logInternal("W", null, null, null, args);
        }
    }


    @Override
    public final void warn(String callerTag, Throwable e, String format, Object... args) {
        if (level <= Log.ERROR) {
            logInternal("E", callerTag, e, format, args);
        }
    }

    @Override
    public final void warn(String callerTag, Throwable e) {
        if (level <= Log.ERROR) {
            logInternal("E", callerTag, e, null);
        }
    }

    @Override
    public final void trace(Object... args) {
        if (level <= Log.ERROR) {
            logInternal("E", null, null, null, args);
        }
    }

    @Override
    public final void error(String format, Object... args) {
        if (level <= Log.ERROR) {
            logInternal("E", null, null, format, args);
        }
    }

    @Override
    public final void notice(Object... args) {
        if (level <= Log.ERROR) {
            logInternal("E", null, null, null, args);
        }
    }

    @Override
    public final boolean isEnabled(String tag) {
        // Asks the platform's per-tag setting at INFO, independent of the level field.
        return Log.isLoggable(tag, Log.INFO);
    }

    @Override
    public final int getLevel() {
        return level;
    }

    @Override
    public final void setLevel(final int level) {
        this.level = level;
    }

    /**
     * Returns recent log text. When the current file is shorter than the request, the remainder
     * comes from the tail of the previous file in the ring. For ASCII text, a 5120-byte current
     * file takes 15360 bytes from the older file and then all 5120 of its own.
     */
    @Override
    public final String getTag() {
        //读取最近的日志：当前文件不够长时，先从上一个日志文件的尾部补足
        int maxFileLength = 100 * 1024;
        int minFileLength = 20 * 1024;
        // min(100 KiB, 20 KiB) = 20480.
        int requestLength = Math.min(maxFileLength, minFileLength);
        // Size 0 means this read never rotates files.
        File currentLog = openLogFile(0);
        File olderLog;
        String olderTag;
        if ((currentLog == null) || (currentLog.length() < requestLength)) {
            int id;
            id = currentSerial - 1;
            // Serial 0 looks back to maxFileCount - 1, the last file of the ring.
            if (id < 0) {
                id = maxFileCount - 1;
            }
            olderLog = getLogFile(id);
            if ((olderLog == null) || !olderLog.exists()) {
                olderTag = "";
            } else {
                // With no current file, the whole request comes from the older file.
                olderTag = readTail(olderLog, (currentLog == null) ? requestLength : (int) (requestLength - currentLog.length()));
            }

        } else {
            olderTag = "";
        }
        return olderTag + readTail(currentLog, requestLength - olderTag.length());
    }

    /**
     * Returns the last size bytes decoded as UTF-8. A size of zero or less, or larger than the
     * file, reads the whole file; a null file or any read error gives an empty string.
     */
    private static String readTail(File file, int size) {
        String result;
        if (file == null) {
            //不输出文件
            result = "";
        } else {
            if (size <= 0 || size > file.length()) {
                size = (int) file.length();
            }
            // For example, a 30000-byte file with size 20480 starts reading at 9520.
            int pos = (int) Math.max(0, file.length() - size);
            try {
                byte[] buf = new byte[size];
                FileInputStream is = new FileInputStream(file);
                is.skip(pos);
                is.read(buf);
                is.close();
                result = new String(buf, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
                result = "";
            }
        }
        return result;
    }

}
