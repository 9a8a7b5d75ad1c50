/*
 * The page shown while an application is under review. Its only action opens LawHelpActivity when
 * the book icon is tapped.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.LawHelpActivity;

/**
 * 申请审核中页
 */
public class LawApplicationReviewingFragment extends BaseFragment {

    @BindView(R.id.icon_book)
    ImageView iconBook;

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_law_application_reviewing;
    }

    @Override
    public final void initViews(View root) {
        // Must run before bindListeners, which reads iconBook.
        ButterKnife.bind(this, root);
    }

    @Override
    protected final View inflateView(LayoutInflater inflater, ViewGroup rootView) {
        // Uses the same layout id as getLayoutId, and attachToRoot is false so the caller decides
        // where the view is attached.
        return inflater.inflate(R.layout.fragment_law_application_reviewing, rootView, false);
    }

    @Override
    public final void bindListeners(Activity activity, final View root) {
        // getActivity() supplies the context for the intent; the activity parameter is not used.
        iconBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LawHelpActivity.class);
                startActivity(intent);
            }
        });
    }

}
