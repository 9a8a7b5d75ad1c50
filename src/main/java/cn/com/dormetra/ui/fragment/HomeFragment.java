/*
 * Builds the home screen's grid of service tiles and routes each tap either to an application
 * activity or to an existing chat session. Three tile listeners scan Group.getAllGroups for an
 * open system group with a fixed name and open its ChatSession in SessionActivity; the other tiles
 * launch activities directly. initViews looks up the tiles. In the justice edition only, it also
 * fills a label from the app info and shows a location bar that starts server selection.
 * bindListeners attaches the tile handlers only when AppSettings.justiceTap is set, and it relies
 * on initViews having filled the layout fields first.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.percent.PercentFrameLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.dormetra.R;
import cn.com.dormetra.entity.AppInfo;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.activity.GroupCreatingFromAddressActivity;
import cn.com.dormetra.ui.activity.LawAdvisoryApplicationActivity;
import cn.com.dormetra.ui.activity.LawHelpApplicationActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.activity.SelectServerActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.ui.layout.LocationView;

import unnamed.AppContext;
import unnamed.AppSettings;
import unnamed.ObjectCodec;

public final class HomeFragment extends BaseFragment
{
    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_home;
    }

    /* ---定位栏---*/
    private LocationView locationView;
    /*律师咨询点击事件*/
    private View.OnClickListener lawAdvisoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In the justice edition the advisory tile opens the application form; otherwise it
            // opens the chat of the system group that carries this fixed name.
            if(AppContext.isJusticeEdition()){
                Intent intent = new Intent(getActivity(), LawAdvisoryApplicationActivity.class);
                startActivity(intent);
            }else{
                for (Group group : Group.getAllGroups()) {
                    if (group.isSysGroup() && group.isOpen()) {

                        if (group.getName().equals("法律咨询")) {
                            ChatSession session = ChatSession.findByGroup(group, false);
                            if (session != null) {
                                //重定向到该session会话
                                Intent intent = new Intent(getActivity(), SessionActivity.class);
                                // SessionActivity receives the session to open through the "id"
                                // extra.
                                intent.putExtra("id", session.getId());
                                startActivity(intent);
                            }
                            // The break ends the scan at the first matching group even when
                            // findByGroup returned null, so a tap can open nothing.
                            break;
                        }
                    }
                }
            }

        }
    };
    private View.OnClickListener groupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), GroupCreatingFromAddressActivity.class);
            startActivity(intent);
        }
    };

    //法律帮扶
    private View.OnClickListener lawHelpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), LawHelpApplicationActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener notaryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This is the same lookup as the advisory tile's non-justice branch, but for the
            // notary group name; the first match ends the scan whether or not it has a session.
            for (Group group : Group.getAllGroups()) {
                if (group.isSysGroup() && group.isOpen()) {

                    if (group.getName().equals("公证咨询")) {
                        ChatSession session = ChatSession.findByGroup(group, false);
                        if (session != null) {
                            //重定向到该session会话
                            Intent intent = new Intent(getActivity(), SessionActivity.class);
                            intent.putExtra("id", session.getId());
                            startActivity(intent);
                        }
                        break;
                    }
                }
            }


        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    PercentFrameLayout lawAdvisoryLayout;
    PercentFrameLayout lawHelpLayout;
    private View.OnClickListener publicLawClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This is the same first-match lookup, here for the public-law group name.
            for (Group group : Group.getAllGroups()) {
                if (group.isSysGroup() && group.isOpen()) {

                    if (group.getName().equals("全民普法")) {
                        ChatSession session = ChatSession.findByGroup(group, false);
                        if (session != null) {
                            //重定向到该session会话
                            Intent intent = new Intent(getActivity(), SessionActivity.class);
                            intent.putExtra("id", session.getId());
                            startActivity(intent);
                        }
                        break;
                    }
                }
            }
        }
    };
    PercentFrameLayout publicLawLayout;
    PercentFrameLayout serviceLayout;
    PercentFrameLayout notaryLayout;
    PercentFrameLayout groupLayout;
    @Override
    public void initViews(View v)
    {

        lawAdvisoryLayout = (PercentFrameLayout) v.findViewById( R.id.home_tab_item_lawadvisory );
        lawHelpLayout = (PercentFrameLayout) v.findViewById( R.id.home_tab_item_lawhelp );
        publicLawLayout = (PercentFrameLayout) v.findViewById( R.id.home_tab_item_publiclaw );
        serviceLayout = (PercentFrameLayout) v.findViewById( R.id.home_tab_item_serviceevaluation );
        notaryLayout = (PercentFrameLayout) v.findViewById( R.id.home_tab_item_notary);
        groupLayout = (PercentFrameLayout) v.findViewById( R.id.home_tab_item_contact );

        if (AppContext.isJusticeEdition()){
            // appInfo may be null; then appName is empty and the label falls back to the fixed
            // default.
            AppInfo appInfo = (AppInfo) ObjectCodec.fromBase64("app_info");
            String appName = appInfo == null ? "" : appInfo.getAppName();
            // Splitting on the literal keeps the text before it. An empty name gives a two-slot
            // array of nulls, so the fallback label is used. Example: a name "AB" + literal + "C"
            // yields appNames[0] = "AB" and a label of "AB" + literal. A name that starts with the
            // literal yields an empty first part and a label of the literal alone.
            String[] appNames = TextUtils.isEmpty(appName) ? new String[2] : appName.split("司法");
            String label = appNames != null && appNames[0] != null ? appNames[0] + "司法" : "司法通";
            // The label is substituted into the home_tab_justice_advisory format string.
            String message = getResources().getString(R.string.home_tab_justice_advisory, label);
            TextView tv = (TextView) v.findViewById(R.id.text_justice_advisory);
            tv.setText(message);
            /*--------地址图标--------*/
            locationView = (LocationView) v.findViewById(R.id.location_layout);
            locationView.setVisibility(View.VISIBLE);
            /*---注册定位栏事件---*/
            locationView.setOnClickLocateLayoutListener(new LocationView.LocationClickListener() {
                @Override
                public void onLocationClick(final String districtName) {
                    final MainActivity mainActivity = (MainActivity) getActivity();
                    // getActivity() is null once the fragment is detached, so a late tap is
                    // ignored.
                    if (mainActivity == null) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("districtName", districtName);
                    intent.setClass(mainActivity, SelectServerActivity.class);
                    // The request is started on MainActivity with code 1111, so the chosen server
                    // comes back to MainActivity.onActivityResult and not to this fragment.
                    mainActivity.startActivityForResult(intent, 1111);
                }
            });
        }

    }

    /**
     * 绑定事件监听
     *
     * @param activity mainActivity
     * @param v        HomeContainer
     */
    @Override
    public void bindListeners(Activity activity, View v) {
        // When justiceTap is false no tile gets a handler, so taps on the home tiles do nothing.
        if (AppSettings.getInstance().justiceTap.get()) {
            lawAdvisoryLayout.setOnClickListener(lawAdvisoryClickListener);
            publicLawLayout.setOnClickListener(publicLawClickListener);
            groupLayout.setOnClickListener(groupClickListener);
            lawHelpLayout.setOnClickListener(lawHelpClickListener);
            notaryLayout.setOnClickListener(notaryClickListener);
        }
    }
}
