/*
 * Runnable posted from the detail activity's initViews; it starts the record query for the
 * activity's opNumber, and AdvisoryCallback handles the reply.
 */
package cn.com.dormetra.ui.activity;

import unnamed.LawQueries;

final class AdvisoryLoader implements Runnable {
    final NotarizationAdvisoryDetailActivity activity;

    AdvisoryLoader(NotarizationAdvisoryDetailActivity advisoryDetailActivity) {
        this.activity = advisoryDetailActivity;
    }

    @Override
    public void run() {
        LawQueries.queryRecord(activity.opNumber, new AdvisoryCallback(this));
    }
}
