/*
 * Describes an "add notary-counseling profile" call for one lawUID, with its own name and path
 * under mhnotarycounseling. It has the same three Gson-named fields as the law-counseling variant,
 * and groupID and remark stay null. addParams fails on an empty id and otherwise adds only the
 * base default parameters.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

final class AddNotaryCounselingProfileRequest extends BaseProfileRequest {
    @SerializedName(value = "lawUID")
    private final String lawUid;
    @SerializedName(value = "groupID")
    private final String groupId;
    @SerializedName(value = "remark")
    private final String remark;

    AddNotaryCounselingProfileRequest(String lawUid, ResponseListener responseListener) {
        super(responseListener);
        this.lawUid = lawUid;
        // Only lawUID comes from the caller; groupID and remark are always null here.
        this.groupId = null;
        this.remark = null;
    }

    @Override
    public final String getName() {
        return "mhnotarycounseling.add.profile";
    }

    @Override
    public final String getPath() {
        return "/mhnotarycounseling/add/profile";
    }

    @Override
    public final boolean addParams(JsonObject params) {
        // An empty lawUID makes addParams return false without touching params.
        if (StringUtils.isEmpty(this.lawUid)) {
            return false;
        }
        addDefaultParams(params);
        return true;
    }
}
