package unnamed;

/**
 * Provides the push channel (GroupProvider hands out the Publisher singleton).
 */
public final class SettingsModule
{
}
