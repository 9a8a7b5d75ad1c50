/*
 * Gathers diagnostic logs: it sets the logger's level when the class loads, records a short logcat
 * capture to a file, and packs recent log files plus the call database into a ZIP. captureLogcat
 * writes logcat_on_launch.log, which collectLogFiles later includes, so that content only appears
 * in a ZIP built after a capture. Internal or test builds get more files per ZIP and a larger
 * reported size limit.
 */
package unnamed;

import android.util.Log;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.PhoneCallDatabase;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class LogCollector {

    /**
     * Holds the modification time read once at collection, so sorting uses that snapshot instead
     * of rereading the file. compareTo returns 1 when the other file is newer, placing this one
     * after it.
     */
    private static final class TimedFile implements Comparable {

        // Newest files sort first
        @Override
        public final int compareTo(Object another) {
            TimedFile anotherObj = (TimedFile) another;
            if (anotherObj.lastModified > lastModified) {
                return 1;
            } else if (anotherObj.lastModified == lastModified) {
                return 0;
            } else {
                return -1;
            }
        }

        long lastModified;
        File file;

        TimedFile(long lastModified, File file) {
            this.lastModified = lastModified;
            this.file = file;
        }
    }

    static {
        // Runs once when the class first loads, so later changes to those flags take effect only
        // if initLogLevel is called again.
        initLogLevel();
    }

    static void initLogLevel() {
        if (AppSettings.getInstance().internalUpgrade.get() || PreferenceStore.isInternalVersion()) {
            Logger.setLevel(Log.VERBOSE);
        } else {
            Logger.setLevel(Log.INFO);
        }
    }

    /**
     * Returns up to fileCountLimit of the newest files named "acmelink…log", then always appends
     * the call database file and logcat_on_launch.log, whether or not they exist. With a limit of
     * 4 and 7 matching files, the result has 4 + 2 = 6 entries. A null log directory yields an
     * empty list.
     */
    private static ArrayList<File> collectLogFiles(int fileCountLimit) {
        ArrayList<File> collectedFiles = new ArrayList<>();
        File logDirPath = Logger.getLogDir();
        if (logDirPath == null) {
            Logger.warn("log dir is null");
        } else {
            File[] allFiles = logDirPath.listFiles();
            ArrayList<TimedFile> sortedFiles = new ArrayList<>();
            for (File logFilePath : allFiles) {
                String fileName = logFilePath.getName();
                if (fileName.startsWith("acmelink") && fileName.endsWith("log")) {
                    sortedFiles.add(new TimedFile(logFilePath.lastModified(), logFilePath));
                }
            }
            Collections.sort(sortedFiles);
            if (fileCountLimit >= sortedFiles.size()) {
                fileCountLimit = sortedFiles.size();
            }
            for (int i = 0; i < fileCountLimit ; i++) {
                collectedFiles.add(sortedFiles.get(i).file);
            }
            String dbPathName = PhoneCallDatabase.getInstance().getDatabaseName();
            collectedFiles.add(PhoneCallApplication.getInstance().getDatabasePath(dbPathName));
            collectedFiles.add(new File(logDirPath, "logcat_on_launch.log"));
        }
        return collectedFiles;
    }

    public static File getZipLog() {
        return createZipLog();
    }

    private static boolean isLogEnabled() {
        return AnalyticsHelper2.isTestEnvironment() || AppSettings.getInstance().internalUpgrade.get() || PreferenceStore.isInternalVersion();
    }

    public static int getMaxLogSize() {
        // Gives 2048 * 1024 = 2,097,152 bytes when logging is enabled, otherwise 640 * 1024 =
        // 655,360 bytes.
        return isLogEnabled() ? 2048 * 1024 : 640 * 1024;
    }

    /**
     * Writes the ZIP to a fixed name in the log directory, truncating any earlier one, and returns
     * it. Returns null if the directory is null or if opening or closing the archive fails. An
     * unreadable file is printed and skipped, but its entry is already added, so it appears with
     * no content.
     */
    private static File createZipLog() {
        File dir = Logger.getLogDir();
        if (dir == null) {
            return null;
        }
        File zipFile = new File(dir, "andoird_ziplog");

        // Takes the 11 newest log files for internal or test builds and 4 otherwise, plus the two
        // extra files collectLogFiles adds.
        ArrayList<File> logFiles = collectLogFiles(isLogEnabled() ? 11 : 4);

        byte[] buffer = new byte[1024];
        InputStream in = null;
        ZipOutputStream zout = null;
        try {
            // 创建ZIP
            zout = new ZipOutputStream(new FileOutputStream(zipFile.getAbsolutePath()));
            zout.setLevel(Deflater.BEST_COMPRESSION);
            // 压缩文件
            for (File logFile : logFiles) {
                try {
                    ZipEntry entry = new ZipEntry(logFile.getName());
                    entry.setSize(logFile.length());
                    entry.setTime(logFile.lastModified());
                    zout.putNextEntry(entry);
                    // Closes the previous file's stream before opening the next, so at most one
                    // input is open at a time.
                    if (in != null) {
                        in.close();
                    }
                    in = new BufferedInputStream(new FileInputStream(logFile));
                    int read;
                    while ((read = in.read(buffer, 0, buffer.length)) != -1) {
                        zout.write(buffer, 0, read);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                in.close();
            }
            zout.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                if (zout != null) {
                    zout.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return zipFile;
    }


    /**
     * Copies logcat output to logcat_on_launch.log for about two seconds, then clears the logcat
     * buffer. The timer only sets a flag, which is checked after each line, so the copy stops at
     * the first line written after two seconds. If logcat emits no further line, readLine keeps
     * blocking.
     */
    public static void captureLogcat() {

        final boolean[] killed = {false};

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                killed[0] = true;
                timer.cancel();
            }
        }, 2000L);

        Process p = null;
        FileWriter fout = null;
        BufferedReader read = null;
        try {
            p = Runtime.getRuntime().exec("logcat -v time");
            Logger.debug(p);
            DataOutputStream os = new DataOutputStream(p.getOutputStream());
            os.flush();

            File dir = Logger.getLogDir();
            if (dir == null) {
                Logger.warn("log dir is null");
                return;
            }
            File file = new File(dir, "logcat_on_launch.log");
            Logger.debug(file);
            // Appends when the file exists and is under 1024 * 500 = 512,000 bytes, otherwise
            // starts it over, so the file resets once it passes that size.
            fout = new FileWriter(file, file.exists() && file.length() < 1024 * 500);

            read = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while (null != (line = read.readLine())) {
                fout.write(line + "\r\n");
                // stop once the timer has fired
                if (killed[0]) {
                    read.close();
                    fout.close();
                    p.destroy();
                    killed[0] = false;
                    break;
                }
            }
        } catch (Exception e) {
            Logger.errorThrowable(null, e);
        } finally {
            // Runs even when the log directory is null and the method returns early, so the
            // process is destroyed and "logcat -c" clears the buffer, followed by a 100 ms pause.
            if (p != null) {
                p.destroy();
            }
            try {
                Runtime.getRuntime().exec("logcat -c");
                ThreadUtils.sleep(100L);
                Logger.debug("logcat cleared");
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (read != null) {
                    read.close();
                }
                if (fout != null) {
                    fout.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
