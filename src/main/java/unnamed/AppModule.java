/*
 * Holds the GroupManager given at construction and hands it unchanged to the injection factory.
 */
package unnamed;

public class AppModule
{
    public AppModule(GroupManager manager)
    {
        this.manager = manager;
    }

    private GroupManager manager;

    final GroupManager getManager()
    {
        return manager;
    }
}
