/*
 * Shows the details of one transistor, chosen by the id in the launching intent, as a
 * pull-to-refresh list. The first item is the transistor itself and each later item is one of its
 * detail rows. The adapter's loadingPageData reads the local record through TransistorDao and
 * fetches the full detail from ElectronicService when needed. It stores the result and hands the
 * activity's shared transistor field to the list. After a successful load, the favourite label is
 * redrawn and a share page is built from an asset template and uploaded. The favourite toggle,
 * feedback and share actions all work on that same field, and a VIP-change broadcast rebinds every
 * row.
 */
package com.talretra.electronichouse.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestBuilder
import com.talretra.electronichouse.R
import com.talretra.electronichouse.R.id as ViewIds
import com.talretra.electronichouse.common.AdHelper
import com.talretra.electronichouse.common.BaseRequestTask
import com.talretra.electronichouse.common.DeviceUtil
import com.talretra.electronichouse.common.InputDialog
import com.talretra.electronichouse.ads.VipOpenDialog
import com.talretra.electronichouse.database.Transistor
import com.talretra.electronichouse.net.CacheStorage
import com.talretra.electronichouse.net.ElectronicService
import com.talretra.electronichouse.net.ImageLoader
import com.talretra.electronichouse.net.OrderApi
import com.talretra.electronichouse.net.ShareHelper
import com.talretra.electronichouse.net.StatusBarHelper
import com.talretra.electronichouse.net.TransistorDao
import com.talretra.electronichouse.view.ScaleImageView
import com.xiaotian.common.Mylog
import com.xiaotian.net.HttpAsyncExecutor
import com.xiaotian.util.UtilDateTime
import com.xiaotian.util.UtilNotNull
import com.xiaotian.util.UtilSecurity
import com.xiaotian.util.XiaoTianBroadcastManager
import com.xiaotian.util.inject.InjectId
import com.xiaotian.util.inject.Injector
import com.xiaotian.view.pullrefresh.AbsPullRecycleView
import com.xiaotian.view.pullrefresh.AbsPullRefreshListView
import com.xiaotian.view.pullrefresh.PullRefreshAdapterRecycleView
import com.xiaotian.view.pullrefresh.PullRefreshRecycleView

/**
 * Registers itself for ACTION_VIP_CHANGE in onCreate and unregisters in onDestroy, so it only
 * hears that broadcast while the activity exists.
 */
