/*
 * Tap handler for voice rows: it passes its holder and log to ChatListAdapter.playVoice, which
 * plays the voice log with the holder's icon animating and marks it read.
 */
package unnamed;

import android.view.View;

import cn.com.dormetra.phonecall.ChatMessage;

final class VoiceClickListener
    implements View.OnClickListener
{

    @Override
    public final void onClick(View view)
    {
        ChatListAdapter.playVoice(holder, message);
    }

    final ChatListAdapter adapter;
    final ChatListAdapter.VoiceHolder holder;
    final ChatMessage message;
    final ChatMessage.VoiceContent voice;

    VoiceClickListener(ChatListAdapter chatlistadapter, ChatListAdapter.VoiceHolder voiceholder, ChatMessage chatmessage, ChatMessage.VoiceContent voicecontent)
    {
        adapter = chatlistadapter;
        holder = voiceholder;
        message = chatmessage;
        voice = voicecontent;
    }
}
