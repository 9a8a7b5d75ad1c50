/*
 * Builds a static list of EmojiItem from EmojiData.entries, keeping each entry whose text starts
 * with a code point above 255 and looking up its image through EmojiDrawables. loadEmojis appends
 * to the list on every call, so calling it twice adds each item twice. getEmojis hands out the
 * list itself, so callers see and can change the shared contents.
 */
package cn.com.dormetra.phonecall.im.YTX;

import android.graphics.Bitmap;
import android.text.SpannableString;

import cn.com.dormetra.PhoneCallApplication;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.EmojiData;
import unnamed.EmojiEntry;

public final class EmojiManager {
  private static EmojiManager instance;

  private static HashMap<String, SpannableString> spannableCache = new HashMap<>();
  private final HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<>();
  private final HashMap<String, Integer> resourceIds = new HashMap<>();

  public static EmojiManager getInstance() {
    if (instance == null) {
      instance = new EmojiManager();
    }
    return instance;
  }

  private static ArrayList<EmojiItem> emojis = new ArrayList<>();
  private static HashMap<String, String> nameMap = new HashMap<>();

  public static void loadEmojis() {
    EmojiEntry[] array = EmojiData.entries;
    if (array != null && array.length > 0) {
      EmojiItem item = null;
      for (EmojiEntry entry : array) {
        if (entry.getValue() != null) {
          item = new EmojiItem();
          item.setLabel(entry.getValue());
          item.setCode(entry.getValue());
          // codePointAt joins a surrogate pair into one value, so an emoji outside the Basic
          // Multilingual Plane still counts as one code point above 255; an empty value string
          // would throw here.
          int chr = Character.codePointAt(entry.getValue(), 0);
          // only code points outside Latin-1 get an image
          if (chr > 255) {
            PhoneCallApplication.getInstance().getApplicationContext();
            item.setImageResId(EmojiDrawables.getDrawableId(chr));
            // Both label and code are the entry's text; an entry starting with 'A' (65) is never
            // added.
            emojis.add(item);
          }
        }
      }
    }
  }

  public static ArrayList<EmojiItem> getEmojis() {
    return emojis;
  }

  public static int getEmojiCount() {
    return emojis.size();
  }
}
