/*
 * Delayed retry posted by LoginCallback; it calls PhoneAuthFragment.login again for the same
 * fragment with one fewer attempt.
 */
package cn.com.dormetra.ui.fragment;

final class LoginRetryTask implements Runnable
{
    final LoginCallback callback;

    LoginRetryTask(LoginCallback callback)
    {
        this.callback = callback;
    }

    public void run()
    {
        PhoneAuthFragment.login(callback.fragment, callback.attempts - 1);
    }
}
