/*
 * Launch screen that takes the user from start-up to ActivityMain. onCreate types out a version
 * label on a background task. While the privacy flag is cleared, it also prefetches the ad
 * configuration. When the animation ends, it shows PolicyDialog or goes on to checkPermissions;
 * agreeing in the dialog clears the flag, refetches ad status and then checks permissions. The
 * permission steps reach startSplashFlow once the user grants or chooses to continue, and
 * startSplashFlow picks the Tencent splash, the in-house ExpressAdLoader splash or no ad. The
 * dismiss, no-ad and skip paths start ActivityMain and finish, and the destroyed flag stops late
 * background results from driving a finished activity.
 */
package com.talretra.electronichouse.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.talretra.electronichouse.R;
import com.talretra.electronichouse.ads.BannerAd;
import com.talretra.electronichouse.ads.ExpressAdLoader;
import com.talretra.electronichouse.ads.PermissionHintDialog;
import com.talretra.electronichouse.net.OrderApi;
import com.talretra.electronichouse.common.AdHelper;
import com.talretra.electronichouse.common.AppPreferences;
import com.talretra.electronichouse.common.MyApplication;
import com.talretra.electronichouse.entity.ADStatus;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADZoomOutListener;
import com.qq.e.comm.util.AdError;
import com.xiaotian.common.Mylog;
import com.xiaotian.net.HttpAsyncExecutor;
import com.xiaotian.util.UtilDateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎页面
 */
public class ActivityAccess extends FragmentActivity implements ExpressAdLoader.SplashListener, SplashADZoomOutListener {
    /**
     * Counts in-house splash failures reported through onSplashFailed; showTencentSplash and
     * showInhouseSplash open ActivityMain instead of loading an ad once it exceeds 1.
     */
    private int adRetryCount = 0;
    /**
     * Set in onDestroy; both background task callbacks check it so a result arriving after the
     * activity is gone does not open dialogs or request permissions.
     */
    private boolean destroyed = false;
    /**
     * Default shared preferences, assigned in onCreate before either task starts; holds the
     * privacy, permission-refusal and order id values read and written here.
     */
    private SharedPreferences preferences;
    private ViewGroup adContainer;
    private TextView skipView;
    private TextView versionView;
    /**
     * Shared executor that runs both background tasks started by this activity.
     */
    HttpAsyncExecutor executor = HttpAsyncExecutor.getInstance();

    /**
     * Used by PolicyDialog's cancel button: finishes the activity and then ends the whole process
     * with System.exit(0).
     */
    void exitApp(View view) {
        this.finish();
        System.exit(0);
    }
	
