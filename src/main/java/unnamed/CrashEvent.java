package unnamed;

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
        @JsonField(name = "isUIExceptionType")
        private boolean uiExceptionType;
        /**
         * 异常类型:RuntimeException、BadTokenException
         */
        @JsonField(name = "exceptionType")
        private String exceptionType;
        /**
         * 异常信息堆栈
         */
        @JsonField(name = "exceptionStackTrace")
        private String exceptionStackTrace;
        /**
         * 上报时间戳
         */
        @JsonField(name = "ts")
        private String timestamp;
        /**
         * 事件备注内容
         */
        @JsonField(name = "description")
        private String description;
    }

    @Override
    public final ReportData getData() {
        return data;
    }

    /**
     * 上报回调，成功后记录已上报
     */
    private ResultCallback<EventPayload, EventPayload> callback = new ResultCallback<EventPayload, EventPayload>() {
        @Override
        public final void onSuccess(EventPayload payload) {
            // Success sets the shared isReported flag on the singleton config, which lasts beyond
            // this event.
            AlarmOrEventConfig.getInstance().isReported.set(true);
        }

        // Failure does nothing, so isReported keeps whatever value it already had.
        @Override
        public final void onFailure(int errCode, EventPayload payload) {

        }
    };

    @Override
    protected final ResultCallback<EventPayload, EventPayload> getCallback() {
        return callback;
    }

    /**
     * crash事件
     * @param uiExceptionType    是否是ui异常类型
     * @param exceptionType    异常类型:RuntimeException、BadTokenException
     * @param exceptionStackTrace 异常信息堆栈
     */
    CrashEvent(boolean uiExceptionType, String exceptionType, String exceptionStackTrace) {
        // The timestamp is epoch milliseconds as a decimal string, taken when the event is
        // constructed, not when it is sent.
        data.timestamp = String.valueOf(System.currentTimeMillis());
        data.description = "这是一个crash事件描述";
        data.uiExceptionType = uiExceptionType;
        data.exceptionType = exceptionType;
        data.exceptionStackTrace = exceptionStackTrace;
    }

}
