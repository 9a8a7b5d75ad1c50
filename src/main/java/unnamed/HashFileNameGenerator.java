package unnamed;

/**
 * Names a cache file by the hash code of the image URI.
 */
public final class HashFileNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String imageUri) {
        return String.valueOf(imageUri.hashCode());
    }
}
