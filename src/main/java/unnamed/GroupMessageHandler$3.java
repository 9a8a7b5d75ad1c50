/*
 * Adapter that runs the given task once its request succeeds and does nothing on failure.
 */
package unnamed;

final class GroupMessageHandler$3 extends RequestCallbacks.EmptyCallback {
        final Runnable task;

        GroupMessageHandler$3(Runnable arg1) {
            super();
            this.task = arg1;
        }

        @Override
        protected final void onSuccessSimple() {
            this.task.run();
        }

        @Override
        protected final void onFailureCode(int error_code) {
        }
    }
