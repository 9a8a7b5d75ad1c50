/*
 * Shows the details of one counseling record, named by the "opNumber" extra, and lets the user
 * play one of its recorded videos. onCreate binds the views and wires the video and back buttons.
 * It then chains two queries: the profile query first, and the conference history query only after
 * the profile succeeds. The record's text is filled in on the main thread whether the history
 * query succeeds or fails. The history result is kept in videoList, which the video button reads
 * when tapped, so until it arrives the button shows a toast instead of the dialog.
 */
package cn.com.dormetra.ui.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.dormetra.ui.layout.ListChoiceDialog;

import com.alibaba.mobileim.R;

import java.util.List;

import unnamed.ConfHistories;
import unnamed.CounselingInfos;
import unnamed.Defaults;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import unnamed.LawQueries;
import unnamed.Logger;
import unnamed.RecordUtils;
import unnamed.RequestCallbacks;
import unnamed.ThreadUtils;
import unnamed.VideoListAdapter;
import unnamed.ViewUtils;

public class LawDetatilActivity extends BaseActivity {

    /**
     * Key for both queries; it is null if the extra was not passed.
     */
    String opNumber;
    /**
     * Set in the profile callback; it stays null when the payload is JsonNull, and then no text is
     * shown.
     */
    CounselingInfos.CounselingInfo lawRecord;
    /**
     * Null until the conference history query succeeds; if that query fails it stays null and the
     * video button keeps showing its toast.
     */
    ConfHistories videoList ;

    @BindView(cn.com.dormetra.R.id.iv_start_video)
    ImageView ivStartVideo;

    /**
     * iv_back resolves through the imported com.alibaba.mobileim R class, unlike the other ids
     * here, which use cn.com.dormetra.R.
     */
    @BindView(R.id.iv_back)
    ImageView ivBack;

    @BindView(cn.com.dormetra.R.id.tv_inducation)
    TextView tvInducation;

    @BindView(cn.com.dormetra.R.id.tv_law_person_name)
    TextView tvLawPersonName;

    @BindView(cn.com.dormetra.R.id.tv_law_type)
    TextView tvLawType;

    @BindView(cn.com.dormetra.R.id.tv_read_times)
    TextView tvReadTimes;

    @BindView(cn.com.dormetra.R.id.tv_law_ending_content)
    TextView tvLawEndingContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding comes first because the listeners below are set on bound views.
        ButterKnife.bind(LawDetatilActivity.this);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        Intent intent = getIntent();
        opNumber = intent.getStringExtra("opNumber");
        ivStartVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a loaded result with at least one history entry; only the first entry's
                // records are offered for selection.
                if(videoList != null && videoList.getConfHistories() != null && videoList.getConfHistories().size()>0){
                    // The local variable shadows the field, which is why the right side uses the
                    // qualified LawDetatilActivity.this.videoList.
                    List<ConfHistories.ConfHistoryItem> videoList = LawDetatilActivity.this.videoList.getConfHistories().get(0).getConfRecords();
                    VideoListAdapter adapter = new VideoListAdapter(LawDetatilActivity.this, videoList);

                    // A new dialog is built on every tap and replaces the previous one in
                    // videoDialog.
                    videoDialog = new ListChoiceDialog(LawDetatilActivity.this, adapter, new ListChoiceDialog.ChoiceListener() {
                        @Override
                        public void onItemSelected(ConfHistories.ConfHistoryItem item) {

                            if(item != null && !TextUtils.isEmpty(item.getRecordUri())){
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                String url = item.getRecordUri();
                                if (!TextUtils.isEmpty(url)) {
                                    try {
                                        intent.setDataAndType(Uri.parse(url), "video/*");
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        ViewUtils.showToast("播放视频失败");
                                    }
                                } else {
                                    ViewUtils.showToast("视频录像不存在");
                                }
                            }else{
                                ViewUtils.showToast("视频录像不存在");
                            }
                        }
                    });

                    WindowManager wm = LawDetatilActivity.this.getWindowManager();
                    Window window = videoDialog.getWindow();
                    Display display = wm.getDefaultDisplay();
                    // The dialog is sized and shown only when it has a window; e.g. a 1080x1920
                    // display gives a dialog 1080 wide and 1152 high (1920 * 0.6, truncated to
                    // int).
                    if(window != null){
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        Point outSize = new Point();
                        display.getSize(outSize);
                        layoutParams.height = (int) (outSize.y * 0.6);
                        layoutParams.width = (outSize.x);
                        window.setAttributes(layoutParams);
                        videoDialog.show();
                    }
                }else{
                    ViewUtils.showToast("暂无视频");
                }
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // The history query is started only from this success callback, so a failed
                // profile query leaves both fields null and sets no text.
                LawQueries.queryProfile(opNumber, new RequestCallbacks.ResultCallback(){
                    @Override
                    public void onSuccess(JsonObject eventPayload) {
                        super.onSuccess(eventPayload);
                        lawRecord = LawDetatilActivity.this.getLawHistoryRecordBean(eventPayload);
                        ThreadUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                LawQueries.queryConfHistories(opNumber, new RequestCallbacks.ResultCallback(){
                                    @Override
                                    public void onSuccess(JsonObject eventPayload) {
                                        super.onSuccess(eventPayload);
                                        // Assigned before the text is rendered, so the video
                                        // button can use it as soon as this callback has run.
                                        videoList = RecordUtils.getConfHistoryInfo(eventPayload);
                                        ThreadUtils.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(lawRecord != null){
                                                    tvInducation.setText(lawRecord.getProfile());
                                                    tvLawPersonName.setText(lawRecord.getPersonName());
                                                    tvLawType.setText(lawRecord.getLawType());
                                                    tvReadTimes.setText(lawRecord.getViewers());
                                                    tvLawEndingContent.setText(lawRecord.getRemark());
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(int statusCode, JsonObject eventPayload) {
                                        super.onFailure(statusCode, eventPayload);
                                        ThreadUtils.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(lawRecord != null){
                                                    tvInducation.setText(lawRecord.getProfile());
                                                    tvLawPersonName.setText(lawRecord.getPersonName());
                                                    tvLawType.setText(lawRecord.getLawType());
                                                    tvReadTimes.setText(lawRecord.getViewers());
                                                    tvLawEndingContent.setText(lawRecord.getRemark());
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

    }
    ListChoiceDialog videoDialog;
    @Override
    public final int getLayoutId() {
        return cn.com.dormetra.R.layout.activity_law_detatil;
    }

    private CounselingInfos.CounselingInfo getLawHistoryRecordBean(JsonObject eventPayload) {
        Logger.info("getLawHistoryRecordBean");
        // The cast to Object lets the instanceof test compile, because JsonObject and JsonNull are
        // unrelated subclasses of JsonElement; any other payload is mapped onto CounselingInfo by
        // the shared Gson instance.
        return ((Object) eventPayload instanceof JsonNull) ? null :
                Defaults.gson.fromJson(eventPayload, CounselingInfos.CounselingInfo.class);
    }
}
