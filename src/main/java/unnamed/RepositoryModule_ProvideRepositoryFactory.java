/*
 * Dagger Factory that asks the module for its Repository on every get call, without caching. It
 * throws NullPointerException with the given message when the module holds null, and instances
 * come only from create.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings("unused")
public final class RepositoryModule_ProvideRepositoryFactory implements Factory<Repository> {
	private final RepositoryModule module;
	
	@Override
	public final Repository get() {
		return Preconditions.checkNotNull(
				module.getRepository(),
				"Cannot return null from a non-@Nullable @Provides method");
	}
	
	private RepositoryModule_ProvideRepositoryFactory(RepositoryModule module) {
		assert module != null;
		this.module = module;
	}
	
	public static Factory<Repository> create(RepositoryModule module) {
		return new RepositoryModule_ProvideRepositoryFactory(module);
	}
}
