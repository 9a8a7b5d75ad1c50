/*
 * Shows the stored district from AppSettings and hosts SelectAreaFragment for choosing a server
 * area, with all setup done in onCreate after the base call.
 */
package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.widget.TextView;

import cn.com.dormetra.R;
import cn.com.dormetra.ui.fragment.SelectAreaFragment;

import unnamed.AppSettings;

/**
 * 选择服务器Activity
 *
 */

public class SelectServerActivity extends BaseActivity {

    @Override
    public final int getLayoutId() {
        return R.layout.activity_server_select;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The value is read once, so the label does not follow later changes while the screen is
        // open.
        String selectedDistrict = AppSettings.getInstance().sifaSelectedDistrict.get();

        TextView mSelectedDistrict = (TextView) findViewById(R.id.selected_district_tv);
        mSelectedDistrict.setText(selectedDistrict);

        // Each onCreate adds a new fragment instance to the container.
        getFragmentManager()
          .beginTransaction()
                .add(R.id.server_select_container, SelectAreaFragment.newInstance(this))
                .commit();

        ActionBar actionBar = getActionBar();
        // The title is set only when an action bar exists.
        if (actionBar != null) {
            actionBar.setTitle("选择服务器");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
