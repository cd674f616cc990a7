/*
 * A search screen for transistor and IC models. Searches start from a tap, the Enter key or a
 * "value" extra on the launching intent, and each one only posts a message that fires 800 ms
 * later. When it fires, the handler copies the trimmed box text into keyword and makes the adapter
 * reload its first page. The adapter's loadingPageData runs a background request with the encoded
 * keyword, keeps the parsed list in transistors and reports success or failure on the UI thread.
 * TransistorViewHolder binds each row and opens the detail screen with its id, and rows whose item
 * has no transistorId become view type 5 and hold an ad.
 */
package com.talretra.electronichouse.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestBuilder
import com.talretra.electronichouse.R
import com.talretra.electronichouse.ads.AdHelper
import com.talretra.electronichouse.common.AdHelper as CommonAdHelper
import com.talretra.electronichouse.common.DeviceUtil
import com.talretra.electronichouse.common.LogUtil
import com.talretra.electronichouse.database.Transistor
import com.talretra.electronichouse.entity.HttpResult
import com.talretra.electronichouse.net.ElectronicService
import com.talretra.electronichouse.net.ImageLoader
import com.talretra.electronichouse.net.StatusBarHelper
import com.xiaotian.net.HttpAsyncExecutor
import com.xiaotian.util.UtilDateTime
import com.xiaotian.util.UtilEditText
import com.xiaotian.util.UtilNotNull
import com.xiaotian.view.pullrefresh.AbsPullRecycleView
import com.xiaotian.view.pullrefresh.AbsPullRefreshListView
import com.xiaotian.view.pullrefresh.PullRefreshAdapterRecycleView
import com.xiaotian.view.pullrefresh.PullRefreshRecycleView

import java.net.URLEncoder

/**
 * 搜索晶体管/IC
 */
