/*
 * Tap handler for status rows that asks the adapter to start a call for the row's log through
 * dialOrCall.
 */
package unnamed;

import android.view.View;

import cn.com.dormetra.phonecall.ChatMessage;

final class ResendClickListener
    implements View.OnClickListener
{

    @Override
    public final void onClick(View view)
    {
        message.getContent();
        adapter.dialOrCall(message);
    }

    final ChatListAdapter adapter;
    final ChatMessage message;
    final ChatListAdapter.StatusHolder holder;

    ResendClickListener(ChatListAdapter chatlistadapter, ChatMessage chatmessage, ChatListAdapter.StatusHolder statusholder)
    {
        adapter = chatlistadapter;
        message = chatmessage;
        holder = statusholder;
    }
}
