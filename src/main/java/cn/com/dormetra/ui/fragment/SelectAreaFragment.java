/*
 * Lets the user pick an area in three steps (province, city, then district) from a directory
 * searched through AddressQueries, and then switches the app's regional version to match the
 * chosen district. Each level is fetched on a background thread with a one-level search under the
 * parent's code. The hits are mapped to OrgTree.OrgUnit beans with Gson and wrapped as Province,
 * City or District, and a main-thread runnable then fills the shared item list behind that level's
 * adapter. The level field decides how a list tap is read, and the tabs only swap between the
 * adapters that already exist. newInstance must run before initViews, because the adapters, toasts
 * and dialogs all use the static activity it stores.
 */
package cn.com.dormetra.ui.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.R;
import cn.com.dormetra.entity.AppInfo;
import unnamed.OrgTree;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppSettings;
import unnamed.CacheCleaner;
import unnamed.City;
import unnamed.AddressQueries;
import unnamed.District;
import com.google.gson.JsonObject;
import com.google.gson.Gson;
import unnamed.JsonHelper;
import com.google.gson.JsonArray;
import unnamed.Logger;
import unnamed.ObjectResultHandler;
import unnamed.OpenImAdapter;
import unnamed.PreferenceStore;
import unnamed.Province;
import unnamed.SelectableListAdapter;
import unnamed.SimpleChoiceAdapter;
import unnamed.SimpleItemAdapter;
import unnamed.ThreadUtils;

/**
 * 切换区域的碎片
 */
