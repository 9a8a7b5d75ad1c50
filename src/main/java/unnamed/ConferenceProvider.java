/*
 * A lazily created singleton whose static factory returns a new ConfCallPresenter, typed as
 * ConferenceUserState, on each call.
 */
package unnamed;

public final class ConferenceProvider {

    private static ConferenceProvider instance;

    private ConferenceProvider() {

    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ConferenceProvider getInstance() {
        if (instance == null) {
            instance = new ConferenceProvider();
        }
        return instance;
    }


    /**
     * 创建新的成员状态对象
     */
    public static ConferenceUserState createController() {
        return new ConfCallPresenter();
    }
}
