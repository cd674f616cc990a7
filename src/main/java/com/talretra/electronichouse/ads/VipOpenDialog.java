/*
 * Sells a device-bound membership in a dialog and confirms payment through two paths that meet in
 * one polling step. The positive button creates an "app" order on the server and runs the Alipay
 * SDK payV2 call in the background. The scan button opens a QR scanner whose result comes back as
 * a broadcast; a "barCode" order is then created and charged through PayAuthenticator. On success,
 * either path stores the order in pendingOrder and posts message 17417, whose handler asks the
 * server for the order status and, once it is paid, records it and switches the dialog to its paid
 * view.
 */
package com.talretra.electronichouse.ads;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.app.ActivityCompat;

import com.alipay.sdk.app.PayTask;
import com.talretra.electronichouse.R;
import com.talretra.electronichouse.activity.ActivityQRCodeScanner;
import com.talretra.electronichouse.activity.BaseActivity;
import com.talretra.electronichouse.common.AdHelper;
import com.talretra.electronichouse.common.AppPreferences;
import com.talretra.electronichouse.common.DeviceUtil;
import com.talretra.electronichouse.common.LogUtil;
import com.talretra.electronichouse.entity.HttpResult;
import com.talretra.electronichouse.entity.PayOrder;
import com.talretra.electronichouse.net.PaymentApi;
import com.xiaotian.net.HttpAsyncExecutor;
import com.xiaotian.util.UtilDateTime;
import com.xiaotian.util.UtilNotNull;
import com.xiaotian.util.UtilPermission;
import com.xiaotian.util.UtilTextSpan;
import com.xiaotian.util.XiaoTianBroadcastManager;

import java.util.Map;

public class VipOpenDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemSelectedListener, XiaoTianBroadcastManager.Receiver<Object> {

    BaseActivity activity;
    XiaoTianBroadcastManager broadcastManager;
    SharedPreferences preferences;
    RelativeLayout dayLayout;
    AppCompatSpinner daySpinner;
    TextView descView;
    TextView cancelView;
    TextView scanView;
    TextView positiveView;
    HttpAsyncExecutor executor = HttpAsyncExecutor.getInstance();
    PaymentApi orderService = new PaymentApi();
    /**
     * Used only by the barcode path; its client is created lazily on the first scan.
     */
    PayAuthenticator payAuth = new PayAuthenticator();
    /**
     * Order awaiting server confirmation. It is written from background tasks and from the
     * handler, read by the 17417 poll, and null whenever there is nothing to check.
     */
    PayOrder pendingOrder;
    /**
     * Index into PayOrder.SUBJECT and PayOrder.AMOUNT; stays 0 until the spinner reports a
     * selection.
     */
    int selectedIndex = 0;

    public VipOpenDialog(BaseActivity context) {
        super(context);
        this.activity = context;
        this.broadcastManager = XiaoTianBroadcastManager.getInstance(context);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        window.setAttributes(params);
        window.setDimAmount(0.25f); //设置背景透明程度
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        // The dismiss listener is the only place the receivers below are unregistered, so
        // replacing it through another setOnDismissListener call would leave them registered.
        this.setOnDismissListener(this);

        // Both actions land in onReceiveXiaoTianBroadcast; only the scan-success action starts a
        // payment, but any received action re-checks an order that is still pending.
        broadcastManager.registerReceiver(this, "com.talretra.electronichouse.ads.DialogOpenVIP");
        broadcastManager.registerReceiver(this, "com.talretra.englishdictumstory.CHECK_PAY_STATUS.QRCODE_SCAN_SUCCESS");
    }

