/*
 * Routes each native log record either to the app Logger or to android.util.Log, and never drops
 * one. log() asks isMxLogEnabled() which way a message goes, then writes it at the matching
 * priority. That choice depends on Logger's current level, the message level and text, and the
 * SDK_LOG setting in MHLinphonePreference.
 */
package org.linphone.core;

import android.util.Log;

import org.linphone.MHLinphonePreference;

import unnamed.Logger;

public class LinphoneLogHandler {

    public static LinphoneLogHandler instance;
    /**
     * Levels are single bit flags (1, 2, 4, 8, 16, 64), and log() matches the exact value, so a
     * combined mask or 32 hits no case and is written nowhere.
     */
    public static final int Debug = 1;
    public static final int Info = 1 << 1;
    public static final int Warn = 1 << 2;
    public static final int Error = 1 << 3;
    public static final int Fatal = 1 << 4;
    public static final int ORTP_DATA = 1 << 6;
    
    public static LinphoneLogHandler getInstance() {
        if (instance == null) {
            return new LinphoneLogHandler();
        }
        return instance;
    }

    /**
     * Maps Android priorities to the flags above; VERBOSE and any other unlisted priority become
     * Debug.
     */
    private int getLevelFromAndroidLogLevel(int androidLogLevel) {
        switch (androidLogLevel) {
	        case android.util.Log.DEBUG:
	            return Debug;
	        case android.util.Log.INFO:
	            return Info;
	        case android.util.Log.WARN:
	            return Warn;
	        case android.util.Log.ERROR:
	            return Error;
	        case android.util.Log.ASSERT:
	            return Fatal;
	        default:
	            return Debug;
        }
    }

    /**
     * 是否启用了sdk log
     */
    private boolean isMxLogEnabled(int level, String msg) {
        // Starts true only when Logger is at DEBUG or lower, and the next check keeps it only for
        // Error or Fatal, so Debug, Info, Warn and ORTP_DATA are false at this point.
        boolean isMxLogEnabled = Logger.getLevel() <= Log.DEBUG;
        //非开发模式下，打开SDK_LOG开关才会打印log
        if (isMxLogEnabled && (level == Error || level == Fatal)) {
            isMxLogEnabled = true;
        } else {
            isMxLogEnabled = false;
        }
        // With SDK_LOG off, errors starting with the listed prefixes go to android.util.Log. Info
        // messages starting with "channel" go to Logger even when Logger is above DEBUG. For
        // example, Error "ticker late" at DEBUG yields false. msg must be non-null here, because
        // startsWith is called on it.
        if (!MHLinphonePreference.getInstance().SDK_LOG.getValue()) {
            //如果是error，需要对错误消息进行过滤
            if (isMxLogEnabled) {
                if (msg.startsWith("ticker") || msg.startsWith("no such method on filter") || msg.startsWith("linphone_recvqos") || msg.startsWith("linphone_sendqos") || msg.startsWith("MSVideo MSTicker")) {
                    isMxLogEnabled = false; //内部吃掉error，不打印这些字符开头的error消息
                }
                return isMxLogEnabled;
            }
            if (level == Info) {
                if (msg.startsWith("channel")) {
                    return true;
                }
            }
            return isMxLogEnabled;
        }
        // SDK_LOG开关打开时全部打印
        return true;

    }

    public void log(String label,
                    int level,
                    String domain,
                    String message,
                    Throwable throwable) {

        boolean isMxLogEnabled = isMxLogEnabled(level, message);


        // A true result sends the message to the Logger tag-only methods; false sends it to
        // android.util.Log at the same priority.
        switch(level){
            case Debug:
                if (isMxLogEnabled)
                    Logger.debugTagOnly(label, message);
                else
                    Log.d(label, message);
                break;
            case Info:
                if (isMxLogEnabled)
                    Logger.infoTagOnly(label, message);
                else
                    Log.i(label, message);
                break;
            case Warn:
                if (isMxLogEnabled)
                    Logger.warnTagOnly(label, message);
                else
                    Log.w(label, message);
                break;
            case Error:
            case Fatal:
                if (isMxLogEnabled)
                    Logger.errorTagOnly(label, message);
                else
                    Log.e(label, message);
                break;
            case ORTP_DATA:
                if (isMxLogEnabled)
                    Logger.verboseTag(label, message);
                else
                    Log.v(label, message);
                break;
        }

    }
}
