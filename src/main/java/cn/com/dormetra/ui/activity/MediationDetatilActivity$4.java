/*
 * Posted once the mediation record is stored. It queries conference histories for the same
 * opNumber and passes the reply to the callback that stores videoRecords.
 */
package cn.com.dormetra.ui.activity;

import unnamed.LawQueries;

final class MediationDetatilActivity$4
        implements Runnable
{
    final MediationDetatilActivity activity;

    MediationDetatilActivity$4(MediationDetatilActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        LawQueries.queryConfHistories(this.activity.opNumber, new MediationDetatilActivity$4$1(this));
    }
}
