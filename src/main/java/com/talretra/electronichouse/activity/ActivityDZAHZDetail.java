/*
 * Shows the detail page for one transistor model, whose id comes from the launching intent's "id"
 * extra. onCreate builds the layout and then calls loadDetail. loadDetail fetches the detail on a
 * background task and keeps the detail object and parameter array in fields of that task. When the
 * task finishes it fills a container with one row per parameter and a tappable list of related
 * models, then calls saveShareHtml, which fills an HTML asset template with the same parameters
 * and uploads it. All views are found through a lazily built id-to-view cache, and a broadcast
 * receiver keeps the VIP cover in step with membership changes.
 */
package com.talretra.electronichouse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.RequestBuilder;
import com.talretra.electronichouse.R;
import com.talretra.electronichouse.ads.AdHelper;
import com.talretra.electronichouse.ads.VipOpenDialog;
import com.talretra.electronichouse.common.DeviceUtil;
import com.talretra.electronichouse.common.LogUtil;
import com.talretra.electronichouse.entity.HttpResult;
import com.talretra.electronichouse.net.CacheStorage;
import com.talretra.electronichouse.net.ElectronicService;
import com.talretra.electronichouse.net.ImageLoader;
import com.talretra.electronichouse.net.OrderApi;
import com.talretra.electronichouse.net.StatusBarHelper;
import com.xiaotian.net.HttpAsyncExecutor;
import com.xiaotian.util.UtilDateTime;
import com.xiaotian.util.UtilNotNull;
import com.xiaotian.util.UtilString;
import com.xiaotian.util.XiaoTianBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as a broadcast receiver in onCreate and unregistered in onDestroy, so it only
 * receives while the activity is alive.
 */
public final class ActivityDZAHZDetail extends BaseActivity implements XiaoTianBroadcastManager.Receiver<Object> {

    /**
     * Model id read from the intent in onCreate, and null if the extra is absent. It is the page
     * heading, the fetch key, the share placeholders and the upload file name.
     */
    private String detailId;

    /**
     * Glide bitmap request created in onCreate and reused for every parameter thumbnail, so it
     * must be set before loadDetail's rows are built.
     */
    private RequestBuilder<Bitmap> imageLoader;

