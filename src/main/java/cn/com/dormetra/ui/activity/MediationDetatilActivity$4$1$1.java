/*
 * Runs on the main thread after conference histories load, and fills the detail views through
 * showPersonDetail.
 */
package cn.com.dormetra.ui.activity;

final class MediationDetatilActivity$4$1$1
        implements Runnable
{
    final MediationDetatilActivity$4$1 owner;

    MediationDetatilActivity$4$1$1(MediationDetatilActivity$4$1 owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        this.owner.owner.activity.showPersonDetail();
    }
}
