/*
 * Collects device metrics behind a lazily created singleton: storage totals through StatFs, total
 * RAM parsed from /proc/meminfo, free RAM and connectivity through system services, the app's
 * version name, CPU usage sampled from /proc/stat, and camera presence probed by a per-model
 * check. setContext must run before the context-based methods, which otherwise return false, -1 or
 * an empty string. It must also run before camera checks, because it fills deviceModel, which
 * stays empty and matches no branch until then. CPU and camera results are not returned:
 * requestCpuUsage and checkCameraState hand a Runnable to ThreadUtils.execute, and the result
 * comes back through the listener given.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * 设备信息工具类
 */
public final class DeviceInfo2 {
    /**
     * 设备型号
     */
    String deviceModel = "";
    /**
     * Null until setContext; isNetworkConnected, getAvailableMemoryMb and getAppVersion each test
     * it first.
     */
    private Context context;
    /**
     * Only read and written through isReady and setReady; nothing else in this class touches it.
     */
    private boolean ready;

    private DeviceInfo2() {
    }

    /**
     * 单例模式
     */
    private static DeviceInfo2 instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards; the
     * constructor is private, so this is the only way to obtain one.
     */
    public static DeviceInfo2 getInstance() {
        if (instance == null) {
            instance = new DeviceInfo2();
        }
        return instance;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Called by CollectionAlarmService.onCreate.
     */
    public void setContext(Context context) {
        this.context = context;
        // CameraCheckTask compares this value, case-insensitively, against its model names.
        this.deviceModel = Build.MODEL;
    }

    /**
     * {total, free} of the SD card (external storage) in MB.
     */
    public double[] getSDCardMemoryM() {
        return getStorageMb(Environment.getExternalStorageDirectory());
    }

    /**
     * {total, free} of the internal storage (the data partition) in MB.
     */
    public double[] getROMMemoryM() {
        return getStorageMb(Environment.getDataDirectory());
    }

    private static double[] getStorageMb(File dir) {
        StatFs stat = new StatFs(dir.getPath());
        // 1048576 is 1024 * 1024, so bytes become MB as a double; a volume of 2147483648 total
        // bytes reports 2048.0.
        return new double[]{stat.getTotalBytes() / 1048576.0, stat.getAvailableBytes() / 1048576.0};
    }

    /**
     * 判断是否有网络连接
     **/
    public boolean isNetworkConnected() {
        boolean result = false;

        if (context == null) {
            return false;
        }

        ConnectivityManager conn = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null) {
            NetworkInfo info = conn.getActiveNetworkInfo();
            // Counts as connected only when an active network exists, reports isConnected and its
            // state is CONNECTED; a null ConnectivityManager also yields false.
            if (info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED) {
                result = true;
            }
        }

        return result;
    }


