package unnamed;

/**
 * One emoji of the picker: its text as a string of one code point.
 */
public final class EmojiEntry {
    private final String value;

    public EmojiEntry(int codePoint) {
        this.value = new String(Character.toChars(codePoint));
    }

    public final String getValue() {
        return value;
    }
}
