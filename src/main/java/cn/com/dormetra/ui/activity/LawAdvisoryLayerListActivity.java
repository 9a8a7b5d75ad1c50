/*
 * Lists the law firms found by a directory query and opens the detail screen for a tapped firm.
 * initView starts the query on a worker thread. The success callback moves to the main thread to
 * parse the payload and fill the list, or shows a toast if no firms come back. A tapped LawFirm is
 * passed to LawAdvisoryLawFirmActivity under the "lawFirm" extra, which that screen reads back
 * with getSerializableExtra.
 */
package cn.com.dormetra.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.dormetra.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AddressQueries;
import unnamed.ContactListAdapter;
import unnamed.EnterpriseApi;
import com.google.gson.JsonObject;
import unnamed.LawyerDirectory;
import unnamed.Logger;
import unnamed.RequestCallbacks;
import unnamed.ThreadUtils;
import unnamed.ViewUtils;

public class LawAdvisoryLayerListActivity extends BaseActivity {

    /**
     * Looked up with findViewById in initView rather than bound by ButterKnife.
     */
    ListView lawFirmListView;
    List<LawyerDirectory.LawFirm> lawFirms = new ArrayList<>();
    ContactListAdapter lawFirmAdapter;
    @Override
    public final int getLayoutId() {
        return R.layout.activity_lawadvisory_layer_list;
    }
    @Override
    public final void initView() {
        super.initView();
        Logger.debug("initLayout");
        lawFirmListView =  (ListView) this.findViewById(R.id.lv_lawfirm_list);
        getIntent();
        getActionBar().setTitle("律师事务所");
        ThreadUtils.runOnWorker(new Runnable() {
            @Override
            public void run() {
                Set<String> types = new HashSet<String>();
                types.add("LAWFIRM");
                // Searches the whole subtree under the fixed base "o=legalservices" for entries of
                // the single type "LAWFIRM".
                AddressQueries.queryAddressWithTypes("o=legalservices", "SUBTREE" , types, new RequestCallbacks.ResultCallback() {
                    @Override
                    public void onSuccess(final JsonObject eventPayload) {
                        super.onSuccess(eventPayload);
                        Logger.info("律师事务所通讯录信息"+eventPayload);
                        // Parsing, the adapter change and the listener change are all posted to
                        // the main thread, where views may be touched.
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                LawyerDirectory lawyerDirectory = EnterpriseApi.getAdvisoryLayerList(eventPayload);
                                // A null directory does nothing at all, while a null or empty firm
                                // list shows a toast and leaves the list without an adapter.
                                if(lawyerDirectory != null){
                                    lawFirms = lawyerDirectory.getLawFirms();
                                    if(lawFirms != null && lawFirms.size() > 0){
                                        lawFirmAdapter = new ContactListAdapter(LawAdvisoryLayerListActivity.this, lawFirms);
                                        lawFirmListView.setAdapter(lawFirmAdapter);
                                        lawFirmListView.setOnItemClickListener(onLawFirmClickListener);
                                    }else{
                                        ViewUtils.showToast("律师事务所为空");
                                    }
                                }
                            }
                        });
                    }
                });
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    AdapterView.OnItemClickListener onLawFirmClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Object item = lawFirmListView.getItemAtPosition(position);
            // instanceof also rejects null, so a position with no firm item starts nothing.
            if(item instanceof LawyerDirectory.LawFirm){
                Intent intent = new Intent(LawAdvisoryLayerListActivity.this, LawAdvisoryLawFirmActivity.class);
                intent.putExtra("lawFirm", (LawyerDirectory.LawFirm) item);
                startActivity(intent);
            }
        }
    };

}
