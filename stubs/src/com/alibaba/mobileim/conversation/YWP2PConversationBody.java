// Stand-in for the OpenIM SDK's body of a one-to-one conversation; the SDK is not served by any registry.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;

public final class YWP2PConversationBody extends YWConversationBody {
    private final IYWContact contact;

    YWP2PConversationBody(IYWContact contact) {
        this.contact = contact;
    }

    public IYWContact getContact() {
        return contact;
    }
}
