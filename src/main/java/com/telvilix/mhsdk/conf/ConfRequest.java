/*
 * Base for the conference JSON requests, giving them the PGM request category unless a subclass
 * overrides it.
 */
package com.telvilix.mhsdk.conf;

import unnamed.JsonRequest;
import unnamed.RequestCategory;
import unnamed.ResponseListener;

abstract class ConfRequest extends JsonRequest {
    ConfRequest(ResponseListener l) {
        super(l);
    }

    @Override
    public RequestCategory getCategory() {
        return RequestCategory.PGM;
    }
}
