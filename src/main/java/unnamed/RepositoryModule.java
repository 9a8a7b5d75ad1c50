/*
 * Holds the Repository given at construction and passes it to
 * RepositoryModule_ProvideRepositoryFactory through getRepository.
 */
package unnamed;

@SuppressWarnings("unused")
public class RepositoryModule {
	private Repository repository;
	
	public RepositoryModule(Repository repository) {
		this.repository = repository;
	}
	
	final Repository getRepository() {
		return repository;
	}
}
