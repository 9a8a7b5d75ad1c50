/*
 * Routes a tap on an invite-style row by the log's content type: invite content goes to
 * handleInvite, group invite content to handleGroupInvitation, and chat log set content to
 * handleChatLogSet. Content of any other type, or none, makes the tap do nothing.
 */
package unnamed;

import android.view.View;

import cn.com.dormetra.phonecall.ChatMessage;

final class InviteClickListener
    implements View.OnClickListener
{

    @Override
    public final void onClick(View view)
    {
        // The content is read at tap time, so a change made after binding is what decides the
        // route.
        ChatMessage.ContentBase content = message.getContent();
        if(content instanceof ChatMessage.InviteContent)
        {
            ChatMessage.InviteContent inviteContent = (ChatMessage.InviteContent)content;
            adapter.handleInvite(message, inviteContent);
        } else
        if(content instanceof ChatMessage.GroupInviteContent)
        {
            ChatMessage.GroupInviteContent groupInviteContent = (ChatMessage.GroupInviteContent)content;
            adapter.handleGroupInvitation(message, groupInviteContent);
        } else
        if(content instanceof ChatMessage.ChatLogSetContent)
        {
            ChatMessage.ChatLogSetContent chatLogSetContent = (ChatMessage.ChatLogSetContent)content;
            adapter.handleChatLogSet(message, chatLogSetContent);
        }
    }

    final ChatListAdapter adapter;
    final ChatMessage message;

    InviteClickListener(ChatListAdapter chatlistadapter, ChatMessage chatmessage)
    {
        adapter = chatlistadapter;
        message = chatmessage;
    }
}
