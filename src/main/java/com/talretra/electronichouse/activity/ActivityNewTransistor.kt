/*
 * Screen for creating or editing one transistor record, shown as a pull-refresh list. Item 0 is
 * the transistor's info card, and each later item wraps one of its rows. The adapter's load step
 * fills the shared `transistor`: from `TransistorDao` when an "id" extra was given, otherwise as a
 * new record prefilled from preferences. Text edits go through `showEditDialog`. Images follow a
 * fixed chain: `pickImage`, then the picker result in `onActivityResult`, then `startCrop`, then
 * the crop result, upload, and assignment chosen by `pendingAction`. `onClickCommit` turns the
 * edited state into HTTP params for `updateTransistor`.
 */
package com.talretra.electronichouse.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.talretra.electronichouse.R
import com.talretra.electronichouse.common.AppPreferences
import com.talretra.electronichouse.common.BaseRequestTask
import com.talretra.electronichouse.common.DeviceUtil
import com.talretra.electronichouse.common.InputTextDialog
import com.talretra.electronichouse.common.LogUtil
import com.talretra.electronichouse.database.Transistor
import com.talretra.electronichouse.net.CacheStorage
import com.talretra.electronichouse.net.ElectronicService
import com.talretra.electronichouse.net.ImageLoader
import com.talretra.electronichouse.net.ImageUploader
import com.talretra.electronichouse.net.StatusBarHelper
import com.talretra.electronichouse.net.TransistorDao
import com.talretra.electronichouse.view.ScaleLayout
import com.talretra.electronichouse.view.SwitchButton
import com.soundcloud.android.crop.Crop
import com.xiaotian.net.HttpAsyncExecutor
import com.xiaotian.net.HttpParam
import com.xiaotian.util.UtilNotNull
import com.xiaotian.util.inject.InjectId
import com.xiaotian.util.inject.Injector
import com.xiaotian.view.pullrefresh.AbsPullRecycleView
import com.xiaotian.view.pullrefresh.AbsPullRefreshListView
import com.xiaotian.view.pullrefresh.PullRefreshAdapterRecycleView
import com.xiaotian.view.pullrefresh.PullRefreshRecycleView

import java.io.File

import org.json.JSONArray

class ActivityNewTransistor : BaseActivity() {

    /**
     * Assigned in onCreate right after setContentView and before the adapter is built, because the
     * adapter is constructed around this view.
     */
    private lateinit var pullRefreshView: PullRefreshRecycleView
    /**
     * Used only by the adapter's load task to read an existing record by `transistorId`.
     */
    private lateinit var database: TransistorDao

    /**
     * The record being edited. It stays null until the adapter's first load. Every dialog, switch,
     * spinner and cover change writes into this object. expandRows puts this same instance at list
     * position 0, so those writes show on the next notifyDataSetChanged.
     */
    private var transistor: Transistor? = null

    /**
     * Read from the intent extra "id". When it is present, the record is loaded from the database
     * and the id is sent as "transistorId" on commit. When it is absent, a new record is built.
     */
    private var transistorId: String? = null

    private val transistorApi = ElectronicService()

    /**
     * Copies the cropped image at `cropOutputUri` into a file path that `uploadFile` can send.
     */
    private val cacheStorage = CacheStorage()

    /**
     * Scratch list rebuilt from the transistor's covers on every commit. Nothing else reads it.
     */
    private val coverPaths = ArrayList<String>()

    private lateinit var adapter: TransistorAdapter

    // request code of the picked image that is being cropped
    private var pendingAction: Int? = null

    /**
     * Always the same file, "cropped", in the cache dir, so each crop overwrites the previous
     * output. It is read back once, when the crop result arrives.
     */
    private var cropOutputUri: Uri? = null
    /**
     * Row that the most recently clicked row holder belongs to. RowViewHolder sets it before
     * opening any dialog or picker, so row-mode dialog results and REQUEST_CODE_ROW uploads land
     * on that row.
     */
    private var currentRow: Transistor.TransistorRow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBaseLayout()
        setTitleText("新增晶体管")
        // Appends an empty row item. It is a bare Transistor whose `row` is set, which makes
        // getItemViewType report TYPE_ROW and lets rowsToJson include it on commit.
        setRightButton("新增行", View.OnClickListener {
            val newItem = Transistor()
            newItem.row = Transistor.TransistorRow()
            adapter.appendItem(newItem)
            // Posted so the scroll runs after the RecyclerView has taken in the appended item. The
            // target is the last adapter position, so with 3 items it scrolls to position 2.
            pullRefreshView.post {
                val absPullView = pullRefreshView.pullListView.absPullView
                if (absPullView is RecyclerView) {
                    absPullView.smoothScrollToPosition(adapter.getItemCount() - 1)
                }
            }
        })
        setContentView(R.layout.activity_new_transistor)
        pullRefreshView = findViewById(R.id.pull_recycleView)

        database = TransistorDao(getActivity())
        StatusBarHelper.setup(this)

        // Keeps the keyboard closed on entry, since every text field on this screen is edited
        // through a dialog.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        transistorId = getIntent().getStringExtra("id")

