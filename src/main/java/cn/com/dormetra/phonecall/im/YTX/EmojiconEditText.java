package cn.com.dormetra.phonecall.im.YTX;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * The chat input box: shows emojis in the text as their images, and keeps the input connection so
 * the emoji panel's delete cell can send a backspace through it.
 */
public final class EmojiconEditText extends EditText {
    public InputConnection inputConnection;

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        inputConnection = super.onCreateInputConnection(outAttrs);
        return inputConnection;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!(text instanceof Spannable) || lengthAfter == 0) {
            return;
        }
        Spannable spannable = (Spannable) text;
        int size = (int) getTextSize();
        int end = Math.min(start + lengthAfter, text.length());
        for (int i = start; i < end; ) {
            int codePoint = Character.codePointAt(text, i);
            int count = Character.charCount(codePoint);
            if (codePoint > 255) {
                int resId = EmojiDrawables.getDrawableId(codePoint);
                if (resId != 0) {
                    spannable.setSpan(new EmojiSpan(getContext(), resId, size, getLineHeight()), i, i + count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            i += count;
        }
    }
}
