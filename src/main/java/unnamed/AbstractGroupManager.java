/*
 * Empty abstract base that leaves every GroupManager method to its subclasses.
 */
package unnamed;

public abstract class AbstractGroupManager
    implements GroupManager
{
}
