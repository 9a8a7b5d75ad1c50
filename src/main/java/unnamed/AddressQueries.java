/*
 * Static entry points for address and contact lookups. Each method builds one request, wraps the
 * caller's callback or handler, and passes the request to RequestDispatcher.execute.
 * queryOwnContacts reads the current user id from ServiceHolder, so ServiceHolder must be set up
 * before it is called. The singleton instance holds no state.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AddressQueries
{
    private static final AddressQueries instance = new AddressQueries();

    public static AddressQueries getInstance()
    {
        return instance;
    }

    /**
     * queryAddressWithTypes for a caller that brings its own handler, sent without the login
     * token: the district choice asks it before login.
     */
    public static void search(ObjectResultHandler handler, String dn, String scope, String[] types)
    {
        // The array is copied into a set, so duplicate types collapse; a null array makes
        // Collections.addAll throw.
        Set<String> typeSet = new HashSet<>();
        Collections.addAll(typeSet, types);
        RequestDispatcher.execute(new AddressLsQueryRequest(dn, scope, typeSet, handler, false));
    }

    public static void queryAddressWithTypes(String dn,
                                             String scope,
                                             Set<String> types,
                                             final RequestCallbacks.ResultCallback callback)
    {
        ObjectResultHandler handler = new ObjectResultHandler(callback, true);
        // Passes true for withToken, unlike search, so this listing goes out as a logged-in
        // request.
        AddressLsQueryRequest request = new AddressLsQueryRequest(dn, scope, types, handler, true);
        RequestDispatcher.execute(request);
    }

    public static void queryOwnContacts(RequestCallbacks.ParamListCallback callback)
    {
        // The self id becomes the uid query parameter; QueryContactsRequest.addParams rejects ids
        // of 0 or less.
        long uid = ServiceHolder.getInstance().getParticipantService().getSelfId();
        StringResultHandler handler = new StringResultHandler(callback);
        QueryContactsRequest request = new QueryContactsRequest(uid, handler);
        RequestDispatcher.execute(request);
    }

    public static void queryByType(String scope, String dn,
                                   String type, RequestCallbacks.ResultCallback callback)
    {
        // A one-element set, so queryByType always sends exactly one type. A null type still makes
        // the set non-empty.
        Set<String> types = new HashSet<>();
        types.add(type);
        ObjectResultHandler handler = new ObjectResultHandler(callback, true);
        AddressQueryRequest request = new AddressQueryRequest(scope, dn, types, handler);
        RequestDispatcher.execute(request);
    }

    public static void searchAddress(String scope, String dn,
                                     String name, String type, RequestCallbacks.ParamListCallback callback)
    {
        // All four strings must be non-empty, or AddressSearchRequest.addParams returns false.
        StringResultHandler handler = new StringResultHandler(callback);
        AddressSearchRequest request = new AddressSearchRequest(scope, dn, name, type, handler);
        RequestDispatcher.execute(request);
    }
}
