/*
 * Serializable server settings read by Gson. It holds four address lists keyed login_security,
 * login_cas, login_business and login_securityAP, the HTTP, HTTPS and WebSocket ports as strings,
 * and switches for HTTPS and SIP TLS. The two switches have no getters, so they are written by
 * Gson or the setters and read here only by toString. Arrays are stored and returned as the same
 * reference, so a caller's changes to an array show up in this object.
 */
package cn.com.dormetra.entity;

import java.io.Serializable;
import java.util.Arrays;

import com.google.gson.annotations.SerializedName;

public class ServerInfo implements Serializable
{
    @SerializedName(value = "login_security")
    private String[] loginSecurity;
    @SerializedName(value = "login_cas")
    private String[] loginCas;
    /**
     * The JSON key login_business maps to the loginPgm field and its getter and setter.
     */
    @SerializedName(value = "login_business")
    private String[] loginPgm;
    @SerializedName(value = "login_securityAP")
    private String[] loginSecurityAP;

    /**
     * Ports are kept exactly as the JSON text, not checked or parsed here; a missing key leaves
     * null.
     */
    @SerializedName(value = "http_port")
    private String httpPort;

    @SerializedName(value = "https_port")
    private String httpsPort;

    @SerializedName(value = "websocket_port")
    private String websocketPort;

    // 是否打开https
    @SerializedName(value = "https")
    private boolean isOpenHTTPS;

    // 是否打开tls
    @SerializedName(value = "tls")
    private boolean isOpenSIPTLS;

    public String[] getLoginSecurity()
    {
        // Returns the stored array itself, not a copy.
        return loginSecurity;
    }

    public void setLoginSecurity(String[] loginSecurity)
    {
        this.loginSecurity = loginSecurity;
    }

    public String[] getLoginCas()
    {
        return loginCas;
    }

    public void setLoginCas(String[] loginCas)
    {
        this.loginCas = loginCas;
    }

    public String[] getLoginPgm()
    {
        return loginPgm;
    }

    public void setLoginPgm(String[] loginPgm)
    {
        this.loginPgm = loginPgm;
    }

    public String[] getLoginSecurityAP()
    {
        return loginSecurityAP;
    }

    public void setLoginSecurityAP(String[] loginSecurityAP)
    {
        this.loginSecurityAP = loginSecurityAP;
    }

    public String getHttpPort()
    {
        return httpPort;
    }

    public void setHttpPort(String httpPort)
    {
        this.httpPort = httpPort;
    }

    public String getHttpsPort()
    {
        return httpsPort;
    }

    public void setHttpsPort(String httpsPort)
    {
        this.httpsPort = httpsPort;
    }

    public String getWebsocketPort()
    {
        return websocketPort;
    }

    public void setWebsocketPort(String websocketPort)
    {
        this.websocketPort = websocketPort;
    }

    public void setOpenHTTPS(boolean openHTTPS){
        isOpenHTTPS = openHTTPS;
    }

    public void setOpenSIPTLS(boolean openSIPTLS){
        isOpenSIPTLS = openSIPTLS;
    }

    @Override
    public String toString()
    {
        // Arrays.toString prints each array's contents, and "null" for an array that is missing.
        return "ServerInfo{" +
                "loginSecurity=" + Arrays.toString(loginSecurity) +
                ", loginCas=" + Arrays.toString(loginCas) +
                ", loginPgm=" + Arrays.toString(loginPgm) +
                ", loginSecurityAP=" + Arrays.toString(loginSecurityAP) +
                ", httpPort='" + httpPort + '\'' +
                ", httpsPort='" + httpsPort + '\'' +
                ", websocketPort='" + websocketPort + '\'' +
                ", isOpenHTTPS=" + isOpenHTTPS +
                ", isOpenSIPTLS=" + isOpenSIPTLS +
                '}';
    }
}
