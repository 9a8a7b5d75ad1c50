/*
 * Runs on the main thread for LoadMessagesTask: the first request assigns the adapter's messages
 * list from loadMessages, later ones ask for more into that list, both reporting through
 * messageCallback.
 */
package unnamed;

final class RefreshMessagesTask
    implements Runnable
{

    @Override
    public final void run()
    {
        if(task.adapter.messages == null)
        {
            task.adapter.messages = OpenImAdapter.loadMessages(task.adapter.session, task.adapter.messageCallback);
        } else
        {
            OpenImAdapter.loadMoreMessages(task.adapter.session, task.adapter.messageCallback);
        }
    }

    final LoadMessagesTask task;

    RefreshMessagesTask(LoadMessagesTask loadmessagestask)
    {
        task = loadmessagestask;
    }
}
