/*
 * Holds a mutable name and active flag. Equality and hashing use only the name, so two profiles
 * with the same name but different active states are equal.
 */
package unnamed;

public final class Profile {
    private String name;
    private boolean active;

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final boolean isActive() {
        return active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public final boolean equals(Object object) {
        boolean result;
        if (object instanceof Profile)
        {
            final Profile profile = (Profile) object;
            // Null names match each other, so two profiles with a null name compare equal.
            result = name == null ? profile.name == null : name.equals(profile.name);
        }
        else
        {
            // Object.equals compares identity, and a non-Profile argument (or null) can never be
            // this object, so this branch always yields false.
            result = super.equals(object);
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // Matches equals: a null name hashes to 0, and equal names give equal hashes.
        return name == null ? 0 : name.hashCode();
    }
}
