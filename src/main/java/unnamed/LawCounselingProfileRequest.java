/*
 * Request for the mhlawcounseling consulted-profile query, identified by an opNumber.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

final class LawCounselingProfileRequest extends BaseProfileRequest {
	@SerializedName(value = "opNumber") private final String opNumber;
	
	LawCounselingProfileRequest(String opNumber, ResponseListener reqFailed) {
		super(reqFailed);
		this.opNumber = opNumber;
	}
	
	@Override
	public final String getName() {
		return "mhlawcounseling.query.consulted.profile";
	}
	@Override
	public final String getPath() {
		return "/mhlawcounseling/query/consulted/profile";
	}
	@Override
	public final boolean addParams(JsonObject map) {
		boolean done = false;
		if (!StringUtils.isEmpty(opNumber)) {
			addDefaultParams(map);
			done = true;
		}
		return done;
	}
}
