/*
 * First screen of the login flow: a next button, an optional location bar, and two hidden tap
 * areas that open developer dialogs. In the justice edition, applyAppInfo reads the app info to
 * pick a background image and set the app keys. In that edition the next button also forces a
 * server choice first when no sifaForLocale is stored. Eight taps within two seconds on a hidden
 * area open a dialog that switches the server environment or the upgrade line. The dialogShown
 * flag is reset by every button listener of those dialogs, and it keeps a second dialog from
 * opening while one is visible.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.com.dormetra.R;
import cn.com.dormetra.entity.AppInfo;
import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.ui.activity.SelectServerActivity;
import cn.com.dormetra.ui.layout.LocationView;

import java.util.ArrayList;

import unnamed.AppContext;
import unnamed.AppSettings;
import unnamed.Defaults;
import unnamed.EnvironmentUtil;
import unnamed.Logger;
import unnamed.ObjectCodec;
import unnamed.OpenImAdapter;

/** @Description:(entry of login flow.) */
public final class LoginFragment extends BaseFragment {

    @Override public int getLayoutId() {
        return R.layout.fragment_login;
    }

    private LocationView locationView;
    private View rootView;
    /**
     * Callable outside initViews; when rootView is still null the background is skipped, but the
     * app keys are still set.
     */
    public void applyAppInfo(){
        String sifaForLocale = AppSettings.getInstance().sifaForLocale.get();
        AppInfo appInfo = (AppInfo) ObjectCodec.fromBase64("app_info");
        Logger.info(getClass().getSimpleName(), "sifaForLocale===" + sifaForLocale +  " appInfo=" + appInfo + " mrootView=" + rootView);
        if (appInfo != null) {
            // Only these three sifaForLocale values change the background; any other value keeps
            // the layout's image.
            if ("mrk".equals(sifaForLocale)) {
                if (rootView != null) {
                    ImageView backGroundIMG = (ImageView)rootView .findViewById(R.id.login_bg);
                    backGroundIMG.setImageResource(R.mipmap.pcsdk_bg_2bankuang);
                }
            } else if ("kw".equals(sifaForLocale)) {
                if (rootView != null) {
                    ImageView backGroundIMG = (ImageView)rootView .findViewById(R.id.login_bg);
                    backGroundIMG.setImageResource(R.mipmap.pcsdk_bg_3kunming);
                }
            } else if ("yn".equals(sifaForLocale)) {
                if (rootView != null) {
                    ImageView backGroundIMG = (ImageView)rootView .findViewById(R.id.login_bg);
                    backGroundIMG.setImageResource(R.mipmap.pcsdk_bg_4magliu);
                }
            }

            // Both keys are set only when app info exists; with a null appInfo the previous values
            // remain.
            Defaults.setAppKey(appInfo.getAppKey());
            OpenImAdapter.appKey = appInfo.getImAppID();
        }
    }
    @Override public void initViews(View container) {
        rootView = container;
        if (AppContext.isJusticeEdition()){
            applyAppInfo();
        }
    }

