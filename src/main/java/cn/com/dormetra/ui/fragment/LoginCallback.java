/*
 * Handles the conference-service login response for PhoneAuthFragment and retries on network
 * failures. Each instance carries the number of attempts left. A retry rotates the server host
 * index, and five seconds later LoginRetryTask calls PhoneAuthFragment.login with one fewer
 * attempt. On success the code advances the LoginActivity progress handler and picks the next step
 * by whether the user already has a profile name.
 */
package cn.com.dormetra.ui.fragment;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.Contact;

import unnamed.AppSettings;
import unnamed.EnvironmentUtil;
import unnamed.Logger;
import com.google.gson.JsonArray;
import unnamed.RequestCallbacks;
import unnamed.ThreadUtils;
import unnamed.ViewUtils;

final class LoginCallback extends RequestCallbacks.ParamListCallback {
    final PhoneAuthFragment fragment;
    final int attempts;

    LoginCallback(PhoneAuthFragment fragment, int attempts) {
        this.fragment = fragment;
        this.attempts = attempts;
    }

    @Override
    public void onFailure(int status, JsonArray result) {
        super.onFailure(status, (JsonArray) result);
        // network errors: switch server host and retry
        if (attempts > 1 && (status == -1 || status == -2)) {
            ViewUtils.showToast("登录重试。。。 " + EnvironmentUtil.getCurrentServer().getHost());
            // The host is rotated before the delay, so the retried request goes to the next
            // server.
            int index = EnvironmentUtil.nextServerHostIndex();
            AppSettings.getInstance().serverHostIndex.set(index);
            ThreadUtils.postDelayed(5 * 1000, new LoginRetryTask(this));
        } else {
            fragment.loginActivity.getProgressHandler().showFailure(fragment.signup ? R.string.signup_failed : R.string.login_failed);
        }
    }

    @Override
    public void onSuccess(JsonArray result) {
        super.onSuccess((JsonArray) result);
        Logger.info("login server ok");
        fragment.loginActivity.getProgressHandler().sendEvent(10001, null);
        // A user without a profile name is sent to step three instead of the final event.
        if (Contact.self.getProfileName().length() > 0) {
            fragment.loginActivity.getProgressHandler().sendEvent(10002, null);
        } else {
            fragment.loginActivity.showStepThreeFragment();
        }
    }
}
