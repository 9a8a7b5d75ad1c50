/*
 * Polls the phone-call database every 300 ms until it is ready, asserts that the own contact has a
 * non-negative id, then starts MainActivity.reCapture with a budget of 9999 retries; any Exception
 * on the way is logged.
 */
package cn.com.dormetra.ui.activity;

import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.PhoneCallDatabase;

import junit.framework.Assert;

import unnamed.Logger;
import unnamed.ThreadUtils;

final class FsServerLoadTask implements Runnable {
    final MainActivity activity;

    FsServerLoadTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            while (!PhoneCallDatabase.isReady()) {
                Logger.info(new Object[]{"waiting db loaded..."});
                ThreadUtils.sleep(300L);
            }
            Assert.assertTrue(Contact.self.getContactId() >= 0L);
            // Each retry stands for one fetch of the login result, about 3 seconds apart.
            int max_retry_count = 9999;
            activity.reCapture(max_retry_count);
        } catch (Exception e) {
            Logger.errorTag(null, e, "", new Object[0]);
        }
    }
}
