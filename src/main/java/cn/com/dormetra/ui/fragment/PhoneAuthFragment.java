/*
 * Collects the country code, phone number and digit code, then either registers or logs in.
 * newInstance stores the signup flag in the arguments, and initViews reads it back, restores the
 * last user and the country code and name, and records the current server host. The submit
 * listener saves the entered values and validates them. It then calls either
 * ServerRequests.register with SignupCallback or the static login, which chains LoginCallback
 * retries with a shrinking attempt count. Numbers sent to the server take the form "00" + country
 * code + phone, as built by buildPhoneNumber.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.LoginActivity;

import unnamed.AppSettings;
import unnamed.CommonUtils;
import unnamed.EnvironmentUtil;
import unnamed.PreferenceStore;
import unnamed.ServerRequests;
import unnamed.ServiceHolder;
import unnamed.VerifyCodeClickListener;
import unnamed.ViewUtils;

/** @Description:(phone/password auth flow.) */
public final class PhoneAuthFragment extends BaseFragment {
    private EditText phoneInput = null;
    private EditText passwordInput = null;
    private Button submitButton = null;
    private Button sendCodeButton = null;

    boolean signup = false;
    String phone;
    String password;

    public EditText countryCodeInput;
    private String countryCode;
    public TextView countryCodeText;
    /**
     * @Description:(return an instance for signup or login)
     */
    public static final PhoneAuthFragment newInstance(boolean signup) {
        PhoneAuthFragment authFragment = new PhoneAuthFragment();
        Bundle args = new Bundle();
        args.putBoolean("signup", signup);
        authFragment.setArguments(args);
        return authFragment;
    }

    LoginActivity loginActivity;

    @Override public int getLayoutId() {
        return R.layout.fragment_phoneauth;
    }

    @Override public void initViews(View container) {
        // Servers are configured before getCurrentServer is read at the end of this method.
        PhoneCallApplication.getInstance().configureServers();
        // The callbacks reach the activity through this field, so the host must be a
        // LoginActivity.
        loginActivity = (LoginActivity) getActivity();
        phoneInput = (EditText) container.findViewById(R.id.phoneText);
        passwordInput = (EditText) container.findViewById(R.id.passwordText);
        submitButton = (Button) container.findViewById(R.id.clickButton);
        sendCodeButton = (Button) container.findViewById(R.id.sendCodeButton);

        phoneInput.setText(PreferenceStore.getLastLoginUser(""));
        passwordInput.setText("");

        countryCodeInput =  (EditText)container.findViewById(R.id.countryCodeInput);
        countryCodeText =  (TextView)container.findViewById(R.id.countryCodeText);
        // The stored value has the form "code/name"; an empty value falls back to the built-in
        // pair with code 86.
        String lastCodeAndCon =  PreferenceStore.getDefaultConAndNum("");

        lastCodeAndCon = (lastCodeAndCon.equals(""))?"86/中国":lastCodeAndCon;
        String []codeAndCons = lastCodeAndCon.split("/");

        countryCodeInput.setText(codeAndCons[0]);
        // The name is filled only when the split yields exactly two parts; otherwise the text view
        // keeps its layout text.
        if (codeAndCons.length == 2) {
            countryCodeText.setText(codeAndCons[1]);
        }

        final Bundle args = getArguments();
        // Missing arguments mean login mode.
        signup = args == null ? false : args.getBoolean("signup", false);
        if (submitButton != null) {
            submitButton.setText(
                    signup ? R.string.op_continue : R.string.op_signin_register);
        }

        PreferenceStore.savePgmHost(EnvironmentUtil.getCurrentServer().getHost());
    }

    @Override public void bindListeners(Activity activity, View container) {
        submitButton.setOnClickListener(submitListener);
        sendCodeButton.setOnClickListener(verifyCodeHelper);
        container.findViewById(R.id.back_btn2).setOnClickListener(backListener);
        countryCodeInput.addTextChangedListener(countryCodeWatcher);

    }

    private VerifyCodeClickListener verifyCodeHelper = new VerifyCodeClickListener(new VerifyCodeClickListener.VerifyHost() {

        @Override public Activity getActivity() {
            return PhoneAuthFragment.this.getActivity();
        }

        @Override public Button getButton() {
            return sendCodeButton;
        }

        @Override public String getPhone() {
            return phone;
        }

        // Runs before a code is requested. It copies the trimmed inputs into phone and password,
        // which getPhone then returns, and saves them the same way submit does.
        @Override public void beginRequest() {
            String str_phone = ViewUtils.getTrimmedText(phoneInput);
            String str_pwd = ViewUtils.getTrimmedText(passwordInput);
            phone = str_phone;
            password = str_pwd;

            /*---保存---*/
            if (CommonUtils.isAccountNumber(phone)) {
                PreferenceStore.saveLastLoginUser(phone);
                //保存国别码和国家名
                AppSettings.getInstance().countryCode.set(buildPhoneNumber(false));

                String country = countryCodeInput.getText().toString();
                String countryName = countryCodeText.getText().toString();
                if (!country.trim().equals("") && !countryName.trim().equals("")) {
                    PreferenceStore.saveDefaultConAndNum(country + "/" + countryName);
                }
            }
        }

        @Override public boolean isSignUp() {
            return signup;
        }

        @Override public void showMessage(int resid) {
            // account not exits, go to profile.
            if (resid == 404 && !signup) {
                loginActivity.getProgressHandler().sendEvent(10004, R.string.complete_account_msg);
                loginActivity.showStepTwoFragment(true);
            }
            else if (resid == -1 || resid == -2) {
                // Rotating the host index makes the next request use another server; LoginCallback
                // takes the same step before a retry.
                int index = EnvironmentUtil.nextServerHostIndex();
                AppSettings.getInstance().serverHostIndex.set(index);
                loginActivity.getProgressHandler().sendEvent(10004, R.string.request_error_again);
            } else {
                loginActivity.getProgressHandler().sendEvent(10004, R.string.request_error_again);
            }
        }

        @Override
        public String getCountryCode() {
            // Returns the "00" form, for example "0086" for the input "+86" or "86".
            return buildPhoneNumber(true);
        }
    });

