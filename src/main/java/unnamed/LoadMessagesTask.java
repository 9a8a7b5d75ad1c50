/*
 * Background loop that pages in the session's IM messages until each pending image log is matched.
 * Holding the adapter lock, it asks the main thread for one page, waits on loadCondition until
 * messageCallback signals, then reads the new size and applies matches. On exit it releases the
 * lock and clears the adapter's loadThread so getView may start a new loader.
 */
package unnamed;

final class LoadMessagesTask
    implements Runnable
{

    @Override
    public final void run()
    {
        adapter.lock.lock();
        try
        {
            int loaded = adapter.messages == null ? 0 : adapter.messages.size();
            int last;
            int current;
            // Keep loading while messages are pending and each round still brings new ones
            for(last = -1; adapter.pendingMessages.size() > 0 && last != loaded && loaded < 1000; last = loaded, loaded = current)
            {
                Logger.infoFormat("ToBeLoaded:%d, loaded:%d, last:%d", new Object[] {
                    Integer.valueOf(adapter.pendingMessages.size()), Integer.valueOf(loaded), Integer.valueOf(loaded - last)
                });
                ThreadUtils.runOnMainThread(new RefreshMessagesTask(this));
                // await releases the lock while waiting, which lets the callback take it to
                // signal; e.g. sizes 0, 20, 20 end after the second page because no growth was
                // seen.
                adapter.loadCondition.await();
                current = adapter.messages == null ? 0 : adapter.messages.size();
                adapter.applyLoadedMessages();
            }
            Logger.infoFormat("ToBeLoaded:%d, loaded:%d, last:%d", new Object[] {
                Integer.valueOf(adapter.pendingMessages.size()), Integer.valueOf(loaded), Integer.valueOf(loaded - last)
            });
        }
        catch(Exception exception)
        {
            Logger.errorTag(null, exception, "", new Object[0]);
        }
        adapter.lock.unlock();
        adapter.loadThread = null;
    }

    final ChatListAdapter adapter;

    LoadMessagesTask(ChatListAdapter chatlistadapter)
    {
        adapter = chatlistadapter;
    }

}
