package unnamed;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Builds and sends the contact, device and order requests, whose constructors are package-private.
 */
public final class LocationNotifier {
    private LocationNotifier() {
    }

    /**
     * Person details (pgm.contact.detail); the handler gets a ContactDetailRequest.DetailResult.
     */
    public static void sendRequest(Collection<ListItem> items, ResultHandler handler) {
        ArrayList<ContactDetailRequest.UserRef> users = new ArrayList<>();
        for (ListItem item : items) {
            ContactDetailRequest.UserRef ref = new ContactDetailRequest.UserRef();
            ref.id = String.valueOf(item.getId());
            ref.flag = item.getExtraInfo();
            users.add(ref);
        }
        RequestDispatcher.send(new ContactDetailRequest(users, handler));
    }

    /**
     * Device owners and users (pgm.device.detail).
     */
    public static void sendRequest(Collection<ListItem> items, ObjectResultHandler handler) {
        ArrayList<String> ids = new ArrayList<>();
        for (ListItem item : items) {
            ids.add(String.valueOf(item.getId()));
        }
        RequestDispatcher.send(new DeviceDetailRequest(ids, handler));
    }

    /**
     * Own profile change (mhuser.mod.profile).
     */
    public static void sendRequest(JsonObject user, ObjectResultHandler handler) {
        RequestDispatcher.send(new ModProfileRequest(user, handler));
    }

    /**
     * Own friend list (pgm.contact.list).
     */
    public static void sendRequest(ObjectResultHandler handler) {
        RequestDispatcher.send(new ContactListRequest(selfId(), handler));
    }

    /**
     * Own devices (pgm.contact.listDevices).
     */
    public static void requestMyDevices(ObjectResultHandler handler) {
        RequestDispatcher.send(new ListDevicesRequest(selfId(), handler));
    }

    /**
     * A device order by its sequence number (contact.fetch.order).
     */
    public static void requestOrder(String orderSeq, RequestCallbacks.ResultCallback callback) {
        RequestDispatcher.send(new FetchOrderRequest(orderSeq, new ObjectResultHandler(callback, true)));
    }

    private static String selfId() {
        return String.valueOf(ServiceHolder.getInstance().getParticipantService().getSelfId());
    }
}
