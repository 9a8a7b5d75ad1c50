/*
 * The page shown when no legal-aid application has been filed or approved. It fills two text views
 * with fixed instructions and opens LawHelpActivity from the book icon.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.LawHelpActivity;

/**
 * 未提交申请，未审核通过页
 */
public class LawApplicationNotAuditedFragment extends BaseFragment {

    @BindView(R.id.icon_book)
    ImageView iconBook;
    @BindView(R.id.text_view_1)
    TextView textView1;
    @BindView(R.id.text_view_2)
    TextView textView2;

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_law_application_not_audited;
    }

    @Override
    public final void initViews(View root) {
        ButterKnife.bind(this, root);
        // The text is set in code, with four leading tabs as an indent, and it replaces any text
        // the layout defines.
        textView1.setText("\t\t\t\t"+"您尚未申请法律援助服务，法律援助服务暂不可用。请您带齐身份证、经济状况证明、案件相关材料到就近司法所进行申请。");
        textView2.setText("\t\t\t\t"+"如您是代理人，请带齐申请人身份证、申请人经济状况证明、申请人案件相关材料、代理人委托书、代理人身份证。");
    }

    @Override
    protected final View inflateView(LayoutInflater inflater, ViewGroup rootView) {
        // Inflates the layout that getLayoutId names, without attaching it to rootView.
        return inflater.inflate(R.layout.fragment_law_application_not_audited, rootView, false);
    }

    @Override
    public final void bindListeners(Activity activity, final View root) {
        // iconBook must already be bound by initViews; otherwise this throws a
        // NullPointerException.
        iconBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LawHelpActivity.class);
                startActivity(intent);
            }
        });
    }
}
