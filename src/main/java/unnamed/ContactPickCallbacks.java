package unnamed;

/**
 * Callbacks of the contact picking screens.
 */
public final class ContactPickCallbacks {
    private ContactPickCallbacks() {
    }

    /** A picking screen: GroupMemberAdapter asks it which contacts are selected and selectable. */
    public interface ContactPickListener extends GroupMemberAdapter.Listener {
    }
}
