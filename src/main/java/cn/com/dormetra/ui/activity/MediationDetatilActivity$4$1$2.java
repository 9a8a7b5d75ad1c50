/*
 * Runs on the main thread after the conference-history query fails, and still fills the detail
 * views from historyRecord.
 */
package cn.com.dormetra.ui.activity;

final class MediationDetatilActivity$4$1$2
        implements Runnable
{
    final MediationDetatilActivity$4$1 owner;

    MediationDetatilActivity$4$1$2(MediationDetatilActivity$4$1 owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        this.owner.owner.activity.showPersonDetail();
    }
}
