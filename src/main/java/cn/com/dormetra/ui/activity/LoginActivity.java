/*
 * Runs the multi-step login flow in one container, swapping between a login screen, a verification
 * and password screen, a profile screen and a country picker. initData loads and sorts the country
 * list, clears the stored token, and shows a dialog when the launching intent carries a recognised
 * logout reason. It then opens step one, and may follow it with step two. The fragments call back
 * into the public show methods and setCountry, while handleResult moves on to MainActivity once
 * message 10002 arrives. When isOpenIm() is true, an OK activity result with request code 1111 can
 * schedule a restart at SplashActivity and kill the process.
 */
package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.R;
import cn.com.dormetra.entity.Country;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.ui.fragment.CountryListFragment;
import cn.com.dormetra.ui.fragment.LoginFragment;
import cn.com.dormetra.ui.fragment.PhoneAuthFragment;
import cn.com.dormetra.ui.fragment.ProfileEditFragment;
import cn.com.dormetra.ui.layout.LocationView;

import java.util.Collections;
import java.util.List;

import unnamed.AppContext;
import unnamed.AppSettings;
import unnamed.CountryLoader;
import unnamed.LocationHelper;
import unnamed.Logger;
import unnamed.LoginApi;
import unnamed.LoginKeys;
import unnamed.OpenImAdapter;
import unnamed.StringUtils;

/**
 * 登录功能主Activity
 */
public class LoginActivity extends BaseActivity {

    /**
     * Step one is created once and reused, while steps two and three are recreated on every show
     * call, so these fields hold only the latest instance.
     */
    LoginFragment stepOneFragment;
    PhoneAuthFragment stepTwoFragment;
    ProfileEditFragment stepThreeFragment;
    CountryListFragment countryListFragment;

    /**
     * Sorted once in initData and shared with the country picker and with getCountryName.
     */
    private List<Country> countries;
    private int countryCode;
    private String countryName;    // 国家名


    @Override
    public final int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public final void initData() {
        // The list is parsed from a raw text resource and sorted by Country's own natural order
        // before any screen uses it.
        countries = CountryLoader.parseCountryList(CountryLoader.readRawResourceText(LoginActivity.this));
        Collections.sort(countries);
        LocationHelper.requestPermissions(this);
        // 清空当前token数据
        LoginKeys.getInstance().tokenKey.set(null);
        // actionbar
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.hide();
        }

        // 跳转到指定登录页面
        Intent intent = getIntent();
        // Extras set by the caller: step 1 asks for the verification and password screen right
        // after step one, and signup is passed on to that screen.
        final int argStep = intent.getIntExtra("step", 0);
        final boolean argSignup = intent.getBooleanExtra("signup", false);
        //登录状态信息原因,如果有则显示提示
        LoginApi.LoginStatus statusCdoe =  LoginApi.LoginStatus.fromCode(intent.getIntExtra("reason",0));
        String statusMsg = null;

        // Only LOGGED_ON_OTHER_DEVICE maps to a message; any other status leaves statusMsg null,
        // so no dialog appears.
        switch (statusCdoe){
            case LOGGED_ON_OTHER_DEVICE:
                statusMsg = "您的账号在别处登录";
                break;
        }
        if (!StringUtils.isEmpty(statusMsg)){
            new AlertDialog.Builder(this)
                    .setTitle("登录")
                    .setMessage(statusMsg)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }

        // 首先展示步骤1的界面
        showStepOneFragment();