    /**
     * Upload client that saveShareHtml reaches through getOrderApi.
     */
    private final OrderApi orderApi = new OrderApi();

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static final <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged.
        // Callers write "throw sneakyThrow(e)" only so the compiler treats the statement as ending
        // the method.
        throw (T) t;
    }

    /**
     * Shows the loading indicator and starts one request task. The executor runs loadInBackground
     * through doInBackground, then hands its boolean to showDetail through onPostExecute, and the
     * task's own fields carry the data between the two phases.
     */
    private final void loadDetail() {
        showLoading();

        getHttpExecutor().execute(this, new HttpAsyncExecutor.RequestTask() {

            // Bound once, when the task object is created, and shared by every row that
            // createItemView inflates.
            private final LayoutInflater inflater = LayoutInflater.from(getActivity());

            // Scrapes the detail for the current id and stores it only when the flag is set; on
            // failure both fields stay null. The flag is returned as the task result.
            protected Boolean loadInBackground(String... params) {
                ElectronicService es = new ElectronicService();
                HttpResult httpResult = es.scrapeModelDetail(getDetailId());
                if (httpResult.flag) {
                    // When the response carries a detail object, the parameter list is also passed
                    // to updateIcDetail under the same id.
                    if (null != httpResult.data)
                        es.updateIcDetail(getDetailId(), httpResult.list);
                    detailJson = httpResult.data;
                    modelArray = httpResult.list;
                }

                return httpResult.flag;
            }

            // Hides the loading indicator and then renders from the task fields without reading
            // the result flag. After a failed fetch the loop adds no rows, and saveShareHtml
            // receives null, which buildRowsHtml turns into an empty table.
            protected void showDetail(Boolean result) {
                try {
                    hideLoading();

                    TextView tvModel = (TextView) getCachedView(R.id.tvModel);
                    tvModel.setText(getDetailId());

                    // A null array counts as length 0, so the loop is skipped. With three
                    // parameter objects, three rows are appended in array order.
                    int arrayLen = null != modelArray ? modelArray.length() : 0;
                    for (int i = 0; i < arrayLen; ++i) {
                        LinearLayoutCompat llContainer = (LinearLayoutCompat) getCachedView(R.id.llContainer);
                        JSONObject itemObj = null != modelArray ? modelArray.getJSONObject(i) : null;
                        View item = createItemView(itemObj);
                        llContainer.addView(item);
                    }

                    // optString without a fallback yields an empty string, not null, when the key
                    // is missing. UtilNotNull.check then decides whether the recommendation block
                    // appears.
                    String models = null != detailJson ? detailJson.optString("models") : null;
                    if (UtilNotNull.check(new String[]{models})) {
                        LinearLayout llRecommend = (LinearLayout) getCachedView(R.id.llRecommend);
                        llRecommend.setVisibility(View.VISIBLE);
                        TextView tvRecommendTitle = (TextView) getCachedView(R.id.tvRecommendTitle);
                        // The null fallback makes a missing "hint" key produce null, which selects
                        // the built-in title.
                        String hint = null != detailJson ? detailJson.optString("hint", null) : null;
                        tvRecommendTitle.setText(null != hint ? hint : "更多同类晶体管");
                        TextView tvRecommend = (TextView) getCachedView(R.id.tvRecommend);
                        // Without LinkMovementMethod, the ClickableSpans set below would not
                        // receive taps.
                        tvRecommend.setMovementMethod(LinkMovementMethod.getInstance());
                        List<String> modelList = new UtilString().parserList(models);
                        SpannableString spans = buildModelSpans(modelList);
                        tvRecommend.setText(spans);
                    } else {
                        LinearLayout llRecommend = (LinearLayout) getCachedView(R.id.llRecommend);
                        llRecommend.setVisibility(View.GONE);
                    }

                    // Runs only after the page is populated, and shares the same parameter array.
                    saveShareHtml(modelArray);
                } catch (Throwable ee) {
                    // Any failure, including a JSONException from getJSONObject, is rethrown
                    // unchecked on the main thread.
                    throw sneakyThrow(ee);
                }
            }

            public final SpannableString buildModelSpans(List<String> models) {
                StringBuffer modelsAll = new StringBuffer();
                ArrayList<ModelRange> ranges = new ArrayList<>();
                for (String one : models) {
                    int start = modelsAll.length();
                    if (modelsAll.length() > 0)
                        modelsAll.append("\u3000");

                    // start is re-read after the separator is appended, so the separator stays
                    // outside the clickable range.
                    start = modelsAll.length();
                    modelsAll.append(one);
                    int end = modelsAll.length();
                    ranges.add(new ModelRange(start, end, one));
                }

                SpannableString spans = new SpannableString(modelsAll);
                for (ModelRange range : ranges) {
                    ModelClickSpan clickSpan = new ModelClickSpan(ActivityDZAHZDetail.this, range);
                    // Exclusive-exclusive spans do not grow when text is inserted at their edges,
                    // so each span covers exactly one name.
                    spans.setSpan(clickSpan, range.getStart(), range.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return spans;
            }

            // Builds one parameter row: name and value, extra name lines in smaller grey text, and
            // thumbnails from "img". The height starts at 40dp, gains 20dp per extra name line,
            // and is at least 60dp when images exist. A three-line name gives 40+40=80dp; a
            // one-line name with images gives 60dp.
            public final View createItemView(JSONObject result) {
                int dp = 40;

                // Inflated without a parent, so the row's layout params are set explicitly at the
                // end.
                View item = inflater.inflate(R.layout.item_transistor_ai, null, false);
                TextView tvName = item.findViewById(R.id.tv_title);
                TextView tvDesc = item.findViewById(R.id.tv_desc);
                LinearLayout llImg = item.findViewById(R.id.ll_img);
                item.setPadding(0, 0, DeviceUtil.dpToPx(getActivity(), 8), 0);

                ImageView ivRight = item.findViewById(R.id.iv_right);
                ivRight.setVisibility(View.GONE);

                tvName.setText(null != result ? result.optString("name") : "");
                tvDesc.setText(null != result ? result.optString("value") : "");
                tvName.setTextColor(Color.parseColor("#1E223B"));
                tvDesc.setTextColor(Color.parseColor("#1E223B"));

                if (tvName.getText().length() > 0) {
                    // The name is trimmed and split on newlines. Only lines after the first get
                    // the grey, smaller style.
                    List<String> list = Arrays.asList(tvName.getText().toString().trim().split("\n"));
                    if (list.size() > 1) {
                        tvName.setLines(-1);
                        tvName.setSingleLine(false);
                        dp += ((list.size() - 1) * 20);
                        ArrayList<ModelRange> ranges = new ArrayList<>();
                        StringBuffer modelsAll = new StringBuffer(list.get(0));
                        int arrLen = list.size();
                        for (int i = 1; i < arrLen; ++i) {
                            // start is taken before the "\n" is appended, so each styled range
                            // includes its leading newline. For "Vce\nmax", the range is [3,7).
                            int start = modelsAll.length();
                            modelsAll.append("\n");
                            modelsAll.append(list.get(i));

                            int end = modelsAll.length();
                            ranges.add(new ModelRange(start, end, null));
                        }
                        // Each span object is reused through CharacterStyle.wrap, because setting
                        // the same span object again would move it instead of adding it. The size
                        // is 14 in dip units, since the flag is true.
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#7B7F93"));
                        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(14, true);
                        SpannableString spans = new SpannableString(modelsAll);
                        for (ModelRange range : ranges) {
                            spans.setSpan(CharacterStyle.wrap(span), range.getStart(), range.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spans.setSpan(CharacterStyle.wrap(sizeSpan), range.getStart(), range.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        tvName.setText(spans);
                    }
                }

                // A missing "img" key gives an empty string, which hides the image strip.
                String imgInfo = null != result ? result.optString("img") : "";
                if (imgInfo.length() > 0) {
                    // Raised to 60dp so the 56dp thumbnails fit inside the fixed row height.
                    if (dp < 60)
                        dp = 60;
                    llImg.setVisibility(View.VISIBLE);
                    int thumbSize = DeviceUtil.dpToPx(getActivity(), 56);
                    ArrayList<String> imgs = parseImageList(imgInfo);
                    for (String img : imgs) {
                        ImageView iv = new ImageView(getActivity(), null, 0);
                        // The placeholder stays until Glide loads the URL into this view.
                        iv.setImageResource(R.drawable.bg_placehoder_s);
                        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        llImg.addView(iv, new ViewGroup.LayoutParams(thumbSize, thumbSize));
                        ImageLoader.loadImageUrl(imageLoader, iv, img);
                    }
                } else {
                    llImg.setVisibility(View.GONE);
                }

                // The fixed dp height is converted to pixels, so the row does not size itself to
                // its content.
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.dpToPx(getActivity(), dp)));
                return item;
            }

            // Reads img as a JSON array of strings. If parsing fails, for example on a single
            // plain URL, it logs the error and returns a one-element list holding the raw string.
            public final ArrayList<String> parseImageList(String img) {
                ArrayList<String> result = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(img);
                    int arrayLen = array.length();
                    for (int i = 0; i < arrayLen; ++i) {
                        result.add(array.optString(i));
                    }
                } catch (Exception ee) {
                    LogUtil.info(ee);
                    result.add(img);
                }
                return result;
            }

            @Override
            public Object doInBackground(Object[] params) {
                // Adapts the executor's untyped entry point. params is the empty String[] passed
                // to execute.
                return loadInBackground((String[]) params);
            }

            @Override
            public void onPostExecute(Object result) {
                showDetail((Boolean) result);
            }

            // Written on the background thread and read on the main thread in onPostExecute.
            private JSONObject detailJson;

            private JSONArray modelArray;
        }, new String[0]);
    }

    /**
     * Raw map from view id to view, created on first use by getCachedView.
     */
    private HashMap viewCache;

    /**
     * Returns the cached view, or calls findViewById and stores the result. A stored null is
     * fetched again on the next call, so a lookup made before setContentView does not stick.
     */
    public View getCachedView(int id) {
        if (null == viewCache)
            viewCache = new HashMap();
        View cachedView = (View) viewCache.get(Integer.valueOf(id));
        if (cachedView == null) {
            View view = this.findViewById(id);
            viewCache.put(Integer.valueOf(id), view);
            cachedView = view;
        }

        return cachedView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: detailId and imageLoader must be set before loadDetail, whose rows and
        // fetch read them. tvModel shows "--" until the fetch completes.
        super.onCreate(savedInstanceState);

        initBaseLayout();
        setTitleText("晶体管详情");
        StatusBarHelper.setup(this);
        setContentView(R.layout.activity_dzahz_detail);

        // Keeps the soft keyboard hidden when the page opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        detailId = getIntent().getStringExtra("id");
        imageLoader = ImageLoader.createRequest(this);

        TextView tvModel = (TextView) getCachedView(R.id.tvModel);
        tvModel.setText("--");

        loadDetail();

        // Tapping "see all" opens the VIP dialog.
        TextView tv_see_all = (TextView) getCachedView(R.id.tv_see_all);
        tv_see_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new VipOpenDialog(ActivityDZAHZDetail.this).show();
            }
        });

        RelativeLayout rl_vip_cover = (RelativeLayout) getCachedView(R.id.rl_vip_cover);
        // The same visibility rule is recomputed in onReceiveXiaoTianBroadcast on each VIP-change
        // broadcast.
        rl_vip_cover.setVisibility(com.talretra.electronichouse.common.AdHelper.shouldShowVip(getDefaultPreferences()) ? View.VISIBLE : View.GONE);
        XiaoTianBroadcastManager
                .getInstance(this).registerReceiver(this, "com.talretra.electronichouse.common.ACTION_VIP_CHANGE");

        if (com.talretra.electronichouse.common.AdHelper.isAdEnabled()) {
            // Posts the ad loading through llContainer's message queue 500ms later, after the
            // layout is set up. It loads a banner into flb0, ads into fl0, fl1 and fl2, and a
            // popup ad.
            getCachedView(R.id.llContainer).postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdHelper.loadBannerAd(ActivityDZAHZDetail.this.getActivity(), getCachedView(R.id.flb0));
                    AdHelper.loadAd(ActivityDZAHZDetail.this.getActivity(), getCachedView(R.id.fl0));
                    AdHelper.loadAd(ActivityDZAHZDetail.this.getActivity(), getCachedView(R.id.fl1), 3, 1);
                    AdHelper.loadAd(ActivityDZAHZDetail.this.getActivity(), getCachedView(R.id.fl2), 3, 1);
                    AdHelper.showPopupAd(ActivityDZAHZDetail.this.getActivity(), 20, 1, true);
                }
            }, 500);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops the broadcast manager from holding or calling a destroyed
        // activity.
        super.onDestroy();
        XiaoTianBroadcastManager
                .getInstance(this).unregisterReceiver(this);
    }

    @Override
    public void onReceiveXiaoTianBroadcast(Context ctx, Intent intent, Object data) {
        String action = (null != intent) ? intent.getAction() : null;
        if (null != action) {
            switch (action) {
                case "com.talretra.electronichouse.common.ACTION_VIP_CHANGE": {
                    RelativeLayout rl_vip_cover = (RelativeLayout) getCachedView(R.id.rl_vip_cover);
                    rl_vip_cover.setVisibility(com.talretra.electronichouse.common.AdHelper.shouldShowVip(getDefaultPreferences()) ? View.VISIBLE : View.GONE);
                }
                break;
            }
        }
    }

    /**
     * Half-open character range [start,end) in a built string. model is the name that range links
     * to, or null for ranges used only for styling.
     */
    public final static class ModelRange {
        private int start;

        private int end;

        private String model;

        public ModelRange(int start, int end, String model) {
            this.start = start;
            this.end = end;
            this.model = model;
        }

        public final int getStart() {
            return start;
        }

        public final int getEnd() {
            return end;
        }

        public final String getModel() {
            return model;
        }
    }

    /**
     * Clickable span over one model name. A tap opens another instance of this activity with that
     * model as "id", stacking a new detail page.
     */
    public final static class ModelClickSpan extends ClickableSpan {
        private ActivityDZAHZDetail activity;

        private ModelRange range;

        public ModelClickSpan(ActivityDZAHZDetail activity, ModelRange range) {
            this.activity = activity;
            this.range = range;
        }

        @Override
        public void onClick(View view) {
            // Rapid repeat taps are dropped, so a double tap does not open two pages.
            if (UtilDateTime.isClickFast())
                return;

            Bundle itemData = new Bundle();
            itemData.putString("id", range.getModel());
            activity.getActivity().openActivityWithExtras(ActivityDZAHZDetail.class, itemData);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the link in the primary colour with no underline.
            ds.setColor(ActivityCompat.getColor(activity, R.color.colorPrimary));
            ds.setUnderlineText(false);
        }
    }

    public final OrderApi getOrderApi() {
        return orderApi;
    }

    /**
     * On a background task, reads the asset template and replaces its keyword, title, subTitle,
     * model, desc and trs placeholders with the HTML-escaped id and parameter rows. It then
     * uploads the result as "<id>.html". No onPostExecute is overridden, so nothing runs on the
     * main thread afterward.
     */
    public final void saveShareHtml(JSONArray array) {
        getHttpExecutor().execute(this, new HttpAsyncExecutor.RequestTask() {
            protected Boolean saveShareFile(String... params) {
                String assetName = "share_temp_elc.html";
                String html = CacheStorage.readAsset(getAssets(), assetName);
                // %1$s is reused, so the single id fills every slot in the format.
                html = html.replace("【keyword】", String.format("%1$s,%1$s详情,晶体管%1$s,晶体管详情,IC查询,集成电路引脚,电子家,电子家App", htmlText(getDetailId())));
                html = html.replace("【title】", String.format("晶体管%1$s详情", htmlText(getDetailId())));
                html = html.replace("【subTitle】", String.format("晶体管%1$s详情", htmlText(getDetailId())));
                String model = getDetailId();
                html = html.replace("【model】", null == model ? "" : htmlText(model));
                html = html.replace("【desc】", "");
                html = html.replace("【trs】", buildRowsHtml(array));
                OrderApi orderApi = getOrderApi();
                Activity activity = getActivity();
                String fileName = String.format("%1$s.html", getDetailId());
                orderApi.uploadCwebPage(activity, fileName, html);

                return false;
            }

            @Override
            public Object doInBackground(Object[] params) {
                return saveShareFile((String[]) params);
            }
        }, new String[0]);
    }

    public final String getDetailId() {
        return detailId;
    }

    /**
     * Escapes HTML-special characters through TextUtils.htmlEncode; null is passed through.
     */
    private static String htmlText(String s) {
        return null == s ? null : TextUtils.htmlEncode(s);
    }

    /**
     * Emits one <tr> per array object with two centred cells, the escaped name and the escaped
     * value. A null array gives an empty string, and a JSONException is rethrown unchecked.
     */
    public final String buildRowsHtml(JSONArray array) {
        try {
            StringBuffer sb = new StringBuffer();
            int cnt = (null != array) ? array.length() : 0;
            for (int i = 0; i < cnt; ++i) {
                JSONObject json = (null != array) ? array.getJSONObject(i) : null;
                LogUtil.info((null != array) ? array.getJSONObject(i) : null);
                String name = (null != json) ? htmlText(json.optString("name")) : "";
                String value = (null != json) ? htmlText(json.optString("value")) : "";
                sb.append("<tr>\n");
                sb.append("<td align=\"center\" valign=\"middle\">\n");
                String strName = String.format("    <div class=\"para\" label-module=\"para\">%1$s</div>", name);
                sb.append(strName);
                sb.append("</td>\n");
                sb.append("<td align=\"center\" valign=\"middle\">\n");
                String strValue = String.format("    <div class=\"para\" label-module=\"para\">%1$s</div>", value);
                sb.append(strValue);
                sb.append("</td>\n");
                sb.append("</tr>\n");
            }
            return sb.toString();
        } catch (Throwable ee) {
            throw sneakyThrow(ee);
        }
    }
}
