package org.linphone.core;

/*
 * Stand-in for the SIP/media SDK's org.linphone.core.ErrorInfo: the SIP status code and reason
 * with which a call ended (0 and null while nothing went wrong).
 */
public class ErrorInfo {
    private final int protocolCode;
    private final String details;

    ErrorInfo(int protocolCode, String details) {
        this.protocolCode = protocolCode;
        this.details = details;
    }

    public int getProtocolCode() {
        return protocolCode;
    }

    public String getDetails() {
        return details;
    }
}
