package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Query for conference histories keyed by one opNumber. addParams returns false when opNumber is
 * empty and otherwise adds only the base default parameters.
 */
final class QueryConfHistoriesRequest extends BaseProfileRequest {
    @SerializedName(value = "opNumber")
    private final String opNumber;

    QueryConfHistoriesRequest(String opNumber, ResponseListener responseListener) {
        super(responseListener);
        this.opNumber = opNumber;
    }

    @Override
    public final String getName() {
        return "mhistoryconf.query.confhistories";
    }

    @Override
    public final String getPath() {
        return "/mhistoryconf/query/confhistories";
    }

    @Override
    public final boolean addParams(JsonObject params) {
        // An empty opNumber stops the request before any default parameter is written.
        if (StringUtils.isEmpty(this.opNumber)) {
            return false;
        }
        addDefaultParams(params);
        return true;
    }
}