    @Override public void bindListeners(Activity activity, View container) {
        Button nextBtn = (Button) container.findViewById(R.id.login_btn_next);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                final LoginActivity parentActivity = (LoginActivity) getActivity();
                // In the justice edition with no stored sifaForLocale, the user must pick a server
                // first, and the code 1111 result returns to LoginActivity.
                if (AppContext.isJusticeEdition() && TextUtils.isEmpty(AppSettings.getInstance().sifaForLocale.get())) {
                    if (parentActivity != null) {
                        Intent intent = new Intent();
                        intent.setClass(parentActivity, SelectServerActivity.class);
                        parentActivity.startActivityForResult(intent, 1111);
                    }

                } else {
                    // Otherwise the flow moves to step two with false; PhoneAuthFragment makes the
                    // same call with true when an account is not found.
                    parentActivity.showStepTwoFragment(false);
                }
            }
        });

        locationView = (LocationView) container.findViewById(R.id.location_layout);
        // The bar is shown only in the justice edition, but its click listener is attached in
        // every edition.
        if (AppContext.isJusticeEdition())
        {
            locationView.setVisibility(View.VISIBLE);
        }
        /*---注册定位栏事件---*/
        locationView.setOnClickLocateLayoutListener(new LocationView.LocationClickListener() {
            @Override
            public void onLocationClick(String districtName) {
                LoginActivity loginActivity = (LoginActivity) getActivity();
                if (loginActivity==null)
                {
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(loginActivity, SelectServerActivity.class);
                loginActivity.startActivityForResult(intent, 1111);

            }
        });

        //隐藏域， 环境隐藏域
        View hiddens[] = new View[2];
        hiddens[0] = container.findViewById(R.id.switchEnvHiddenView);
        hiddens[1] = container.findViewById(R.id.switchLineHiddenView);
        hiddens[0].setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Every tap is recorded. Comparing against the eighth most recent timestamp checks
                // that the last eight taps fell within two seconds. Example: taps at 0, 250, …,
                // 1750 ms give a delta of 1750 < 2000 and open the dialog, while a slower series
                // never does.
                firstClickTimes.add(System.currentTimeMillis());
                if (firstClickTimes.size()>= 8&&!dialogShown)
                {
                    long deltaTime = System.currentTimeMillis() -  firstClickTimes.get(firstClickTimes.size() - 8);
                    if (deltaTime<2000)
                    {
                        String currentEnv = EnvironmentUtil.getCurrentEnv();
                        String neutralEnv = EnvironmentUtil.getOtherEnv();
                        // The neutral button switches to the other environment and the positive
                        // button to the one after it, as EnvironmentUtil computes them.
                        String positiveEnv = EnvironmentUtil.getNextEnv(neutralEnv);
                        String currentEnvTitle = EnvironmentUtil.getEnvTitle(currentEnv);
                        String neutralEnvTitle = "切为" + EnvironmentUtil.getEnvTitle(neutralEnv) + "环境";
                        String positiveEnvTitle = "切为" + EnvironmentUtil.getEnvTitle(positiveEnv) + "环境";
                        // With setCancelable(false) the dialog closes only through a button, and
                        // every button listener clears dialogShown, so the flag cannot stay set
                        // after the dialog is gone.
                        new AlertDialog.Builder(getActivity()).setTitle("切换环境").setMessage
                         (String.format("当前为%s环境，您想切换为其他环境吗？", currentEnvTitle))
                          .setCancelable(false)
                          .setNegativeButton(android.R.string.cancel,
                           new CancelEnvSwitchListener(LoginFragment.this))
                          .setNeutralButton(neutralEnvTitle,
                           new NeutralEnvSwitchListener(LoginFragment.this, neutralEnv))
                          .setPositiveButton(positiveEnvTitle,
                           new PositiveEnvSwitchListener(LoginFragment.this, positiveEnv)).show();
                        // Further taps in the same burst see this flag and do not stack a second
                        // dialog.
                        dialogShown = true;
                    }
                }
            }
        });
        hiddens[1].setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                secondClickTimes.add(System.currentTimeMillis());
                if (secondClickTimes.size()>= 8&&!dialogShown)
                {
                    long deltaTime = System.currentTimeMillis() -  secondClickTimes.get(secondClickTimes.size() - 8);
                    if (deltaTime<2000)
                    {
                        AppSettings appSettings = AppSettings.getInstance();
                        // The current line is captured now, and the positive listener stores its
                        // negation, so confirming always toggles relative to what the dialog
                        // showed.
                        boolean currentInternalUpgrade = appSettings.internalUpgrade.get();
                        String currentLineTitle = currentInternalUpgrade?"【内部】":"【发布】";
                        String switchLineTitle = currentInternalUpgrade?"【发布】":"【内部】";
                        new AlertDialog.Builder(getActivity()).setTitle("切换升级路线").setMessage
                         (String.format("当前为%s版本升级路线，您想切换为%s版本升级路线吗？", currentLineTitle, switchLineTitle))
                          .setCancelable(false)
                          .setNegativeButton(android.R.string.cancel,
                           new CancelLineSwitchListener(LoginFragment.this))
                          .setPositiveButton(android.R.string.ok,
                           new PositiveLineSwitchListener(LoginFragment.this, currentInternalUpgrade)).show();
                        dialogShown = true;
                    }
                }
            }
        });
    }
    private ArrayList<Long> firstClickTimes = new ArrayList<>();
    private ArrayList<Long> secondClickTimes = new ArrayList<>();

    /**
     * Package-private so that the separate dialog listener classes can reset it.
     */
    boolean dialogShown = false;

    @Override public void onDetach() {
        super.onDetach();
        /*---释放定位对象---*/
        if (locationView != null) {
            // locationView is assigned only in bindListeners, so it can still be null here.
            locationView.release();
        }
    }

    public LocationView getLocationView() {
        return locationView;
    }
}
