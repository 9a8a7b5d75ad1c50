package cn.com.dormetra.entity;

/**
 * Reply of the update check (GET /upgrade/cu/update): result is "success" when it worked,
 * forceUpdate 1 makes the update compulsory. downloadResult is set locally by the download.
 */
public class UpdateInfoFromServer {
    private String result;
    private String version;
    private int forceUpdate;
    private String tips;
    private String url;
    private String fileName;
    private long totalSize;
    private transient int downloadResult;

    public String getResult() {
        return result;
    }

    public String getVersion() {
        return version;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public String getTips() {
        return tips;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getDownloadResult() {
        return downloadResult;
    }

    public void setDownloadResult(int downloadResult) {
        this.downloadResult = downloadResult;
    }
}
