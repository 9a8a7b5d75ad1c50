package unnamed;

/**
 * Adds no methods of its own. Everything comes from ListItem.
 */
public interface GroupMember
    extends ListItem
{}