    /**
     * Needs a non-null order with subject, amount and deadline. It enlarges the 6-character
     * heading and shows everything from the ¥ sign to the end of the first occurrence of the
     * amount text at 1.5x in red.
     */
    Spannable buildOrderSpannable(PayOrder order){
        String factoryFmt = "已购买服务:\r\n\r\n %1$s\r\n 已支付: ¥ %2$s\r\n\r\n %3$s";
        // The positional %1$t with %<t reuses one timestamp for every field, giving year-month-day
        // hour:minute:second.
        String deadline = String.format("有效期限至: %1$s", new UtilDateTime().formatDate("%1$tY-%<tm-%<td %<tH:%<tM:%<tS",order.getDeadline()));
        String subject = order.getSubject(); String amount = order.getAmount();
        String descStr = String.format(factoryFmt, subject, amount, deadline);

        int amountIndexOf = descStr.indexOf("¥");
        int amountLengthOf = descStr.indexOf(amount) + amount.length();

        SpannableString spannable = new SpannableString(descStr);

        spannable.setSpan(new RelativeSizeSpan(1.1f), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(0.9f), 6, amountIndexOf - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannable.setSpan(new RelativeSizeSpan(1.5f), amountIndexOf, amountLengthOf, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(getContext(), R.color.color_text_red)), amountIndexOf, amountLengthOf, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Lays out "<state>: ¥ <amount>" above the description. With state 需支付 and an amount such as
     * 9.9, the ¥ sits at index 5 and the amount ends at index 10, so characters 0–5 get 1.2x and
     * characters 5–10 get 1.5x in red.
     */
    Spannable buildAmountSpannable(String amount, String orderState, String desc){
        String formatDesc = String.format("%1$s: ¥ %2$s\r\n\r\n%3$s", orderState, amount, desc);

        int amountIndexOf = formatDesc.indexOf("¥");
        int amountLengthOf = formatDesc.indexOf(amount) + amount.length();

        SpannableString spannableString = new SpannableString(formatDesc);

        spannableString.setSpan(new RelativeSizeSpan(1.2f), 0, amountIndexOf, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.5f), amountIndexOf, amountLengthOf, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(getContext(), R.color.color_text_red)), amountIndexOf, amountLengthOf, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Colors the last 47 characters red, counted from the end, so editing the description text
        // passed in by onItemSelected changes which words turn red.
        spannableString.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(getContext(), R.color.color_text_red)), formatDesc.length() - 47, formatDesc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Needs the views found in onCreate, so it can only run after the dialog is created; it also
     * needs an order stored in AppPreferences.closeAdOrder, because buildOrderSpannable reads it
     * directly.
     */
    void showPaidState(){
        PayOrder closeAdOrder = AppPreferences.closeAdOrder.getPreference(preferences);
        // Hides the spinner, the scan button and the pay button, and turns cancel into the only
        // close button.
        dayLayout.setVisibility(View.GONE);
        descView.setText(buildOrderSpannable(closeAdOrder));
        cancelView.setText("关闭");
        scanView.setVisibility(View.GONE);
        positiveView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_scan:
                // 检查是否已经开通会员
                PayOrder closeAdOrder = AppPreferences.closeAdOrder.getPreference(preferences);
                // An order counts as active only if it is stored, marked paid and its deadline in
                // milliseconds is still later than now; in that case no new payment starts.
                if(closeAdOrder != null && closeAdOrder.isPayed() && closeAdOrder.getDeadline() > System.currentTimeMillis()){
                    Toast.makeText(activity, "您已开通会员, 请重新进入应用", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 尝试开启摄像头扫码
                UtilPermission perm = new UtilPermission(activity);
                // When requestCamera returns true, the scanner opens and its result arrives later
                // as the QRCODE_SCAN_SUCCESS broadcast. When it returns false and Android would
                // show no rationale, a toast points the user to settings.
                if(perm.requestCamera()){
                    activity.openActivity(ActivityQRCodeScanner.class);
                } else if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)){
                    Toast.makeText(activity, "您已拒绝摄像权限, 请去设置开启", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_positive:
                // 检查是否已经开通会员
                PayOrder closeAdOrder1 = AppPreferences.closeAdOrder.getPreference(preferences);
                if(closeAdOrder1 != null && closeAdOrder1.isPayed() && closeAdOrder1.getDeadline() > System.currentTimeMillis()){
                    Toast.makeText(activity, "您已开通会员, 请重新进入应用", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 尝试开启 APP 支付
                executor.execute(activity, new HttpAsyncExecutor.RequestTask<String, String, Boolean>(){
                    @Override
                    protected Boolean doInBackground(String... params) {
                        // 请求创建支付宝订单
                        HttpResult result = orderService.createOrder(activity, "app", PayOrder.SUBJECT[selectedIndex], PayOrder.AMOUNT[selectedIndex], DeviceUtil.getDeviceInfo(activity));
                        if(result.flag){
                            try {
                                PayOrder payOrder = result.deSerialize(result.data, PayOrder.class);
                                if(payOrder != null){
                                    // The order id is saved before paying and cleared only after
                                    // the poll confirms payment.
                                    AppPreferences.closeAdOrderId.putPreference(preferences, payOrder.getOrderId());

                                    // 处理 APP 支付
                                    pendingOrder = null;
                                    PayTask task = new PayTask(activity);
                                    // payV2 below returns only when the payment UI finishes. If
                                    // the call is still running after 3 seconds, this delayed
                                    // message makes the order pending, so a broadcast received
                                    // meanwhile can start a status check.
                                    messageHandler.sendMessageDelayed(messageHandler.obtainMessage(17424, payOrder), 3000); // 原始订单

                                    Map<String, String> payResult = task.payV2(payOrder.getOrderInfo(), true);
                                    // 记录调用结果
                                    LogUtil.info(payResult);
                                    // 仅在返回 9000 时标记为待确认支付状态
                                    if(UtilNotNull.check(payResult) && "9000".equals(payResult.get("resultStatus"))){
                                        pendingOrder = payOrder;
                                        messageHandler.removeMessages(17424);
                                        messageHandler.removeMessages(17417);
                                        messageHandler.sendEmptyMessageDelayed(17417, 500);
                                    } else {
                                        pendingOrder = null;
                                        messageHandler.removeMessages(17424);
                                        messageHandler.removeMessages(17417);
                                        sendProgressUpdate("支付失败 请重新支付");
                                    }
                                }
                            }catch (Exception ignored){
                                // A parse or SDK exception returns false, which gives the generic
                                // failure toast.
                                return false;
                            }
                            // Returns true even when payment failed, because that case already
                            // showed its own toast.
                            return true;
                        }
                        return false;
                    }

                    @Override
                    protected void onProgressUpdate(String... values) {
                        Toast.makeText(activity, values[0], Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        if(!result){
                            Toast.makeText(activity, "支付失败 请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new String[0]);
                break;
        }
    }

    // 17417: 检查待确认订单的支付状态; 17424: 设置待确认订单
    private Handler messageHandler = new Handler(){
        // The Handler is built without a Looper argument, so messages run on the thread that
        // constructed the dialog; showLoading and the start of polling happen there.
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 17417){
                 // A check with nothing pending does nothing, for example after a failed payment
                 // cleared the order.
                 if(pendingOrder == null){
                     return;
                 }

                // 检查订单是否已经完成支付
                activity.showLoading();
                executor.execute(activity, new HttpAsyncExecutor.RequestTask<String, String, Boolean>() {
                    // pollCount++ < 3 is tested after each query, so the server is asked up to
                    // four times with an 800 ms sleep after each, about 3.2 seconds in all.
                    int pollCount = 0;
                    @Override
                    protected Boolean doInBackground(String... params) {
                        PayOrder payOrder = null;
                        try {
                            do {
                                HttpResult result = orderService.queryPayStatus(pendingOrder.getOrderId());
                                if(result.flag){
                                    payOrder = result.deSerialize(result.data, PayOrder.class);
                                    if(payOrder != null && payOrder.isPayed()){
                                        // Clearing pendingOrder first stops later 17417 messages
                                        // from polling the same order again.
                                        pendingOrder = null;

                                        // 标记支付完成
                                        AdHelper.applyPayOrder(PreferenceManager.getDefaultSharedPreferences(activity), payOrder);
                                        XiaoTianBroadcastManager.getInstance(activity).sendBroadcast("com.talretra.electronichouse.common.ACTION_VIP_CHANGE");
                                        AppPreferences.closeAdOrderId.putDefault(preferences);
                                        sendProgressUpdate("支付成功 !");
                                        return true;
                                    }
                                }
                                Thread.sleep(800);
                            }while(pollCount ++ < 3);
                            // If no attempt produced a parsed order, the status could not be
                            // confirmed. A non-null status other than 1 is reported as unpaid. A
                            // null status shows no message.
                            if(payOrder == null){
                                sendProgressUpdate("确认订单支付状态失败");
                            }else if(payOrder.getStatus() != null && payOrder.getStatus() != 1){
                                sendProgressUpdate("订单未支付 请重新支付");
                            }
                        }catch (Exception ignored){
                        }
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        // Hides the loading shown in handleMessage on every outcome.
                        activity.hideLoading();
                        if(result){
                            pendingOrder = null;
                            showPaidState();
                        }
                    }

                    @Override
                    protected void onProgressUpdate(String... values) {
                        Toast.makeText(activity, values[0], Toast.LENGTH_SHORT).show();
                    }
                }, new String[0]);
            } else if(msg.what == 17424 && msg.obj instanceof PayOrder){
                pendingOrder = (PayOrder) msg.obj;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置布局资源
        this.setContentView(R.layout.dialog_open_vip);
        // 初始化组件
        dayLayout = findViewById(R.id.rl_day);
        daySpinner = findViewById(R.id.acs_day);
        descView = findViewById(R.id.tv_desc);
        cancelView = findViewById(R.id.tv_cancel);
        scanView = findViewById(R.id.tv_scan);
        positiveView = findViewById(R.id.tv_positive);
        // 其他初始化
        daySpinner.setSelection(1);
        daySpinner.setOnItemSelectedListener(this);
        findViewById(R.id.tv_scan).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_positive).setOnClickListener(this);
        // Already-paid devices go straight to the paid view and skip the pay-button label.
        if(com.talretra.electronichouse.common.AdHelper.isPaid(preferences)){
            showPaidState();
            return;
        }
        UtilTextSpan textSpan = new UtilTextSpan(activity);
        // The ">" marker in the label is passed to genImageSpan together with the Alipay drawable.
        positiveView.setText(textSpan.genImageSpan("去 > 支付", ">", R.drawable.ic_alipay));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        broadcastManager.unregisterReceiver(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position picks both the price shown and the subject and amount used by either
        // payment path, so it must be a valid index into both arrays.
        selectedIndex = position;
        descView.setText(buildAmountSpannable(PayOrder.AMOUNT[position], "需支付", "　　会员服务包含去除本设备APP内所有功能的使用限制, 包括不限于内容遮罩, 点击拦截, 弹框拦截, 分享拦截, 截屏拦截等\r\n　　注意: 支付过程中请不要关闭APP, 开通会员服务只对当前设备有效, 购买后请不要卸载APP"));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    @Override
    public void onReceiveXiaoTianBroadcast(Context context, Intent intent, Object obj) {
        // A null action throws here, since a switch on a String requires a non-null value.
        switch (intent.getAction()){
            case "com.talretra.englishdictumstory.CHECK_PAY_STATUS.QRCODE_SCAN_SUCCESS":
                String barcode = intent.getStringExtra("barcode");
                // Rejects a scanned code before any order is created on the server.
                if(!payAuth.isValidPayCode(barcode)){
                    Toast.makeText(activity, "无效付款码 请扫描支付宝付款码", Toast.LENGTH_SHORT).show();
                    return;
                }
                executor.execute(activity, new HttpAsyncExecutor.RequestTask<String, String, Boolean>(){

                    @Override
                    protected void onPreExecute() {
                        activity.showLoading();
                    }

                    @Override
                    protected Boolean doInBackground(String... params) {
                        // The client is initialized on first use; the second check turns a failed
                        // init into the generic failure toast.
                        if(payAuth.client == null){
                            payAuth.initClient(activity);
                        }
                        if(payAuth.client == null){
                            return false;
                        }
                        // Reads subject and amount once, so the server order and the charge use
                        // the same values even if the spinner changes meanwhile.
                        String orderSubject = PayOrder.SUBJECT[selectedIndex];
                        String orderAmount = PayOrder.AMOUNT[selectedIndex];
                        // 请求创建支付宝订单
                        HttpResult result = orderService.createOrder(activity, "barCode", orderSubject, orderAmount, DeviceUtil.getDeviceInfo(activity));
                        if(result.flag){
                            try {
                                PayOrder payOrder = result.deSerialize(result.data, PayOrder.class);
                                if(payOrder != null){
                                    pendingOrder = null;
                                    AppPreferences.closeAdOrderId.putPreference(preferences, payOrder.getOrderId());
                                    // Charges the scanned code against the new order; the returned
                                    // orderInfo is copied onto the order.
                                    Map<String, String> payResult = payAuth.barCodePay(payOrder.getOrderId(), orderSubject, orderAmount, barcode);
                                    payOrder.setOrderInfo(payResult.get("orderInfo"));
                                    // A "10003" code starts a wait loop of up to 10 queries spaced
                                    // 3 seconds apart, about 30 seconds. It ends early on "10000",
                                    // which replaces payResult, or on "-1".
                                    if("10003".equals(payResult.get("code"))){
                                        int count = 0;
                                        do {
                                            LogUtil.info("等待用户输入密码,轮询总时间设为 30 秒，轮询平均间隔设为 3 秒");
                                            Map<String,String> newPayRet = payAuth.queryPayResult(payResult.get("orderId"), payResult.get("aliOrderId"));
                                            if("10000".equals(newPayRet.get("code"))){
                                                payResult = newPayRet;
                                                break;
                                            }
                                            if("-1".equals(newPayRet.get("code"))){
                                                break;
                                            }
                                            Thread.sleep(3000);
                                        }while(++count < 10);
                                    }
                                    // A "10000" code, whether immediate or from the loop, makes
                                    // the order pending and schedules the same 500 ms check as the
                                    // app path.
                                    if("10000".equals(payResult.get("code"))){
                                        pendingOrder = payOrder;
                                        messageHandler.removeMessages(17424);
                                        messageHandler.removeMessages(17417);
                                        messageHandler.sendEmptyMessageDelayed(17417, 500);
                                        return true;
                                    }
                                    // Any other code clears the pending order and both queued
                                    // messages, then falls through to false and the failure toast.
                                    pendingOrder = null;
                                    messageHandler.removeMessages(17424);
                                    messageHandler.removeMessages(17417);
                                }
                            }catch (Exception ex){
                                // Exceptions are logged and end in false.
                                LogUtil.error(ex);
                            }
                        }
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        activity.hideLoading();
                        if(!result){
                            Toast.makeText(activity, "付款失败, 请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    protected void onProgressUpdate(String... values) {
                        Toast.makeText(activity, values[0], Toast.LENGTH_SHORT).show();
                    }
                }, new String[0]);
                break;
        }
        // Runs for every received action, right after the barcode task has only been started. If
        // an order is pending, its status check is rescheduled for 500 ms from now, replacing any
        // queued one.
        if(pendingOrder == null){
            return;
        }
        messageHandler.removeMessages(17417);
        messageHandler.sendEmptyMessageDelayed(17417, 500);
    }
}
