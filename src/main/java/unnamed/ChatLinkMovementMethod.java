/*
 * Link movement method for the text of system rows, so that link spans in that text react to
 * touches; touch handling goes straight to LinkMovementMethod.
 */
package unnamed;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

final class ChatLinkMovementMethod extends LinkMovementMethod
{

    @Override
    public final boolean onTouchEvent(TextView textview, Spannable spannable, MotionEvent motionevent)
    {
        return super.onTouchEvent(textview, spannable, motionevent);
    }

    /**
     * Set by the constructor but never read by the touch handling.
     */
    final ChatListAdapter adapter;

    ChatLinkMovementMethod(ChatListAdapter chatlistadapter)
    {
        adapter = chatlistadapter;
    }
}
