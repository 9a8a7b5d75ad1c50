package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The logged-in user's profile, the "user" object of /mhuser/display/profile.
 */
public final class UserInfo {
    @SerializedName(value = "userid", alternate = {"id"})
    private long userId = -1;

    @SerializedName(value = "name")
    private String name;

    @SerializedName(value = "nickName")
    private String nickName;

    /** Shown as the e-mail address. */
    @SerializedName(value = "mail")
    private String namePinyin;

    @SerializedName(value = "sex")
    private int sex;

    @SerializedName(value = "sign")
    private String bio;

    @SerializedName(value = "profession")
    private String note;

    @SerializedName(value = "organization")
    private String sourceTag;

    @SerializedName(value = "tags")
    private List<String> tags;

    @SerializedName(value = "boxuser")
    private String boxUser;

    /** Shown as the address. */
    @SerializedName(value = "stateOrProvince")
    private String phoneticName;

    public final long getUserId() {
        return userId;
    }

    public final String getName() {
        return name;
    }

    public final String getNickName() {
        return nickName;
    }

    public final String getNamePinyin() {
        return namePinyin;
    }

    public final int getSex() {
        return sex;
    }

    public final String getBio() {
        return bio;
    }

    public final String getNote() {
        return note;
    }

    public final String getSourceTag() {
        return sourceTag;
    }

    public final List<String> getTags() {
        return tags;
    }

    public final String getBoxUser() {
        return boxUser;
    }

    public final String getPhoneticName() {
        return phoneticName;
    }
}
