/*
 * Pairs a contact, fixed at construction, with an active flag that starts false and can be
 * toggled.
 */
package unnamed;

import cn.com.dormetra.phonecall.Contact;

public final class CallSessionHolder {
    private Contact callSession;

    private boolean active = false;

    public CallSessionHolder(Contact callSession) {
        this.callSession = callSession;
    }

    public final Contact getCallSession() {
        return callSession;
    }

    public final boolean isActive() {
        return active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }
}