class ActivityTransistorICDetail: BaseActivity(),
    XiaoTianBroadcastManager.Receiver<Any?> {
    /**
     * Id taken from the EXTRA_TRANSISTOR_ID extra. The adapter uses it only while transistor holds
     * no id, which is the first load; it is passed as is to findById and getTransistorDetail.
     */
    var transistorId: String? = null
        private set
    /**
     * The record on screen, shared by the adapter's background load, the favourite task, feedback
     * and share. It is assigned on background threads and read on the main thread when binding.
     */
    var transistor: Transistor? = null
    /**
     * Formatter shared by InfoViewHolder for the creation date.
     */
    val dateTime = UtilDateTime()
    lateinit var adapter: TransistorInfoAdapter
    lateinit var pullRefreshView: PullRefreshRecycleView
    /**
     * Glide bitmap request built once in onCreate and reused by both view holders for every image
     * they load.
     */
    lateinit var requestBuilder: RequestBuilder<Bitmap>
    /**
     * Copy of AdHelper.shouldShowVip; when true, both holders show their VIP cover over the item.
     * onReceiveXiaoTianBroadcast refreshes it.
     */
    var isVip: Boolean = false
        private set
    lateinit var tvFavorite: TextView
    /**
     * The content view must be set before the findViewById calls, and transistorId is read before
     * the adapter is created and initialised, since the first load keys on it.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBaseLayout()
        setTitleText("晶体管详情")
        StatusBarHelper.setup(this)
        setContentView(R.layout.activity_transistor_ic_detail)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        tvFavorite = findViewById(R.id.tv_collection)
        pullRefreshView = findViewById(R.id.pull_recycleView)
        // A 1 dp transparent divider spaces the items without drawing a visible line.
        pullRefreshView.setItemDecoration(DeviceUtil.dpToPx(getActivity(), 1),
            ActivityCompat.getColor(getActivity(), android.R.color.transparent))
        requestBuilder = ImageLoader.createRequest(this)
        transistorId = intent.getStringExtra(EXTRA_TRANSISTOR_ID)
        adapter = TransistorInfoAdapter(this,
            pullRefreshView)
        // loadingPageData ignores the page index and always yields the whole list, so the
        // end-of-list footer is hidden.
        adapter.showNoMoreView = false
        adapter.initializingData()
        isVip = AdHelper.shouldShowVip(getDefaultPreferences())
        // Paired with the unregister in onDestroy, so the manager does not keep hold of a finished
        // activity.
        XiaoTianBroadcastManager.getInstance(this).registerReceiver(
            this, ACTION_VIP_CHANGE)

        if (AdHelper.isAdEnabled()){
            // The ad work is posted to the main thread through the list view and runs 3000 ms
            // after creation, filling the two ad containers found by id.
            pullRefreshView.postDelayed({
                com.talretra.electronichouse.ads.AdHelper.loadBannerAd(getActivity(), findViewById<FrameLayout?>(ViewIds.flb0))
                com.talretra.electronichouse.ads.AdHelper.loadAd(getActivity(), findViewById<FrameLayout?>(ViewIds.fl0))
                com.talretra.electronichouse.ads.AdHelper.showPopupAd(getActivity(), 20, 1,
                    true)
            }, 3000)
        }
    }

    /**
     * Drops the broadcast registration made in onCreate.
     */
    public override fun onDestroy() {
        super.onDestroy()
        XiaoTianBroadcastManager.getInstance(this).unregisterReceiver(this)
    }

    /**
     * Only favorite == 1 counts as favourited; null, 0 or any other value shows the normal label
     * and gray text. Called after the favourite task and after each successful load.
     */
    fun updateFavoriteView() {
        val state = transistor?.favorite
        var color: Int
        if (null != state && state == 1) {
            tvFavorite.text = "已收藏"
            tvFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_selected, 0, 0, 0)
            color = R.color.colorPrimaryDark
        } else {
            tvFavorite.text = "收藏"
            tvFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_normal, 0, 0, 0)
            color = R.color.gray_33
        }
        tvFavorite.setTextColor(ActivityCompat.getColor(this, color))
    }
    /**
     * Ignores rapid repeat taps and does nothing until a transistor with an id is loaded. Users
     * for whom shouldShowVip is true get the VIP dialog instead. Otherwise the database write runs
     * in the background and the label is redrawn afterwards.
     */
    public fun onClickCollection(view: View?) {
        if (UtilDateTime.isClickFast()) return
        if (UtilNotNull.check(transistor?.transistorId).not()) return
        if (AdHelper.shouldShowVip(getDefaultPreferences())) {
            VipOpenDialog(this).show()
            return
        }
        getHttpExecutor().execute(this,
            object: BaseRequestTask(this@ActivityTransistorICDetail) {
            override fun doInBackground(vararg params: String?): Boolean {
                val state = transistor?.favorite
                // toggles the favourite state: 1 when not yet favourite, else 0
                val newState = (state == null || state != 1).compareTo(false)
                val transistorDao = TransistorDao(getActivity())
                val affectRow = transistorDao.updateFavorite(
                    this@ActivityTransistorICDetail.transistor?.transistorId,
                    newState
                )
                // The in-memory state changes only when the DAO reports an updated row, so if no
                // row matched, the label keeps its previous state.
                if (affectRow > 0) {
                    this@ActivityTransistorICDetail.transistor?.favorite = newState
                }
                // The task always reports true; onPostExecute simply redraws from whatever state
                // the field now holds.
                return true
            }
            override fun onPostExecute(result: Boolean?) {
                super.onPostExecute(result)
                updateFavoriteView()
            }
        })
    }
    /**
     * The dialog is built on the first tap, cached in feedbackDialog and shown again on later
     * taps. Its listener reads transistor only at submit time, so it reports the id loaded at that
     * moment.
     */
    public fun onClickFeedBack(view: View?) {
        if (UtilDateTime.isClickFast()) return
        if (UtilNotNull.check(transistor?.transistorId).not()) return
        if (feedbackDialog == null) {
            feedbackDialog = InputDialog(
                getActivity(),
                View.OnClickListener { v ->
                    val content = v.getTag(R.id.value) as String
                    val trim = content.trim()
                    // Blank or whitespace-only input is dropped without a request or a message.
                    if (trim.isNotEmpty()) {
                        getHttpExecutor().execute(
                            getActivity(),
                            object : HttpAsyncExecutor.RequestTask<String, String, Int>() {
                                // params[0] is the trimmed text given as the task argument. The
                                // result is 1 only when a response comes back with flag true, and
                                // -1 otherwise, including when submitFeedback returns null.
                                override fun doInBackground(vararg params: String?): Int {
                                    return if (OrderApi().submitFeedback(
                                        getActivity(),
                                        "电子家错误反馈",
                                        "晶体管ID: " + transistor?.transistorId,
                                        params[0]
                                    )?.flag == true) 1 else -1
                                }

                                override fun onPostExecute(result: Int?) {
                                    showToast(if (result == 1) "反馈成功 我们将会尽快审查" else "提交失败 请稍后重试")
                                }
                            },
                            trim
                        )
                    }
                })
                .setDialogTitle("错误反馈")
                .setHint("请输入错误/建议相关信息...")
        }
        feedbackDialog?.show()
    }
    /**
     * Shares the item view most recently inflated by createItemHolder. Nothing happens before the
     * first InfoViewHolder has been created.
     */
    fun onClickShare(view: View?) {
        if (UtilDateTime.isClickFast()) return
        val itemView = adapter.getItemView() ?: return
        val shareHelper = ShareHelper(this)
        shareHelper.shareView(itemView)
    }
    /**
     * Only the VIP action is handled. notifyDataSetChanged rebinds every holder, so each vipCover
     * follows the new isVip.
     */
    override fun onReceiveXiaoTianBroadcast(context: Context?, intent: Intent?, target: Any?) {
        if (intent?.action == ACTION_VIP_CHANGE) {
            isVip = AdHelper.shouldShowVip(getDefaultPreferences())
            adapter.notifyDataSetChanged()
        }
    }
    /**
     * Turns the single transistor into list items and drives loading. It reads and writes the
     * activity's transistor field rather than keeping its own copy. The list's first item is that
     * transistor; every later item is an otherwise empty Transistor carrying one row.
     */
    class TransistorInfoAdapter(private val activity: ActivityTransistorICDetail,
                                recyclerView: AbsPullRefreshListView<AbsPullRecycleView<RecyclerView>>):
        PullRefreshAdapterRecycleView<Transistor>(recyclerView, ArrayList()) {
        private val inflater: LayoutInflater = LayoutInflater.from(activity.getActivity())
        private val transistorDao: TransistorDao = TransistorDao(activity.getActivity())
        private val transistorRepository: ElectronicService = ElectronicService()
        private val pageUploader: OrderApi = OrderApi()
        /**
         * Last view inflated by createItemHolder; onClickShare shares it.
         */
        private var itemView: View? = null

        /**
         * pageIndex and pageSize are not used: each call loads the one transistor and passes the
         * whole item list to onLoadingSuccess. doInBackground runs off the main thread and sends
         * server messages through sendProgressUpdate so they are toasted on the main thread.
         */
        public  override fun loadingPageData(pageIndex: Int, pageSize: Int) {
            activity.getHttpExecutor().execute(activity,
                object: HttpAsyncExecutor.RequestTask<String, String, Boolean>() {
                public override fun doInBackground(vararg params: String?): Boolean {
                    try {
                        // Once a transistor with an id is held, every load fetches it from the
                        // network again and updates the stored record. The first load has no
                        // transistor yet and takes the else branch, keyed by the id from the
                        // intent.
                        if (UtilNotNull.check(activity.transistor?.transistorId)) {
                            val response =
                                transistorRepository.getTransistorDetail(activity.transistor?.transistorId)
                            // On failure the server message is toasted and both the stored record
                            // and the field stay as they were; the false flag then makes
                            // onPostExecute report a load failure.
                            if (response.flag.not()) {
                                sendProgressUpdate(response.message)
                            } else {
                                // The server's copy knows nothing of this device's favourite
                                // and holds the full detail, so both carry over.
                                val favorite = activity.transistor?.favorite
                                activity.transistor = response.deSerialize(
                                    response.data, Transistor::class.java) as Transistor?
                                activity.transistor?.favorite = favorite
                                // hadAllDetail 1 marks the saved record as complete, so a later
                                // first load takes the stored copy without a network request.
                                activity.transistor?.hadAllDetail = 1
                                transistorDao.save(activity.transistor)
                            }
                            return response.flag
                        } else {
                            // use the stored record unless it lacks the full detail
                            activity.transistor = transistorDao.findById(activity.transistorId)
                            // A complete stored record is shown as is and no request is made.
                            val state = activity.transistor?.hadAllDetail
                            if (state == 1) {
                                return true
                            }
                            val response =
                                transistorRepository.getTransistorDetail(activity.transistorId)
                            if (response.flag.not()) {
                                sendProgressUpdate(response.message)
                            } else {
                                val newTransistor = response.deSerialize(
                                    response.data, Transistor::class.java) as Transistor?
                                newTransistor?.hadAllDetail = 1
                                // syncData is set to 0 only when no local record existed for this
                                // id; otherwise the value from the server copy is saved.
                                if (activity.transistor == null) {
                                    newTransistor?.syncData = 0
                                }
                                transistorDao.save(newTransistor)
                                // The field is assigned only after the save, so it is null until
                                // the request succeeds when nothing was stored.
                                activity.transistor = newTransistor
                            }
                            return response.flag
                        }
                    } catch (ex: Exception) {
                        // Any exception, from the DAO, the request or parsing, is logged here, and
                        // the load then reports failure through the final return false.
                        Mylog.printStackTrace(ex)
                    }
                    return false
                }

                // Runs on the main thread and toasts the first message passed to
                // sendProgressUpdate.
                public override fun onProgressUpdate(vararg progress: String?) {
                    activity.showToast(progress[0])
                }

                public override fun onPostExecute(result: Boolean?) {
                    // doInBackground is declared to return a non-null Boolean, so the !! does not
                    // throw here.
                    if (result!!) {
                        activity.updateFavoriteView()
                        // The label is redrawn first, then the list is filled, then the share page
                        // is built from the same record in a separate background task.
                        onLoadingSuccess(createRowItems(activity.transistor))
                        shareTransistor(activity.transistor)
                    } else {
                        onLoadingFail(RuntimeException("请求网络失败 请稍后重试"))
                    }
                }
            })
        }
        public override fun getItemViewType(position: Int): Int {
            val viewType = super.getItemViewType(position)
            if (viewType == TYPE_ITEM) {
                // With a header view, adapter positions are one ahead of the data list; for
                // example, position 3 reads item 2.
                val transistor = getItemData(if (headerView != null) position - 1 else position)
                val row = transistor.row
                // Only the row wrappers made by createRowItems carry a row, so the first item
                // keeps TYPE_ITEM and every row item becomes KNOWLEDGE_ROW.
                if (row != null) return KNOWLEDGE_ROW
            }
            return viewType
        }

        public override  fun getItemViewHolder(parent: ViewGroup, viewType: Int): InfoViewHolder {
            return createItemHolder(parent, viewType)
        }

        /**
         * Each call replaces itemView, so the shared view is whichever item view was inflated
         * last.
         */
        fun createItemHolder(parent: ViewGroup, viewType: Int): InfoViewHolder {
            itemView = inflater.inflate(R.layout.item_transistor_info, parent, false)
            return InfoViewHolder(activity, this@TransistorInfoAdapter, itemView!!)
        }

        public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Every bind may trigger a popup ad when ads are enabled.
            if (AdHelper.isAdEnabled()) {
                com.talretra.electronichouse.ads.AdHelper.showPopupAd(activity.getActivity(), 5,
                    1,
                    false)
            }

            val type = getItemViewType(position)
            if (type == KNOWLEDGE_ROW) {
                // A holder of another class is skipped without binding.
                val rowHolder = holder as? KnowledgeViewHolder ?: return
                val transistor =
                    getItemData(if (headerView != null) position - 1 else position)
                rowHolder.bindTransistor(transistor)
            } else {
                super.onBindViewHolder(holder, position)
            }
        }

        /**
         * The cast relies on the holder having come from getItemViewHolder, which only makes
         * InfoViewHolder.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, transistor: Transistor?) {
            (holder as InfoViewHolder).bindTransistor(transistor)
        }

        public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The base class is asked first for every type; for KNOWLEDGE_ROW its holder is
            // replaced by a KnowledgeViewHolder on the row layout.
            val holder = super.onCreateViewHolder(parent, viewType)
            if (viewType == KNOWLEDGE_ROW) {
                val view = inflater.inflate(R.layout.item_knowledge_row, parent, false)
                return KnowledgeViewHolder(activity, this@TransistorInfoAdapter, view)
            }
            return holder
        }

        // the transistor itself followed by one item per detail row
        fun createRowItems(transistor: Transistor?): ArrayList<Transistor> {
            val newList = transistor?.rows
            // When UtilNotNull.check rejects rows, the list holds only the transistor, or a blank
            // Transistor if it is null, so it always has at least one item. For example, a
            // transistor whose createRows gives 3 rows yields 4 items.
            if (UtilNotNull.check(newList)) {
               val transistors:ArrayList<Transistor> = ArrayList<Transistor>()
                transistors.add(transistor!!)
                val rowList = transistor.createRows()
                for (row in rowList) {
                    // Each row travels in an otherwise empty Transistor so the list keeps a single
                    // data type; getItemViewType recognises these by their non-null row.
                    val item = Transistor()
                    item.row = row
                    transistors.add(item)
                }
                return transistors
            } else {
                return arrayListOf(transistor ?: Transistor())
            }
        }

        // fills the share template from the assets and uploads the resulting page
        fun shareTransistor(transistor: Transistor?) {
            // A missing model becomes empty text and still takes part in the template, the
            // keywords and the page name.
            val model = transistor?.model ?: EMPTY_STR
            activity.getHttpExecutor().execute(activity,
                object:  HttpAsyncExecutor.RequestTask<String, String, Boolean>() {
                public override fun doInBackground(vararg params: String?): Boolean {
                    // Every value is HTML-encoded before it enters the template, and null fields
                    // become empty text.
                    val desc = String.format(HTML_FORMAT_BREAK_LINE, encodeHtml(transistor?.detail))
                    val htmlModel = encodeHtml(model)
                    var html: String? = CacheStorage.readAsset(activity.getAssets(), ASSET_NAME_SHARE_IC)
                    val keyword = String.format(HTML_KEYWORD_MODEL_FORMAT, htmlModel)
                    // String.replace swaps every occurrence of each placeholder. The !! requires
                    // readAsset to return the template text.
                    html = html!!.replace(HTML_TAG_KEYWORD, keyword)
                    val title = String.format(HTML_TITLE_FORMAT, htmlModel)
                    html = html.replace(HTML_TAG_TITLE, title)
                    val subTitle = String.format(HTML_SUB_TITLE_FORMAT, htmlModel)
                    html = html.replace(HTML_TAG_SUB_TITLE, subTitle)
                        .replace(HTML_TAG_MODEL, htmlModel)
                        .replace(HTML_TAG_DESC, desc)
                        .replace(HTML_TAG_TRS, buildRowsHtml(transistor))
                    // The page name is built from the MD5 of the model text, passed through
                    // CacheStorage.pickChars and given a .html suffix.
                    val name = String.format(HTML_WEB_FORMAT,
                        CacheStorage.pickChars(UtilSecurity.getMD5(model)))
                    pageUploader.uploadCwebPage(activity, name, html)
                    return false
                }
            })
        }

        /**
         * Builds the table rows for the trs placeholder. The first row pairs a label cell with the
         * encoded category. Then comes one full-width row per detail row, listing its non-empty
         * title, subtitle, content, note and warning, each followed by a break. With a null
         * transistor, only the category row is produced, with an empty value.
         */
        fun buildRowsHtml(transistor: Transistor?): String {
            val rowsString = StringBuffer()
            rowsString.append(HTML_TR_CENTER)
            val category = "类别："
            val leftTag = String.format(HTML_TD_LEFT, category)
            rowsString.append(leftTag).append(HTML_TD_CENTER)
            rowsString.append(String.format(HTML_TD_RIGHT, encodeHtml(transistor?.category)))
            val rows = transistor?.createRows()
            if (rows != null) {
                for (row in rows) {
                    rowsString.append(HTML_TR_ROW)
                    if (UtilNotNull.check(row.title)) rowsString.append(encodeHtml(row.title)).append(HTML_BR)
                    if (UtilNotNull.check(row.subTitle)) rowsString.append(encodeHtml(row.subTitle))
                    .append(HTML_BR)
                    if (UtilNotNull.check(row.content)) rowsString.append(encodeHtml(row.content))
                    .append(HTML_BR)
                    if (UtilNotNull.check(row.note)) rowsString.append(encodeHtml(row.note))
                    .append(HTML_BR)
                    if (UtilNotNull.check(row.warning)) rowsString.append(encodeHtml(row.warning))
                    .append(HTML_BR)
                    rowsString.append(HTML_TD)
                }
            }
            return rowsString.toString()
        }

        private fun encodeHtml(text: String?): String {
            // TextUtils.htmlEncode escapes characters such as <, >, & and quotes; for example, a<b
            // becomes a&lt;b, and null becomes empty text.
            return TextUtils.htmlEncode(text ?: EMPTY_STR)
        }

        /**
         * Null until the first InfoViewHolder has been created.
         */
        public fun getItemView(): View? {
            return itemView
        }

        public fun getTransistorRepository(): ElectronicService {
            return transistorRepository
        }

        public fun getTransistorDao(): TransistorDao {
            return transistorDao
        }

        public fun getActivity(): ActivityTransistorICDetail {
            return activity
        }

        public fun getPageUploader(): OrderApi {
            return pageUploader
        }
    }

    /**
     * Binds the transistor item. Its view fields are filled by Injector from the InjectId ids in
     * init, so they can only be used after construction.
     */
    class InfoViewHolder(private val activity: ActivityTransistorICDetail,
                         private val adapter: TransistorInfoAdapter,
                         itemView: View):
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        @field:InjectId(id = R.id.iv)
        lateinit var image: ScaleImageView

        @field:InjectId(id = R.id.tv_title)
        lateinit var title: TextView

        @field:InjectId(id = R.id.tv_author)
        lateinit var author: TextView

        @field:InjectId(id = R.id.tv_date)
        lateinit var date: TextView

        @field:InjectId(id = R.id.rl_category)
        lateinit var categoryLayout: RelativeLayout

        @field:InjectId(id = R.id.tv_category)
        lateinit var category: TextView

        @field:InjectId(id = R.id.rl_desc)
        lateinit var descLayout: RelativeLayout

        @field:InjectId(id = R.id.tv_desc)
        lateinit var desc: TextView

        @field:InjectId(id = R.id.tv_model)
        lateinit var model: TextView

        @field:InjectId(id = R.id.tv_detail)
        lateinit var detail: TextView

        @field:InjectId(id = R.id.fl_tip)
        lateinit var tipLayout: FrameLayout

        @field:InjectId(id = R.id.tv_tip)
        lateinit var tip: TextView

        @field:InjectId(id = R.id.tv_copyright)
        lateinit var copyright: TextView

        @field:InjectId(id = R.id.rl_vip_cover)
        lateinit var vipCover: RelativeLayout

        @field:InjectId(id = R.id.tv_see_all)
        lateinit var seeAll: TextView

        private var transistor: Transistor? = null
        /**
         * Each optional field shows its view only when UtilNotNull.check accepts the value and
         * hides it otherwise, so a recycled holder never keeps text from a previous bind.
         */
        public fun bindTransistor(transistor: Transistor?) {
            this.transistor = transistor
            title.text = transistor?.title ?: EMPTY_STR
            if (UtilNotNull.check(transistor?.author)) {
                author.visibility = View.VISIBLE
                author.text = transistor?.author ?: EMPTY_STR
            } else {
                author.visibility = View.GONE
            }
            if (UtilNotNull.check(transistor?.category)) {
                categoryLayout.visibility = View.VISIBLE
                category.text = transistor?.category ?: EMPTY_STR
            } else {
                categoryLayout.visibility = View.GONE
            }
            if (UtilNotNull.check(transistor?.createTime)) {
                date.visibility = View.VISIBLE
                date.text =
                    activity.dateTime.formatDate(DATE_FORMAT_CN, transistor?.createTime)
            } else {
                date.visibility = View.GONE
            }
            if (UtilNotNull.check(transistor?.firstCover)) {
                image.visibility = View.VISIBLE
                // The cover URL is kept in the image's R.id.value tag, where onClick reads it to
                // open the preview.
                image.setTag(R.id.value, transistor?.firstCover)
                ImageLoader.loadImageUrl(
                    activity.requestBuilder,
                    image, transistor?.firstCover
                )
            } else {
                image.visibility = View.GONE
            }
            if (UtilNotNull.check(transistor?.description)) {
                descLayout.visibility = View.VISIBLE
                desc.text = transistor?.description ?: EMPTY_STR
            } else {
                descLayout.visibility = View.GONE
            }
            if (UtilNotNull.check(transistor?.model)) {
                model.visibility = View.VISIBLE
                model.text = String.format("型号:\n\u3000\u3000%1\$s"
                        , transistor?.model)
            } else {
                model.visibility = View.GONE
            }
            if (UtilNotNull.check(transistor?.detail)) {
                detail.visibility = View.VISIBLE
                // DETAIL_INDENT_FORMAT is plain text that indents the detail by two ideographic
                // spaces.
                detail.text = String.format(  DETAIL_INDENT_FORMAT, transistor?.detail)
            } else {
                detail.visibility = View.GONE
            }
            if (UtilNotNull.check(transistor?.tip)) {
                tipLayout.visibility = View.VISIBLE
                tip.text = transistor?.tip ?: EMPTY_STR
            } else {
                tipLayout.visibility = View.GONE
            }
            copyright.text = String.format(
                "来源: %1\$s"
                ,transistor?.copyright ?: "互联网")
            vipCover.visibility = if (activity.isVip) View.VISIBLE else View.GONE
        }

        /**
         * An image tap opens ActivityPreviewImage with a one-element list under the images key,
         * and does nothing if no URL tag is set. A tap on see-all opens the VIP dialog.
         */
        public override fun onClick(v: View?) {
            if (UtilDateTime.isClickFast()) return
            if (v != null && v.id == R.id.iv) {
                val url= v.getTag(R.id.value) as? String
                if (url == null) return
                val bundle = Bundle()
                bundle.putStringArrayList("images", arrayListOf(url))
                activity.openActivityWithExtras(ActivityPreviewImage::class.java, bundle)
            } else if (v != null && v.id == R.id.tv_see_all) {
                VipOpenDialog(activity).show()
            }
        }

        init {
            // Injection must come before the listeners are set, because the lateinit views are
            // unset until then.
            Injector.injecting(this, itemView)
            image.setOnClickListener(this)
            seeAll.setOnClickListener(this)
        }
    }

    /**
     * Binds one detail row: either an image-only row without padding, or a padded row showing its
     * non-empty title, subtitle, note, warning and optional image.
     */
    class KnowledgeViewHolder(private val activity: ActivityTransistorICDetail,
                              private val adapter: TransistorInfoAdapter,
                              itemView: View):
        RecyclerView.ViewHolder(itemView) {
        @field:InjectId(id = R.id.ll_root)
        lateinit var root: LinearLayoutCompat

        @field:InjectId(id = R.id.tv_title)
        lateinit var title: TextView

        @field:InjectId(id = R.id.tv_title_sub)
        lateinit var titleSub: TextView

        @field:InjectId(id = R.id.iv)
        lateinit var image: ScaleImageView

        @field:InjectId(id = R.id.tv_description)
        lateinit var description: TextView

        @field:InjectId(id = R.id.tv_warning)
        lateinit var warning: TextView

        @field:InjectId(id = R.id.rl_vip_cover)
        lateinit var vipCover: RelativeLayout

        private var transistor: Transistor? = null
        /**
         * 10 dp converted to pixels once per holder and used as padding for text rows.
         */
        private val padding:Int = DeviceUtil.dpToPx(activity,10)

        init {
            Injector.injecting(this, itemView)
        }

        public fun bindTransistor(transistor: Transistor?) {
            this.transistor = transistor
            // row type "1" is an image-only row shown without padding
            if (transistor?.row?.type == "1") {
                title.visibility = View.GONE
                titleSub.visibility = View.GONE
                description.visibility = View.GONE
                warning.visibility = View.GONE
                // Because holders are recycled, the other branch restores the padding and every
                // image-only bind clears it again.
                root.setPadding(0, 0, 0, 0)
                image.visibility = View.VISIBLE
                // The row's scale is used only when it passes the check and is non-null; otherwise
                // the image uses 0.6.
                image.setScale(if (UtilNotNull.check(transistor?.row?.scale) && null != transistor?.row?.scale)
                    transistor?.row?.scale?.toFloat() ?: 0.6f else  0.6f)
                image.requestLayout()
                ImageLoader.loadImageUrl(
                    activity.requestBuilder,
                    image, transistor?.row?.image
                )
            } else {
                // Text rows get the 10 dp padding on all sides, undoing the zero padding an
                // image-only bind may have left.
                root.setPadding(padding, padding, padding, padding)
                root.requestLayout()
                if (UtilNotNull.check(transistor?.row?.title)) {
                    title.visibility = View.VISIBLE
                    title.text = transistor?.row?.title
                } else {
                    title.visibility = View.GONE
                }
                if (UtilNotNull.check(transistor?.row?.subTitle)) {
                    titleSub.visibility = View.VISIBLE
                    titleSub.text = transistor?.row?.subTitle
                } else {
                    titleSub.visibility = View.GONE
                }
                if (UtilNotNull.check(transistor?.row?.note)) {
                    description.visibility = View.VISIBLE
                    description.text = transistor?.row?.note
                } else {
                    description.visibility = View.GONE
                }
                if (UtilNotNull.check(transistor?.row?.warning)) {
                    warning.visibility = View.VISIBLE
                    warning.text = transistor?.row?.warning
                } else {
                    warning.visibility = View.GONE
                }
                // A text row without an image hides the image view so a recycled holder does not
                // keep an earlier picture.
                if (UtilNotNull.check(transistor?.row?.image).not()) {
                    image.visibility = View.GONE
                } else {
                    image.visibility = View.VISIBLE
                    image.setScale(if (UtilNotNull.check(transistor?.row?.scale) && null != transistor?.row?.scale)
                        transistor?.row?.scale?.toFloat() ?: 0.6f else 0.6f)
                    image.requestLayout()
                    ImageLoader.loadImageUrl(
                        activity.requestBuilder,
                        image, transistor?.row?.image
                    )
                }
            }
            vipCover.visibility = if (activity.isVip) View.VISIBLE else View.GONE
        }
    }
        /**
         * Created on the first feedback tap and reused for the rest of the activity's life.
         */
        private var feedbackDialog: InputDialog? = null

        companion object {
            /**
             * Key under which the caller puts the transistor id.
             */
            private const val EXTRA_TRANSISTOR_ID = "id"
            private const val ACTION_VIP_CHANGE = "com.talretra.electronichouse.common.ACTION_VIP_CHANGE"
            /**
             * Compared with the base adapter's view type, so getItemViewType only remaps plain
             * items and leaves the header and other types as they are.
             */
            private const val TYPE_ITEM = 1
            // view type of the per-row detail items
            private const val KNOWLEDGE_ROW = 5
            private const val EMPTY_STR = ""
            private const val DATE_FORMAT_CN = "%1\$tm月%<td日"
            /**
             * Opening table row and cell used by buildRowsHtml for the category row; HTML_TD_RIGHT
             * closes that row.
             */
            private const val HTML_TR_CENTER = "<tr><td align=\"center\" valign=\"middle\">\n"
            private const val HTML_TD_LEFT =
                "    <div class=\"para\" label-module=\"para\">%1\$s</div></td>"
            private const val HTML_TD_CENTER = "<td align=\"center\" valign=\"middle\">\n"
            private const val HTML_TD_RIGHT =
                "    <div class=\"para\" label-module=\"para\">%1\$s</div></td></tr>"
            /**
             * Opens a full-width cell for one detail row; HTML_TD closes it after the row's
             * fields.
             */
            private const val HTML_TR_ROW =
                "<tr><td colspan=\"2\" align=\"center\" valign=\"left\"><div class=\"para\" label-module=\"para\">"
            private const val HTML_TD = "</div></td></tr>"
            private const val DETAIL_INDENT_FORMAT = "\u3000\u3000%1\$s"
            /**
             * Wraps the encoded detail in an indented paragraph for the desc placeholder.
             */
            private const val HTML_FORMAT_BREAK_LINE =
                "<div class=\"para\" label-module=\"para\" style=\"font-index:2em;\">\u3000\u3000%1\$s</br>\n</div>"
            /**
             * Asset holding the share page template with the placeholders below.
             */
            private const val ASSET_NAME_SHARE_IC = "share_temp_elc.html"
            private const val HTML_WEB_FORMAT = "%1\$s.html"
            /**
             * %1$s appears several times and each occurrence is filled with the same encoded
             * model.
             */
            private const val HTML_KEYWORD_MODEL_FORMAT = "%1\$s,%1\$s详情,晶体管%1\$s,晶体管详情,IC查询,集成电路引脚,电子家,电子家App"
            private const val HTML_TITLE_FORMAT = "晶体管%1\$s详情"
            private const val HTML_SUB_TITLE_FORMAT = "晶体管%1\$s详情"
            /**
             * Placeholders in the asset template, each swapped for encoded content by
             * shareTransistor.
             */
            private const val HTML_TAG_KEYWORD = "【keyword】"
            private const val HTML_TAG_TITLE = "【title】"
            private const val HTML_TAG_SUB_TITLE = "【subTitle】"
            private const val HTML_TAG_MODEL = "【model】"
            private const val HTML_TAG_DESC = "【desc】"
            private const val HTML_TAG_TRS = "【trs】"
            private const val HTML_BR = "</br>"
        }
    }
