/*
 * Runs the order lookup inside one frame. initView shows the code-entry fragment, queryOrder
 * fetches an order by ID and swaps in the detail fragment, and showListFragment swaps in the list
 * fragment. Each fragment is created once and reused, and order and orderId hold the latest query.
 * showTerminateDialog claims the devices of the stored orderId, so queryOrder must have set that
 * id first; its callback receives true or false on the UI thread.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.com.dormetra.phonecall.OrderDetail;
import cn.com.dormetra.ui.fragment.CheckCodeFragment;
import cn.com.dormetra.ui.fragment.CheckOrderFragment;
import cn.com.dormetra.ui.fragment.OrderDetailFragment;

import org.json.JSONObject;

import unnamed.CommonUtils;
import unnamed.HttpApi;
import unnamed.ViewUtils;

/**
 * 查询订单的activity
 */
public class CheckOrderActivity extends BaseActivity {
    @Override
    public final int getLayoutId() {
        return R.layout.activity_check_order;
    }

    CheckCodeFragment startFragment;
    CheckOrderFragment listFragment;
    OrderDetailFragment detailFragment;

    @Override
    public final void initView() {
        super.initView();

        // The start fragment is created only once; it is tagged with its class name like the other
        // fragments.
        if (startFragment == null) {
            startFragment = new CheckCodeFragment();
        }

        showFragment(R.id.frame_content, startFragment, false, startFragment.getClass().getName());
    }

    @Override
    public final void bindListeners(Activity activity) {
        super.bindListeners(activity);
    }

    public OrderDetail order;  // 当前查询到的订单
    public String orderId;  // 要查询的订单ID

    public final void queryOrder(String orderId) {
        // The id is stored before the request, so showTerminateDialog uses it even when the fetch
        // fails.
        this.orderId = orderId;

        progressHandler.showProgress("正在查询订单信息，请稍候...");

        OrderDetail.fetch(orderId, new CommonUtils.Consumer<OrderDetail>() {
            @Override
            public final void accept(OrderDetail value) {
                // Assigned even when null, so a failed lookup clears any earlier order.
                order = value;

                // A null value from OrderDetail.fetch is the only failure signal here; it closes
                // the progress with a retry hint.
                if (order == null) {
                    progressHandler.hideProgress("查询失败，请重试");
                } else {
                    progressHandler.sendMessage(10001, null);

                    //显示详情
                    if (detailFragment == null) {
                        detailFragment = new OrderDetailFragment();
                    }

                    showFragment(R.id.frame_content, detailFragment, true, detailFragment.getClass().getName());

                    // Hides the soft keyboard of whichever view holds focus once the detail
                    // fragment is shown.
                    ViewUtils.hideKeyboardFromFocus(CheckOrderActivity.this);
                }
            }
        });
    }

    /**
     * Reuses the single list fragment instance and, like the detail view, passes true to
     * showFragment, unlike the start fragment.
     */
    public final void showListFragment() {
        if (listFragment == null) {
            listFragment = new CheckOrderFragment();
        }

        showFragment(R.id.frame_content, listFragment, true, listFragment.getClass().getName());
    }

    /**
     * The callback may be null. Only the positive button starts the request; the negative button
     * just dismisses the dialog and never calls the callback.
     */
    public final void showTerminateDialog(final CommonUtils.Consumer<Boolean> callback) {
        new AlertDialog.Builder(this)
                .setTitle("领用会议终端")
                .setMessage("领用会议终端后，您将成为此订单下所有话机的管理员。一个订单只能被领用一次。现在领用吗？")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        CheckOrderActivity.this.progressHandler.showProgress("正在领用会议终端...");
                        // Uses orderId from the last queryOrder call, not the order object.
                        HttpApi.fetchDevices(CheckOrderActivity.this.orderId, new HttpApi.JsonCallback() {
                            @Override
                            public final void onSuccess(JSONObject response) {
                                CheckOrderActivity.this.progressHandler.hideProgress("领用成功");

                                if (callback != null) {
                                    // The callback is posted with runOnUiThread so it can touch
                                    // views whatever thread HttpApi calls back on.
                                    CheckOrderActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            callback.accept(true);
                                        }
                                    });
                                }
                            }

                            @Override
                            public final void onFailure(int status, JSONObject response) {
                                CheckOrderActivity.this.progressHandler.hideProgress("领用失败");

                                if (callback != null) {
                                    CheckOrderActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            callback.accept(false);
                                        }
                                    });
                                }
                            }
                        });
                    }
                })
                .show();
    }
}
