/*
 * Opens the full-screen image viewer on a tap. It first hands the viewer the adapter's current
 * image logs and the tapped log through static setters, then starts the activity with the image
 * content's id as extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import cn.com.dormetra.phonecall.ChatMessage;
import cn.com.dormetra.ui.activity.ImFullImageActivity;

final class ImageClickListener
    implements View.OnClickListener
{

    @Override
    public final void onClick(View view)
    {
        // The list is gathered at tap time, so it includes logs loaded after this row was bound.
        ImFullImageActivity.setImageList(adapter.getImageLogs());
        ImFullImageActivity.setCurrentImage(message);
        Intent intent = new Intent(adapter.activity, ImFullImageActivity.class);
        intent.putExtra("id", image.getId());
        adapter.activity.startActivity(intent);
    }

    final ChatListAdapter adapter;
    final ChatMessage message;
    final ChatMessage.ImageContent image;

    ImageClickListener(ChatListAdapter chatlistadapter, ChatMessage chatmessage, ChatMessage.ImageContent imagecontent)
    {
        adapter = chatlistadapter;
        message = chatmessage;
        image = imagecontent;
    }
}
