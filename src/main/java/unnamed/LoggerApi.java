package unnamed;

import java.io.File;

interface LoggerApi {
	void notice(Object... args);
	void trace(Object... args);
	void fatal(Object... args);
	void error(Object... args);
	/**
	 * A call whose first argument is a String binds here rather than to the plain varargs form, so
	 * that String is used as the format.
	 */
	void error(String format, Object... args);
	void verbose(Object... args);
	void verbose(String format, Object... args);
	void debug(Object... args);
	void debug(String format, Object... args);
	void info(Object... args);
	void info(String format, Object... args);
	void warn(Object... args);
	void warn(Throwable throwable);
	void warn(String format, Object... args);
	void warn(String tag, String format, Object... args);
	void warn(String format, Throwable throwable);
	void warn(String tag, Throwable throwable, String format, Object... args);
	void log(Throwable throwable);
	void log(String format, Object... args);
	void log(String tag, String format, Object... args);
	void log(String format, Throwable throwable);
	void log(String tag, Throwable throwable, String format, Object... args);
	void log(Object... args);
	String getTag();
	int getLevel();
	void setLevel(int level);
	File getLogFile();
	boolean isEnabled(String text);
}
