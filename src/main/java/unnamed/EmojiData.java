package unnamed;

/**
 * The emojis the chat input offers: the emoticons block, U+1F600 to U+1F64F.
 */
public final class EmojiData {
    public static final EmojiEntry[] entries = new EmojiEntry[0x1F650 - 0x1F600];

    static {
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new EmojiEntry(0x1F600 + i);
        }
    }
}
