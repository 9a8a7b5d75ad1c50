/*
 * Requests a group's detail by group id or chat id, with a members flag; shareId is always null.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

final class GroupDetailRequest
    extends AbstractGroupRequest
{
    @Override
    public final String getName()
    {
        return "pgm.group.detail";
    }

    @Override
    public final String getPath()
    {
        return "/group/v2/display/detail";
    }

    GroupDetailRequest(String groupId, String chatId,
                       String membersFlag, ResponseListener listener)
    {
        super(listener);

        this.groupId = groupId;
        this.chatId = chatId;
        // shareId is set to null whatever the caller passes, so the serialized shareid is always
        // null.
        this.shareId = null;
        this.membersFlag = membersFlag;
    }

    @SerializedName(value = "groupid")
    private final String groupId;

    @SerializedName(value = "chatid")
    private final String chatId;

    @SerializedName(value = "shareid")
    private final String shareId;

    @SerializedName(value = "membersflag")
    private final String membersFlag;

    @Override
    public final boolean addParams(JsonObject info)
    {
        // Goes ahead when at least one of groupId, chatId and shareId is non-empty. Because
        // shareId is always null, groupId or chatId must be set; for example, groupId null and
        // chatId "c1" passes.
        if (!(StringUtils.isEmpty(this.groupId) && StringUtils.isEmpty(this.chatId) &&
                StringUtils.isEmpty(this.shareId))) {
            addDefaultParams(info);
            return true;
        }
        return false;
    }
}
