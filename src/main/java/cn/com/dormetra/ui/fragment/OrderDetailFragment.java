/*
 * Shows the fields of one order. initViews binds nine text views and fills them from the order
 * held by the host CheckOrderActivity, so that order must be set before the view is created. The
 * detail button asks the same activity to switch to its list fragment.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.com.dormetra.phonecall.OrderDetail;
import cn.com.dormetra.ui.activity.CheckOrderActivity;

import unnamed.DateFormatter;

/**
 * 订单详情
 */
public class OrderDetailFragment extends BaseFragment {
    @Override
    public int getLayoutId() {
        return R.layout.test_detail;
    }

    TextView orderIdView;
    TextView titleView;
    TextView addressView;
    TextView contactView;
    TextView timeView;
    TextView amountView;
    TextView statusView;
    TextView remarkView;
    TextView countView;

    CheckOrderActivity activity;

    @Override
    public void initViews(View rootView) {
        activity = (CheckOrderActivity) getActivity();

        orderIdView = (TextView) rootView.findViewById(R.id.tv_order_id);
        titleView = (TextView) rootView.findViewById(R.id.tv_order_title);
        addressView = (TextView) rootView.findViewById(R.id.tv_order_address);
        contactView = (TextView) rootView.findViewById(R.id.tv_order_contact);
        timeView = (TextView) rootView.findViewById(R.id.tv_order_time);
        amountView = (TextView) rootView.findViewById(R.id.tv_order_amount);
        statusView = (TextView) rootView.findViewById(R.id.tv_order_status);
        remarkView = (TextView) rootView.findViewById(R.id.tv_order_remark);
        countView = (TextView) rootView.findViewById(R.id.tv_order_device_count);


        // detail is read once here, so later changes to activity.order do not reach these views
        // until initViews runs again.
        OrderDetail detail = activity.order;
        orderIdView.setText(detail.orderId);
        titleView.setText(detail.userName);
        addressView.setText(detail.mobile);
        contactView.setText(detail.amount);
        // createdAt is converted to epoch milliseconds and then formatted by
        // DateFormatter.format2.
        timeView.setText(DateFormatter.format2(detail.createdAt.getTimeInMillis()));
        amountView.setText(detail.address);
        statusView.setText(detail.recipientName);
        remarkView.setText(detail.recipientPhone);
        // For a deviceCount of 3, this shows 共3台，点击查看详情.
        countView.setText(String.format("共%d台，点击查看详情", detail.deviceCount));
    }

    @Override
    public void bindListeners(final Activity activity, final View rootView) {
        // Tapping the detail button asks the host to show its list fragment.
        rootView.findViewById(R.id.btn_order_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckOrderActivity) getActivity()).showListFragment();
            }
        });
    }
}
