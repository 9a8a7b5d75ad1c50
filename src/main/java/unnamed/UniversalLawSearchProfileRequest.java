/*
 * Request for the mhuniversallaw search profile endpoint, identified by an opNumber.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

final class UniversalLawSearchProfileRequest extends BaseProfileRequest {
	@SerializedName(value = "opNumber") private final String opNumber;
	
	UniversalLawSearchProfileRequest(String opNumber, ResponseListener reqFailed) {
		super(reqFailed);
		this.opNumber = opNumber;
	}
	
	@Override
	public final String getName() {
		return "mhuniversallaw.search.profile";
	}
	@Override
	public final String getPath() {
		return "/mhuniversallaw/search/profile";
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
