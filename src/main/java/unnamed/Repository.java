/*
 * Looks up Nodes by id or name and registers listeners for additions and removals. The adapter
 * supplies empty callbacks, so a listener overrides only the ones it needs.
 */
package unnamed;

public interface Repository {
	Node findById(long id);
	Node findByName(String name);
	
	void addListener(RepositoryListener listener);
	
	public interface RepositoryListener {
		void onAdded(Node node);
		void onRemoved(Node node);
	}
	
	public abstract class RepositoryListenerAdapter implements RepositoryListener {
		@Override
		public void onAdded(Node node) {}
		@Override
		public void onRemoved(Node node) {}
	}
}
