package cn.com.dormetra.phonecall.im.YTX;

import android.content.Context;

import cn.com.dormetra.PhoneCallApplication;

/**
 * Maps an emoji code point to its image, the drawable named emoji_<hex code point>; 0 when there
 * is none.
 */
final class EmojiDrawables {
    private EmojiDrawables() {
    }

    static int getDrawableId(int codePoint) {
        Context context = PhoneCallApplication.getInstance().getApplicationContext();
        return context.getResources().getIdentifier("emoji_" + Integer.toHexString(codePoint), "drawable", context.getPackageName());
    }
}
