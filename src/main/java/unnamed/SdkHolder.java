/*
 * Builds the ServiceComponent from the three services the caller passes plus new conf and settings
 * modules, and keeps it in a static field.
 */
package unnamed;

import com.telvilix.mhsdk.conf.ConfigHolder;

public final class SdkHolder
{
    private static ServiceComponent component;

    public static void init(ParticipantService participantService,
                            GroupManager groupManager, Repository repository)
    {
        // The session, app and network modules are required by build, so all three setters must be
        // called here.
        component = DaggerServiceComponent.builder()
                .setSessionModule(new SessionModule(participantService))
                .setAppModule(new AppModule(groupManager))
                .setNetworkModule(new RepositoryModule(repository))
                .setConfModule(new ConfigHolder())
                .setDefaultModule(new SettingsModule()).build();
    }

    public static ServiceComponent getComponent()
    {
        // Returns null until init runs; calling init again replaces the component.
        return component;
    }
}
