/*
 * Packages one crash as a report item. The constructor fills a data object with the UI flag,
 * exception type, stack trace, a creation timestamp and a fixed description; getData exposes that
 * object, and getCallback supplies the callback for the send. A successful send sets the shared
 * isReported flag in AlarmOrEventConfig, and a failure changes nothing.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * crash事件
 */
public final class CrashEvent extends CrashReportItem {
     /**
     * 事件描述信息
     */
    private final CrashEventData data = new CrashEventData();

    /**
     * crash事件数据层
     */
    private final class CrashEventData extends ReportData {
        /**
         * 是否是ui异常类型
         */
        @SerializedName(value = "isUIExceptionType")
        private boolean uiExceptionType;
        /**
         * 异常类型:RuntimeException、BadTokenException
         */
        @SerializedName(value = "exceptionType")
        private String exceptionType;
        /**
         * 异常信息堆栈
         */
        @SerializedName(value = "exceptionStackTrace")
        private String exceptionStackTrace;
        /**
         * 上报时间戳
         */
        @SerializedName(value = "ts")
        private String timestamp;
        /**
         * 事件备注内容
         */
        @SerializedName(value = "description")
        private String description;
    }

    @Override
    public final ReportData getData() {
        return data;
    }

    /**
     * 上报回调，成功后记录已上报
     */
    private RequestCallbacks<JsonObject, JsonObject> callback = new RequestCallbacks<JsonObject, JsonObject>() {
        @Override
        public final void onSuccess(JsonObject payload) {
            // This is the only write to isReported in this class, so the flag keeps its earlier
            // value until a send succeeds.
            AlarmOrEventConfig.getInstance().isReported.set(true);
        }

        @Override
        public final void onFailure(int errCode, JsonObject payload) {

        }
    };

    @Override
    protected final RequestCallbacks<JsonObject, JsonObject> getCallback() {
        return callback;
    }

    /**
     * crash事件
     * @param uiExceptionType    是否是ui异常类型
     * @param exceptionType    异常类型:RuntimeException、BadTokenException
     * @param exceptionStackTrace 异常信息堆栈
     */
    CrashEvent(boolean uiExceptionType, String exceptionType, String exceptionStackTrace) {
        // The timestamp is taken when the event is built, not when it is sent, and is stored as
        // milliseconds in a decimal string.
        data.timestamp = String.valueOf(System.currentTimeMillis());
        data.description = "这是一个crash事件描述";
        data.uiExceptionType = uiExceptionType;
        data.exceptionType = exceptionType;
        data.exceptionStackTrace = exceptionStackTrace;
    }

}
