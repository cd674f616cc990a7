/*
 * Shows the user's favorite transistors in a paged pull-to-refresh list, with ad slots mixed into
 * the rows. onCreate builds the layout, a shared image request and the list view, then sets the
 * adapter's page size to 20 and starts the first load. For each page the adapter queries
 * TransistorDao in a background task and hands the result to onLoadingSuccess or onLoadingFail.
 * Rows without a transistor id become ad rows of type 5, which get their own layout; the other
 * rows bind cover, title, description and model, and open the detail screen when tapped.
 */
package com.talretra.electronichouse.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestBuilder
import com.talretra.electronichouse.R
import com.talretra.electronichouse.ads.AdHelper
import com.talretra.electronichouse.common.AdHelper as AppConfig
import com.talretra.electronichouse.common.DeviceUtil
import com.talretra.electronichouse.common.LogUtil
import com.talretra.electronichouse.database.Transistor
import com.talretra.electronichouse.net.ImageLoader
import com.talretra.electronichouse.net.StatusBarHelper
import com.talretra.electronichouse.net.TransistorDao
import com.xiaotian.net.HttpAsyncExecutor
import com.xiaotian.util.UtilDateTime
import com.xiaotian.util.UtilNotNull
import com.xiaotian.view.pullrefresh.AbsPullRecycleView
import com.xiaotian.view.pullrefresh.AbsPullRefreshListView
import com.xiaotian.view.pullrefresh.PullRefreshAdapterRecycleView
import com.xiaotian.view.pullrefresh.PullRefreshRecycleView

