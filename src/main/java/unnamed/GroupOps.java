/*
 * Static helpers that turn a Group into one request and pass it, with the caller's handler, to
 * RequestDispatcher.execute.
 */
package unnamed;

import java.util.Collection;
import java.util.HashSet;

public final class GroupOps
{
    public static void fetchMyGroups(ObjectResultHandler handler)
    {
        // Needs ServiceHolder to be set up; the self id is sent as a decimal string.
        long currUserId = ServiceHolder.getInstance().getParticipantService().getSelfId();
        RequestDispatcher.execute(new GroupListRequest(String.valueOf(currUserId), handler));
    }

    public static void fetchGroupsByIds(Collection<Group> ids, ObjectResultHandler handler)
    {
        // The ids go into a HashSet, so two Group objects with the same id yield one entry.
        HashSet<String> stringIds = new HashSet<>();

        for (Group id : ids) {
            stringIds.add(id.getId());
        }

        RequestDispatcher.execute(new GroupsBriefRequest(stringIds, handler));
    }

    public static void fetchGroupDetail(Group group, ObjectResultHandler handler)
    {
        String gid = null, chatid = null;
        // An id with the temp-chatid- prefix is sent by chat id and gid stays null; any other id
        // is sent by group id. Exactly one of the two is set.
        if (group.getId().startsWith("temp-chatid-")) {
            chatid = group.getChatId();
        }
        else {
            gid = group.getId();
        }

        String shareid = group.getShareId();
        // The share id goes in as the third constructor argument, which GroupDetailRequest stores
        // as membersFlag.
        RequestDispatcher.execute(new GroupDetailRequest(gid, chatid, shareid, handler));
    }

    public static void fetchChatHistory(Group group, ObjectResultHandler handler)
    {
        // Passes the group id and the strings "20" and "120" to LocationStartRequest.
        LocationStartRequest locationStartRequest = new LocationStartRequest(
                group.getId(), "20", "120", handler);
        RequestDispatcher.execute(locationStartRequest);
    }

    public static void fetchLocationWatch(Group group, ObjectResultHandler handler)
    {
        // watch is sent as the string "false".
        RequestDispatcher.execute(new GroupLocationFetchRequest(group.getId(), "false", handler));
    }

    public static void fetchGroupMembers(Group group, ObjectResultHandler handler)
    {
        RequestDispatcher.execute(new GroupOnlineStateRequest(group.getId(), handler));
    }

}
