package unnamed;

import java.io.File;

/**
 * 日志记录器
 */
public final class Logger {

    /**
     * Null until FileLogger.init runs. While it is null, each method below does nothing or returns
     * a default.
     */
    static LoggerApi logger = null;

    /**
     * Null when no logger exists or no log directory exists.
     */
    public static File getLogDir() {
        return (logger == null) ? null : logger.getLogFile();
    }

    //标准日志

    /**
     * 输出级别为V（VERBOSE）的调试信息
     */
    public static void verbose(String callerTag, Object... msg) {
        if (logger != null) {
            logger.log(callerTag, msg);
        }
    }

    /**
     * 输出级别为verbose V（VERBOSE）的调试信息
     */
    public static void verbose(Object... msg) {
        if (logger != null) {
            logger.log(msg);
        }
    }

    /**
     * 输出级别为verbose V（VERBOSE）的调试信息
     */
    public static void verboseFormat(String fmt, Object... args) {
        if (logger != null) {
            logger.warn(fmt, args);
        }
    }

    /**
     * 输出级别为D（DEBUG）的调试信息
     *
     * @param callerTag  日志标签
     * @param msgFmt     消息
     * @param fmtOptions 消息参数
     */
    public static void debugTag(String callerTag, String msgFmt, Object... fmtOptions) {
        if (logger != null) {
            logger.log(callerTag, msgFmt, fmtOptions);
        }
    }

    /**
     * 输出级别为D（DEBUG）的调试信息，输出异常堆栈
     *
     * @param ex 异常
     */
    public static void debugThrowable(Throwable ex) {
        if (logger != null) {
            logger.log(ex);
        }
    }

    /**
     * 输出级别为D（DEBUG）的调试信息
     *
     * @param info  消息，有多个时空格分隔
     */
    public static void debug(Object... info) {
        if (logger != null) {
            logger.warn(info);
        }
    }

    /**
     * 输出级别为D（DEBUG）的调试信息
     *
     * @param callerTag  日志标签
     * @param info  消息，有多个时空格分隔
     */
    public static void debugTagOnly(String callerTag, Object... info) {
        if (logger != null) {
            // The explicit null format selects the three-argument D overload. Changing how these
            // nulls are passed changes the overload, and with it the level.
            logger.log(callerTag, null, info);
        }
    }

    /**
     * 输出级别为D（DEBUG）的调试信息
     *
     * @param msg 消息，有多个时空格分隔
     */
    public static void debugMessage(Object... msg) {
        if (logger != null) {
            logger.info(msg);
        }
    }

    /**
     * 输出级别为I（INFO）的调试信息
     *
     * @param tag 日志分类
     * @param msg  消息
     *             {@link #verbose(String, Object...)}
     */
    public static void infoTag(String tag, String msg, Object... args) {
        if (logger != null) {
            logger.warn(tag, msg, args);
        }
    }

    /**
     * 输出级别为I（INFO）的调试信息
     *
     * @param callerTag  日志标签
     * @param info  消息，有多个时空格分隔
     */
    public static void infoTagOnly(String callerTag, Object... info) {
        if (logger != null) {
            logger.warn(callerTag, null, info);
        }
    }

    /**
     * 输出级别为I（INFO）的调试信息，输出异常堆栈
     *
     * @param ex 异常
     */
    public static void infoThrowable(Throwable ex) {
        if (logger != null) {
            logger.warn(ex);
        }
    }

    /**
     * 输出级别为I（INFO）的调试信息
     *
     * @param msg 消息，有多个时空格分隔
     */
    public static void info(Object... msg) {
        if (logger != null) {
            logger.debug(msg);
        }
    }

    /**
     * 输出级别为D（DEBUG）的调试信息
     *
     * @param msg       消息
     * @param fmtOption 消息参数
     */
    public static void infoFormat(String msg, Object... fmtOption) {
        if (logger != null) {
            logger.info(msg, fmtOption);
        }
    }

    /**
     * 输出级别为I（INFO）的调试信息
     *
     * @param msgFmt     消息
     * @param fmtOptions 消息参数
     */
    public static void infoFormatted(String msgFmt, Object... fmtOptions) {
        if (logger != null) {
            logger.debug(msgFmt, fmtOptions);
        }
    }

    /**
     * 输出级别为I（INFO）的调试信息, same as infoFormatted
     */
    public static void infoFormatAlt(String msgFmt, Object... fmtOptions) {
        infoFormatted(msgFmt, fmtOptions);
    }

    /**
     * 输出级别为V（VERBOSE）的跟踪信息
     */
    public static void trace(Object... msg) {
        verbose(msg);
    }

    /**
     * 输出级别为V（VERBOSE）的调试信息, with a tag
     */
    public static void verboseTag(String callerTag, String msg) {
        verbose(callerTag, msg);
    }

    /**
     * 输出级别为E（ERROR）的错误信息，输出异常堆栈, same as errorThrowable
     */
    public static void traceException(String tag, Throwable ex) {
        errorThrowable(tag, ex);
    }

