/*
 * Injection entry points for PushKeeper and ServiceHolder, implemented by DaggerServiceComponent.
 */
package unnamed;

public interface ServiceComponent
{
    void inject(PushKeeper pushKeeper);

    void inject(ServiceHolder serviceHolder);
}
