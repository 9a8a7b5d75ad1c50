/*
 * A completed-application page where the book icon opens LawHelpActivity and the initial-call icon
 * calls back into whatever InitialCallListener was passed to setListener. initViews binds the
 * icons before bindListeners attaches their click handlers.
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
 * 申请完成页
 */
public class LawApplicationAuditedCompleteFragment extends BaseFragment {

    @BindView(R.id.icon_book)
    ImageView iconBook;
    @BindView(R.id.icon_initial_call)
    ImageView iconInitialCall;
    /**
     * Null until setListener is called. The initial-call click calls it without a null check, so
     * it must be set before that icon can be tapped.
     */
    private InitialCallListener listener;

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_law_appication_audited_complete;
    }

    @Override
    public final void initViews(View root) {
        ButterKnife.bind(this, root);
    }

    @Override
    protected final View inflateView(LayoutInflater inflater, ViewGroup rootView) {
        // Inflates the same layout that getLayoutId returns. attachToRoot is false, so the
        // returned view is not yet added to rootView.
        return inflater.inflate(R.layout.fragment_law_appication_audited_complete, rootView, false);
    }

    @Override
    public final void bindListeners(final Activity activity, final View root) {
        // Relies on initViews having bound iconBook and iconInitialCall; before that they are
        // null.
        iconBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the intent from getActivity(), not from the activity parameter.
                Intent intent = new Intent(getActivity(), LawHelpActivity.class);
                startActivity(intent);
            }
        });
        iconInitialCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onInitialCall();
            }
        });
    }

    public final void setListener(InitialCallListener listener) {
        this.listener = listener;
    }

    public interface InitialCallListener{
        void onInitialCall();
    }
}
