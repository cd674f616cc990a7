/*
 * Shows a searchable list of transistor and IC records in a pull-to-refresh RecyclerView, with a
 * suggestion list under the search box. Each edit of the key field restarts a delayed handler
 * message. When that message fires, the fragment stores the trimmed keyword, resizes the page,
 * reloads the first page of TransistorListAdapter and asks HintAdapter for suggestions. With a
 * keyword, the list adapter runs LIKE queries on TransistorDao. Without one, it goes through
 * PagedDataLoader, which mixes local rows with ElectronicService sync and operation requests and
 * adds a random hot list for a banner header. Background work runs in HttpAsyncExecutor tasks, and
 * the results reach the views in onPostExecute.
 */
package com.talretra.electronichouse.activity

import android.content.Context
import android.content.Intent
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

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestBuilder
import com.talretra.electronichouse.R
import com.talretra.electronichouse.common.AdHelper
import com.talretra.electronichouse.common.DeviceUtil
import com.talretra.electronichouse.common.LogUtil
import com.talretra.electronichouse.database.Transistor
import com.talretra.electronichouse.net.ElectronicService
import com.talretra.electronichouse.net.ImageLoader
import com.talretra.electronichouse.net.PagedDataLoader
import com.talretra.electronichouse.net.TransistorDao
import com.talretra.electronichouse.view.BaseItemDecoration
import com.talretra.electronichouse.view.RecyclerDividerDecoration
import com.talretra.electronichouse.view.TransistorBannerView
import com.xiaotian.net.HttpAsyncExecutor
import com.xiaotian.util.UtilDateTime
import com.xiaotian.util.UtilEditText
import com.xiaotian.util.UtilNotNull
import com.xiaotian.util.XiaoTianBroadcastManager
import com.xiaotian.view.pullrefresh.AbsPullRecycleView
import com.xiaotian.view.pullrefresh.AbsPullRefreshListView
import com.xiaotian.view.pullrefresh.PullRefreshAdapterRecycleView
import com.xiaotian.view.pullrefresh.PullRefreshRecycleView

import org.json.JSONArray
import org.json.JSONObject

/**
 * The views and adapters are lateinit and are set only in the first onCreateView, so the handler,
 * the text watcher and the nested classes must not run before that call.
 */
class FragmentTransistorIC : BaseFragment(), TextWatcher, XiaoTianBroadcastManager.Receiver<Any> {

    /**
     * Runs after every edit. Any pending 0x4409 message is removed first, so only the last edit
     * within the delay starts a search. Typing five characters quickly therefore gives one search,
     * not five. A key that passes UtilNotNull.check after trimming waits 800 ms. Any other key,
     * such as a cleared field, waits 100 ms so the full list comes back quickly. The clear icon is
     * toggled through post.
     */
    override fun afterTextChanged(editable: Editable?) {
        ivKeyClear.post { ivKeyClear.visibility = if (etKey.text.toString().isEmpty()) View.GONE else View.VISIBLE }
        handler.removeMessages(0x4409)
        val delay = if (UtilNotNull.check(etKey.text.toString().trim())) 800L else 100L
        handler.sendEmptyMessageDelayed(0x4409, delay)
    }

