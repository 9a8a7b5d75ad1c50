/*
 * Runs handlers in a linked chain that shares one context object. start stores the context and
 * calls onHandle, and proceed hands the context to the next handler or, at the end of the chain,
 * calls onSuccess.
 */
package unnamed;

public abstract class ChainHandler<TContext extends ChainHandler.ChainHandlerContext> {
	public final void start(TContext context) {
		this.context = context;
		onHandle();
	}
	protected abstract void onHandle();
	protected final void proceed() {
		if (next == null)
			context.onSuccess();
		else
			next.start(context);
	}
	
	public interface ChainHandlerContext {
		void onSuccess();
		void onFailure();
	}
	
	protected ChainHandler<TContext> next;
	protected TContext context;
	protected ChainHandler(ChainHandler<TContext> next) {
		this.next = next;
	}
}