class ActivityTransistorICSearch : BaseActivity(), TextWatcher {
    private lateinit var etKey: EditText
    private lateinit var ivKeyClear: ImageView
    private lateinit var adapter: TransistorAdapter
    private lateinit var pullRefreshView: PullRefreshRecycleView
    private lateinit var requestImage: RequestBuilder<Bitmap>
    /**
     * Set from the intent in onCreate and by the delayed search message, and read by the
     * background request, so a request uses the text present when the message fired, not when it
     * was scheduled.
     */
    private var keyword: String = ""

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Runs after every edit, including setText from the clear button and from onCreate, so the
     * clear icon follows the box's emptiness.
     */
    override fun afterTextChanged(s: Editable?) {
        // 这里确保在UI线程上执行UI更新操作
        ivKeyClear.post{ivKeyClear.visibility=if(etKey.text.toString().isEmpty()) View.GONE else View.VISIBLE}
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    fun onClickSearch(v: View?) {
        // Only taps are debounced: the calls with v null (onCreate's, right after the tap that opened this screen, and
        // the Enter key's) are not.
        if (v != null && UtilDateTime.isClickFast()) return
        UtilEditText.hideSoftKeyboard(etKey)
        // Removing the pending message first makes repeated searches within 800 ms collapse into a
        // single request.
        handler.removeMessages(17417)
        val arr = arrayOf(etKey.text.toString().trim())
        // A message is scheduled only when UtilNotNull.check accepts the trimmed text; otherwise
        // the current list stays as it is.
        if (UtilNotNull.check(arr)) handler.sendEmptyMessageDelayed(17417, 800)
    }

    // 17417: 延迟搜索消息
    private val handler: Handler = Handler(Handler.Callback { msg ->
        if (msg.what == 17417) {
            keyword = etKey.text.toString().trim()
            // The text is read again here, so if the box was cleared during the 800 ms delay the
            // check fails and the page size becomes 100 instead of 10.
            adapter.setPageSize(if (UtilNotNull.check(arrayOf(keyword))) 10 else 100)
            adapter.loadingFirstPageData()
        }
        // Every message is reported as handled, including ones other than 17417.
        true
    })


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBaseLayout()
        setTitleText("搜索晶体管/IC")
        setContentView(R.layout.activity_transistor_ic_search)
        StatusBarHelper.setup(this)
        requestImage = ImageLoader.createRequest(this)
        etKey = findViewById(R.id.et_key)
        ivKeyClear = findViewById(R.id.iv_key_clear)
        pullRefreshView = findViewById(R.id.pull_recycleView)

        // A one-dp divider in the line colour is drawn between rows.
        val lineWidth = DeviceUtil.dpToPx(getActivity(), 1)
        val lineColor = ActivityCompat.getColor(getActivity(), R.color.line_color)
        pullRefreshView.setItemDecoration(lineWidth, lineColor)

        // 列表滚动时 隐藏软键盘
        pullRefreshView.pullListView.absPullView.apply {
            (this as? RecyclerView)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                //滚动的距离
                private var totalDy = 0
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    totalDy += dy
                    // 列表下滑时 隐藏软键盘
                    if (dy > 10) {
                        UtilEditText.hideSoftKeyboard(etKey)
                    }
                }
            })
        }
        adapter = TransistorAdapter(this, pullRefreshView)
        pullRefreshView.loadingView.emptyImageView.setImageResource(R.drawable.loading_empty_order)
        pullRefreshView.loadingView.emptyHint.text = "平台未收录该型号 请耐心等待 ~_~"
        pullRefreshView.loadingView.emptyBtn.text = "去反馈"
        // With the key 2N3904 the feedback screen receives "没有找到型号:2N3904晶体管 请尽快收录"; with an empty
        // key no "value" extra is put.
        pullRefreshView.loadingView.emptyBtn.setOnClickListener{
            val extras = Bundle()
            val key = etKey.text.toString().trim()
            if (UtilNotNull.check(arrayOf(key))) {
                extras.putString("value", String.format("没有找到型号:%1\$s晶体管 请尽快收录", key))
            }
            openActivityWithExtras(ActivityFeedbackCommit::class.java, extras)
        }
        // Next pages are not loaded by the base class here; onBindViewHolder requests them as the
        // end of the list nears.
        adapter.autoLoadNextPage = false
        adapter.setPageSize(10)

        adapter.initializingData()
        etKey.addTextChangedListener(this)
        etKey.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event != null && event.action == KeyEvent.ACTION_DOWN) {
                onClickSearch(null)
            }
            false
        }
        // Requires the launching intent to carry a "value" string; without it this line throws a
        // NullPointerException.
        keyword = intent.getStringExtra("value")!!
        ivKeyClear.setOnClickListener({
            etKey.setText("")
        })

        if (UtilNotNull.check(arrayOf(keyword))) {
            etKey.setText(keyword)
            // Passing null skips the tap debounce, so this search is not dropped right after the
            // tap that opened the screen.
            onClickSearch(null)
        } else {
            // Without a starting keyword no request is made; the adapter is told the load
            // succeeded with null data instead.
            adapter.onLoadingSuccess(null)
        }

        if (CommonAdHelper.isAdEnabled()) {
            // When ads are enabled, a popup ad is shown three seconds after the screen is created.
            pullRefreshView.postDelayed({ AdHelper.showPopupAd(getActivity(), 20, 1, true) }, 3000)
        }
    }

    class TransistorAdapter(val activity: ActivityTransistorICSearch, pullRefreshView: AbsPullRefreshListView<AbsPullRecycleView<RecyclerView>>) : PullRefreshAdapterRecycleView<Transistor>(pullRefreshView, ArrayList<Transistor>()) {
        private val inflater: LayoutInflater = LayoutInflater.from(activity.getActivity())
        val service: ElectronicService = ElectronicService()
        /**
         * Overwritten by each request on the background thread and handed to onLoadingSuccess in
         * onPostExecute.
         */
        var transistors: MutableList<Transistor>? = null

        fun createItemHolder(parent: ViewGroup, viewType: Int): TransistorViewHolder {
            val root = inflater.inflate(R.layout.item_transistor_ic, parent, false)
            return TransistorViewHolder(activity, root)
        }

        fun bindTransistorHolder(holder: TransistorViewHolder, item: Transistor?) {
            super.onBindViewHolder(holder, item)
            holder.bind(item)
        }

        override fun getItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
            return createItemHolder(parent, viewType)
        }

        override fun getItemViewType(position: Int): Int {
            // 列表数据类型
            val viewType = super.getItemViewType(position)
            // 若数据类型是1 并且该项没有数据时 则显示广告项目
            if (viewType == 1) {
                // A header row shifts positions by one: with a header, position 3 reads data index
                // 2.
                val dataPosition = if (headerView != null) position - 1 else position
                val item = getItemData(dataPosition)
                // 没有数据的项目 显示广告
                if (UtilNotNull.check(arrayOf(item?.transistorId)).not()) {
                    return 5
                }
            }
            return viewType
        }


        override fun loadingPageData(page: Int, pageSize: Int) {
            // If the activity has no httpExecutor, nothing is requested and no success or failure
            // is reported.
            activity.httpExecutor?.execute(activity.getActivity(), object : HttpAsyncExecutor.RequestTask<String?, String?, Boolean?>() {
                private fun updateList(list: List<Transistor>?) {
                }

                override fun doInBackground(vararg params: String?): Boolean {
                    try {
                        // The keyword is URL-encoded, and the one-based page becomes zero-based,
                        // so page 1 asks the service for index 0.
                        val key = URLEncoder.encode(activity.keyword, "UTF-8")
                        val result: HttpResult = service.searchTransistors(key, page - 1, pageSize)
                        if (result.flag.not()) {
                            // A server-side failure flag is sent to the UI thread through
                            // onProgressUpdate, where it is shown as a toast, and fails the load.
                            sendProgressUpdate(result.message)
                            return false
                        } else {
                            transistors = result.deSerialize<MutableList<Transistor>>(result.list, Transistor::class.java)
                            updateList(transistors)
                        }
                    } catch (throwable: Exception) {
                        LogUtil.printException(throwable)
                        return false
                    }
                    return true
                }

                override fun onProgressUpdate(vararg values: String?) {
                    activity.showToast(values[0])
                }

                override fun onPostExecute(succeed: Boolean?) {
                    // Only true counts as success; false or null ends in onLoadingFail with a
                    // retry message.
                    if (succeed == true) {
                        onLoadingSuccess(transistors)
                    } else {
                        onLoadingFail(RuntimeException("数据加载失败 请稍后重试"))
                    }
                }
            })
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // With dataCount 10, binding positions 6 to 9 calls loadingNextPageData, once for each
            // such bind.
            if (position > dataCount - 5) {
                loadingNextPageData()
            }
            super.onBindViewHolder(holder, position)
            // When ads are enabled, a popup ad is attempted on every row bind.
            if (CommonAdHelper.isAdEnabled()) {
                // 加载广告
                AdHelper.showPopupAd(activity.getActivity(), 20, 1, true)
            }
            // 没数据的项目 显示广告
            val viewType = getItemViewType(position)
            if (viewType == 5) {
                val flExpressAd = holder.itemView.findViewById<ViewGroup>(R.id.fl_express_ad)
                AdHelper.loadAd(activity.getActivity(), flExpressAd)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, item: Transistor?) {
            // Data rows come from createItemHolder, so they are TransistorViewHolder instances and
            // the cast holds for them.
            bindTransistorHolder(holder as TransistorViewHolder, item)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val holder = super.onCreateViewHolder(parent, viewType)
            // The base holder is created first, but an ad row replaces it with a plain holder on
            // the ad layout.
            if (viewType == 5) {
                val view = inflater.inflate(R.layout.gdt_express_ad, parent, false)
                return object : RecyclerView.ViewHolder(view) {}
            }
            return holder
        }
    }

    class TransistorViewHolder(private val activity: ActivityTransistorICSearch, item: View) : RecyclerView.ViewHolder(item), View.OnClickListener {
        private var transistor: Transistor? = null
        private val ivCover: ImageView
        private val tvTitle: TextView
        private val tvDesc: TextView
        private val tvModel: TextView

        init {
            this.ivCover = item.findViewById(R.id.iv)
            this.tvTitle = item.findViewById(R.id.tv_title)
            this.tvDesc = item.findViewById(R.id.tv_desc)
            this.tvModel = item.findViewById(R.id.tv_model)
            val rlItemRoot = item.findViewById<View>(R.id.item_root)
            rlItemRoot.setOnClickListener(this)
        }

        /**
         * A null item clears the three texts and passes a null cover to the image loader.
         */
        fun bind(item: Transistor?) {
            transistor = item
            ImageLoader.loadImageNoListener(activity.requestImage, ivCover, item?.firstCover)
            tvTitle.text = item?.title
            tvDesc.text = item?.description
            tvModel.text = item?.model
        }

        override fun onClick(v: View?) {
            // Fast repeat taps are ignored; if no item has been bound, the detail screen gets a
            // null id.
            if (UtilDateTime.isClickFast()) return
            val extras = Bundle()
            extras.putString("id", transistor?.transistorId)
            activity.openActivityWithExtras(ActivityTransistorICDetail::class.java, extras)
        }
    }
}
