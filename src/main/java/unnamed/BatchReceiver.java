/*
 * Listener given a sender's property changes in one batch, and onCleared for set changes.
 */
package unnamed;

public interface BatchReceiver<T extends Registrar> extends ConferenceListener {

    void onMapChanged(Registrar listener, MapChangeInfo changesInfo);
    void onCleared();
}