    /**
     * Called from onDestroyView. The ?. call does nothing while cacheMap is null.
     */
    override fun clearCache() {
        cacheMap?.clear()
    }

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * The first call inflates the layout, wires the listeners and builds both adapters. Later
     * calls return the same rootView after removing it from its old parent, because a View can
     * have only one parent and adding it to a new one while it is still attached would throw.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        LogUtil.info("onCreateView")
        if (!this::rootView.isInitialized) {
            this.inflater = inflater
            activity = getActivity() as BaseActivity
            requestImage = ImageLoader.createRequest(getActivity())
            broadcastManager = XiaoTianBroadcastManager.getInstance(activity)
            // savedState keeps the first non-null bundle it sees, and a later bundle never
            // replaces it.
            if (savedState == null && savedInstanceState != null) {
                savedState = savedInstanceState
            }
            rootView = inflater.inflate(R.layout.fragment_transistor, null)
            etKey = rootView.findViewById(R.id.et_key)
            ivKeyClear = rootView.findViewById(R.id.iv_key_clear)
            pullRefreshView = rootView.findViewById(R.id.pull_recycleView)
            // Draws 1 dp dividers in line_color between the list rows.
            pullRefreshView.setItemDecoration(DeviceUtil.dpToPx(activity, 1), ContextCompat.getColor(activity, R.color.line_color))
            (pullRefreshView.pullListView.absPullView as? RecyclerView)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                private var scrollOffset: Int = 0

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    scrollOffset += dy
                    if (dy > 30) {
                        UtilEditText.hideSoftKeyboard(etKey)
                    }
                }
            })
            listAdapter = TransistorListAdapter(this, pullRefreshView)
            // Page size 100 matches what the handler sets for an empty keyword, and the keyword is
            // still empty at this point.
            listAdapter.setPageSize(100)
            listAdapter.initializingData()
            etKey.addTextChangedListener(this)
            // Returning false lets the Enter key still reach the EditText. Checking ACTION_DOWN
            // hides the keyboard once per press instead of on both down and up.
            etKey.setOnKeyListener(object : View.OnKeyListener {
                override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event?.action == KeyEvent.ACTION_DOWN) {
                        UtilEditText.hideSoftKeyboard(etKey)
                    }
                    return false
                }
            })
            // Clearing the text goes through afterTextChanged, which hides this icon and schedules
            // a 100 ms reload of the unfiltered list.
            ivKeyClear.setOnClickListener { etKey.setText("") }
            // HintAdapter attaches itself to rv_hint in its init and starts it hidden.
            adapterHint = HintAdapter(this, rootView.findViewById(R.id.rv_hint))
        } else {
            val parent = rootView.parent
            if (parent is ViewGroup) {
                parent.removeView(rootView)
            }
        }
        return rootView
    }

    /**
     * rootView is kept, so the next onCreateView reuses the built views and adapters instead of
     * inflating again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun onReceiveXiaoTianBroadcast(context: Context?, intent: Intent?, extras: Any?) {
        intent?.action
    }

    override fun onTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Keeps the bound Transistor so the click can open that record. Binding null clears the three
     * texts and passes a null cover to the image loader.
     */
    class TransistorViewHolder(private val host: FragmentTransistorIC, item: View) : RecyclerView.ViewHolder(item), View.OnClickListener {
        private val coverImage: ImageView
        private val titleView: TextView
        private val descView: TextView
        private val modelView: TextView
        private var transistor: Transistor? = null

        init {
            this.coverImage = item.findViewById(R.id.iv)
            this.titleView = item.findViewById(R.id.tv_title)
            this.descView = item.findViewById(R.id.tv_desc)
            this.modelView = item.findViewById(R.id.tv_model)
            item.findViewById<View>(R.id.item_root).setOnClickListener(this)
        }

        fun bind(data: Transistor?) {
            transistor = data
            ImageLoader.loadImageNoListener(this.host.requestImage, this.coverImage, data?.getFirstCover())
            this.titleView.text = data?.getTitle()
            this.descView.text = data?.getDescription()
            this.modelView.text = data?.getModel()
        }

        override fun onClick(v: View?) {
            // isClickFast drops rapid repeat taps, so one record is not opened twice.
            if (UtilDateTime.isClickFast()) {
                return
            }
            val bundle = Bundle()
            // With no bound transistor, the "id" extra is stored as null.
            bundle.putString("id", transistor?.getTransistorId())
            this.host.activity.openActivityWithExtras(ActivityTransistorICDetail::class.java, bundle)
        }
    }

    /**
     * Feeds the paging hooks of PullRefreshAdapterRecycleView. loadingPageData queries off the UI
     * thread and then calls onLoadingSuccess or onLoadingFail. The transistors, hotList and
     * hasMore fields are written by the background task and read in its onPostExecute, so each
     * load overwrites the values left by the previous one.
     */
    class TransistorListAdapter(host: FragmentTransistorIC,
                                pullRefreshView: AbsPullRefreshListView<AbsPullRecycleView<RecyclerView>>)
        : PullRefreshAdapterRecycleView<Transistor>(pullRefreshView, ArrayList()), View.OnClickListener {

        /**
         * Holder for view type 6, the "no results" row with its search button.
         */
        class EmptyStateViewHolder(item: View) : RecyclerView.ViewHolder(item)

        val dao: TransistorDao
        val host: FragmentTransistorIC
        var hasMore: Boolean = false
        /**
         * Built once on the first successful load that has a hot list, then reused as the list
         * header.
         */
        var bannerHeader: TransistorBannerView? = null
        /**
         * Null in keyword mode, which makes showResult remove the banner header.
         */
        var hotList: List<Transistor>? = null
        private val inflater: LayoutInflater
        val pagedLoader: PagedDataLoader<Transistor>
        val httpRepository: ElectronicService
        var transistors: List<Transistor>? = null

        init {
            this.host = host
            this.inflater = LayoutInflater.from(this.host.activity)
            this.dao = TransistorDao(this.host.activity)
            this.httpRepository = ElectronicService()
            this.pagedLoader = PagedDataLoader(this.host.activity, Transistor::class.java)
        }

        fun createTransistorHolder(viewGroup: ViewGroup, viewType: Int): TransistorViewHolder {
            return TransistorViewHolder(this.host, this.inflater.inflate(R.layout.item_transistor_ic, viewGroup, false))
        }

        fun bindTransistorHolder(holder: TransistorViewHolder, transistor: Transistor?) {
            // The base class bind runs before the holder fills its own views.
            super.onBindViewHolder(holder, transistor)
            holder.bind(transistor)
        }

        override fun getItemViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createTransistorHolder(viewGroup, viewType)
        }

        /**
         * Refines the base type 1, which this code treats as a data row. A row whose id fails
         * UtilNotNull.check becomes type 5, the ad layout. The placeholder id "0000000000" that
         * runQuery sets for an empty first search page becomes type 6, the empty state. When a
         * header view exists, positions shift down by one: with the banner shown, layout position
         * 3 reads data item 2.
         */
        override fun getItemViewType(position: Int): Int {
            val itemType = super.getItemViewType(position)
            if (itemType == 1) {
                val transistor = getItemData(if (headerView != null) position - 1 else position)
                val transistorId = transistor?.getTransistorId()
                if (!UtilNotNull.check(transistorId)) {
                    return 5
                }
                if (transistorId == "0000000000") {
                    return 6
                }
            }
            return itemType
        }

        /**
         * The executor comes from the host, and if getHttpExecutor returns null, the ?. call skips
         * the load with no success or failure callback.
         */
        override fun loadingPageData(currentPage: Int, pageSize: Int) {
            this.host.getHttpExecutor()?.execute(this.host.activity, object : HttpAsyncExecutor.RequestTask<String, String, Boolean>() {
                override fun doInBackground(vararg params: String): Boolean? {
                    return runQuery(params)
                }

                override fun onPostExecute(result: Boolean?) {
                    showResult(result)
                }

                // The notices sent from the sync callbacks below ("暂无新数据", a failed save or request).
                override fun onProgressUpdate(vararg values: String) {
                    this@TransistorListAdapter.host.activity.showToast(values[0])
                }

                private fun runQuery(params: Array<out String>): Boolean {
                    return try {
                        // A keyword goes to the local LIKE search. Otherwise the data comes
                        // through the synced paging path.
                        if (UtilNotNull.check(this@TransistorListAdapter.host.keyword)) {
                            // Wraps the keyword for LIKE, so "NPN" becomes "%NPN%" and matches
                            // anywhere in the four columns. The 1 is a minimum width and changes
                            // nothing for a non-empty keyword.
                            val keyWord = String.format("%%%1s%%", this@TransistorListAdapter.host.keyword)
                            // The DAO takes a zero-based page, so currentPage 1 reads page 0,
                            // sorted by title and then by model.
                            this@TransistorListAdapter.transistors = this@TransistorListAdapter.dao
                                .queryPage(
                                    "deleted = 0 AND (title LIKE ? OR model LIKE ? OR description LIKE ? OR category LIKE ?)",
                                    arrayOf(keyWord, keyWord, keyWord, keyWord), "title ASC,model ASC",
                                    currentPage - 1, pageSize
                                )
                            // Only an empty first page gets the placeholder row, so the empty
                            // state shows once and later empty pages add nothing.
                            if (currentPage == 1 && !UtilNotNull.check(this@TransistorListAdapter.transistors)) {
                                val transistor = Transistor()
                                transistor.setTransistorId("0000000000")
                                this@TransistorListAdapter.transistors = listOf(transistor)
                            }
                            consume(this@TransistorListAdapter.transistors)
                            this@TransistorListAdapter.hotList = null
                            // hasMore becomes true only when this page returned a full page of
                            // pageSize rows, e.g. 10 rows with pageSize 10.
                            this@TransistorListAdapter.hasMore = (this@TransistorListAdapter.transistors?.size ?: 0) >= pageSize
                        } else {
                            // Hands the loader the adapter's current list and the callbacks below.
                            // Each callback turns the 1-based page into the 0-based index that the
                            // DAO and the service use.
                            this@TransistorListAdapter.transistors = this@TransistorListAdapter.pagedLoader
                                .loadPage(
                                    currentPage, pageSize, this@TransistorListAdapter.getListData(),
                                    object : PagedDataLoader.PagedDataCallback<Transistor> {
                                        override fun loadLocal(key: String?, page: Int, pageSize: Int): List<Transistor>? {
                                            // Returns only rows that are not deleted and came from
                                            // a sync (syncData=1), sorted by transistorId
                                            // descending.
                                            return this@TransistorListAdapter.dao.queryPage(
                                                "deleted=0 AND syncData=1",
                                                null,
                                                "transistorId DESC",
                                                page - 1,
                                                pageSize
                                            )
                                        }

                                        override fun isLocal(item: Transistor?): Boolean {
                                            // An item counts as local when a row with the same
                                            // transistorId exists. A null item passes a null id.
                                            return this@TransistorListAdapter.dao.exists(item?.getTransistorId())
                                        }

                                        override fun saveLocal(dataList: List<Transistor>?, isUpdate: Boolean): Boolean {
                                            // The loader's flag picks between updating existing
                                            // rows and inserting new ones. A failure shows a toast
                                            // through onProgressUpdate and returns false to the
                                            // loader.
                                            val saved = if (isUpdate) this@TransistorListAdapter.dao.updateAll(dataList)
                                            else this@TransistorListAdapter.dao.saveAll(dataList)
                                            if (!saved)
                                                sendProgressUpdate("保存数据失败 请稍后重试")
                                            return saved
                                        }

                                        override fun lastOperationId(): String? {
                                            return this@TransistorListAdapter.dao.getLastOperationId()
                                        }

                                        override fun lastSyncedId(): String? {
                                            return this@TransistorListAdapter.dao.getLastSyncedId()
                                        }

                                        override fun fetchRemote(lastSyncedId: String?, page: Int, pageSize: Int): List<Transistor>? {
                                            // The fourth argument 0 is passed through unchanged to
                                            // the service.
                                            val result = this@TransistorListAdapter.httpRepository
                                                .syncTransistors(lastSyncedId, page - 1, pageSize, 0)
                                            if (result.flag) {
                                                val transistors =
                                                    result.deSerialize(result.list, Transistor::class.java) as List<Transistor>?
                                                        ?: ArrayList()
                                                for (transistor in transistors) {
                                                    // Marking each fetched row as synced lets
                                                    // loadLocal's syncData=1 filter find it once it is
                                                    // saved.
                                                    transistor.setSyncData(1)
                                                }
                                                // The "no new data" notice is shown only on a first
                                                // page that came back empty while the list already
                                                // shows rows. An empty first load stays silent.
                                                if (!UtilNotNull.check(transistors)
                                                    && this@TransistorListAdapter.getDataCount() > 0 && page == 1
                                                ) {
                                                    sendProgressUpdate("暂无新数据 稍后再来吧~")
                                                }
                                                return transistors
                                            }
                                            // On failure, the server message is shown and null
                                            // goes back to the loader.
                                            sendProgressUpdate(result.message)
                                            return null
                                        }

                                        // Same page conversion as fetchRemote, but these rows are
                                        // not marked as synced.
                                        override fun fetchPage(lastSyncedId: String?, page: Int, pageSize: Int): List<Transistor>? {
                                            val result = this@TransistorListAdapter.httpRepository
                                                .getOperationTransistors(lastSyncedId, page - 1, pageSize)
                                            return if (result.flag) result.deSerialize(result.list, Transistor::class.java)
                                                    as List<Transistor>? ?: ArrayList()
                                            else {
                                                sendProgressUpdate(result.message)
                                                null
                                            }
                                        }
                                    })
                            consume(this@TransistorListAdapter.transistors)
                            // The hot list is filled only when it is null or fails
                            // UtilNotNull.check. It then stays across later pages until a keyword
                            // search resets it to null.
                            if (!UtilNotNull.check(this@TransistorListAdapter.hotList)) {
                                this@TransistorListAdapter.hotList = this@TransistorListAdapter.dao
                                    .queryRandom("hot=?", arrayOf("1"), 0, 5)
                            }
                            this@TransistorListAdapter.hasMore = (this@TransistorListAdapter.transistors?.size ?: 0) < pageSize
                        }
                        // Any exception in either branch is logged and turned into false, so
                        // showResult reports a load failure instead of crashing the worker.
                        true
                    } catch (e: Exception) {
                        LogUtil.printException(e)
                        false
                    }
                }

                private fun consume(transistors: List<Transistor>?) {
                }

                // Runs on the UI thread after runQuery. On success it sets or removes the banner
                // header, may drop the footer, and passes the page to onLoadingSuccess. Otherwise
                // it calls onLoadingFail.
                private fun showResult(result: Boolean?) {
                    LogUtil.info("onPostExecute" + this@TransistorListAdapter.transistors?.size)
                    if (result == true) {
                        if (this@TransistorListAdapter.hotList != null) {
                            // setBanners runs only when the banner is created, so a hot list
                            // fetched after an empty-list search leaves the first banners in
                            // place.
                            if (this@TransistorListAdapter.bannerHeader == null) {
                                this@TransistorListAdapter.bannerHeader = TransistorBannerView(this@TransistorListAdapter.host.activity)
                                this@TransistorListAdapter.bannerHeader?.setBanners(this@TransistorListAdapter.hotList)
                            }
                            // The header is set again on every successful load with a hot list,
                            // and this shifts data positions in getItemViewType.
                            this@TransistorListAdapter.host.pullRefreshView.setHeaderView(this@TransistorListAdapter.bannerHeader?.getContentView())
                        } else {
                            this@TransistorListAdapter.host.pullRefreshView.setHeaderView(null)
                        }
                        // Without a keyword the footer is always removed, whatever hasMore holds.
                        if (!this@TransistorListAdapter.hasMore || !UtilNotNull.check(this@TransistorListAdapter.host.keyword)) {
                            this@TransistorListAdapter.host.pullRefreshView.setFooterView(null)
                        }
                        onLoadingSuccess(this@TransistorListAdapter.transistors)
                        return
                    }
                    onLoadingFail(RuntimeException("数据加载失败 请稍后重试"))
                }
            }, *emptyArray<String>())
        }

        /**
         * Starts the next page when binding one of the last five positions. With 100 items,
         * positions 96 and above trigger it. The comparison uses the layout position, which counts
         * the header row when one is shown.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, layoutPosition: Int) {
            if (layoutPosition > getDataCount() - 5) {
                loadingNextPageData()
            }
            super.onBindViewHolder(holder, layoutPosition)
            // The popup ad check runs on every bind. Type 5 rows also load an ad into their
            // fl_express_ad container.
            if (AdHelper.isAdEnabled()) {
                com.talretra.electronichouse.ads.AdHelper
                    .showPopupAd(this.host.activity, 20, 1, false)
            }
            if (getItemViewType(layoutPosition) == 5) {
                com.talretra.electronichouse.ads.AdHelper.loadAd(
                    this.host.activity,
                    holder.itemView.findViewById<ViewGroup>(R.id.fl_express_ad)
                )
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, transistor: Transistor?) {
            bindTransistorHolder(holder as TransistorViewHolder, transistor)
        }

        /**
         * Click on the empty-state search button. It opens the search screen with the current
         * keyword under "value".
         */
        override fun onClick(v: View?) {
            if (!UtilDateTime.isClickFast()) {
                val bundle = Bundle().apply {
                    putString("value", host.keyword)
                }
                this.host.activity.openActivityWithExtras(ActivityTransistorICSearch::class.java, bundle)
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The base holder is built for every view type and thrown away for types 5 and 6.
            val holder = super.onCreateViewHolder(viewGroup, viewType)
            return when (viewType) {
                5 -> object : RecyclerView.ViewHolder(this.inflater.inflate(R.layout.gdt_express_ad, viewGroup, false)) {
                    // 空实现
                }
                6 -> {
                    val emptyView = this.inflater.inflate(R.layout.item_transistor_ic_empty, viewGroup, false)
                    emptyView.findViewById<View>(R.id.tv_search).setOnClickListener(this)
                    EmptyStateViewHolder(emptyView)
                }
                else -> holder
            }
        }
    }

    /**
     * Position 0 is a title row, and positions 1 to n show hintData entries 0 to n-1. The
     * RecyclerView starts hidden and becomes visible only after a reply with at least one hint.
     */
    class HintAdapter(host: FragmentTransistorIC, recyclerView: RecyclerView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        object HintDecorationFilter : BaseItemDecoration.ItemFilter {
            override fun accept(position: Int, parent: RecyclerView): Boolean {
                return false
            }
        }

        private val executor: HttpAsyncExecutor
        private val inflater: LayoutInflater
        var hintData: JSONArray
        private val host: FragmentTransistorIC
        val recyclerView: RecyclerView
        val repository: ElectronicService

        init {
            this.host = host
            this.recyclerView = recyclerView
            // Uses the shared HttpAsyncExecutor instance, while the list adapter uses the host's
            // executor.
            this.executor = HttpAsyncExecutor.getInstance()
            this.inflater = LayoutInflater.from(this.host.activity)
            this.repository = ElectronicService()
            this.hintData = JSONArray()
            this.recyclerView.visibility = View.GONE
            this.recyclerView.adapter = this
            this.recyclerView.layoutManager = LinearLayoutManager(this.host.activity, RecyclerView.VERTICAL, false)
            this.recyclerView.addItemDecoration(RecyclerDividerDecoration.DividerDecorationBuilder(this.host.activity).setColor(ContextCompat.getColor(this.host.activity, R.color.line_color)).setSize(DeviceUtil.dpToPx(this.host.activity, 1)).setFilter(HintDecorationFilter).build())
        }

        fun createHintHolder(viewGroup: ViewGroup, viewType: Int): HintViewHolder {
            return if (viewType == 0) {
                HintViewHolder(this.host, this.inflater.inflate(R.layout.item_transistor_ai_title, viewGroup, false))
            } else HintViewHolder(this.host, this.inflater.inflate(R.layout.item_transistor_ai, viewGroup, false))
        }

        /**
         * A key that passes UtilNotNull.check starts a background scrapeSuggestions call. Any
         * other key hides the list at once but leaves hintData as it was.
         */
        fun loadHints(searchKey: String) {
            if (UtilNotNull.check(searchKey)) {
                this.executor.execute(this.host.activity, object : HttpAsyncExecutor.RequestTask<String, String, Boolean>() {
                    override fun doInBackground(vararg params: String): Boolean? {
                        return runQuery(params)
                    }

                    override fun onPostExecute(result: Boolean?) {
                        showHints(result)
                    }

                    // Each task has its own replies, so overlapping requests do not write into the
                    // same array.
                    private var replies = JSONArray()

                    private fun runQuery(params: Array<out String>): Boolean {
                        val result = this@HintAdapter.repository.scrapeSuggestions(searchKey)
                        // hintData is replaced wholesale on the UI thread, so the adapter count
                        // follows the latest reply; a failed one has no list and leaves no hints.
                        replies = result.list ?: JSONArray()
                        LogUtil.info(result.list)
                        return result.flag
                    }

                    // The result flag is not checked here. Visibility depends only on whether the
                    // reply has entries.
                    private fun showHints(result: Boolean?) {
                        this@HintAdapter.hintData = replies
                        if (this@HintAdapter.hintData.length() > 0) {
                            this@HintAdapter.recyclerView.visibility = View.VISIBLE
                            this@HintAdapter.notifyDataSetChanged()
                            return
                        }
                        this@HintAdapter.recyclerView.visibility = View.GONE
                    }
                }, *emptyArray<String>())
                return
            }
            this.recyclerView.visibility = View.GONE
        }

        /**
         * Row 0 keeps its inflated title layout. Other rows read entry position-1, and an entry
         * that is not a JSONObject leaves both texts null. The JSONObject is stored as a tag on
         * descView so the click handler can read it back.
         */
        fun bindHintHolder(holder: HintViewHolder, position: Int) {
            if (position != 0) {
                val obj = this.hintData.get(position - 1)
                val hint = if (obj is JSONObject) obj else null
                // optString returns an empty string for a missing key, so a hint without "title"
                // or "subTitle" shows blank text.
                holder.titleView?.text = hint?.optString("title")
                holder.descView?.text = hint?.optString("subTitle")
                holder.descView?.setTag(R.id.value, hint)
            }
        }

        override fun getItemCount(): Int {
            // The extra 1 is the title row, so an empty hintData still counts one item.
            return this.hintData.length() + 1
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) 0 else 1
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindHintHolder(holder as HintViewHolder, position)
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createHintHolder(viewGroup, viewType)
        }
    }

    /**
     * findViewById can return null when a layout lacks an id, so both views are nullable and used
     * through ?. calls.
     */
    class HintViewHolder(private val host: FragmentTransistorIC, item: View) : RecyclerView.ViewHolder(item), View.OnClickListener {

        val descView: TextView?

        val titleView: TextView?

        init {
            this.titleView = item.findViewById(R.id.tv_title)
            this.descView = item.findViewById(R.id.tv_desc)
            item.findViewById<View>(R.id.item_root).setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // The title row never gets a tag, so tapping it does nothing.
            val hint = descView?.getTag(R.id.value) as? JSONObject
            if (!UtilDateTime.isClickFast() && hint != null) {
                val bundle = Bundle().apply {
                    // The hint's title, not its subtitle, is passed as the "id" extra.
                    putString("id", hint.optString("title"))
                }
                this.host.activity.openActivityWithExtras(ActivityDZAHZDetail::class.java, bundle)
            }
        }
    }

    /**
     * Handles the debounced 0x4409 message. The keyword field is written only here. A keyword
     * switches the page size to 10, and an empty one switches it back to 100 before the first page
     * and the hints are reloaded. Returning true marks the message as handled.
     */
    private val handler: Handler = Handler(Handler.Callback { msg ->
        if (msg.what == 0x4409) {
            keyword = etKey.text.toString().trim()
            listAdapter.setPageSize(if (UtilNotNull.check(keyword)) 10 else 100)
            listAdapter.loadingFirstPageData()
            adapterHint.loadHints(keyword)
        }
        true
    })

    private lateinit var activity: BaseActivity

    private lateinit var adapterHint: HintAdapter
    private lateinit var broadcastManager: XiaoTianBroadcastManager
    private lateinit var etKey: EditText
    lateinit var inflater: LayoutInflater
    private lateinit var ivKeyClear: ImageView
    private lateinit var listAdapter: TransistorListAdapter
    private lateinit var pullRefreshView: PullRefreshRecycleView
    /**
     * Read by the list adapter's background query and by both click handlers, so it always holds
     * the last debounced search text.
     */
    private var keyword: String = ""
    private lateinit var requestImage: RequestBuilder<Bitmap>
    private lateinit var rootView: View
    private var savedState: Bundle? = null
    private var cacheMap: HashMap<Any, Any>? = null
}
