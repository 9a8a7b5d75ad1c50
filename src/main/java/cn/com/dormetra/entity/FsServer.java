/*
 * A server entry with public mutable fields: host, domain, weight, enabled flag, retry count and
 * defined flag. Static fields shared process-wide hold the default host and domain, the server
 * lists and the current server. copy() and clone() both return a shallow field-by-field copy made
 * by Object.clone.
 */
package cn.com.dormetra.entity;

import java.util.List;

public class FsServer implements Cloneable {

    public String host = null; //主机地址
    public String domain = null; //主机域名
    public int weight = 0; //权重值
    public boolean enabled = true;
    public int retryCount = 0;
    public boolean defined = false;

    public static String defaultHost = null;
    public static String defaultDomain = null;
    public static List<FsServer> serverList = null;
    public static List<FsServer> definedServers = null;
    public static FsServer currentServer = null;

    @Override
    public Object clone() throws CloneNotSupportedException {
        FsServer server = copy();
        return server;
    }

    @Override
    public String toString() {
        return "host=" + host + "domain=" + domain + "weight=" + weight + "isDefined=" + defined;
    }

    public final FsServer copy() {
        FsServer mServer = null;
        try {
            // Works because the class implements Cloneable; the fields are primitives and Strings,
            // so the copy shares nothing mutable. If cloning fails, copy() returns null.
            mServer = (FsServer) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return mServer;
    }
}
