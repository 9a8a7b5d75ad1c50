/*
 * View of a group: id, name, members looked up by user id, open, private and muted flags, owner,
 * and the share and chat ids.
 */
package unnamed;

import java.util.Set;

public interface Group
    extends Registrar
{
    String getId();

    String getName();

    int getMemberCount();

    GroupMember findMember(long userId);

    boolean hasMember(long userId);

    Set<GroupMember> getMembers();

    boolean isOpen();

    boolean isPrivate();

    boolean isMuted();

    long getOwnerId();

    String getShareId();

    String getChatId();
}
