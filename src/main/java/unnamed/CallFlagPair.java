/*
 * Pairs a conference member with a boolean flag, both fixed at construction and read back through
 * getters.
 */
package unnamed;

import com.telvilix.mhsdk.conf.ConfMember;

public final class CallFlagPair {
    private boolean flag;
    private ConfMember call;
    public CallFlagPair(ConfMember call, boolean flag) {
        this.flag = flag;
        this.call = call;
    }

    public final boolean getFlag() {
        return this.flag;
    }

    public final ConfMember getCall() {
        return this.call;
    }
}
