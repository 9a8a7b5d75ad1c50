// Stand-in for the OpenIM SDK's conversation creator; the SDK is not served by any registry.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;

public final class YWConversationCreater {
    private final YWConversationService service;

    YWConversationCreater(YWConversationService service) {
        this.service = service;
    }

    public YWConversation createConversationIfNotExist(IYWContact contact) {
        return service.getConversationByUserId(contact.getUserId());
    }

    public YWConversation createTribeConversation(long tribeId) {
        return service.getTribeConversation(tribeId);
    }
}
