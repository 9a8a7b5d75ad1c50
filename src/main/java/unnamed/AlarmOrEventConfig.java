/*
 * Provides one shared instance, created when the class loads, of a configuration group named
 * alarmOrEvent with four keyed items: two booleans (IS_REPORTED, UI_EXCEPTION_TYPE) and two
 * strings (EXCEPTION_TYPE, EXCEPTION_STACKTRACE). CrashEvent sets IS_REPORTED after a successful
 * send.
 */
package unnamed;

/**
 * 告警或者事件配置类
 */
public final class AlarmOrEventConfig extends ConfigBase {

    private static AlarmOrEventConfig instance = new AlarmOrEventConfig();

    /**
     * 是否已经上报过了
     */
    public final BooleanItem isReported = new BooleanItem("IS_REPORTED");
    /**
     * 是否是ui异常类型
     */
    public final BooleanItem uiExceptionType = new BooleanItem("UI_EXCEPTION_TYPE");
    /**
     * 异常类型:RuntimeException、BadTokenException
     */
    public final StringItem exceptionType = new StringItem("EXCEPTION_TYPE");
    /**
     * 异常信息堆栈
     */
    public final StringItem exceptionStackTrace = new StringItem("EXCEPTION_STACKTRACE");

    /**
     * 获取单例
     */
    public static AlarmOrEventConfig getInstance() {
        return instance;
    }

    private AlarmOrEventConfig() {
        super("alarmOrEvent");
    }

}
