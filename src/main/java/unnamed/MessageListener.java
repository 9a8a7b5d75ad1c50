package unnamed;

public interface MessageListener {

    void onMessage(String eventName, fi data);
}