	/**
	 * Passed as the callback of PermissionHintDialog, so it takes a View it ignores; request code
	 * 1 is the one onRequestPermissionsResult handles.
	 */
	private void requestStoragePermissions(View view) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(AdHelper.permissions, 1);
        } else {
            ActivityCompat.requestPermissions(getActivity(), AdHelper.permissions, 1);
        }
	}

    /**
     * Fetches ad status off the main thread. showSplash is false for the prefetch from onCreate,
     * where completion does nothing visible, and true after the user agrees to the policy, where
     * completion continues to checkPermissions.
     */
    void fetchAdStatus(boolean showSplash) {
        HttpAsyncExecutor.RequestTask fetchAdTask = new HttpAsyncExecutor.RequestTask() {
            protected ADStatus loadAdStatus(Context... contexts) {
                ADStatus adStatusResp = null;
                try {
                    String closeAdOrderId = AppPreferences.closeAdOrderId.getPreference(preferences);
                    OrderApi api = new OrderApi();
                    adStatusResp = api.fetchAdStatus(contexts[0], closeAdOrderId);
                    // Hands the response and the preferences to AdHelper on the background thread,
                    // before the result reaches onStatusFetched.
                    AdHelper.applyAdStatus(preferences, adStatusResp);
                } catch (Exception e) {
                    Mylog.printStackTrace(e);
                    return null;
                }
                return adStatusResp;
            }

            protected void onStatusFetched(ADStatus adStatusResp) {
                // Skips UI work if the activity was destroyed while the request ran, or when this
                // was only the onCreate prefetch.
                if (!destroyed && showSplash) {
                    adContainer.postInvalidate();//发出重绘请求
                    checkPermissions();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return loadAdStatus((Context[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onStatusFetched((ADStatus) result);
            }
        };
        // The activity is passed as the single Context argument, read back as contexts[0].
        executor.execute(getActivity(), fetchAdTask, new Context[]{this});
    }

    // 初始化开屏页面
    public void startSplashFlow() {
        // With ads disabled the splash is skipped and ActivityMain opens immediately.
        if (AdHelper.isAdEnabled()) {
            MyApplication application = (MyApplication) getApplication();
            if (application != null) {
                application.initThirdPartySdks();
            }
            // checkAdStatusAndShow runs 500 ms later on the UI thread via adContainer, after the
            // third-party SDKs have been initialised.
            int delay = 500;
            adContainer.postDelayed(this::checkAdStatusAndShow, delay);
        } else {
            startActivity(new Intent(getActivity(), ActivityMain.class));
            this.finish();
        }
    }

    /**
     * The Tencent splash wins when both flags are set; with neither flag, or if reading the status
     * throws (for example on a null status), ActivityMain opens directly.
     */
    private void checkAdStatusAndShow() {
        try {
            ADStatus adStatus = AdHelper.getAdStatus();
            if (adStatus.isCreateTXAD()) {
                showTencentSplash();
            } else if (adStatus.isCreateTTAD()) {
                showInhouseSplash();
            } else {
                startActivity(new Intent(getActivity(), ActivityMain.class));
                this.finish();
            }
        } catch (Exception e) {
            startActivity(new Intent(getActivity(), ActivityMain.class));
            this.finish();
        }
    }

    /**
     * Runs from the policy dialog's positive button; storing false means later launches skip the
     * dialog, since onAnimationDone shows it only while the flag is true.
     */
    void onAgreePrivacy(View view) {
        AppPreferences.privateService.putPreference(preferences, false);
        fetchAdStatus(true);
    }

    /**
     * Collects the permissions from AdHelper.permissions that are not yet granted. If none are
     * missing the splash starts; otherwise the hint dialog is shown, unless the user has refused
     * before, in which case the splash starts without asking.
     */
    public void checkPermissions() {
        List<String> requestPermissions = new ArrayList<>();
        for (String permission : AdHelper.permissions) {
            int hasPermission = ContextCompat.checkSelfPermission(getActivity(), permission);
            if (PackageManager.PERMISSION_GRANTED != hasPermission) {
                requestPermissions.add(permission);
            }
        }
        if (requestPermissions.isEmpty()) {
            startSplashFlow();
        } else {
            boolean rejectPermission = AppPreferences.rejectPermission.getPreference(preferences);
            if (!rejectPermission) {
                PermissionHintDialog hintDialog = new PermissionHintDialog(ActivityAccess.this,
                        "需要获取外部存储权限、用于保存/记录应用的数据", this::requestStoragePermissions);
                hintDialog.show();
            } else {
                AppPreferences.rejectPermission.putPreference(preferences, true);
                startSplashFlow();
            }
        }
    }

    void showTencentSplash() {
        // The count is read before onSplashFailed increments it: calls made at counts 0 and 1
        // still load an ad, and from 2 on ActivityMain opens instead.
        if (adRetryCount > 1) {
            startActivity(new Intent(getActivity(), ActivityMain.class));
            this.finish();
            return;
        }
        // Loads the Tencent splash with this activity as the listener; its outcome arrives via
        // onADPresent, onADExposure, onADTick, onNoAD and onADDismissed.
        SplashAD mSplashAD = new SplashAD(this, "YOUR_SPLASH_POS_ID", this, 0);
        mSplashAD.fetchAndShowIn(adContainer);
    }

    void showInhouseSplash() {
        if (adRetryCount > 1) {
            startActivity(new Intent(getActivity(), ActivityMain.class));
            this.finish();
            return;
        }
        // The in-house splash draws into adContainer with skipView and reports back through
        // onSplashShown, onSplashDismissed and onSplashFailed.
        ExpressAdLoader adLoader = new ExpressAdLoader(this);
        adLoader.showSplash(skipView, adContainer, this);
    }

    /**
     * Returns this activity, used as the Context or Activity argument throughout, including from
     * the anonymous inner classes.
     */
    public Activity getActivity() {
        return this;
    }

	@Override
    public void onADClicked() {}
    /**
     * Dismiss and no-ad callbacks of both providers leave for ActivityMain and finish, so back
     * does not return to this screen.
     */
    @Override
    public void onADDismissed() {
        Intent intent = new Intent(getActivity(),ActivityMain.class);
        startActivity(intent);
        this.finish();
    }
    @Override
    public void onSplashDismissed() {
        startActivity(new Intent(getActivity(),ActivityMain.class));
        this.finish();
    }
    
    /**
     * Exposure, presentation and in-house display all route to showSplashContainer, which may
     * therefore run several times for one splash.
     */
    @Override
    public void onADExposure() {
        showSplashContainer();
    }
    
    @Override
    public void onADLoaded(long expireTimestamp) {}

    @Override
    public void onADPresent() {
        showSplashContainer();
    }

    @Override
    public  void onSplashShown() {
        showSplashContainer();
    }

    void showSplashContainer() {
        skipView.setAlpha(0.0f);
		View bannerView = findViewById(R.id.fl_0);
         // The visibility check means only the first call shows the banner container and creates a
         // BannerAd.
         if (bannerView.getVisibility() != View.VISIBLE) {
            bannerView.setVisibility(View.VISIBLE);
            new BannerAd(this, bannerView);
         }
	}
    @Override
    public void onADTick(long millisUntilFinished) {
        // Rounds the remaining time to whole seconds: 4600 ms gives 4.6, shown as 5.
        skipView.setText(String.format("点击跳过 %d", Math.round(millisUntilFinished / 1000f)));
    }
    @Override
    public void onNoAD(AdError adError) {
        startActivity(new Intent(getActivity(),ActivityMain.class));
        this.finish();
    }
    @Override
    public void onSplashFailed() {
        showTencentSplash();
        adRetryCount++;
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        List<String> requestPermissions = new ArrayList<>();
        for (String permission : AdHelper.permissions) {
            int hasPermission = ContextCompat.checkSelfPermission(getActivity(), permission);
            if (PackageManager.PERMISSION_GRANTED != hasPermission) {
                requestPermissions.add(permission);
            }
        }
     if (requestPermissions.isEmpty()) {
         startSplashFlow();
     } else {
         // Records the refusal so checkPermissions skips the hint dialog on later launches.
         AppPreferences.rejectPermission.putPreference(preferences, true);
         AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
         builder.setTitle("授权提示").setMessage("您已拒绝部分授权 请到设置里授权")
         .setPositiveButton("继续使用", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                  startSplashFlow();
              }
            })
         .setNegativeButton("去授权", new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                  //引导用户手动授权，权限请求失败
                  Intent intent = new Intent(Settings.ACTION_SETTINGS);
                  // Reopens settings with request code 1, which brings control back to
                  // onActivityResult for another check; only the continue button or full grants
                  // leave this loop.
                  startActivityForResult(intent,1);
              }
         });
         AlertDialog alertDialog = builder.create();
         alertDialog.show();
     }
    }
	
	/**
	 * Handles the answer to requestStoragePermissions. When grantResults is empty no branch runs
	 * and the flow stops on this screen.
	 */
	@Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        switch (requestCode) {
            case 1:
                //如果请求被取消了，那么result数组会是空数组
                if (grantResults.length > 0) {
                    //获取申请权限拒绝的权限名字
                    List<String> unaccepted = new ArrayList<>();
                    // grantResults and permissions are parallel arrays, so index i names the
                    // refused permission.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            String name = permissions[i];
                            unaccepted.add(name);
                        }
                    }
                    Mylog.info(unaccepted);
                    //执行申请权限拒绝的任务
                    if (unaccepted.isEmpty()) {
                        startSplashFlow();
                    } else {
                        // Same refusal handling as onActivityResult: flag the refusal, then offer
                        // to continue or open settings.
                        AppPreferences.rejectPermission.putPreference(preferences, true);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("授权提示").setMessage("您已拒绝部分授权 请到设置里授权")
                        .setPositiveButton("继续使用", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startSplashFlow();
                            }
                        })
                        .setNegativeButton("去授权", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //引导用户手动授权，权限请求失败
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivityForResult(intent,1);
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
                break;
            default:
                break;
        }
	}

    /**
     * Opens the bundled protocol.html; reached through ProtocolSpan in the policy dialog.
     */
    public void onClickProtocol(View view) {
		HtmlActivity.openAssetFile(this, "protocol.html");
	}

    public void onClickService(View view) {
        HtmlActivity.openAssetFile(ActivityAccess.this, "privacy.html");
    }

    public void onClickSkip(View view) {
        startActivity(new Intent(getActivity(),ActivityMain.class));
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so any background callback that runs afterwards sees it.
        destroyed = true;
        super.onDestroy();
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A window feature must be requested before setContentView, hence its place ahead of the
        // layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.activity_access);

        skipView = findViewById(R.id.skip_view);
        versionView = findViewById(R.id.id_version);
        adContainer = this.findViewById(R.id.splash_container);
        // True means the policy dialog still has to be shown (onAgreePrivacy stores false); only
        // when it is false is the ad status prefetched here.
        boolean privateService = AppPreferences.privateService.getPreference(preferences);
        // 广告配置 如果不同意使用隐私协议，则跳过
        if (!privateService) {
            fetchAdStatus(false);
        }
        HttpAsyncExecutor.RequestTask animateVersion = new HttpAsyncExecutor.RequestTask() {
            long startTime;

            protected String playVersionAnimation(String... strings) {
                startTime = System.currentTimeMillis();
                try {
                    String versionText = String.format("版本 v%1$s", "3.1.1");
                    // Types the label one character at a time: for the 9-character text, prefixes
                    // of length 1 to 8 appear 300 ms apart (about 2.4 s), then the full text, and
                    // only then does onAnimationDone choose the next step.
                    for (int i = 1; i < versionText.length(); i++) {
                        String prefix = versionText.substring(0, i);
                        // Each prefix is sent as a progress update, which updateVersionText writes
                        // into versionView on the UI thread.
                        sendProgressUpdate(new String[]{prefix});
                        Thread.sleep(300);
                    }
                    sendProgressUpdate(new String[]{versionText});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            // Runs even if the loop was interrupted, because playVersionAnimation catches its own
            // exceptions.
            protected void onAnimationDone(String s) {
                if (destroyed) {
                    return;
                }
                if (AppPreferences.privateService.getPreference(preferences)) {
                    new PolicyDialog(ActivityAccess.this).show();
                } else {
                    checkPermissions();
                }
            }

            protected void updateVersionText(String... texts) {
                versionView.setText(texts[0]);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return playVersionAnimation((String[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onAnimationDone((String) result);
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                updateVersionText((String[]) values);
            }
        };
        // The task takes no input, so it gets an empty argument array.
        executor.execute(getActivity(), animateVersion, new String[0]);
    }
	
	/**
	 * Privacy agreement dialog that cannot be closed by back or an outside touch, so the user must
	 * pick one of its two buttons.
	 */
	class PolicyDialog extends Dialog implements View.OnClickListener {
        Context context;
        public PolicyDialog(Context context) {
            super(context, R.style.dialog);
            this.context = context;
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_launcher_service, null);
            view.findViewById(R.id.tv_cancel).setOnClickListener(this);
            view.findViewById(R.id.tv_positive).setOnClickListener(this);
            TextView tvService = view.findViewById(R.id.tv_policy);
            SpannableString spanText = new SpannableString("我们非常重视您的个人信息和隐私保护。为了有效保障您的个人权益，在使“电子家”服务前，请您务必认真阅读《用户协议》与《隐私政策》内的所有条款，尤其是\n1、我们对您的个人信息收集/保存/使用/对外提供/保护等视则条款，以及您的用户权利等条款\n2、约定我们的限制责任、免责条款;\n3、以及用颜色或加粗进行标识的重要条款。\n如果同意上述协议及声明的内容，请点击“同意并继续”开始使用产品和服务。如后再次使用电子家，即表示您已同意《用户协议与隐私政策》。否则请退出本应用程序并建议删除卸载本应用。");
            // The link ranges are fixed character offsets into the text above, so any edit to the
            // text must recompute them; the last 80 characters are tinted gray.
            spanText.setSpan(new ProtocolSpan(context), 50, 56, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new ServiceSpan(context), 57, 63, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(context, R.color.gray_33)), spanText.length() - 80, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // ClickableSpan taps only reach onClick when the TextView uses LinkMovementMethod.
            tvService.setMovementMethod(LinkMovementMethod.getInstance());//用于显示超链接文本
            tvService.setText(spanText);
            tvService.setHighlightColor(Color.TRANSPARENT);//点击的文本设置背景为透明
            setContentView(view);
        }

        /**
         * Opens the protocol page through the owning activity; the cast requires the dialog to be
         * built with an ActivityAccess context, as onAnimationDone does.
         */
        class ProtocolSpan extends ClickableSpan {
			Context context;
            public ProtocolSpan(Context context) {
                this.context = context;
            }
			@Override
            public void onClick(View view) {
				// Ignores the tap when UtilDateTime.isClickFast() returns true.
				if (UtilDateTime.isClickFast()) {
                    return;
                }
                ((ActivityAccess) this.context).onClickProtocol(view);
             }
			@Override
            public void updateDrawState(TextPaint ds) {
				ds.setColor(ActivityCompat.getColor(context, R.color.colorPrimary));
				ds.setUnderlineText(false);//去除下划线
			}
		}
        
        /**
         * Same as ProtocolSpan but opens privacy.html through onClickService.
         */
        class ServiceSpan extends ClickableSpan {
			Context context;
            public ServiceSpan(Context context) {
                this.context = context;
            }
			@Override
            public void onClick(View view) {
				if (UtilDateTime.isClickFast()) {
                    return;
                }
                ((ActivityAccess) this.context).onClickService(view);
             }
			@Override
            public void updateDrawState(TextPaint ds) {
				ds.setColor(ActivityCompat.getColor(context, R.color.colorPrimary));
				ds.setUnderlineText(false);//去除下划线
			}
		}

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_cancel) {
                ((ActivityAccess) context).exitApp(v);
                this.dismiss();
            } else if (v.getId() == R.id.tv_positive) {
                ((ActivityAccess) context).onAgreePrivacy(v);
                this.dismiss();
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // 设置宽度为屏宽80%
            Window dialogWindow = getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // For example, a 1080-pixel-wide screen gives a dialog width of 864 pixels.
            lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8);
            lp.gravity = Gravity.CENTER;//设定窗口显示的位置居中
            dialogWindow.setAttributes(lp);
        }
    }

    @Override
    public void onZoomOut() {
    }

    @Override
    public void onZoomOutPlayFinish() {
    }

	/**
	 * Tells the Tencent splash SDK that zoom-out is not supported; the two zoom-out callbacks
	 * above are empty.
	 */
	@Override
    public boolean isSupportZoomOut() {
        return false;
    }
    
	/**
	 * Copies the extras this activity was launched with onto every intent passed to startActivity,
	 * so each ActivityMain launch receives them.
	 */
	@Override
	public void startActivity(Intent intent) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
		    intent.putExtras(extras);//将extras传过去
		}
		super.startActivity(intent);
	}
}
