package unnamed;

/**
 * Adds no methods of its own. Everything comes from Member.
 */
public interface GroupMember
    extends Member
{}