        // Draws 5dp separators in the line color between list items.
        pullRefreshView.setItemDecoration(DeviceUtil.dpToPx(getActivity(), 5), ActivityCompat.getColor(getActivity(), R.color.line_color))
        // The adapter is created only now, after `pullRefreshView` exists. Its list starts empty,
        // and `showNoMoreView` is switched off before the first data request.
        adapter = TransistorAdapter(this, pullRefreshView)
        adapter.showNoMoreView = false
        adapter.initializingData()
    }

    /**
     * Opens an input dialog prefilled with `value` and applies the confirmed text to the field
     * that `mode` selects. Modes 1 to 7 write to `transistor`, and modes 256 to 259 write to
     * `currentRow`. For example, the title row passes MODE_TITLE (1), so the text goes into
     * `transistor.title`. If the target object is null, the safe call skips the write, but the
     * dialog still closes and the list refreshes.
     */
    fun showEditDialog(hint: String, value: String, mode: Int) {
        InputTextDialog(this, value, hint, object : InputTextDialog.OnInputConfirmListener {
            override fun onConfirm(confirmDialog: InputTextDialog) {
                when (mode) {
                    MODE_TITLE -> this@ActivityNewTransistor.transistor?.title = confirmDialog.inputText
                    MODE_MODEL -> this@ActivityNewTransistor.transistor?.model = confirmDialog.inputText
                    MODE_AUTHOR -> this@ActivityNewTransistor.transistor?.author = confirmDialog.inputText
                    MODE_COPYRIGHT -> this@ActivityNewTransistor.transistor?.copyright = confirmDialog.inputText
                    MODE_DESCRIPTION -> this@ActivityNewTransistor.transistor?.description = confirmDialog.inputText
                    MODE_DETAIL -> this@ActivityNewTransistor.transistor?.detail = confirmDialog.inputText
                    MODE_TIP -> this@ActivityNewTransistor.transistor?.tip = confirmDialog.inputText
                    MODE_ROW_TITLE -> this@ActivityNewTransistor.currentRow?.title = confirmDialog.inputText
                    MODE_ROW_SUB_TITLE -> this@ActivityNewTransistor.currentRow?.subTitle = confirmDialog.inputText
                    MODE_ROW_DESC -> this@ActivityNewTransistor.currentRow?.note = confirmDialog.inputText
                    MODE_ROW_WARN -> this@ActivityNewTransistor.currentRow?.warning = confirmDialog.inputText
                }
                confirmDialog.dismiss()
                // A full refresh is used because the dialog does not know which list position
                // shows the edited field.
                adapter.notifyDataSetChanged()
            }
        }).show()
    }

    /**
     * Index -1 clears the single cover. Indexes 0 to 2 call `deleteCover` for that slot. Any other
     * index changes nothing but still triggers a refresh.
     */
    fun onCoverDeleted(index: Int) {
        when (index) {
            -1 -> this@ActivityNewTransistor.transistor?.cover = null
            0 -> this@ActivityNewTransistor.transistor?.deleteCover(0)
            1 -> this@ActivityNewTransistor.transistor?.deleteCover(1)
            2 -> this@ActivityNewTransistor.transistor?.deleteCover(2)
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled picker or crop leaves everything as it
     * was. Picker results, with codes 64 to 67 or 260, start a crop that carries the same code in
     * `pendingAction`. The crop result is then uploaded and placed according to that saved code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Crop.REQUEST_CROP) {
                // Upload completes through the callback, so the transistor is updated only after
                // the server returns a path.
                uploadFile(cacheStorage.saveImage(this, cropOutputUri), object : ImageUploader.ImageUploadCallback {
                    override fun onResult(imagePath: String?) {
                        // A null or empty path from the upload leaves the record unchanged and
                        // skips the refresh.
                        if (UtilNotNull.check(imagePath)) {
                            when (pendingAction) {
                                REQUEST_CODE_SINGLE -> this@ActivityNewTransistor.transistor?.cover = imagePath
                                // All three multi-slot codes append to the cover list, so the new
                                // image goes to the end of `covers` whichever slot was tapped.
                                REQUEST_CODE_MULTI_0, REQUEST_CODE_MULTI_1, REQUEST_CODE_MULTI_2 -> this@ActivityNewTransistor.transistor?.appendCover(imagePath)
                                REQUEST_CODE_ROW -> currentRow?.image = imagePath
                                else -> {}
                            }
                            adapter.notifyDataSetChanged()
                        }
                    }
                })
            } else if (requestCode == REQUEST_CODE_SINGLE || requestCode == REQUEST_CODE_MULTI_0 || requestCode == REQUEST_CODE_MULTI_1 || requestCode == REQUEST_CODE_MULTI_2) {
                if (data == null) {
                    return
                }
                val selectItems = data.getStringArrayListExtra("selectItems")
                if (selectItems.isNotEmpty()) {
                    val path = selectItems.get(0)
                    val file = File(path)
                    startCrop(requestCode, file)
                }
            } else if (requestCode == REQUEST_CODE_ROW) {
                if (data == null) {
                    return
                }
                val selectItems = data.getStringArrayListExtra("selectItems")
                if (selectItems.isNotEmpty()) {
                    val path = selectItems.get(0)
                    val file = File(path)
                    startCrop(requestCode, file)
                }
            } else {
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * A missing or empty title stops the commit with a toast before any request is made.
     * Otherwise, params are built and sent on the task's background thread. On success the
     * activity returns RESULT_OK and closes. On failure the server message goes to
     * `sendProgressUpdate` and the screen stays open.
     */
    fun onClickCommit(view: View?) {
        if (!UtilNotNull.check(transistor?.title)) {
            showToast("标题内容不能为空!")
            return
        }
        val requestTask = object : BaseRequestTask(this) {
            override fun onPostExecute(result: Boolean?) {
                super.onPostExecute(result)
                if (result!!) {
                    setResult(Activity.RESULT_OK)
                    showToast("保存成功")
                    finish()
                }
            }

            override fun doInBackground(vararg options: String?): Boolean {
                val params = ArrayList<HttpParam>()

                // The login token comes from the default preferences and is sent on every commit.
                val token = AppPreferences.loginToken.getPreference(getDefaultPreferences())
                params.add(HttpParam("token", token))//用户Token

                // "type" is always sent as 2 from this screen.
                params.add(HttpParam("type", 2))


                if (UtilNotNull.check(transistorId)) {
                    params.add(HttpParam("transistorId", transistorId))
                }
                // The uploaded covers live on the transistor (cover, or covers via appendCover).
                coverPaths.clear()
                // Uses the `covers` list when the record has multiple covers, and otherwise the
                // single `cover`, if any.
                transistor?.run { if (hasMultiCover()) coverPaths.addAll(covers) else cover?.let { coverPaths.add(it) } }
                // Two or more covers are joined by hand into a bracketed list of quoted paths. For
                // example, a.jpg and b.jpg become ["a.jpg","b.jpg"]. One cover is sent as the bare
                // path without brackets. With no covers, no "cover" param is added.
                if (coverPaths.size > 1) {
                    var builder: StringBuffer? = null
                    if (UtilNotNull.check(coverPaths)) {
                        for (path in coverPaths) {
                            if (builder == null) {
                                builder = StringBuffer("[")
                            } else {
                                builder.append(",")
                            }
                            builder.append("\"")
                            builder.append(path)
                            builder.append("\"")
                        }
                    }
                    val cover = builder?.append("]")?.toString() ?: ""
                    params.add(HttpParam("cover", cover))
                } else if (coverPaths.size > 0) {
                    val cover = coverPaths.get(0)
                    params.add(HttpParam("cover", cover))
                }

                // The hot, recommend and ad flags are always sent, as 1 or 0, defaulting to 0 when
                // there is no record.
                val hot = transistor?.hot ?: 0
                params.add(HttpParam("hot", hot))

                val recommend = transistor?.recommend ?: 0
                params.add(HttpParam("recommend", recommend))//是否推荐

                val ad = transistor?.ad ?: 0
                params.add(HttpParam("ad", ad))//是否广告

                // Title and model are always sent, as empty strings when null. The text fields
                // after them are added only when UtilNotNull.check accepts the value.
                val title = transistor?.title ?: ""
                params.add(HttpParam("title", title))//标题

                val model = transistor?.model ?: ""
                params.add(HttpParam("model", model))//型号

                if (UtilNotNull.check(transistor?.category)) {
                    val category = transistor?.category
                    params.add(HttpParam("category", category))
                }

                if (UtilNotNull.check(transistor?.author)) {
                    val author = transistor?.author ?: ""
                    params.add(HttpParam("author", author))//作者
                }
                if (UtilNotNull.check(transistor?.authorId)) {
                    val authorId = transistor?.authorId ?: ""
                    params.add(HttpParam("authorId", authorId))//作者ID
                }
                if (UtilNotNull.check(transistor?.copyright)) {
                    val copyright = transistor?.copyright
                    params.add(HttpParam("copyright", copyright))//数据来源
                }

                if (UtilNotNull.check(transistor?.description)) {
                    val description = transistor?.description
                    params.add(HttpParam("description", description))//描述
                }

                if (UtilNotNull.check(transistor?.detail)) {
                    val detail = transistor?.detail
                    params.add(HttpParam("detail", detail))//详细内容
                }

                if (UtilNotNull.check(transistor?.tip)) {
                    val tip = transistor?.tip
                    params.add(HttpParam("tip", tip))
                }

                // Null when the list holds no row items, and in that case "rows" is left out.
                val rows = adapter.rowsToJson()
                if (UtilNotNull.check(rows)) {
                    params.add(HttpParam("rows", rows))//其他行数据
                }

                // Blocking network call. It is safe to run here only because doInBackground runs
                // off the main thread.
                val result = transistorApi.updateTransistor(params)
                if (!result.flag) {
                    sendProgressUpdate(result.message)
                }
                return result.flag
            }
        }
        getHttpExecutor().execute(this, requestTask)
    }

    /**
     * Maps a category name to its position in R.array.category_new_transistor for the spinner. A
     * null or empty category gives 0. A name missing from the array gives -1, from indexOf. For
     * example, with the array [A, B, C], "B" gives 1.
     */
    private fun indexOfCategory(category: String?): Int {
        if (!UtilNotNull.check(category)) {
            return 0
        }
        val categories = resources.getStringArray(R.array.category_new_transistor)
        return categories.indexOf(category)
    }

    /**
     * Opens the image picker with a Glide-backed image loader. The chosen file comes back to
     * onActivityResult under `requestCode`.
     */
    private fun pickImage(requestCode: Int) {
        com.lcw.library.imagepicker.ImagePicker
                .getInstance()
                .setTitle("选择图片")
                .b(false)
                .a(true)
                .c(true)
                .setImageLoader(object : com.lcw.library.imagepicker.utils.ImageLoader {
                    // Grid thumbnails are center-cropped and decoded as RGB_565, which uses half
                    // the memory per pixel of ARGB_8888. Placeholder and error images cover
                    // loading and failure.
                    private val options: RequestOptions = RequestOptions()
                            .centerCrop()
                            .format(DecodeFormat.PREFER_RGB_565)
                            .placeholder(R.mipmap.icon_image_default)
                            .error(R.mipmap.icon_image_error)
                    // The preview image skips Glide's memory cache and shows the error image on
                    // failure.
                    private val backdrop: RequestOptions = RequestOptions()
                            .skipMemoryCache(true)
                            .error(R.mipmap.icon_image_error)

                    override fun clearMemoryCache() {
                        Glide.get(getActivity()).clearMemory()
                    }

                    override fun loadImage(imageView: ImageView, imagePath: String?) {
                        Glide.with(imageView.getContext()).load(imagePath).apply(options).into(imageView)
                    }

                    override fun loadPreImage(imageView: ImageView, imagePath: String?) {
                        Glide.with(imageView.getContext()).load(imagePath).apply(backdrop).into(imageView)
                    }
                }).start(this, requestCode)
    }

    /**
     * Removes a row item from the list. Removed rows are no longer collected by rowsToJson on
     * commit.
     */
    private fun removeFromAdapter(item: Transistor?) {
        adapter.remove(item)
    }

    private fun setCategory(category: String?) {
        transistor?.category = category
    }

    /**
     * Clears the row's image locally and redraws. A new image can be picked again through
     * REQUEST_CODE_ROW.
     */
    private fun clearRowImage(item: Transistor?) {
        item?.row?.image = null
        adapter.notifyDataSetChanged()
    }

    /**
     * `pendingAction` is stored before the crop starts, because the crop result carries only
     * Crop.REQUEST_CROP. The output is held to a 5:3 aspect ratio and at most 1000x600, which is
     * also 5:3. Any exception while building or starting the crop is logged and the user is asked
     * to choose another photo.
     */
    private fun startCrop(requestCode: Int, file: File) {
        try {
            pendingAction = requestCode
            cropOutputUri = Uri.fromFile(File(getCacheDir(), "cropped"))
            Crop.of(Uri.fromFile(file), cropOutputUri).withAspect(5, 3).withMaxSize(1000, 600).start(this)
        } catch (e: Exception) {
            LogUtil.printException(e)
            showToast("该照片无效 请重新选择")
        }
    }

    /**
     * The hot, recommend and ad setters store switch states as 1 for on and 0 for off. These are
     * the values onClickCommit later sends.
     */
    private fun setHot(hot: Int) {
        transistor?.hot = hot
    }

    private fun setRecommend(recommend: Int) {
        transistor?.recommend = recommend
    }

    private fun setAd(ad: Int) {
        transistor?.ad = ad
    }

    /**
     * Holds a flat list of Transistor items. Position 0 is the edited record, bound by
     * InfoViewHolder. Later positions are wrappers whose only content is `row`, bound by
     * RowViewHolder. The view type decides which holder and which bind path is used.
     */
    class TransistorAdapter(val activity: ActivityNewTransistor, pullRefreshView: AbsPullRefreshListView<AbsPullRecycleView<RecyclerView>>) : PullRefreshAdapterRecycleView<Transistor>(pullRefreshView, ArrayList<Transistor>()) {

        private val inflater: LayoutInflater = LayoutInflater.from(activity.getActivity())

        /**
         * Default holder for items that are not rows. This is the info card.
         */
        override fun getItemViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createInfoHolder(viewGroup, viewType)
        }

        fun createInfoHolder(viewGroup: ViewGroup, viewType: Int): InfoViewHolder {
            val view = inflater.inflate(R.layout.item_new_transistor_info, viewGroup, false)
            return InfoViewHolder(activity, this, view)
        }

        // the first item holds the transistor itself, each further item one of its rows
        fun expandRows(data: Transistor?): ArrayList<Transistor> {
            val items: ArrayList<Transistor>
            // Expands only when the record has rows. Each entry from `createRows` is wrapped in
            // its own Transistor, so a record with 2 rows yields 3 items. A null record without
            // rows yields a single blank Transistor, so the info card still renders.
            if (UtilNotNull.check(data?.rows)) {
                items = ArrayList<Transistor>()
                items.add(data!!)

                val rows = data.createRows()
                for (row in rows) {
                    val item = Transistor()
                    item.row = row
                    items.add(item)
                }
            } else {
                items = arrayListOf(data ?: Transistor())
            }
            return items
        }

        /**
         * `index` and `pageSize` are not used. Each load rebuilds the whole list from the
         * activity's current record.
         */
        override fun loadingPageData(index: Int, pageSize: Int) {
            val requestTask = object : HttpAsyncExecutor.RequestTask<String, String, Boolean>() {

                override fun onPostExecute(result: Boolean?) {
                    // The list is always rebuilt from `activity.transistor`, which doInBackground
                    // has just set or kept.
                    if (result!!) {
                        onLoadingSuccess(expandRows(activity.transistor))
                    } else {
                        onLoadingFail(RuntimeException("请求网络失败 请稍后重试"))
                    }
                }

                override fun onProgressUpdate(vararg values: String?) {
                    activity.showToast(values[0])
                }

                override fun doInBackground(vararg options: String?): Boolean {
                    if (!UtilNotNull.check(activity.transistorId)) {
                        if (activity.transistor != null) {
                            return true
                        }
                        activity.transistor = Transistor()
                        activity.transistor?.authorId = AppPreferences.loginUserId.getPreference(activity.getDefaultPreferences())
                        activity.transistor?.author = AppPreferences.author.getPreference(activity.getDefaultPreferences()) ?: ""
                        activity.transistor?.copyright = AppPreferences.copyright.getPreference(activity.getDefaultPreferences()) ?: ""
                    } else {
                        activity.transistor = activity.database.findById(activity.transistorId!!)
                    }
                    return true
                }
            }
            activity.getHttpExecutor().execute(activity, requestTask)
        }

        /**
         * When a header is present, adapter positions are shifted by one to reach list data. For
         * example, with a header, position 2 reads item 1. Only when the base type is 1 does an
         * item with a `row` get TYPE_ROW instead.
         */
        override fun getItemViewType(position: Int): Int {
            val itemPosition = if (headerView != null) position - 1 else position
            val superType = super.getItemViewType(position)
            // items that carry a row get their own view type
            if (superType == 1) {
                val item = getItemData(itemPosition)
                if (item.row != null) {
                    return TYPE_ROW
                }
            }
            return superType
        }

        /**
         * True once any row item follows the info item. It controls whether the info card shows
         * `rlRow`.
         */
        fun hasExtraRows(): Boolean {
            return this.getListData().size > 1
        }

        /**
         * Row items are bound here, using the same header offset as getItemViewType. Every other
         * type goes to the base implementation.
         */
        override fun onBindViewHolder(rawHolder: RecyclerView.ViewHolder, position: Int) {
            if (getItemViewType(position) == TYPE_ROW) {
                val viewHolder = rawHolder as? RowViewHolder
                val itemPosition = if (headerView != null) position - 1 else position
                val item = getItemData(itemPosition)
                viewHolder?.bindRow(item)
            } else {
                super.onBindViewHolder(rawHolder, position)
            }
        }

        /**
         * For TYPE_ROW, the base holder is not used, and a RowViewHolder over the row layout is
         * returned in its place.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val holder = super.onCreateViewHolder(parent, viewType)
            if (viewType == TYPE_ROW) {
                val view = inflater.inflate(R.layout.item_new_transistor_row, parent, false)
                return RowViewHolder(activity, this, view)
            }
            return holder
        }

        /**
         * Casts directly to InfoViewHolder. This relies on row items being sent to bindRow by the
         * position-based overload above.
         */
        override fun onBindViewHolder(rawHolder: RecyclerView.ViewHolder, data: Transistor?) {
            val viewHolder = rawHolder as InfoViewHolder
            viewHolder.bindTransistor(data)
        }

        /**
         * Skips item 0, the record itself, and collects the JSON of every later item whose `row`
         * produces one. For example, 3 items where item 2 has no row give a one-element array.
         * With no usable rows the result is null, not an empty array.
         */
        fun rowsToJson(): String? {
            var rows: JSONArray? = null
            val listData = getListData()
            if (listData.size > 1) {
                for (i in 1..listData.size - 1) {
                    val item = listData.get(i)
                    val json = item.row?.toJSONObject()
                    if (json != null) {
                        if (rows == null) {
                            rows = JSONArray()
                        }
                        rows.put(json)
                    }
                }
            }
            return rows?.toString()
        }
    }

    /**
     * Binds the record's info card and sends every interaction on it back to the activity. Text
     * areas open edit dialogs, cover images start picking or deleting, switches set flags, and
     * spinners set the cover layout and category.
     */
    class InfoViewHolder(private val activity: ActivityNewTransistor, private val adapter: TransistorAdapter, itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener, AdapterView.OnItemSelectedListener, SwitchButton.OnCheckedChangeListener {

        @InjectId(id = R.id.spinner)
        lateinit var spinnerCoverMode: AppCompatSpinner
        @InjectId(id = R.id.sl_single)
        lateinit var slCoverSingle: ScaleLayout
        @InjectId(id = R.id.iv_single)
        lateinit var ivCoverSingle: ImageView
        @InjectId(id = R.id.iv_single_del)
        lateinit var ivCoverSingleDel: ImageView
        @InjectId(id = R.id.ll_image_multi)
        lateinit var llCoverMulti: LinearLayout
        @InjectId(id = R.id.iv_multi_0)
        lateinit var ivCoverMulti0: ImageView
        @InjectId(id = R.id.iv_multi_0_del)
        lateinit var ivCoverMulti0Del: ImageView
        @InjectId(id = R.id.iv_multi_1)
        lateinit var ivCoverMulti1: ImageView
        @InjectId(id = R.id.iv_multi_1_del)
        lateinit var ivCoverMulti1Del: ImageView
        @InjectId(id = R.id.iv_multi_2)
        lateinit var ivCoverMulti2: ImageView
        @InjectId(id = R.id.iv_multi_2_del)
        lateinit var ivCoverMulti2Del: ImageView
        @InjectId(id = R.id.sb_hot)
        lateinit var sbHot: SwitchButton
        @InjectId(id = R.id.spinner_category)
        lateinit var spinnerCategory: AppCompatSpinner
        @InjectId(id = R.id.sb_recommend)
        lateinit var sbRecommend: SwitchButton
        @InjectId(id = R.id.sb_ad)
        lateinit var sbAd: SwitchButton

        @InjectId(id = R.id.tv_title)
        lateinit var tvTitle: TextView
        @InjectId(id = R.id.tv_model)
        lateinit var tvModel: TextView
        @InjectId(id = R.id.tv_author)
        lateinit var tvAuthor: TextView
        @InjectId(id = R.id.tv_copyright)
        lateinit var tvCopyright: TextView
        @InjectId(id = R.id.tv_description)
        lateinit var tvDescription: TextView
        @InjectId(id = R.id.tv_detail)
        lateinit var tvDetail: TextView
        @InjectId(id = R.id.tv_tip)
        lateinit var tvTip: TextView

        @InjectId(id = R.id.rl_row)
        lateinit var rlRow: RelativeLayout

        private val imageLoader = ImageLoader.createRequest(activity)

        /**
         * Injection has to run first, because the lateinit view fields it fills are used by every
         * listener call below.
         */
        init {
            Injector.injecting(this, itemView)

            sbHot.setOnCheckedChangeListener(this)
            sbRecommend.setOnCheckedChangeListener(this)
            sbAd.setOnCheckedChangeListener(this)
            spinnerCoverMode.setOnItemSelectedListener(this)
            spinnerCategory.setOnItemSelectedListener(this)

            itemView.findViewById<View>(R.id.ll_title).setOnClickListener(this)
            itemView.findViewById<View>(R.id.ll_model).setOnClickListener(this)
            itemView.findViewById<View>(R.id.ll_author).setOnClickListener(this)
            itemView.findViewById<View>(R.id.ll_copyright).setOnClickListener(this)
            itemView.findViewById<View>(R.id.ll_description).setOnClickListener(this)
            itemView.findViewById<View>(R.id.ll_detail).setOnClickListener(this)
            itemView.findViewById<View>(R.id.ll_tip).setOnClickListener(this)

            tvDetail.setOnClickListener(this)
            tvTip.setOnClickListener(this)

            ivCoverSingle.setOnClickListener(this)
            ivCoverSingleDel.setOnClickListener(this)
            ivCoverMulti0.setOnClickListener(this)
            ivCoverMulti0Del.setOnClickListener(this)
            ivCoverMulti1.setOnClickListener(this)
            ivCoverMulti1Del.setOnClickListener(this)
            ivCoverMulti2.setOnClickListener(this)
            ivCoverMulti2Del.setOnClickListener(this)
        }

        /**
         * A null path shows the placeholder and hides the delete icon with INVISIBLE, so the icon
         * keeps its layout space.
         */
        private fun bindCoverImage(imageView: ImageView, deleteIcon: ImageView, coverPath: String?) {
            val hasCover: Boolean
            if (coverPath == null) {
                hasCover = false
                imageView.setImageResource(R.drawable.bg_placehoder_h)
            } else {
                hasCover = true
                ImageLoader.loadImageUrl(imageLoader, imageView, coverPath)
            }
            deleteIcon.setVisibility(if (hasCover) View.VISIBLE else View.INVISIBLE)
        }

        /**
         * The cover-mode spinner and the visible cover layout follow `hasMultiCover`. In multi
         * mode each of the three slots reads `covers` with getOrNull, so a record with 2 covers
         * shows a placeholder without a delete icon in slot 2.
         */
        fun bindTransistor(item: Transistor?) {
            tvTitle.text = item?.title
            tvModel.text = item?.model
            tvAuthor.text = item?.author
            tvCopyright.text = item?.copyright
            tvDescription.text = item?.description
            // A null detail shows as empty text. Otherwise it goes through
            // DeviceUtil.fromHtml.
            tvDetail.text = if (item?.detail == null) "" else DeviceUtil.fromHtml(item?.detail)
            tvTip.text = item?.tip

            if (item != null && item.hasMultiCover()) {
                spinnerCoverMode.setSelection(1)
                slCoverSingle.setVisibility(View.GONE)
                llCoverMulti.setVisibility(View.VISIBLE)
                val coverMulti0 = item.covers.getOrNull(0)
                bindCoverImage(ivCoverMulti0, ivCoverMulti0Del, coverMulti0)
                val coverMulti1 = item.covers.getOrNull(1)
                bindCoverImage(ivCoverMulti1, ivCoverMulti1Del, coverMulti1)
                val coverMulti2 = item.covers.getOrNull(2)
                bindCoverImage(ivCoverMulti2, ivCoverMulti2Del, coverMulti2)
            } else {
                spinnerCoverMode.setSelection(0)
                slCoverSingle.setVisibility(View.VISIBLE)
                llCoverMulti.setVisibility(View.GONE)
                bindCoverImage(ivCoverSingle, ivCoverSingleDel, item?.cover)
            }

            // The row section is shown only when at least one row item follows the card.
            val visible = if (adapter.hasExtraRows()) View.VISIBLE else View.GONE
            rlRow.setVisibility(visible)

            // A flag is shown as on only when it equals exactly 1.
            sbHot.setChecked(item?.hot == 1)
            sbRecommend.setChecked(item?.recommend == 1)
            sbAd.setChecked(item?.ad == 1)

            spinnerCategory.setSelection(activity.indexOfCategory(item?.category))
        }

        /**
         * Matches the switch by identity and stores 1 or 0 on the activity's record.
         */
        override fun onCheckedChanged(view: SwitchButton, checked: Boolean) {
            if (view === sbHot) {
                activity.setHot(if (checked) 1 else 0)
            } else if (view === sbRecommend) {
                activity.setRecommend(if (checked) 1 else 0)
            } else if (view === sbAd) {
                activity.setAd(if (checked) 1 else 0)
            }
        }

        /**
         * The current field value is read at click time so the dialog opens prefilled. Cover slots
         * map to indexes, -1 for single and 0 to 2 for multi, and the same indexes are used for
         * both picking and deleting.
         */
        override fun onClick(view: View?) {
            val id = view?.id
            val transistor = activity.transistor
            when (id) {
                R.id.ll_title -> activity.showEditDialog("请输入标题", transistor?.title ?: "", MODE_TITLE)
                R.id.ll_model -> activity.showEditDialog("请输入型号", transistor?.model ?: "", MODE_MODEL)
                R.id.ll_author -> activity.showEditDialog("请输入作者姓名", transistor?.author ?: "", MODE_AUTHOR)
                R.id.ll_copyright -> activity.showEditDialog("请输入数据来源", transistor?.copyright ?: "", MODE_COPYRIGHT)
                R.id.ll_description -> activity.showEditDialog("请输入描述", transistor?.description ?: "", MODE_DESCRIPTION)
                R.id.ll_detail, R.id.tv_detail -> activity.showEditDialog("请输入详细内容", transistor?.detail ?: "", MODE_DETAIL)
                R.id.ll_tip, R.id.tv_tip -> activity.showEditDialog("请输入小提示内容", transistor?.tip ?: "", MODE_TIP)

                R.id.iv_single -> activity.onImageSourceSelected(-1)
                R.id.iv_multi_0 -> activity.onImageSourceSelected(0)
                R.id.iv_multi_1 -> activity.onImageSourceSelected(1)
                R.id.iv_multi_2 -> activity.onImageSourceSelected(2)

                R.id.iv_single_del -> activity.onCoverDeleted(-1)
                R.id.iv_multi_0_del -> activity.onCoverDeleted(0)
                R.id.iv_multi_1_del -> activity.onCoverDeleted(1)
                R.id.iv_multi_2_del -> activity.onCoverDeleted(2)
            }
        }

        /**
         * The cover-mode spinner only switches which cover layout is visible. It does not change
         * the record. The category spinner writes the selected string into the record.
         */
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            if (parent == spinnerCoverMode) {
                if (position == 0) {
                    slCoverSingle.setVisibility(View.VISIBLE)
                    llCoverMulti.setVisibility(View.GONE)
                } else {
                    slCoverSingle.setVisibility(View.GONE)
                    llCoverMulti.setVisibility(View.VISIBLE)
                }
            } else if (parent == spinnerCategory) {
                val selectedItem = spinnerCategory.selectedItem
                activity.setCategory(selectedItem as? String)
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {

        }
    }

    /**
     * Binds one row item and sends its clicks to the activity. Before each action it records the
     * row as `currentRow`.
     */
    class RowViewHolder(private val activity: ActivityNewTransistor, private val adapter: TransistorAdapter, itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener, AdapterView.OnItemSelectedListener {

        @InjectId(id = R.id.tv_title)
        lateinit var tvTitle: TextView
        @InjectId(id = R.id.tv_title_sub)
        lateinit var tvTitleSub: TextView
        @InjectId(id = R.id.spinner)
        lateinit var spinnerPadding: AppCompatSpinner
        @InjectId(id = R.id.sl)
        lateinit var slIv: ScaleLayout
        @InjectId(id = R.id.iv)
        lateinit var ivCover: ImageView
        @InjectId(id = R.id.iv_del)
        lateinit var ivDel: ImageView
        @InjectId(id = R.id.tv_description)
        lateinit var tvImageDesc: TextView
        @InjectId(id = R.id.tv_warning)
        lateinit var tvWarning: TextView

        private val imageLoader = ImageLoader.createRequest(activity)

        init {
            Injector.injecting(this, itemView)

            itemView.findViewById<View>(R.id.ll_title).setOnClickListener(this)
            itemView.findViewById<View>(R.id.ll_title_sub).setOnClickListener(this)
            itemView.findViewById<View>(R.id.sl).setOnClickListener(this)
            itemView.findViewById<View>(R.id.ll_warning).setOnClickListener(this)
            itemView.findViewById<View>(R.id.tv_delete).setOnClickListener(this)

            spinnerPadding.setOnItemSelectedListener(this)

            tvImageDesc.setOnClickListener(this)
            ivDel.setOnClickListener(this)
        }

        /**
         * The item from the most recent bindRow. Because holders are recycled, clicks always act
         * on the item currently shown.
         */
        private var transistor: Transistor? = null

        /**
         * When the row has no image, the placeholder is shown and the delete icon is fully removed
         * with GONE.
         */
        fun bindRow(item: Transistor?) {
            this.transistor = item

            tvTitle.text = item?.row?.title
            tvTitleSub.text = item?.row?.subTitle
            tvImageDesc.text = item?.row?.note
            tvWarning.text = item?.row?.warning
            if (UtilNotNull.check(item?.row?.image)) {
                ImageLoader.loadImageUrl(imageLoader, ivCover, item?.row?.image)
                ivDel.setVisibility(View.VISIBLE)
            } else {
                ivCover.setImageResource(R.drawable.bg_placehoder_h)
                ivDel.setVisibility(View.GONE)
            }
        }

        /**
         * `currentRow` is set before the branch runs, so a confirmed dialog or a later crop result
         * updates this row and not one clicked earlier.
         */
        override fun onClick(view: View?) {
            val id = view?.id
            val item = transistor
            activity.currentRow = transistor?.row
            when (id) {
                R.id.ll_title -> activity.showEditDialog("请输入标题", item?.row?.title ?: "", MODE_ROW_TITLE)
                R.id.ll_title_sub -> activity.showEditDialog("请输入子标题", item?.row?.subTitle ?: "", MODE_ROW_SUB_TITLE)
                R.id.tv_description -> activity.showEditDialog("请输入图片描述", item?.row?.note ?: "", MODE_ROW_DESC)
                R.id.ll_warning -> activity.showEditDialog("请输入备注", item?.row?.warning ?: "", MODE_ROW_WARN)
                R.id.sl -> activity.pickImage(REQUEST_CODE_ROW)
                R.id.tv_delete -> activity.removeFromAdapter(item)
                R.id.iv_del -> activity.clearRowImage(item)
            }
        }

        /**
         * Position 0 gives the row image 20dp left and right margins, and any other position
         * removes them. Top and bottom margins are kept. The change is made only on the view, and
         * nothing is written to the row.
         */
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            if (parent == spinnerPadding) {
                if (position == 0) {
                    val size = DeviceUtil.dpToPx(activity, 20)
                    val params = (slIv.layoutParams as? LinearLayout.LayoutParams)
                    if (params != null) {
                        params.setMargins(size, params.topMargin, size, params.bottomMargin)
                    }
                    slIv.setLayoutParams(params)
                } else {
                    val params = (slIv.layoutParams as? LinearLayout.LayoutParams)
                    if (params != null) {
                        params.setMargins(0, params.topMargin, 0, params.bottomMargin)
                    }
                    slIv.setLayoutParams(params)
                }
                slIv.requestLayout()
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {

        }
    }

    // maps the cover slot (-1 single, 0..2 multi) to the picker request code
    fun onImageSourceSelected(type: Int) {
        var requestCode: Int
        // Any slot value outside -1 to 2 returns without opening the picker.
        when (type) {
            -1 -> requestCode = REQUEST_CODE_SINGLE
            0 -> requestCode = REQUEST_CODE_MULTI_0
            1 -> requestCode = REQUEST_CODE_MULTI_1
            2 -> requestCode = REQUEST_CODE_MULTI_2
            else -> return
        }
        pickImage(requestCode)
    }

    /**
     * The request codes must differ from each other, because the picker result and `pendingAction`
     * are dispatched by them. onActivityResult checks Crop.REQUEST_CROP before these codes. Modes
     * 1 to 7 target record fields and 256 to 259 target row fields. TYPE_ROW is the view type that
     * getItemViewType returns for row items.
     */
    companion object {

        private val REQUEST_CODE_SINGLE = 64
        private val REQUEST_CODE_MULTI_0 = 65
        private val REQUEST_CODE_MULTI_1 = 66
        private val REQUEST_CODE_MULTI_2 = 67
        private val REQUEST_CODE_ROW = 260

        private val MODE_TITLE = 1
        private val MODE_MODEL = 2
        private val MODE_AUTHOR = 3
        private val MODE_COPYRIGHT = 4
        private val MODE_DESCRIPTION = 5
        private val MODE_DETAIL = 6
        private val MODE_TIP = 7
        private val MODE_ROW_TITLE = 256
        private val MODE_ROW_SUB_TITLE = 257
        private val MODE_ROW_DESC = 258
        private val MODE_ROW_WARN = 259

        private val TYPE_ROW = 5
    }
}