public final class SelectAreaFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Shared by every instance and set only by newInstance. The adapters built in initViews, the
     * toasts, the dialogs and the final finish() call all use it.
     */
    static Activity activity;

    /**
     * Creates a fresh fragment and stores the given activity in the static field, replacing any
     * activity stored by an earlier call. The returned instance holds no reference of its own to
     * that activity.
     */
    public static SelectAreaFragment newInstance(Activity a) {
        SelectAreaFragment indexFragment = new SelectAreaFragment();
        activity = a;
        return indexFragment;
    }

    // 显示省份的listView
    ListView      listView;
    // 第一级列表的适配器
    SelectableListAdapter level1Adapter;
    // 选中标签的指示条
    View          indicator;
    //顶部三个标签
    private TextView tabFirst, tabSecond, tabThird;
    // 记录选择到哪个级别了
    private int level = 0;
    // 根布局
    private View rootView;
    // 记录第一级的项目
    List<Province> level1Items = new ArrayList<>();
    // 记录第二级的项目
    private List<City>     level2Items    = new ArrayList<>();
    /**
     * Built once in initViews over level2Items, so later clear and addAll calls on that list
     * change what it shows. A selected position of -1 is treated as no city chosen.
     */
    private SimpleItemAdapter   level2Adapter;
    // 记录第三级的项目
    private List<District> level3Items    = new ArrayList<>();
    /**
     * Built over level3Items in the same way. Its selected position is reset to -1 whenever a new
     * district list arrives.
     */
    private SimpleChoiceAdapter level3Adapter;


    /**
     * Finds the tab bar views, starts the indicator under the first tab, builds the three adapters
     * over the shared lists, shows the loading state and starts the province query. No adapter is
     * attached to the list here; the first one is attached when the province results arrive.
     */
    @Override
    public void initViews(View rootView) {
        this.rootView = rootView;
        indicator = (View) this.rootView.findViewById(R.id.tabbar_indicator);
        tabFirst = (TextView) this.rootView.findViewById(R.id.tab_first);
        tabSecond = (TextView) this.rootView.findViewById(R.id.tab_second);
        tabThird = (TextView) this.rootView.findViewById(R.id.tab_third);

        //默认最左侧显示被选中

        highlightTab(tabFirst);
        listView = (ListView) this.rootView.findViewById(R.id.list);
        level1Adapter = new SelectableListAdapter( level1Items,activity);
        level2Adapter = new SimpleItemAdapter(level2Items,activity);
        level3Adapter = new SimpleChoiceAdapter(level3Items,activity);
        // Stays up until a callback sends message 10001, which both RootAreasCallback.onSuccess
        // and onFailure do.
        getController().showLoading("加载中...");
        // 将所有的省份加载出来
        level1Items.clear();
        // The list was cleared just above, so this check passes on every call and the root query
        // is always posted.
        if (level1Items.size() == 0) {
            // The query runs off the calling thread, and its result comes back through
            // RootAreasCallback.
            ThreadUtils.post(new LoadRootAreasTask(this));
        }
    }

    //执行网络请求加载包含的所有单位
    static class LoadRootAreasTask implements Runnable {

        /**
         * Keeps the fragment so the chain of task, callback and refresh task can reach its lists
         * and views through plain field hops.
         */
        LoadRootAreasTask(SelectAreaFragment fragment) {
            this.fragment = fragment;
        }

        final SelectAreaFragment fragment;

        /**
         * Searches one level below the fixed base "ou=司法,ou=industry" for ORGANIZATIONALUNIT
         * entries; the static search follows a getInstance call on the same class.
         */
        @Override
        public void run() {

            //网络请求,根据一级单位的code获取所有二级单位的code,再根据二级单位的code获取接管的APP
            AddressQueries.getInstance();
            AddressQueries.search(new RootAreasCallback(this),"ou=司法,ou=industry","ONELEVEL", new String[]{ "ORGANIZATIONALUNIT"});


        }
    }

    //获取到包含单位的回调
    static class RootAreasCallback extends ObjectResultHandler {

        /**
         * Holds the task only to reach the fragment through task.fragment; super(false) is passed
         * as in every other handler in this class.
         */
        RootAreasCallback(LoadRootAreasTask task) {
            super(false);
            this.task = task;
        }

        final LoadRootAreasTask task;


        /**
         * Parses the hits and appends one Province per unit to level1Items, then posts the adapter
         * refresh to the main thread. For example, a payload with three units yields provinces
         * with indexes 0, 1 and 2 in array order.
         */
        @Override
        protected void onSuccess(JsonObject json) {

            // Sent before any parsing, so it goes out even when the payload is null or empty.
            task.fragment.getController().sendMessage(10001,null);
            List<OrgTree.OrgUnit> list = new ArrayList<>();
            if (json != null) {
                JsonObject payload1 = json;
                // A missing array leaves the list empty; no provinces are added, but the refresh
                // still runs and shows an empty list.
                JsonArray array = JsonHelper.getArray(payload1, "ORGANIZATIONALUNIT");
                if (array != null)
                    for (int i = 0; i < array.size(); i++) {
                        JsonObject p1 = array.get(i).getAsJsonObject();
                        // Each element is turned back into JSON text and then read as an OrgUnit,
                        // so Gson maps its fields by name.
                        String   data = new Gson().toJson(p1);
                        OrgTree.OrgUnit   depBean       = new Gson().fromJson(data, OrgTree.OrgUnit.class);
                        list.add(depBean);
                        Logger.info(new Object[]{"SelectAreaFragment","areaOU===="+depBean});
                    }

            }
            for (int i = 0; i < list.size();i++){
                OrgTree.OrgUnit areaOU = list.get(i);
                // Passes the unit's ou, its dn and the list index, in that order. A null unit
                // still adds an entry with empty strings, so the positions keep matching the array
                // order.
                task.fragment.level1Items.add(new Province(areaOU == null?"":areaOU.getOu(), areaOU == null ? "" : areaOU.getDn() ,i));
            }

            // Attaching the adapter touches listView, so it is handed to the main thread instead
            // of running on the callback's thread.
            ThreadUtils.runOnMainThread(new RefreshAreaAdapterTask(this));

        }

        /**
         * Only ends the loading state and logs the error; level1Items stays empty and no adapter
         * is attached.
         */
        @Override
        protected void onFailure(int code, JsonObject json) {
            task.fragment.getController().sendMessage(10001, null);
            Logger.info(new Object[]{"SelectAreaFragment","1-----onFailure-------code="+code+"----json="+json});

        }
    }

    //加载根目录
    static class RefreshAreaAdapterTask implements Runnable {

        RefreshAreaAdapterTask(RootAreasCallback callback) {
            this.callback = callback;
        }

        final RootAreasCallback callback;


        /**
         * Builds a new adapter over the same list instead of notifying the one from initViews, and
         * replaces the field, so later taps on the first tab show this instance.
         */
        @Override
        public void run() {

            callback.task.fragment.level1Adapter = new SelectableListAdapter(callback.task.fragment.level1Items,activity);
            callback.task.fragment.listView.setAdapter(callback.task.fragment.level1Adapter);
        }

    }

    /**
     * Layout that holds the three tabs, the indicator and the list found in initViews.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_area;
    }

    /**
     * Needs initViews to have run first, because the tabs and listView are null until then.
     */
    @Override
    public void bindListeners(Activity activity, View view) {
        tabFirst.setOnClickListener(this);
        tabSecond.setOnClickListener(this);
        tabThird.setOnClickListener(this);
        listView.setOnItemClickListener(this);

    }

    /**
     * Tab taps only set level and swap in the adapter that already exists; nothing is reloaded.
     * For example, tapping the second tab after picking the city at position 4 sets level to 1,
     * shows the city adapter and scrolls to row 4.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_first:  // 点击第一个标签
                level = 0;
                tabFirst.setTextColor(Color.RED);
                tabSecond.setTextColor(Color.BLACK);
                tabThird.setTextColor(Color.BLACK);
                listView.setAdapter(level1Adapter);
                // -1 means nothing is chosen at this level yet, so the scroll position is left
                // alone.
                if (level1Adapter.getSelectedPosition() != -1) {
                    listView.setSelection(level1Adapter.getSelectedPosition());
                }
                highlightTab(tabFirst);
                break;
            case R.id.tab_second: //点击第二个标签
                level = 1;
                tabFirst.setTextColor(Color.BLACK);
                tabSecond.setTextColor(Color.RED);
                tabThird.setTextColor(Color.BLACK);
                listView.setAdapter(level2Adapter);
                if (level2Adapter.getSelectedPosition() != -1) {
                    listView.setSelection(level2Adapter.getSelectedPosition());
                }
                highlightTab(tabSecond);
                break;
            case R.id.tab_third:  // 点击第三个标签
                level = 2;
                tabFirst.setTextColor(Color.BLACK);
                tabSecond.setTextColor(Color.BLACK);
                tabThird.setTextColor(Color.RED);
                listView.setAdapter(level3Adapter);
                if (level3Adapter.getSelectedPosition() != -1) {
                    listView.setSelection(level3Adapter.getSelectedPosition());
                }
                highlightTab(tabThird);
                break;
        }
    }

    /**
     * level tells which list the tapped position belongs to. Levels 0 and 1 record the choice,
     * move to the next level and load its children; level 2 looks up the app that serves the
     * district and applies it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (level) {
            case 0:  // 点击的是第一级
            {
                level = 1;
                // Valid because level 0 is only set while level1Adapter, built over this same
                // list, is the one shown.
                final Province selectedItem = level1Items.get(position);
                tabFirst.setVisibility(View.VISIBLE);
                tabSecond.setVisibility(View.VISIBLE);
                // Picking a province hides the third tab, so any earlier district choice drops out
                // of view until a city is picked.
                tabThird.setVisibility(View.GONE);
                tabFirst.setTextColor(Color.BLACK);
                tabSecond.setTextColor(Color.RED);
                tabFirst.setText(selectedItem == null?"":selectedItem.getProvinceName()); //记录此次选择的省份
                tabSecond.setText("请选择");
                // The position is stored before it is read back, so the != -1 check below passes
                // for any real row.
                level1Adapter.setSelectedPosition(position);
                if (level1Adapter.getSelectedPosition() != -1) {
                    listView.setSelection(position);
                }
                //点击一级后刷新二级列表
                level2Items.clear();
                // level2Items was emptied just above, so no cities from the old province show
                // while the new query runs.
                listView.setAdapter(level2Adapter);
                getController().showLoading("加载中...");
                // Searches one level below the chosen province's code for ORGANIZATIONALUNIT
                // entries, in the same way as the root query.
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                      AddressQueries.getInstance();
                      AddressQueries.search(new ObjectResultHandler(false){

                          @Override
                          protected void onSuccess(JsonObject json) {
                              // Ends the loading state before parsing, as the root callback does.
                              getController().sendMessage(10001, null);

                              List<OrgTree.OrgUnit> list = new ArrayList<>();
                              if (json != null) {
                                  JsonObject payload1 = json;
                                  JsonArray array = JsonHelper.getArray(payload1, "ORGANIZATIONALUNIT");
                                  if (array != null)
                                      for (int i = 0; i < array.size(); i++) {
                                          JsonObject p1 = array.get(i).getAsJsonObject();
                                          String   data = new Gson().toJson(p1);
                                          OrgTree.OrgUnit   depBean       = new Gson().fromJson(data, OrgTree.OrgUnit.class);
                                          list.add(depBean);
                                          Logger.info(new Object[]{"SelectAreaFragment","areaOU===="+depBean});
                                      }

                              }
                              //将区域数据整理成指定的格式
                              final List<City> cities = new ArrayList<>();
                              // The cities are built into a local list on the callback thread;
                              // only the main-thread runnable below touches level2Items.
                              for (int i = 0; i < list.size();i++){
                                  OrgTree.OrgUnit areaOU = list.get(i);
                                  cities.add(new City(areaOU == null?"":areaOU.getOu(), areaOU == null ? "" : areaOU.getDn(),i));
                              }

                              ThreadUtils.runOnMainThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      // Appends to the cleared list, then resets the city and
                                      // district selections to -1, because a new province makes
                                      // both of them stale.
                                      level2Items.addAll(cities);
                                      listView.setAdapter(level2Adapter);
                                      level2Adapter.setSelectedPosition(-1);
                                      level3Adapter.setSelectedPosition(-1);
                                      // Needed so the adapter redraws after the list behind it was
                                      // changed in place.
                                      level2Adapter.notifyDataSetChanged();
                                  }
                              });

                          }

                          @Override
                          protected void onFailure(int code, JsonObject json) {
                              getController().sendMessage(10001, null);
                              Logger.info(new Object[]{"SelectAreaFragment","2-----onFailure-------code="+code+"----json="+json});

                          }
                      },selectedItem == null ? "" : selectedItem.getProvinceCode(),"ONELEVEL", new String[]{"ORGANIZATIONALUNIT"});
                    }
                });

                // Moves the indicator at once, before the cities arrive.
                highlightTab(tabSecond);
                break;
            }
            case 1: { // 点击的是第二级
                level = 2;
                // Valid because level 1 is only set while level2Adapter is the one shown.
                final City selectedItem = level2Items.get(position);
                tabFirst.setVisibility(View.VISIBLE);
                tabSecond.setVisibility(View.VISIBLE);
                // Shows the third tab with the "请选择" prompt until a district is tapped.
                tabThird.setVisibility(View.VISIBLE);

                tabSecond.setTextColor(Color.BLACK);
                tabThird.setTextColor(Color.RED);
                tabSecond.setText(selectedItem == null ? "" : selectedItem.getCityName());
                tabThird.setText("请选择");
                // Stored before the check, so the check below passes for any tapped row.
                level2Adapter.setSelectedPosition(position);
                if (level2Adapter.getSelectedPosition() != -1) {
                    listView.setSelection(position);
                }
                //点击二级后刷新切换到三级列表
                level3Items.clear();
                // level3Items was emptied just above, so the district view starts blank for this
                // city.
                listView.setAdapter(level3Adapter);
                getController().showLoading("加载中...");
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        AddressQueries.getInstance();
                        // Searches one level below the chosen city's code for ORGANIZATIONALUNIT
                        // entries.
                        AddressQueries.search(new ObjectResultHandler(false){

                            @Override
                            protected void onSuccess(JsonObject json) {
                                getController().sendMessage(10001, null);
                                List<OrgTree.OrgUnit> list = new ArrayList<>();
                                if (json != null) {
                                    JsonObject payload1 = json;
                                    JsonArray array = JsonHelper.getArray(payload1, "ORGANIZATIONALUNIT");
                                    if (array != null)
                                        for (int i = 0; i < array.size(); i++) {
                                            JsonObject p1 = array.get(i).getAsJsonObject();
                                            String   data = new Gson().toJson(p1);
                                            OrgTree.OrgUnit   depBean       = new Gson().fromJson(data, OrgTree.OrgUnit.class);
                                            list.add(depBean);
                                            Logger.info(new Object[]{"SelectAreaFragment","areaOU===="+depBean});
                                        }

                                }

                                //将区域数据整理成指定的格式
                                final List<District> districts = new ArrayList<>();
                                // A null unit becomes a district with empty name and code, which
                                // keeps the indexes in line with the array.
                                for (int i = 0; i < list.size();i++){
                                    OrgTree.OrgUnit areaOU = list.get(i);
                                    districts.add(new District(areaOU == null?"":areaOU.getOu(), areaOU == null?"":areaOU.getDn() ,i));
                                }

                                ThreadUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only the district selection is reset; the city choice
                                        // stays as recorded in level2Adapter.
                                        level3Items.addAll(districts);
                                        level3Adapter.setSelectedPosition(-1);
                                        listView.setAdapter(level3Adapter);
                                        level3Adapter.notifyDataSetChanged();
                                    }
                                });

                            }

                            @Override
                            protected void onFailure(int code, JsonObject json) {
                                getController().sendMessage(10001, null);
                                Logger.info(new Object[]{"SelectAreaFragment","3-----onFailure-------code="+code+"----json="+json});
                            }
                        },selectedItem == null ? "" : selectedItem.getCityCode(),"ONELEVEL", new String[]{"ORGANIZATIONALUNIT"});

                    }
                });


                // Starts the indicator move under the third tab right away, before the district
                // list loads.
                highlightTab(tabThird);
                break;
            }
            case 2: { // 点击的是第三级
                // level stays 2 in this branch, so each further district tap repeats the app
                // lookup below.
                final District selectedItem = level3Items.get(position);
                tabFirst.setVisibility(View.VISIBLE);
                tabSecond.setVisibility(View.VISIBLE);
                tabThird.setVisibility(View.VISIBLE);
                tabThird.setTextColor(Color.RED);
                tabThird.setText(selectedItem == null ? "" : selectedItem.getDistrictName());
                level3Adapter.setSelectedPosition(position);
                if (level3Adapter.getSelectedPosition() != -1) {
                    listView.setSelection(position);
                }
                // Redraws the rows so the mark moves to the newly chosen district.
                level3Adapter.notifyDataSetChanged();
                highlightTab(tabThird);

                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        AddressQueries.getInstance();
                        // Searches one level below the district's code for APP entries rather than
                        // organizational units.
                        AddressQueries.search(new ObjectResultHandler(false){
                            @Override
                            protected void onSuccess(JsonObject json) {
                                // Filled on the callback thread and read in the main-thread
                                // runnable below, where only element 0 is used.
                                List<AppInfo> list = new ArrayList<>();
                                if (json != null){
                                   JsonObject payload1 = json;
                                    JsonArray array = JsonHelper.getArray(payload1,"APP");
                                    if (array != null){
                                        for (int i = 0; i < array.size() ; i++) {
                                            JsonObject p1 = array.get(i).getAsJsonObject();
                                            String      data = new Gson().toJson(p1);
                                            AppInfo appInfo = new Gson().fromJson(data, AppInfo.class);
                                            list.add(appInfo);
                                            Logger.info(new Object[]{"SelectAreaFragment", "appInfo===="+appInfo});
                                        }
                                    }
                                }

                                ThreadUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty result changes nothing: no setting is written,
                                        // nothing is saved and no dialog appears.
                                        if (list.size() > 0){
                                            AppInfo appInfo = list.get(0);
                                            if (appInfo != null){
                                                // Takes the province name from the first tab, whose
                                                // text was set to it when the province was tapped.
                                                appInfo.setProvince(tabFirst.getText().toString());
                                                String appName = appInfo.getAppName();
                                                // 根据应用名称切换地区版本，flag 表示已经在使用该版本
                                                boolean flag = false;
                                                // The three name fragments are checked in order, so
                                                // a name that contains more than one of them matches
                                                // the first. A name with none of them leaves flag
                                                // false and sifaForLocale unchanged. For example, if
                                                // the stored value is already "kw" and the name
                                                // contains 奎文, flag becomes true and nothing is
                                                // written.
                                                if (!TextUtils.isEmpty(appName)){

                                                    if (appName.contains("云南")){
                                                        if ("yn".equals(AppSettings.getInstance().sifaForLocale.get())){
                                                            flag = true;
                                                        }else {
                                                            AppSettings.getInstance().sifaForLocale.set("yn");
                                                        }

                                                    }else if (appName.contains("马尔康")){
                                                        if ("mrk".equals(AppSettings.getInstance().sifaForLocale.get())){
                                                            flag = true;
                                                        }else {
                                                            AppSettings.getInstance().sifaForLocale.set("mrk");
                                                        }

                                                    }else if (appName.contains("奎文")){
                                                        if ("kw".equals(AppSettings.getInstance().sifaForLocale.get())){
                                                            flag = true;
                                                        }else {
                                                            AppSettings.getInstance().sifaForLocale.set("kw");
                                                        }
                                                    }

                                                }
                                                // Copied into a final local so the dialog's click
                                                // listener can read it.
                                                final boolean alreadyUsed = flag;

                                                // Serializes appInfo with Java serialization and
                                                // stores it as Base64 text under "app_info". An
                                                // IOException, including one for a class that cannot
                                                // be serialized, is only printed, and the steps
                                                // after it still run.
                                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                                ObjectOutputStream oos = null;
                                                try {
                                                    oos = new ObjectOutputStream(bos);
                                                    oos.writeObject(appInfo);
                                                    // Base64.DEFAULT wraps its output with line breaks.
                                                    // The result is ASCII, so building the String with
                                                    // the default charset keeps it intact.
                                                    PreferenceStore.saveValue("app_info",new String(Base64.encode(bos.toByteArray(),Base64.DEFAULT)));
                                                } catch (IOException e ) {
                                                    e.printStackTrace();
                                                } finally {
                                                    // Closing the ByteArrayOutputStream has no effect;
                                                    // closing oos flushes and releases the object
                                                    // stream.
                                                    try {
                                                        bos.close();
                                                        if (oos != null) {
                                                            oos.close();
                                                        }
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                //弹框保存
                                                if (OpenImAdapter.loggedIn){
                                                    // When logged in and the version is already in use,
                                                    // only a toast appears; the dialog, the cache
                                                    // clearing and the district save are all skipped.
                                                    if (alreadyUsed){
                                                        //不弹框
                                                        Toast.makeText(activity,"当前已经使用该版本，无需切换！！！",Toast.LENGTH_SHORT).show();
                                                    }else {
                                                        // The dialog cannot be cancelled, so its only exit
                                                        // is the positive button, which clears the databases
                                                        // and the internal and external caches, then sets
                                                        // RESULT_OK and finishes the host activity.
                                                        AlertDialog tipSifaDialog = new AlertDialog.Builder(activity)
                                                                                                   .setTitle("提示")
                                                                                                   .setMessage("已经切换到" + appName + "版本，app即将重启，重启后生效")
                                                                                                   .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                                                                                                       @Override
                                                                                                       public void onClick(DialogInterface dialog, int which) {
                                                                                                           // Each static clear call is preceded by a
                                                                                                           // getInstance call with the application.
                                                                                                           CacheCleaner.getInstance(PhoneCallApplication.getInstance());
                                                                                                           CacheCleaner.clearDatabases();
                                                                                                           CacheCleaner.getInstance(PhoneCallApplication.getInstance());
                                                                                                           CacheCleaner.clearInternalCache();
                                                                                                           CacheCleaner.getInstance(PhoneCallApplication.getInstance());
                                                                                                           CacheCleaner.clearExternalCache();
                                                                                                           dialog.dismiss();
                                                                                                           // Only this branch sets a result; the not-logged-in
                                                                                                           // branch finishes without one.
                                                                                                           activity.setResult(Activity.RESULT_OK);
                                                                                                           activity.finish();
                                                                                                       }
                                                                                                   }).setCancelable(false).create();
                                                        tipSifaDialog.show();
                                                        // Saved right after the dialog is shown, not when
                                                        // its button is pressed, so the tapped district's
                                                        // name is stored whatever happens next.
                                                        AppSettings.getInstance().sifaSelectedDistrict.set(tabThird.getText().toString());
                                                    }
                                                }else {
                                                    // When not logged in, the dialog is shown even if
                                                    // the version is already in use, and its message
                                                    // leaves out the restart note.
                                                    AlertDialog tipSifaDialog = new AlertDialog.Builder(activity)
                                                                                               .setTitle("提示")
                                                                                               .setMessage("已经切换到" + appName + "版本")
                                                                                               .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                                                                                                   @Override
                                                                                                   public void onClick(DialogInterface dialog, int which) {
                                                                                                       // The caches are cleared only when the version
                                                                                                       // actually changed.
                                                                                                       if (!alreadyUsed){
                                                                                                           CacheCleaner.getInstance(PhoneCallApplication.getInstance());
                                                                                                           CacheCleaner.clearDatabases();
                                                                                                           CacheCleaner.getInstance(PhoneCallApplication.getInstance());
                                                                                                           CacheCleaner.clearInternalCache();
                                                                                                           CacheCleaner.getInstance(PhoneCallApplication.getInstance());
                                                                                                           CacheCleaner.clearExternalCache();
                                                                                                       }
                                                                                                       dialog.dismiss();
                                                                                                       // Finishes without setting a result, so the caller
                                                                                                       // sees the activity's default result.
                                                                                                       activity.finish();
                                                                                                   }
                                                                                               }).setCancelable(false).create();
                                                    tipSifaDialog.show();
                                                    AppSettings.getInstance().sifaSelectedDistrict.set(tabThird.getText().toString());
                                                }


                                            }
                                        }

                                    }
                                });
                            }

                            // Failure is ignored: nothing is logged or shown, and the tabs and
                            // selection stay as set in this branch.
                            @Override
                            protected void onFailure(int code, JsonObject json) {

                            }
                        },selectedItem == null ? "" : selectedItem.getDistrictCode(),"ONELEVEL", new String[]{"APP"});


                    }
                });

                break;
            }
        }
    }

    /**
     * Posting to rootView defers the work to the UI queue, so the tab's X position and measured
     * width are read after the current pass instead of during initViews.
     */
    private void highlightTab(final View tab) {

        rootView.post(new Runnable() {
            @Override
            public void run() {
                switch (tab.getId()) {
                    case R.id.tab_first: {
                        // Slides the indicator's X from where it is now to the tab's X, while its
                        // width animates from the current layout width to the tab's width, both
                        // under one interpolator. For example, moving from x=0 and width 120 to a
                        // tab at x=200 that is 90 wide animates 0 to 200 and 120 to 90 together.
                        ObjectAnimator oa = ObjectAnimator.ofFloat(
                                indicator, "X", indicator.getX(), tabFirst.getX());
                        final ViewGroup.LayoutParams lp = indicator.getLayoutParams();
                        ValueAnimator va = ValueAnimator.ofInt(lp.width, tabFirst.getMeasuredWidth());
                        va.addUpdateListener(new WidthUpdateListener(SelectAreaFragment.this, lp));

                        AnimatorSet as = new AnimatorSet();
                        as.setInterpolator(new FastOutSlowInInterpolator());
                        as.playTogether(oa, va);
                        as.start();
                        break;
                    }
                    // Same animation as the first case, aimed at the second tab.
                    case R.id.tab_second: {
                        ObjectAnimator oa = ObjectAnimator.ofFloat(
                                indicator, "X", indicator.getX(), tabSecond.getX());
                        final ViewGroup.LayoutParams lp = indicator.getLayoutParams();
                        ValueAnimator va = ValueAnimator.ofInt(lp.width, tabSecond.getMeasuredWidth());
                        va.addUpdateListener(new WidthUpdateListener(SelectAreaFragment.this, lp));

                        AnimatorSet as = new AnimatorSet();
                        as.setInterpolator(new FastOutSlowInInterpolator());
                        as.playTogether(oa, va);
                        as.start();
                        break;
                    }
                    // Same animation again, aimed at the third tab.
                    case R.id.tab_third: {
                        ObjectAnimator oa = ObjectAnimator.ofFloat(
                                indicator, "X", indicator.getX(), tabThird.getX());
                        final ViewGroup.LayoutParams lp = indicator.getLayoutParams();
                        ValueAnimator va = ValueAnimator.ofInt(lp.width, tabThird.getMeasuredWidth());
                        va.addUpdateListener(new WidthUpdateListener(SelectAreaFragment.this, lp));

                        AnimatorSet as = new AnimatorSet();
                        as.setInterpolator(new FastOutSlowInInterpolator());
                        as.playTogether(oa, va);
                        as.start();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Applies each animated width to the indicator. It writes into the LayoutParams object it was
     * given and sets it back on the view, so the view picks up the new width on each frame.
     */
    static class WidthUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final SelectAreaFragment fragment;
        private final ViewGroup.LayoutParams lp;

        public WidthUpdateListener(SelectAreaFragment fragment, ViewGroup.LayoutParams lp) {
            this.fragment = fragment;
            this.lp = lp;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animator was made with ofInt, so each animated value is an Integer and unboxes
            // directly.
            lp.width = (int) animation.getAnimatedValue();
            fragment.indicator.setLayoutParams(lp);
        }
    }


    /**
     * Only delegates to the superclass; no field of this fragment, including the static activity,
     * is reset here.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }
}