    private TextWatcher countryCodeWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Strips one leading "+" and parses the rest: "+44" gives 44, "+" alone gives 0, and
            // empty text keeps 0. The name from LoginActivity.getCountryName then replaces the
            // label.
            int code = 0;
            if (s!=null) {
                String tmp = s.toString();
                char[] arrays = tmp.toCharArray();
                int len = arrays.length;
                if (tmp.startsWith("+")) {
                    if (len>1) {
                        char[] newcArray = new char[len-1];
                        for(int i=0;i < len-1; i++) {
                            newcArray[i] = arrays[i+1];
                        }
                        tmp = new String(newcArray);
                    } else {
                        tmp = "0";
                    }
                    code = Integer.parseInt(tmp);
                } else if (!tmp.equals("")){
                    code = Integer.parseInt(tmp);
                }
            }
            // The update is skipped when the fragment is detached or the host is not
            // LoginActivity.
            if (getActivity()!=null && getActivity() instanceof LoginActivity) {
                String country = ((LoginActivity) getActivity()).getCountryName(code);
                countryCodeText.setText(country);
            }
        }
    };

    private View.OnClickListener submitListener = new View.OnClickListener() {
        public void onClick(View v) {
            String str_phone = ViewUtils.getTrimmedText(phoneInput);
            String str_pwd = ViewUtils.getTrimmedText(passwordInput);
            phone = str_phone;
            password = str_pwd;

            /*---保存---*/
            if (CommonUtils.isAccountNumber(phone)) {
                PreferenceStore.saveLastLoginUser(phone);
                AppSettings.getInstance().countryCode.set(buildPhoneNumber(false));

                String country = countryCodeInput.getText().toString();
                String countryName = countryCodeText.getText().toString();
                if (!country.trim().equals("") && !countryName.trim().equals("")) {
                    PreferenceStore.saveDefaultConAndNum(country + "/" + countryName);
                }
            }

            // The phone format is checked before the digit code; each failure shows a toast and
            // sends nothing.
            if (!CommonUtils.isAccountNumber(phone)) {
                ViewUtils.showToastRes(R.string.formatTelNo_notright_errcontent);
                return;
            }
            if (!CommonUtils.isDigitCode(password)) {
                ViewUtils.showToastRes(R.string.digit_code_valid);
                return;
            }
            if (signup) {
                loginActivity.getProgressHandler().showProgress(R.string.begin_register);
                // Registration uses the prefixed number and the password; the empty third argument
                // is passed as-is.
                ServerRequests.register(buildPhoneNumber(true) + phone, password, "", new SignupCallback(PhoneAuthFragment.this));

            } else {
                loginActivity.getProgressHandler().showProgress(R.string.begin_login);
                // Three attempts leave room for two network-failure retries on other hosts in
                // LoginCallback.
                login(PhoneAuthFragment.this, 3);
            }
        }
    };

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loginActivity.onBackPressed();
        }
    };


    /**
     * Also overwrites the countryCode field on every call. Examples: "+86" or "86" give "86", a
     * lone "+" gives "86", and empty input gives "". With suffix true these become "0086", "0086"
     * and "00".
     */
    private String buildPhoneNumber(boolean suffix) {
        countryCode = null;
        String phoneWithCountryCode;
        String tmp = ViewUtils.getTrimmedText(countryCodeInput);
        if (!tmp.startsWith("+")) {
            countryCode = tmp;
        } else {
            char[] arrays = tmp.toCharArray();
            int len = arrays.length;
            if (len > 1) {
                char[] newcArray = new char[len - 1];
                for (int i = 0; i < len - 1; i++) {
                    newcArray[i] = arrays[i + 1];
                }
                countryCode = new String(newcArray);
            } else {
                countryCode = "86";
            }
        }
        if (suffix) {
            phoneWithCountryCode = "00" + countryCode;
        } else {
            phoneWithCountryCode = countryCode;
        }

        return phoneWithCountryCode;
    }

    // logs in with the country-code-prefixed phone number; attempts counts the remaining tries
    static void login(PhoneAuthFragment fragment, int attempts) {
        // With zero or fewer attempts nothing is sent and no failure is shown; LoginCallback stops
        // before that by showing the failure when one attempt is left.
        if (attempts > 0) {
            // Example: the code "+86" with the phone "12345" logs in as "008612345".
            String phoneWithCountryCode = fragment.buildPhoneNumber(true) + fragment.phone;
            ServiceHolder.getInstance().getConferenceService().login(phoneWithCountryCode, fragment.password, "phone", new LoginCallback(fragment, attempts));
        }
    }
}
