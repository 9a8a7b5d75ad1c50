package unnamed;

final class MediationBeRequest extends BaseProfileRequest {
	@JsonField(name = "userID") private final String userID;
	@JsonField(name = "opNumber") private final String opNumber;
	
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
	/**
	 * Only opNumber gates the request; userID may be null or empty. On success only the default
	 * params are added, neither field.
	 */
	@Override
	public final boolean addParams(EventPayload map) {
		boolean done = false;
		if (!StringUtils.isEmpty(opNumber)) {
			addDefaultParams(map);
			done = true;
		}
		return done;
	}
}
