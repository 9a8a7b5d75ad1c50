/*
 * Click handler for a verification-code button that enforces a 60-second wait between sends.
 * onClick checks the phone number and requests a code through the conference service; on success
 * it records the send time. A background loop then rewrites the button every 100 ms with the
 * remaining seconds until the wait ends. VerifyHost supplies the activity, button, phone and
 * country code, and receives failures through showMessage.
 */
package unnamed;

import com.google.gson.JsonObject;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class VerifyCodeClickListener implements View.OnClickListener{
    //请求验证码接口控制

    public interface VerifyHost {
        /**
         * A null activity stops the countdown loop early.
         */
        Activity getActivity();
        void showMessage(int resultCode);

        Button getButton();
        String getPhone();

        void beginRequest();
        boolean isSignUp();
        String getCountryCode();
    }

    /**
     * Time of the last successful send; it stays null until one succeeds, so no wait applies
     * before that.
     */
    Calendar sentAt = null;
    VerifyHost host;

    public VerifyCodeClickListener(VerifyHost host) {
        this.host = host;
    }

    /**
     * Returns -1 before any send, else 60 minus the whole seconds elapsed. A send 12.3 s ago gives
     * 60 - 12300/1000 = 48, and the value reaches 0 or below once the wait is over.
     */
    final int getRemainingSeconds() {
        int remainingSeconds = -1;
        if (sentAt != null) {
            remainingSeconds = (int)(60 - (GregorianCalendar.getInstance().getTimeInMillis() - sentAt.getTimeInMillis()) / 1000);
        }

        return remainingSeconds;
    }

    /**
     * Schedules one button refresh on the UI thread and returns false only when the host has no
     * activity. A positive count shows as "Ns" and disables the button; anything else restores the
     * label and enables it.
     */
    private static boolean updateCountdown(final VerifyCodeClickListener listener) {
        Activity activity = listener.host.getActivity();
        if (activity == null) {
            return false;
        }

        activity.runOnUiThread(new Runnable() {

            public void run() {
                int remainingSeconds = listener.getRemainingSeconds();

                if (remainingSeconds > 0) {
                    listener.host.getButton().setText(remainingSeconds + "s");
                    listener.host.getButton().setEnabled(false);
                } else {
                    listener.host.getButton().setText(R.string.get_verray_code);
                    listener.host.getButton().setEnabled(true);
                }
            }

        });
        return true;
    }

    @Override
    public void onClick(View view) {

        //请求验证码前的就绪情况
        if (getRemainingSeconds() > 0) {
            return;
        }

        // beginRequest runs before the number is checked, so it is called even for a number that
        // is then rejected.
        host.beginRequest();

        final String phone = host.getPhone();
        if (!CommonUtils.isAccountNumber(phone)) {
            ViewUtils.showToastRes(R.string.not_phone_number);
            // A rejected number only shows a toast; the button stays enabled.
            return;
        }

        //手机号
        final String username = host.getCountryCode() + phone;

        //手机号检测，并更新界面控件
        host.getButton().setEnabled(false);

        final CharSequence text = host.getActivity().getText(R.string.verify_sending);
        final ProgressDialog dialog = ProgressDialog.show(host.getActivity(), "", text);

        //请求验证码网络接口，注册/登录不区分
        LoginApi.LoginMode mode;
        if (host.isSignUp()) {
            mode = LoginApi.LoginMode.SIGN_UP;
        } else {
            mode = LoginApi.LoginMode.SIGN_IN;
        }

        ServiceHolder.getInstance().getConferenceService().loginSimple(username, "phone", new RequestCallbacks.ResultCallback() {

            @Override
            public void onSuccess(JsonObject successPayload) {
                super.onSuccess(successPayload);

                // Setting sentAt before the loop starts is what makes the loop's first
                // getRemainingSeconds check positive.
                sentAt = GregorianCalendar.getInstance();

                host.getActivity().runOnUiThread(new Runnable() {

                    public void run() {
                        dialog.dismiss();

                        String verifyText = host.getActivity().getString(R.string.verify_sended, phone);
                        ViewUtils.showToast(verifyText);
                    }
                });

                ThreadUtils.post(new Runnable() {

                    public void run() {
                        // Polls every 100 ms, and the call after the loop restores the button once
                        // the count runs out.
                        while (getRemainingSeconds() > 0) {
                            if (!updateCountdown(VerifyCodeClickListener.this)) {
                                break;
                            }

                            ThreadUtils.sleep(100);
                        }

                        //重置
                        updateCountdown(VerifyCodeClickListener.this);
                    }

                });

            }

            @Override
            public void onFailure(int resultCode, JsonObject failPayload) {
                super.onFailure(resultCode, failPayload);
                // Failure re-enables the button without setting sentAt, so the user can retry at
                // once.
                host.showMessage(resultCode);
                host.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        host.getButton().setEnabled(true);
                        dialog.dismiss();
                    }
                });
            }

        });

    }
}