    /**
     * 获取RAM最大容量
     */
    public static long getTotalMemoryMb() {
        List<String> strings = new ArrayList<String>();  // 用于存储内存信息的list
        FileReader localFileReader = null;
        BufferedReader localBufferedReader = null;


        try {
            localFileReader = new FileReader("/proc/meminfo");
            localBufferedReader = new BufferedReader(localFileReader, 8197);
            String str = "";
            while ((str = localBufferedReader.readLine()) != null) {
                if (str.trim().length() > 0) {
                    strings.add(str);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (localFileReader != null) {
                    localFileReader.close();
                }
                if (localBufferedReader != null) {
                    localBufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Only the first non-blank line is used, expected as "MemTotal:  3915876 kB": the part
        // after ':' is trimmed to "3915876 kB", the two-character unit is cut off, and 3915876 /
        // 1024 gives 3824 MB. An unreadable or empty file returns -1.
        if (strings.size() > 0) {
            String totalMem = strings.get(0);
            strings.clear();
            if (!TextUtils.isEmpty(totalMem)) {
                String memTotalStr = totalMem.split(":")[1].trim();
                if (!TextUtils.isEmpty(memTotalStr)) {
                    String substring = memTotalStr.substring(0, memTotalStr.length() - 2).trim();
                    Long totalMemory = Long.parseLong(substring);
                    return totalMemory / 1024;   //返回MB
                }
            }
        }
        return -1;


    }

    /**
     * 获取空闲的RAM大小
     */
    public long getAvailableMemoryMb() {
        // Returns -1 without a context but 0 when the ActivityManager is unavailable, so callers
        // can tell the two cases apart; availMem is in bytes and the two integer divisions give
        // whole MB.
        if (context == null) {
            return -1;
        }

        ActivityManager am = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        if (am == null) {
            return 0;
        }


        am.getMemoryInfo(mi);
        return mi.availMem / 1024 / 1024;
    }

    /**
     * 获取当前CPU使用率
     */
    public void requestCpuUsage(CpuUsageListener listener) {
        String taskTitle = "获取当前cpu使用率 ";
        CpuUsageTask cpuUsageTask = new CpuUsageTask(listener);
        // The sampling, with its 10-second sleep, happens inside CpuUsageTask, which is handed to
        // ThreadUtils.execute with a title, so the result arrives only through the listener.
        ThreadUtils.execute(taskTitle, cpuUsageTask);
    }

    /**
     * 获取设备CPU使用情况
     */
    private double calculateCpuUsage() {
        // Takes two /proc/stat snapshots ten seconds apart; busy time is user + nice + system, and
        // the sum named cpuIdleTime is the total of all eight counters. Usage is the busy delta
        // over the total delta times 100: busy 1000 to 1300 and total 5000 to 6000 give 300 / 1000
        // * 100 = 30.0. An interrupt during the sleep returns 0.
        double cpuUsage = 0;
        try {
            CpuStatus firstStatus = readCpuStatus();
            Thread.sleep(10000);
            CpuStatus secondStatus = readCpuStatus();
            long cpuTime1 = firstStatus.userTime + firstStatus.niceTime + firstStatus.systemTime;
            long cpuTime2 = secondStatus.userTime + secondStatus.niceTime + secondStatus.systemTime;
            long cpuIdleTime1 = firstStatus.userTime + firstStatus.niceTime + firstStatus.systemTime + firstStatus.idleTime + firstStatus.iowaitTime
                    + firstStatus.irqTime + firstStatus.softirqTime + firstStatus.stealTime;
            long cpuIdleTime2 = secondStatus.userTime + secondStatus.niceTime + secondStatus.systemTime + secondStatus.idleTime + secondStatus.iowaitTime
                    + secondStatus.irqTime + secondStatus.softirqTime + secondStatus.stealTime;
            cpuUsage = ((double) (cpuTime2 - cpuTime1) / (double) (cpuIdleTime2 - cpuIdleTime1)) * 100;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return cpuUsage;
    }

    /**
     * 第一次与第二次获取CPU状态的数据模型类
     */
    private final class CpuStatus {
        /**
         * Fields follow the column order of the cpu line in /proc/stat, tokens 1 to 8 after the
         * label; all default to 0.
         */
        private long userTime;
        private long niceTime;
        private long systemTime;
        private long idleTime;
        private long iowaitTime;
        private long irqTime;
        private long softirqTime;
        private long stealTime;

        @Override
        public String toString() {
            return "Status{" +
                    "userTime=" + userTime +
                    ", niceTime=" + niceTime +
                    ", systemTime=" + systemTime +
                    ", idleTime=" + idleTime +
                    ", iowaitTime=" + iowaitTime +
                    ", irqTime=" + irqTime +
                    ", softirqTime=" + softirqTime +
                    ", stealstolenTime=" + stealTime +
                    '}';
        }
    }

    private CpuStatus readCpuStatus() {
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        CpuStatus status = new CpuStatus();
        try {
            inputStreamReader = new InputStreamReader(new FileInputStream("/proc/stat"));
            bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // The first line starting with "cpu" is the aggregate line for all cores, listed
                // before cpu0, cpu1 and so on; only it is parsed, then the loop stops.
                if (line.startsWith("cpu")) {
                    StringTokenizer tok = new StringTokenizer(line);
                    List<String> list = new ArrayList<>();

                    while (tok.hasMoreElements()) {
                        list.add(tok.nextToken());
                    }
                    // A line with fewer than nine tokens throws here; the catch below swallows it
                    // and the status is returned with the fields not yet set left at 0.
                    status.userTime = Long.parseLong(list.get(1));
                    status.niceTime = Long.parseLong(list.get(2));
                    status.systemTime = Long.parseLong(list.get(3));
                    status.idleTime = Long.parseLong(list.get(4));
                    status.iowaitTime = Long.parseLong(list.get(5));
                    status.irqTime = Long.parseLong(list.get(6));
                    status.softirqTime = Long.parseLong(list.get(7));
                    status.stealTime = Long.parseLong(list.get(8));
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * 检测设备摄像头的使用情况
     */
    public void checkCameraState(CameraStateListener listener) {
        String taskTitle = "判断摄像头的使用情况";
        CameraCheckTask cameraCheckTask = new CameraCheckTask(listener);
        // The probe, including the ping branch, runs inside CameraCheckTask through
        // ThreadUtils.execute, and its outcome reaches the caller only through the listener.
        ThreadUtils.execute(taskTitle, cameraCheckTask);
    }

    /**
     * 在文件系统当中检测指定文件是否存在
     */
    private static boolean fileExists(String filePath) {
        // Null or empty paths and any exception from the check, such as a SecurityException, give
        // false.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        try {
            return (new File(filePath).exists());
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 获取应用版本号
     */
    public String getAppVersion() {
        // Returns an empty string both without a context and when the package lookup throws.
        if (context == null) {
            return "";
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    /**
     * 探测设备的摄像头,针对不同的设备,三种不同的方式
     */
    final class CameraCheckTask implements Runnable {

        private CameraStateListener listener;

        public CameraCheckTask(CameraStateListener listener) {
            this.listener = listener;
        }

        /**
         * 按设备型号选择检测方式
         */
        @Override
        public void run() {
            // Each model group has its own probe: M1, M1s and M2 ping a fixed address and pass
            // exit code 0 as success, M3s reports whether /dev/video0 exists, and M4 reports
            // /dev/video1. Any other model, including the empty string before setContext, never
            // invokes the listener.
            if ("M1".equalsIgnoreCase(deviceModel) ||
                    "M1s".equalsIgnoreCase(deviceModel) ||
                    "M2".equalsIgnoreCase(deviceModel)) {
                // -c 2 sends two echo requests and -w 10 ends ping after ten seconds at most; the
                // ping still runs when listener is null, its result is just not delivered.
                String shell = "ping -c 2 -w 10 192.168.80.80";
                ShellExecutor.ShellResult shellResult = ShellExecutor.runShell(new String[]{shell});
                if (listener != null) {
                    listener.onCameraResult(deviceModel, shellResult.exitCode == 0);
                }
            } else if ("M3s".equalsIgnoreCase(deviceModel)) {
                if (listener != null) {
                    listener.onCameraResult(deviceModel,
                            fileExists("/dev/video0"));
                }
            } else if ("M4".equalsIgnoreCase(deviceModel)) {
                if (listener != null) {
                    boolean video1Exists = fileExists("/dev/video1");
                    fileExists("/dev/video0");
                    listener.onCameraResult(deviceModel, video1Exists);
                }
            }
        }
    }

    /**
     * 探测CPU使用率
     */
    final class CpuUsageTask implements Runnable {

        private CpuUsageListener listener;

        public CpuUsageTask(CpuUsageListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            double cpuUsage = calculateCpuUsage();
            // US symbols force '.' as the decimal separator so Double.parseDouble can read the
            // text back; 30.456 becomes "30.46" and then 30.46.
            DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            if (listener != null) {
                listener.onCpuUsage(Double.parseDouble(df.format(cpuUsage)));
            }
        }
    }

    /**
     * 查询当前设备摄像头状态回调接口
     */
    public interface CameraStateListener {
        void onCameraResult(String deviceModel, boolean isOk);
    }

    /**
     * 查询设备CPU使用情况的接口
     */
    public interface CpuUsageListener {
        /**
         * Receives the percentage already rounded to two decimals by CpuUsageTask.
         */
        void onCpuUsage(double cpuUsage);
    }
}