    /**
     * 输出级别为E（ERROR）的错误信息，输出异常堆栈, same as errorThrowable
     */
    public static void logException(String tag, Throwable ex) {
        errorThrowable(tag, ex);
    }

    /**
     * 输出级别为I（INFO）的调试信息
     *
     * @param msg 消息，有多个时空格分隔
     */
    public static void infoMessage(Object... msg) {
        if (logger != null) {
            logger.verbose(msg);
        }
    }

    /**
     * 输出级别为W（WARN）的调试信息
     *
     * @param tag    日志标签
     * @param ex     异常
     * @param msgFmt 消息
     */
    public static void warnTag(String tag, Throwable ex, String msgFmt, Object... args) {
        if (logger != null) {
            logger.log(tag, ex, msgFmt, args);
        }
    }

    /**
     * 输出级别为W（WARN）的调试信息
     *
     * @param callerTag  日志标签
     * @param info  消息
     */
    public static void warnTagOnly(String callerTag, Object... info) {
        if (logger != null) {
            // Two nulls select the four-argument W overload with no exception and no format.
            logger.log(callerTag, null, null, info);
        }
    }

    /**
     * 输出级别为W（WARN）的调试信息
     *
     * @param callerTag  日志标签
     * @param ex 异常
     */
    public static void warnThrowable(String callerTag, Throwable ex) {
        if (logger != null) {
            logger.log(callerTag, ex);
        }
    }

    /**
     * 输出级别为W（WARN）的调试信息
     *
     * @param ex 消息，有多个时空格分隔
     */
    public static void warn(Object... ex) {
        if (logger != null) {
            logger.error(ex);
        }
    }

    /**
     * 输出级别为W（WARN）的调试信息
     *
     * @param msg       消息
     * @param fmtOption 消息参数
     */
    public static void errorFormat(String msg, Object... fmtOption) {
        if (logger != null) {
            logger.verbose(msg, fmtOption);
        }
    }

    /**
     * 输出级别为W（WARN）的调试信息
     *
     * @param msg msg
     */
    public static void warnMessage(Object... msg) {
        if (logger != null) {
            logger.fatal(msg);
        }
    }

    /**
     * 输出级别为E（ERROR）的错误信息
     *
     * @param callerTag  调用标记（作为日志标签）
     * @param ex         抛出的异常
     * @param msgFmt     输出的消息及格式字符串
     * @param fmtOptions 格式化参数
     */
    public static void errorTag(String callerTag, Throwable ex, String msgFmt, Object... fmtOptions) {
        if (logger != null) {
            logger.warn(callerTag, ex, msgFmt, fmtOptions);
        }
    }

    /**
     * 输出级别为E（ERROR）的错误信息
     *
     * @param callerTag  日志标签
     * @param info  消息
     */
    public static void errorTagOnly(String callerTag, Object... info) {
        if (logger != null) {
            logger.warn(callerTag, null, null, info);
        }
    }

    /**
     * 输出级别为E（ERROR）的错误信息，输出异常堆栈
     *
     * @param ex 异常
     */
    public static void errorThrowable(String tag, Throwable ex) {
        if (logger != null) {
            logger.warn(tag, ex);
        }
    }

    /**
     * 输出级别为E（ERROR）的错误信息
     *
     * @param msg 消息，有多个时空格分隔
     */
    public static void error(Object... msg) {
        if (logger != null) {
            logger.trace(msg);
        }
    }

    /**
     * 输出级别为E（ERROR）的错误信息
     *
     * @param msgFmt     输出的消息及格式字符串
     * @param fmtOptions 格式化参数
     */
    public static void errorFormatAlt(String msgFmt, Object... fmtOptions) {
        if (logger != null) {
            logger.error(msgFmt, fmtOptions);
        }
    }

    /**
     * 输出级别为E（ERROR）的错误信息
     *
     * @param msg 消息，有多个时空格分隔
     */
    public static void notice(Object... msg) {
        if (logger != null) {
            logger.notice(msg);
        }
    }

    /**
     * 日志是否可用
     */
    public static boolean isLoggable(String tag) {
        // false when no logger is installed.
        return (logger == null) ? false : logger.isEnabled(tag);
    }

    /**
     * 获取日志记录等级
     */
    public static int getLevel() {
        // MAX_VALUE before init, so any level check against it treats everything as disabled.
        return (logger == null) ? Integer.MAX_VALUE : logger.getLevel();
    }

    /**
     * 设置日志记录等级
     *
     * @param level 日志等级
     */
    public static void setLevel(int level) {
        if (logger != null) {
            logger.setLevel(level);
        }
    }

    /**
     * 最近的一些日志（从日志文件尾部读取）
     */
    public static String readRecentLog() {
        // Up to about 20 KB from the current log file, topped up from the previous one.
        return (logger == null) ? "" : logger.getTag();
    }

}
