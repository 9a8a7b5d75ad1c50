package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A person or terminal entry of the enterprise directory.
 */
public final class MemberInfo {
    @SerializedName(value = "id")
    private String id;

    @SerializedName(value = "uid")
    private String userId;

    /** "PERSON" or "TERMINAL". */
    @SerializedName(value = "type")
    private String type;

    @SerializedName(value = "name")
    private String name;

    public final String getId() {
        return id;
    }

    public final String getUserId() {
        return userId;
    }

    public final String getType() {
        return type;
    }

    public final String getName() {
        return name;
    }
}
