/*
 * Drives a modal progress dialog and toasts for one activity by turning calls into Message codes
 * handled on this Handler's looper. Every public helper ends in sendMessage, and handleMessage
 * runs processMessage and then the optional callback. Code 10000 shows the dialog and arms a
 * 30-second timer, 10001 dismisses it and then toasts its message, 10002 to 10004 toast, and 10005
 * runs a Runnable. Once release clears the activity, later messages are dropped.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import junit.framework.Assert;

public final class ProgressHandler extends Handler
{
    public interface MessageCallback
    {
        void handleResult(Message msg);
    }

    private static int messageOffset = 1000000;

    private MessageCallback callback = null;
    /**
     * Fires 30 seconds after the last show request and calls processMessage directly with code
     * 10001 and no object. The dialog is dismissed, no toast appears, and the callback is not
     * notified.
     */
    Runnable dismissDialog = new Runnable()
    {
        @Override
        public void run()
        {
            Logger.error("对话框超时，30秒后取消对话框");
            Message msg = new Message();
            msg.what = 10001;
            ProgressHandler.this.processMessage(msg);
        }
    };

    private ProgressDialog  progressDialog;
    private Activity        activity;

    public ProgressHandler(Activity activity, MessageCallback callback)
    {
        Assert.assertNotNull(activity);
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // UI线程上出错时记录堆栈
        try
        {
            processMessage(msg);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The callback runs even when processMessage threw or returned early, so it sees every
        // message this handler receives.
        if (callback != null)
        {
            callback.handleResult(msg);
        }
    }

    public void processMessage(Message msg)
    {
        if (activity == null || activity.isFinishing())
        {
            // 窗口已经关闭
            return;
        }

        String arg = "";
        switch (msg.what)
        {
            case 10000:
                // 启动30秒后取消对话框定时器
                ThreadUtils.removeMainCallbacks(dismissDialog);
                ThreadUtils.postToMainDelayed(30000, dismissDialog);

                String strMsg = "";
                if (msg.obj instanceof String)
                {
                    strMsg = (String)msg.obj;
                }
                else if (msg.obj instanceof Integer)
                {
                    strMsg = activity.getString((Integer)msg.obj);
                }

                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                }
                // Indeterminate and not cancelable, so Back does not close it; it goes away
                // through code 10001, the timer, or release.
                progressDialog = ProgressDialog.show(activity, "", strMsg, true, false);
                break;

            case 10001:
                // 取消30秒后取消对话框定时器
                ThreadUtils.removeMainCallbacks(dismissDialog);

                if (progressDialog != null)
                {
                    if (progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }
                }
                progressDialog = null;

            // Code 10001 has no break and continues here, so a message passed to
            // dismissProgressWithMessage is shown as a toast, while a null obj shows nothing.
            case 10002:
            case 10003:
                if (msg.obj != null)
                {
                    if (msg.obj instanceof String)
                    {
                        arg = (String)msg.obj;
                    }
                    else if (msg.obj instanceof Integer)
                    {
                        // An int given to showProgressById or dismissProgressWithMessageById
                        // arrives boxed as an Integer and is resolved here as a string resource
                        // id.
                        arg = activity.getString((Integer)msg.obj);
                    }
                    ViewUtils.showToast(arg);
                }
                break;
            case 10004:
                if (msg.obj instanceof String)
                {
                    arg = (String)msg.obj;
                }
                else if (msg.obj instanceof Integer)
                {
                    arg = activity.getString((Integer)msg.obj);
                }
                ViewUtils.showToast(arg);
                break;
            // obj must be a Runnable; anything else, including null, throws, and handleMessage
            // catches and prints that exception.
            case 10005:
                ((Runnable)msg.obj).run();
                break;
        }
    }

    public void sendMessage(int what, Object obj)
    {
        // obtainMessage binds the message to this handler, so sendToTarget queues it on this
        // handler's looper, whichever thread calls it.
        Message msg = obtainMessage(what, obj);
        msg.sendToTarget();
    }

    public void showProgress(String message)
    {
        sendMessage(10000, message);
    }

    public void showProgressById(int resId)
    {
        sendMessage(10000, resId);
    }

    public void dismissProgressWithMessage(String message)
    {
        sendMessage(10001, message);
    }

    public void dismissProgressWithMessageById(int resId)
    {
        sendMessage(10001, resId);
    }

    public void showToast(String message)
    {
        sendMessage(10004, message);
    }

    // The calls above under the other names callers use for them.
    public void showProgress(int resId) { showProgressById(resId); }
    public void showProgressRes(int resId) { showProgressById(resId); }
    public void showMessage(int resId) { showProgressById(resId); }
    public void showLoading(String message) { showProgress(message); }
    public void hideProgress(String message) { dismissProgressWithMessage(message); }
    public void hideProgress(int resId) { dismissProgressWithMessageById(resId); }
    public void showMessage(String message) { dismissProgressWithMessage(message); }
    public void showResult(String message) { dismissProgressWithMessage(message); }
    public void showError(String message) { dismissProgressWithMessage(message); }
    public void showError(int resId) { dismissProgressWithMessageById(resId); }
    public void showFailure(int resId) { dismissProgressWithMessageById(resId); }
    public void showStatus(String message) { showToast(message); }
    public void showToastRes(int resId) { sendMessage(10004, resId); }
    public void sendEvent(int what, Object obj) { sendMessage(what, obj); }
    public void postEvent(int what, Object obj) { sendMessage(what, obj); }
    public void postMessage(int what, Object obj) { sendMessage(what, obj); }
    public void sendHint(int what, Object obj) { sendMessage(what, obj); }
    public void showMessage(int what, Object obj) { sendMessage(what, obj); }
    public void dismissLoading(int what, Object obj) { sendMessage(what, obj); }

    public void release()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // A null activity makes processMessage ignore every later message, including the 30-second
        // timer if it is still pending.
        activity = null;
    }
}
