package unnamed;

public abstract class AbstractResultCallback<T extends ResultItem> implements ResultListener<T> {

}
