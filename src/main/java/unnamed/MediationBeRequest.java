/*
 * Request for the mhmediation bemediation query, carrying a userID and an opNumber.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

final class MediationBeRequest extends BaseProfileRequest {
	@SerializedName(value = "userID") private final String userID;
	@SerializedName(value = "opNumber") private final String opNumber;
	
	MediationBeRequest(String userID, String opNumber, ResponseListener reqFailed) {
		super(reqFailed);
		this.userID = userID;
		this.opNumber = opNumber;
	}
	
	@Override
	public final String getName() {
		return "mhmediation.query.bemediation";
	}
	@Override
	public final String getPath() {
		return "/mhmediation/query/bemediation";
	}
	@Override
	public final boolean addParams(JsonObject map) {
		// userID plays no part here. When StringUtils.isEmpty(opNumber) holds, the map is left
		// untouched and false is returned; otherwise the default parameters are added.
		boolean done = false;
		if (!StringUtils.isEmpty(opNumber)) {
			addDefaultParams(map);
			done = true;
		}
		return done;
	}
}
