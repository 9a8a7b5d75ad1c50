package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * Static entry points that each build one request object with fixed paging strings and wrap the
 * caller's callback in an ObjectResultHandler (second argument true). Each then hands the request
 * to RequestDispatcher.dispatch. Several methods first read the current user's id from the
 * participant service and send it as a decimal string. No method returns anything; results arrive
 * only through the callback.
 */
public final class LawQueries {
    public static void queryLawsByType(RequestCallbacks.ResultCallback callback) {
        Set<String> lawTypes = new HashSet<>();
        lawTypes.add("accuratelaw");
        lawTypes.add("publicitylaw");
        // The constructor order maps these to pageindex "1", cnt "20" and pagecnt "5". The set
        // holds two type strings, which passes the non-empty types check in
        // QueryLawsByTypeRequest.addParams.
        QueryLawsByTypeRequest request = new QueryLawsByTypeRequest("1", "20", "5", lawTypes, new ObjectResultHandler(callback, true));
        RequestDispatcher.dispatch(request);
    }

    public static void queryBeMediations(RequestCallbacks.ResultCallback callback) {
        // The current user's numeric id is turned into text, for example 1001 becomes "1001", and
        // is sent as userID.
        long userId = ServiceHolder.getInstance().getParticipantService().getSelfId();
        QueryBeMediationRequest request = new QueryBeMediationRequest(String.valueOf(userId), "1", "20", "5", new ObjectResultHandler(callback, true));
        RequestDispatcher.dispatch(request);
    }

    public static void queryConsultedCounselings(RequestCallbacks.ResultCallback callback) {
        // This query asks for cnt "30", while the other paged calls here ask for "20".
        QueryConsultedCounselingRequest request = new QueryConsultedCounselingRequest("1", "30", "5", new ObjectResultHandler(callback, true));
        RequestDispatcher.dispatch(request);
    }

    public static void queryDetail(String entryId, RequestCallbacks.ResultCallback callback) {
        LawCounselingProfileRequest request = new LawCounselingProfileRequest(entryId, new ObjectResultHandler(callback, true));
        RequestDispatcher.dispatch(request);
    }

    public static void queryProfile(String profileId, RequestCallbacks.ResultCallback callback) {
        UniversalLawSearchProfileRequest request = new UniversalLawSearchProfileRequest(profileId, new ObjectResultHandler(callback, true));
        RequestDispatcher.dispatch(request);
    }

    public static void queryPagedByUser(String userId, RequestCallbacks.ResultCallback callback) {
        long currentUid = ServiceHolder.getInstance().getParticipantService().getSelfId();
        // The current user goes in as the first constructor argument, and the userId passed in
        // goes in as the second.
        MediationBeRequest request = new MediationBeRequest(String.valueOf(currentUid), userId, new ObjectResultHandler(callback, true));
        RequestDispatcher.dispatch(request);
    }

    public static void queryNotaryDetail(String entryId, RequestCallbacks.ResultCallback callback) {
        LawAidSearchProfileRequest request = new LawAidSearchProfileRequest(entryId, new ObjectResultHandler(callback, true));
        RequestDispatcher.dispatch(request);
    }

    public static void queryRecord(String recordId, RequestCallbacks.ResultCallback callback) {
        NotaryCounselingProfileRequest request = new NotaryCounselingProfileRequest(recordId, new ObjectResultHandler(callback, true));
        RequestDispatcher.dispatch(request);
    }

    /**
     * The given id is sent as opNumber; if it is empty, the request's addParams returns false.
     */
    public static void queryConfHistories(String getRecordsUserID, RequestCallbacks.ResultCallback callback) {
        QueryConfHistoriesRequest request = new QueryConfHistoriesRequest(getRecordsUserID, new ObjectResultHandler(callback, true));
        RequestDispatcher.dispatch(request);
    }

    /**
     * The given id becomes lawUID; groupID and remark are left null by the request.
     */
    public static void addLawCounselingProfile(String getRecordsUserID, RequestCallbacks.ResultCallback callback) {
        AddLawCounselingProfileRequest request = new AddLawCounselingProfileRequest(getRecordsUserID, new ObjectResultHandler(callback, true));
        RequestDispatcher.dispatch(request);
    }

    public static void addNotaryCounselingProfile(String getRecordsUserID, RequestCallbacks.ResultCallback callback) {
        AddNotaryCounselingProfileRequest request = new AddNotaryCounselingProfileRequest(getRecordsUserID, new ObjectResultHandler(callback, true));
        RequestDispatcher.dispatch(request);
    }

    public static void queryLawAidPage(String getAidUserID, RequestCallbacks.ResultCallback callback) {
        long userId = ServiceHolder.getInstance().getParticipantService().getSelfId();
        // The self id fills agentUID, and getAidUserID goes into the lawaidStatus position. Paging
        // is page "1", cnt "20" and pagecnt "5".
        QueryLawAidPageRequest request = new QueryLawAidPageRequest(String.valueOf(userId), getAidUserID, "1", "20", "5", new ObjectResultHandler(callback, true));
        RequestDispatcher.dispatch(request);
    }

    public static void queryLawAidPageByApplicant(String getAidUserID, RequestCallbacks.ResultCallback callback) {
        long userId = ServiceHolder.getInstance().getParticipantService().getSelfId();
        // The arguments match queryLawAidPage, except that the self id is sent as applicantUID.
        // Both requests share the same name and path.
        QueryLawAidPageByApplicantRequest request = new QueryLawAidPageByApplicantRequest(String.valueOf(userId), getAidUserID, "1", "20", "5", new ObjectResultHandler(callback, true));
        RequestDispatcher.dispatch(request);
    }

    public static void queryNotaryConsulted(RequestCallbacks.ResultCallback callback) {
        // Uses the same "1", "20", "5" paging as the law-type query, but the request names its
        // first key "page".
        QueryNotaryConsultedRequest request = new QueryNotaryConsultedRequest("1", "20", "5", new ObjectResultHandler(callback, true));
        RequestDispatcher.dispatch(request);
    }
}