        // 根据需要跳转到对应的界面
        if ((!AppContext.isOpenIm() || !TextUtils.isEmpty(AppSettings.getInstance().passwordKey.get())) && argStep == 1) {
            // 注册/修改密码
            showStepTwoFragment(argSignup);
        }

    }

    @Override
    protected final void initListener() {}
    
    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies app info each time the screen returns to the foreground, but only when
        // isOpenIm() is true and step one already exists.
        if (AppContext.isOpenIm() && stepOneFragment != null) {
            stepOneFragment.applyAppInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info(new Object[]{LoginActivity.this.getClass().getSimpleName(), "requestCode===" + requestCode + "  resultCode=" + resultCode});
        // 1111 is the request code that may lead to a restart; an OK result with any other code
        // does nothing here.
        int requestCode1 = 1111;
        if(AppContext.isOpenIm()){
            // A result other than OK, for any request code, only refreshes the location shown on
            // step one.
            if (resultCode != RESULT_OK){
                // 更新定位
                if(stepOneFragment!=null){
                    LocationView locationView = stepOneFragment.getLocationView();
                    if(locationView!=null){
                        locationView.refreshLocation();
                    }
                }
                return;
            }

            if (requestCode == requestCode1) {
                // 重启app
                if(OpenImAdapter.loggedIn){
                    Intent i = new Intent(this, SplashActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // FLAG_IMMUTABLE exists only from Android M, so it is added conditionally;
                    // FLAG_CANCEL_CURRENT replaces any earlier restart intent.
                    PendingIntent restartIntent = PendingIntent.getActivity(PhoneCallApplication.getInstance().getBaseContext(), 0,i, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? (PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE) : PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager mgr = (AlarmManager)PhoneCallApplication.getInstance().getBaseContext()
                            .getSystemService(Context.ALARM_SERVICE);
                    // The alarm fires about 100 ms later. setExactAndAllowWhileIdle can fire even
                    // while the device is idle, setExact keeps the time exact from KitKat on, and
                    // plain set is used before that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 100, restartIntent);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT&&Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
                        mgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 100, restartIntent);
                    } else {
                        mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 100, restartIntent); // 100毫秒钟后重启应用
                    }
                    // Finishing and then killing the process means the alarm starts SplashActivity
                    // in a fresh process.
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        }
    }

    /**
     * 这里更新前进还是后退的逻辑
     */
    @Override
    final void updateActionBar(String classname) {
        // The bar is hidden when no fragment is named or the named one is step one; every other
        // screen shows it with an up arrow.
        if (classname == null || (stepOneFragment != null && classname.equals(stepOneFragment.getClass().getName()))) {
            // 电话号码输入界面，隐藏返回键
            getActionBar().hide();
        } else {
            getActionBar().show();
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Pressing up when step one does not exist recreates it and still falls through to the
            // parent handler; pressing up while step one is current is consumed.
            if (stepOneFragment == null) {
                // 恢复显示
                showStepOneFragment();
            } else if (currentFragmentTag == null || currentFragmentTag.equals(stepOneFragment.getClass().getName())) {
                // 忽略
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    // ============================================================

    /**
     * 展示界面: 登录界面(包括电话号码输入)
     */
    private void showStepOneFragment() {
        // Created once and reused, so returning here shows the same login instance.
        if (stepOneFragment == null) {
            stepOneFragment = new LoginFragment();
        }

        showFragment(R.id.container, stepOneFragment, false, stepOneFragment.getClass().getName());
    }

    /**
     * 展示界面: 密码设置和验证码输入
     * @param signup 是否新用户注册初次设置密码
     */
    public final void showStepTwoFragment(boolean signup) {
        stepTwoFragment = PhoneAuthFragment.newInstance(signup);
        showFragment(R.id.container, stepTwoFragment, true, stepTwoFragment.getClass().getName());
    }


    public final void showStepThreeFragment() {
        stepThreeFragment = ProfileEditFragment.newInstance();
        showFragment(R.id.container, stepThreeFragment, true, stepThreeFragment.getClass().getName());
    }

    /**
     * 展示界面: 国家和地区选择界面
     */
    public final void showCountryListFragment() {
        // The picker is reused, but it receives the current sorted list on every show.
        if (countryListFragment == null) {
            countryListFragment = new CountryListFragment();
        }

        countryListFragment.setCountries(countries);
        showFragment(R.id.container, countryListFragment, true, countryListFragment.getClass().getName());
    }

    /**
     * 设置新选择的国家
     */
    public final void setCountry(int code, String name) {
        // Writes into step two's fields, so step two must have been shown before the picker
        // reports a choice; for example, code 86 is displayed as the text "86".
        countryCode = code;
        countryName = name;

        // 更新留下的界面
        stepTwoFragment.countryCodeInput.setText(countryCode+"");
        stepTwoFragment.countryCodeText.setText(countryName);
    }

    /**
     * 根据国家代码获得国家名
     */
    public final String getCountryName(int code) {
        // A linear scan returns the first country whose code matches; a code absent from the list
        // yields the empty string.
        String country = "";
        for (int i=0; i < countries.size(); i++) {
            Country country1 = countries.get(i);
            if (code == country1.getCountryCode()) {
                country = country1.getCountry();
                break;
            }
        }
        return country;
    }


    /**
     * Logged in: the screen where a new account without a nickname logged in stays for its
     * profile (step three ends with 10002); otherwise it closes as every screen does.
     */
    @Override
    protected void onLogStatusChanged() {
        // The parent handling runs only when step two was never opened or the user's own profile
        // already has a name.
        if (stepTwoFragment == null || Contact.self.getProfileName().length() > 0) {
            super.onLogStatusChanged();
        }
    }

    @Override
    public final void handleResult(Message msg) {
        // Message 10002 opens MainActivity and closes the login flow; other messages are ignored
        // here.
        if(msg.what==10002){
            Intent intent = new Intent();
            intent.setClass(this,MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
