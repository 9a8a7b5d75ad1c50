package unnamed;

public abstract class AbstractResultHandler<T extends ResultItem> implements ResultListener<T> {

}
