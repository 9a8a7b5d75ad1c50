/*
 * Click handler that passes its chat message to the session activity's forwardCallEvent, reaching
 * the activity through the adapter it was built with.
 */
package unnamed;

import android.view.View;

import cn.com.dormetra.phonecall.ChatMessage;

final class CallClickListener2
    implements View.OnClickListener
{

    @Override
    public final void onClick(View view)
    {
        adapter.activity.forwardCallEvent(message);
    }

    /**
     * Kept only to reach the adapter's activity field when the click arrives.
     */
    final ChatListAdapter adapter;
    final ChatMessage message;

    CallClickListener2(ChatListAdapter chatlistadapter, ChatMessage chatmessage)
    {
        adapter = chatlistadapter;
        message = chatmessage;
    }
}
