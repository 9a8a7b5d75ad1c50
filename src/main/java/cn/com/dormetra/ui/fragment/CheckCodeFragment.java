/*
 * Screen for typing an order code: the input field gets the keyboard as soon as the views are
 * built, and the submit button passes the raw text to the host activity's queryOrder.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import cn.com.dormetra.ui.activity.CheckOrderActivity;

import unnamed.ViewUtils;

/**
 * 订单号输入
 */
public class CheckCodeFragment extends BaseFragment {
    @Override
    public int getLayoutId() {
        return R.layout.code_check;
    }

    @Override
    public void initViews(View rootView) {
        //输入框弹出键盘
        View input = rootView.findViewById(R.id.order_code);
        ViewUtils.showKeyboard(getActivity(), input);
    }

    @Override
    public void bindListeners(final Activity activity, final View rootView) {
        rootView.findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//提交订单号
                EditText orderEdt = (EditText) rootView.findViewById(R.id.order_code);
                // The text is read at click time and passed on unchecked, even when it is empty;
                // the cast below requires a CheckOrderActivity host.
                String input = orderEdt.getText().toString();
                ((CheckOrderActivity) getActivity()).queryOrder(input);
            }
        });
    }
}
