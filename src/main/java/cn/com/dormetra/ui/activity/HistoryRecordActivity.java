/*
 * Shows one list that mixes several kinds of history records, and opens the matching detail screen
 * when an entry is tapped. initLayout starts a chain of queries: laws, mediations, advisory
 * records, law aid, law aid by applicant, then notarization. Each callback appends its records to
 * the shared records list and starts the next query, even after a failure. The notarization
 * callback hands the finished list to the adapter, so the list is refreshed once, at the end. The
 * get...List methods parse a response into per-category fields that the callbacks then read.
 */
package cn.com.dormetra.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.CounselingInfos;
import unnamed.CounselingRecords;
import unnamed.Defaults;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import unnamed.LawQueries;
import unnamed.LawaidList;
import unnamed.ListEntry;
import unnamed.Logger;
import unnamed.MediationInfos;
import unnamed.MixedListAdapter;
import unnamed.RequestCallbacks;

public class HistoryRecordActivity extends BaseActivity {
    ListView listView;
    MixedListAdapter adapter;

    List<CounselingInfos.CounselingInfo> lawRecords;
    List<MediationInfos.MediationRecord> mediationRecords;
    List<CounselingRecords.CounselingRecord> advisoryRecords;
    List<LawaidList.LawaidInfo> lawHelpRecords;

    private final String codeZero = "0";
    private final String codeOne = "1";
    private final String codeTwo = "2";
    private final String codeThree = "3";
    /**
     * Shared accumulator filled by every callback in the chain. The adapter receives it at
     * construction and again through setItems when the last query ends. The type each callback
     * sets on an entry decides which detail screen onItemClick opens.
     */
    List<ListEntry> records = new ArrayList<ListEntry>();
    
    @Override
    public int getLayoutId() {
        return R.layout.activity_history_record;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        Logger.debug("initLayout");
        listView = (ListView) findViewById(R.id.xlv_history_record_list);
        getIntent();
        getActionBar().setTitle("历史记录");
        adapter = new MixedListAdapter(this, records);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        // 依次查询各类历史记录，全部查询完成后刷新列表
        LawQueries.queryLawsByType(new RequestCallbacks.ResultCallback() {
            @Override
            public void onFailure(int errorCode, JsonObject model) {
                super.onFailure(errorCode, model);
                LawQueries.queryBeMediations(new MediationHistoryCallback(HistoryRecordActivity.this));
            }

            @Override
            public void onSuccess(JsonObject event) {
                super.onSuccess(event);
                // The cast to Object lets this instanceof compile, since JsonObject and JsonNull
                // are unrelated types. A JsonNull response carries no records, so the chain just
                // moves on to mediations.
                if ((Object) event instanceof JsonNull) {
                    LawQueries.queryBeMediations(new MediationHistoryCallback(HistoryRecordActivity.this));
                    return;
                }
                getLawHistoryRecordList(event);
                if (lawRecords != null) {
                    for (CounselingInfos.CounselingInfo info : lawRecords) {
                        // Type 1 makes onItemClick open LawDetatilActivity for these entries.
                        info.setType(1);
                        records.add(info);
                    }
                }
                LawQueries.queryBeMediations(new MediationHistoryCallback(HistoryRecordActivity.this));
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

    /**
     * Replaces lawRecords with a fresh list on each call, empty for a JsonNull response, so once
     * it returns the caller always sees a non-null list.
     */
    private void getLawHistoryRecordList(JsonObject data) {
        Logger.info("getLawHistoryRecordList");
        List<CounselingInfos.CounselingInfo> list = new ArrayList<CounselingInfos.CounselingInfo>();
        if (!((Object) data instanceof JsonNull)) {
            CounselingInfos infos = Defaults.gson.fromJson(data, CounselingInfos.class);
            list.addAll(infos.getItems());
        }
        lawRecords = list;
    }

    /**
     * Same pattern as the law parser. A missing record array in the parsed object also yields an
     * empty list, because addAll is only reached with a non-null collection.
     */
    void getMediationHistoryRecordList(JsonObject data) {
        Logger.info("getMediationHistoryRecordList");
        List<MediationInfos.MediationRecord> list = new ArrayList<MediationInfos.MediationRecord>();
        if (!((Object) data instanceof JsonNull)) {
            MediationInfos infos = Defaults.gson.fromJson(data, MediationInfos.class);
            if (infos.getMediationRecords() != null) {
                list.addAll(infos.getMediationRecords());
            }
        }
        mediationRecords = list;
    }

    /**
     * Called from AdvisoryHistoryCallback. Fills advisoryRecords the same way: empty when the
     * response is JsonNull or has no records.
     */
    void getAdvisoryHistoryRecordList(JsonObject data) {
        Logger.info("getAdvisoryHistoryRecordList");
        List<CounselingRecords.CounselingRecord> list = new ArrayList<CounselingRecords.CounselingRecord>();
        if (!((Object) data instanceof JsonNull)) {
            CounselingRecords counselingRecords = Defaults.gson.fromJson(data, CounselingRecords.class);
            if (counselingRecords.getRecords() != null) {
                list.addAll(counselingRecords.getRecords());
            }
        }
        advisoryRecords = list;
    }

    /**
     * 列表项点击监听器
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Items that are not ListEntry are ignored.
            Object listItem = listView.getItemAtPosition(position);
            if (listItem instanceof ListEntry) {
                int type = ((ListEntry) listItem).getType();
                Intent intent = null;
                String opNumber = ((ListEntry) listItem).getOpNumber();
                // The type values are the ones the query callbacks assign: 0 mediation, 1 law, 2
                // advisory, 3 law aid, 4 notarization. Type 5 also opens the mediation detail
                // screen.
                if (2 == type) {
                    // 法律咨询详情
                    intent = new Intent(HistoryRecordActivity.this, AdvisoryDetatilActivity.class);
                } else if (1 == type) {
                    intent = new Intent(HistoryRecordActivity.this, LawDetatilActivity.class);
                } else if (0 == type) {
                    // 历史记录矛盾调解
                    intent = new Intent(HistoryRecordActivity.this, MediationDetatilActivity.class);
                } else if (3 == type) {
                    // 法律援助申请
                    intent = new Intent(HistoryRecordActivity.this, LawHelpDetailActivity.class);
                } else if (4 == type) {
                    // 公证咨询详情
                    intent = new Intent(HistoryRecordActivity.this, NotarizationAdvisoryDetailActivity.class);
                } else if (5 == type) {
                    intent = new Intent(HistoryRecordActivity.this, MediationDetatilActivity.class);
                }
                // Only the opNumber travels with the intent; no other data about the tapped entry
                // is passed.
                intent.putExtra("opNumber", opNumber);
                startActivity(intent);
            }
        }
    };
}
