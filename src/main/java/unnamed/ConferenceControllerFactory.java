/*
 * Builds a controller for a conference id and hides the package-private implementation.
 */
package unnamed;

public final class ConferenceControllerFactory {

    public static ConferenceController create(String conferenceId) {
        return new ConferenceControllerImpl(conferenceId);
    }
}
