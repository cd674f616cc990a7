/*
 * Shows the main tool list in a vertical RecyclerView and, when ads are enabled, adds a banner in
 * the layout's fl_0 container. The first onCreateView call inflates the view, configures the list
 * and starts loadData. Later calls return the cached view after detaching it from its old parent.
 * loadData reads tools_main.json through ToolLoader in doInBackground. In onPostExecute it fills
 * ToolsAdapter and only afterwards creates the BannerAd, so the banner appears after the list data
 * arrives.
 */
package com.talretra.electronichouse.activity

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talretra.electronichouse.R
import com.talretra.electronichouse.activity.holder.ToolsAdapter
import com.talretra.electronichouse.ads.BannerAd
import com.talretra.electronichouse.common.AdHelper
import com.talretra.electronichouse.common.DeviceUtil
import com.talretra.electronichouse.common.ToolItem
import com.talretra.electronichouse.net.ToolLoader
import com.talretra.electronichouse.view.RecyclerDividerDecoration
import com.xiaotian.net.HttpAsyncExecutor
import com.xiaotian.util.XiaoTianBroadcastManager

class FragmentTools : Fragment() {
    /**
     * Host activity, cast from getActivity(); it must be a BaseActivity because its executor runs
     * loadData and it is passed to BannerAd.
     */
    private lateinit var activity: BaseActivity
    private lateinit var rootView: View
    private lateinit var adapter: ToolsAdapter
    private lateinit var broadcastManager: XiaoTianBroadcastManager
    private var savedInstanceState: Bundle? = null
    private lateinit var recyclerView: RecyclerView
    /**
     * Container looked up by R.id.fl_0 that receives the BannerAd once the list has loaded.
     */
    private lateinit var frameLayout: FrameLayout
    lateinit var viewInflater: LayoutInflater
    private fun loadData() {
        activity.getHttpExecutor().execute(activity, object : HttpAsyncExecutor.RequestTask<String, Void, List<ToolItem>>() {
            override fun doInBackground(vararg params: String?): List<ToolItem> {
                val items: MutableList<ToolItem> =
                    ToolLoader.loadTools(activity, "tools_main.json")

                // Placeholder entries at both ends when ads are shown
                if (AdHelper.isAdEnabled()) {
                    // With ads enabled, four tools become six items, with placeholders at index 0
                    // and index 5.
                    items.add(0, ToolItem(-1))
                    items.add(ToolItem(-1))
                }
                return items
            }

            override fun onPostExecute(result: List<ToolItem>) {
                adapter.setItems(result)

                // The banner is created only after the adapter has its items, and only when ads
                // are enabled; loadData runs once per fragment instance, so this runs at most once
                // per instance.
                if (AdHelper.isAdEnabled()) {
                    BannerAd(activity, frameLayout)
                }
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedState: Bundle?
    ): View? {
        // Initializing frameLayout in this block is what lets onPostExecute use it, since loadData
        // is started only from here.
        if (!::rootView.isInitialized) {
            viewInflater = inflater
            activity = getActivity() as BaseActivity
            broadcastManager = XiaoTianBroadcastManager.getInstance(
                activity
            )
            // Stores only the first non-null saved bundle.
            if (savedInstanceState == null && savedState != null) {
                savedInstanceState = savedState
            }
            rootView = inflater.inflate(R.layout.fragment_tools, null)
            recyclerView = rootView.findViewById(R.id.recycler_view)
            frameLayout = rootView.findViewById(R.id.fl_0)
            adapter = ToolsAdapter(activity)
            recyclerView.setItemAnimator(DefaultItemAnimator())
            recyclerView.setLayoutManager(
                LinearLayoutManager(
                    activity,
                    RecyclerView.VERTICAL,
                    false
                )
            )
            // Transparent dividers sized by DeviceUtil.dpToPx(context, 8) space the rows apart
            // without drawing a line.
            recyclerView.addItemDecoration(
                RecyclerDividerDecoration.DividerDecorationBuilder(
                    context
                )
                    .setColor(Color.TRANSPARENT)
                    .setSize(DeviceUtil.dpToPx(context, 8))
                    .build()
            )
            recyclerView.setAdapter(adapter)
            loadData()
        } else {
            // The cached root is detached from its previous container because a View cannot be
            // added to a second parent.
            if (rootView.getParent() != null) {
                (rootView.getParent() as ViewGroup).removeView(rootView)
            }
        }
        return rootView
    }
}