class ActivityFavoriteTransistor : BaseActivity() {
    private lateinit var adapter: FavoriteTransistorAdapter
    /**
     * Every view holder reads this through activity.requestImage, so it is assigned in onCreate
     * before the adapter can bind any row.
     */
    private lateinit var requestImage: RequestBuilder<Bitmap>
    private lateinit var pullRefreshView: PullRefreshRecycleView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBaseLayout()
        setTitleText("收藏的晶体管")
        StatusBarHelper.setup(this)
        setContentView(R.layout.activity_favorite_transistor)
        requestImage = ImageLoader.createRequest(this)
        pullRefreshView = findViewById(R.id.pull_recycleView)
        pullRefreshView.setItemDecoration(DeviceUtil.dpToPx(activity, 1), ActivityCompat.getColor(activity, R.color.line_color))
        adapter = FavoriteTransistorAdapter(this, pullRefreshView)
        pullRefreshView.loadingView.emptyImageView.setImageResource(R.drawable.loading_empty_order)
        // Set before initializingData so that the first request already uses pages of 20.
        adapter.setPageSize(20)
        adapter.initializingData()
    }

    class FavoriteTransistorAdapter(
        context: ActivityFavoriteTransistor,
        pullRefreshView: AbsPullRefreshListView<AbsPullRecycleView<RecyclerView>>
    ) :
        PullRefreshAdapterRecycleView<Transistor>(
            pullRefreshView, ArrayList<Transistor>()
        ) {
        val activity: ActivityFavoriteTransistor = context
        private val inflater = LayoutInflater.from(activity.activity)
        val transistorDao = TransistorDao(activity.activity)
        /**
         * Written by doInBackground on the worker side and read in onPostExecute; it holds only
         * the most recently loaded page, not the whole list.
         */
        var transistors: List<Transistor>? = null
        fun createTransistorViewHolder(parent: ViewGroup, viewType: Int): TransistorViewHolder {
            val itemView = inflater.inflate(R.layout.item_transistor_ic, parent, false)
            return TransistorViewHolder(activity, itemView)
        }

        fun bindItem(holder: TransistorViewHolder, data: Transistor?) {
            super.onBindViewHolder(holder, data)
            holder.bind(data)
        }

        override fun getItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createTransistorViewHolder(parent, viewType)
        }

        // 没有晶体管 id 的数据项作为广告位（类型 5）
        override fun getItemViewType(position: Int): Int {
            // A base type of 1 marks a data row; any other type, such as a header, is returned
            // unchanged.
            var viewType = super.getItemViewType(position)
            if (viewType == 1) {
                var dataPosition = position
                // With a header present, adapter position 3 maps to data index 2.
                if (headerView != null) {
                    dataPosition = position - 1
                }
                val itemData = getItemData(dataPosition)
                // Starts as an ad row; the row is switched back to type 1 only if its transistorId
                // passes UtilNotNull.check.
                viewType = 5
                if (UtilNotNull.check(itemData?.transistorId)) {
                    viewType = 1
                }
            }
            return viewType
        }

        override fun loadingPageData(start: Int, size: Int) {
            // When the activity has no executor, the method returns here, so neither
            // onLoadingSuccess nor onLoadingFail is called for this page.
            val httpExecutor = activity.httpExecutor ?: return
            httpExecutor.execute(activity.activity, object : HttpAsyncExecutor.RequestTask<String, String, Boolean>() {
                private fun ignoreTransistors(transistors: List<Transistor>?) {

                }

                override fun onProgressUpdate(vararg values: String) {
                    activity.showToast(values[0])
                }

                override fun onPostExecute(result: Boolean?) {
                    // A null or false result counts as a failure.
                    if (result == true) onLoadingSuccess(transistors) else onLoadingFail(RuntimeException("数据加载失败 请稍后重试"))
                }

                override fun doInBackground(vararg params: String): Boolean {
                    try {
                        // Only rows that are not deleted and are marked favorite are returned,
                        // newest favoriteTime first; the DAO gets start minus one as its start
                        // value, plus the page size.
                        transistors = transistorDao.queryPage("deleted=0 AND favorite=1", null, "favoriteTime DESC", start - 1, size)
                        ignoreTransistors(transistors)
                    } catch (ex: Exception) {
                        LogUtil.printException(ex)
                        return false
                    }
                    return true
                }
            })
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Prefetch check: with 20 rows loaded, binding any position above 15 asks for the next
            // page, and it asks again on each bind in that range.
            if (position > dataCount - 5) {
                loadingNextPageData()
            }
            super.onBindViewHolder(holder, position)

            // When ads are enabled, this popup call runs on every row bind, not once per screen.
            if (AppConfig.isAdEnabled()) {
                AdHelper.showPopupAd(activity.activity, 20, 1, true)
            }
            // 判断是否是广告位置，是则加载广告
            if (getItemViewType(position) == 5) {
                // 注意传入的是 当前 item 的 view，而不是 Activity 布局
                AdHelper.loadAd(activity.activity, holder.itemView.findViewById(R.id.fl_express_ad))
            }
        }

        /**
         * Type 1 holders come from getItemViewHolder, which always builds a TransistorViewHolder,
         * so this cast relies on only data rows reaching this method.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, data: Transistor?) {
            bindItem(holder as TransistorViewHolder, data)
        }

        // 广告位使用单独的布局
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The base holder is created first for every type. For type 5 it is discarded and
            // replaced by a plain holder over the ad layout, whose fl_express_ad container
            // onBindViewHolder fills.
            val viewHolder: RecyclerView.ViewHolder = super.onCreateViewHolder(parent, viewType)
            if (viewType == 5) {
                val view = inflater.inflate(R.layout.gdt_express_ad, parent, false)
                return object : RecyclerView.ViewHolder(view) {

                }
            }
            return viewHolder
        }
    }

    class TransistorViewHolder(context: ActivityFavoriteTransistor, item: View) : RecyclerView.ViewHolder(item), View.OnClickListener {
        private val activity: ActivityFavoriteTransistor = context
        private val coverImage: ImageView
        private val titleView: TextView
        private val descView: TextView
        private val modelView: TextView
        private var transistor: Transistor? = null

        init {
            // 初始化视图
            coverImage = item.findViewById(R.id.iv)
            titleView = item.findViewById(R.id.tv_title)
            descView = item.findViewById(R.id.tv_desc)
            modelView = item.findViewById(R.id.tv_model)
            // The holder is its own click listener and reads the transistor stored by the latest
            // bind, so a recycled holder opens the item it currently shows.
            item.findViewById<View>(R.id.item_root).setOnClickListener(this)
        }

        fun bind(data: Transistor?) {
            transistor = data
            // The data may be null; the cover, title, description and model then all receive null.
            ImageLoader.loadImageNoListener(activity.requestImage, coverImage, data?.firstCover)
            titleView.text = data?.title
            descView.text = data?.description
            modelView.text = data?.model
        }

        override fun onClick(v: View?) {
            // Taps that come too close together are dropped, so one burst of taps opens the detail
            // screen only once.
            if (UtilDateTime.isClickFast()) {
                return
            }
            val extras = Bundle()
            // The detail screen receives the id under the key "id"; it is null if the last bind
            // had no data.
            extras.putString("id", transistor?.transistorId)
            activity.openActivityWithExtras(ActivityTransistorICDetail::class.java, extras)
        }
    }
}
