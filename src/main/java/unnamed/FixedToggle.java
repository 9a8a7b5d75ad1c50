/*
 * Toggle whose value is set at construction; the package-private field lets code in the same
 * package change it later.
 */
package unnamed;

public final class FixedToggle
    implements Toggle
{
    public FixedToggle(boolean value)
    {
        this.value = value;
    }

    boolean value;

    @Override
    public final boolean getValue()
    {
        return value;
    }
}
