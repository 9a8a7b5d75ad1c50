/*
 * Starts the paged mediation-record query for the activity's opNumber and passes the reply to the
 * callback that stores historyRecord.
 */
package cn.com.dormetra.ui.activity;

import unnamed.LawQueries;

final class MediationDetatilActivity$3
        implements Runnable
{
    final MediationDetatilActivity activity;

    MediationDetatilActivity$3(MediationDetatilActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        LawQueries.queryPagedByUser(this.activity.opNumber, new MediationDetatilActivity$3$1(this));
    }
}
