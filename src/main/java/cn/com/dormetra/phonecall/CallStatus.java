/*
 * Relation states packed into bit fields. The low two bits hold the outcome (removed, pending,
 * accepted or rejected), 16 or 32 marks a sent or received request, and 0x100 marks it read.
 * fromCode maps a stored integer back to a constant, and the is* methods each test one field.
 */
package cn.com.dormetra.phonecall;

import junit.framework.Assert;

public enum CallStatus {

    PENDING(CallStatus.READ | CallStatus.STATUS_PENDING),
    ACCEPTED(CallStatus.READ | CallStatus.STATUS_ACCEPTED),
    REJECTED(CallStatus.READ | CallStatus.STATUS_REJECTED),
    SEND_PENDING(CallStatus.READ | CallStatus.REQUEST_WAY_SEND | CallStatus.STATUS_PENDING),
    SEND_ACCEPTED(CallStatus.READ | CallStatus.REQUEST_WAY_SEND | CallStatus.STATUS_ACCEPTED),
    SEND_REJECTED(CallStatus.READ | CallStatus.REQUEST_WAY_SEND | CallStatus.STATUS_REJECTED),
    /**
     * The only constant without READ, so it is the only unread state; its code is 32|1 = 33.
     */
    RECV_PENDING_UNREAD(CallStatus.REQUEST_WAY_RECV | CallStatus.STATUS_PENDING),
    RECV_PENDING_READ(CallStatus.READ | CallStatus.REQUEST_WAY_RECV | CallStatus.STATUS_PENDING),
    RECV_ACCEPTED(CallStatus.READ | CallStatus.REQUEST_WAY_RECV | CallStatus.STATUS_ACCEPTED),
    RECV_REJECTED(CallStatus.READ | CallStatus.REQUEST_WAY_RECV | CallStatus.STATUS_REJECTED),
    PEER_REMOVED(CallStatus.READ | CallStatus.STATUS_REMOVED);

    private static final int STATUS_REMOVED = 0; // 两边或者一方将对方删除

    private static final int STATUS_PENDING = 1;

    private static final int STATUS_ACCEPTED = 2;

    private static final int STATUS_REJECTED = 3;

    private static final int REQUEST_WAY_SEND = 16; // 发送申请

    private static final int REQUEST_WAY_RECV = 32; // 接收申请

    private static final int READ = 0x100; // 是否为已读状态

    /**
     * 状态值,做了掩码的定义
     */
    int status;

    CallStatus(int status) {
        this.status = status;
    }

    public final static CallStatus fromCode(int status) {
        CallStatus result = null;
        for (CallStatus one : values()) {
            if (one.status == status) {
                result = one;
                break;
            }
        }
        // An unknown positive code fails the assertion, while zero or negative codes just return
        // null; for example, fromCode(0) is null because PEER_REMOVED is 0x100|0 = 256.
        Assert.assertTrue(status <= 0 || result != null);
        return result;
    }

    public final boolean isPending() {
        return (status & 3) == STATUS_PENDING;
    }

    public final boolean isAccepted() {
        // PEER_REMOVED has outcome bits 0, so it is named explicitly to count as accepted.
        return (status & 3) == STATUS_ACCEPTED || this == PEER_REMOVED;
    }

    public final boolean isRejected() {
        return (status & 3) == STATUS_REJECTED;
    }

    public final boolean isRecvRequest() {
        // Masks the two direction bits; for example, RECV_ACCEPTED (0x100|32|2) gives 32.
        return (status & 0x30) == REQUEST_WAY_RECV;
    }

    public final boolean isPeerRemoved() {
        return this == PEER_REMOVED;
    }
}
