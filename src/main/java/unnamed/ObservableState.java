package unnamed;

/**
 * A state object whose changes its notifier reports to the listeners added to it.
 */
public abstract class ObservableState {

    public final class Notifier extends NotifyDispatcher<ObservableState> {
        Notifier() {
            super(0);
        }

        public void notifyChanged() {
            emit(ObservableState.this);
        }
    }

    private final Notifier notifier = new Notifier();

    public final Notifier getNotifier() {
        return notifier;
    }
}
