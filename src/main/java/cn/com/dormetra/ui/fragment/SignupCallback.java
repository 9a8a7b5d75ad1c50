/*
 * Handles the registration response. On failure it shows the signup or login failure message,
 * chosen by the fragment's signup flag. On success it stores the bare phone number on
 * Contact.self, updates that contact in the database, then logs in with three attempts through
 * LoginCallback.
 */
package cn.com.dormetra.ui.fragment;

import org.json.JSONObject;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.PhoneCallDatabase;

import unnamed.HttpApi;
import unnamed.Logger;

final class SignupCallback implements HttpApi.JsonCallback {
    final PhoneAuthFragment fragment;

    SignupCallback(PhoneAuthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(int status, JSONObject error) {
        fragment.loginActivity.getProgressHandler().showFailure(fragment.signup?R.string.signup_failed:R.string.login_failed);
    }

    @Override
    public void onSuccess(JSONObject result) {
        Logger.info("signup ok");
        Contact.self.setPhoneNumber(fragment.phone);
        PhoneCallDatabase.getInstance().updateContact(Contact.self);
        PhoneAuthFragment.login(fragment, 3);
    }
}
