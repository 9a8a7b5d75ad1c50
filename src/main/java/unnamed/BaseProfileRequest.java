/*
 * Base for profile requests that fixes every subclass's request category to PGM.
 */
package unnamed;

abstract class BaseProfileRequest extends JsonRequest {
	BaseProfileRequest(ResponseListener reqFailed) {
		super(reqFailed);
	}
	
	@Override
	public final RequestCategory getCategory() {
		return RequestCategory.PGM;
	}
}
