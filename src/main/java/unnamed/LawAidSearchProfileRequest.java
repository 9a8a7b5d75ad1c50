/*
 * Request for the mhlawaid search profile endpoint, identified by an opNumber.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

final class LawAidSearchProfileRequest extends BaseProfileRequest {
	@SerializedName(value = "opNumber") private final String opNumber;
	
	LawAidSearchProfileRequest(String opNumber, ResponseListener reqFailed) {
		super(reqFailed);
		this.opNumber = opNumber;
	}
	
	@Override
	public final String getName() {
		return "mhlawaid.search.profile";
	}
	@Override
	public final String getPath() {
		return "/mhlawaid/search/profile";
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
