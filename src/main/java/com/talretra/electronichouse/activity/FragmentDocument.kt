/*
 * Shows the document tool list in a vertical RecyclerView whose view is built once and then reused
 * each time the fragment's view is recreated. On its first call, onCreateView inflates the layout,
 * sets up the adapter and row spacing, and then calls loadData. Later calls return the same cached
 * view after detaching it from its previous parent. loadData reads document_main.json through
 * ToolLoader in the task's doInBackground and hands the list to ToolsAdapter in onPostExecute, so
 * the list stays empty until that task finishes.
 */
package com.talretra.electronichouse.activity

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talretra.electronichouse.R
import com.talretra.electronichouse.activity.holder.ToolsAdapter
import com.talretra.electronichouse.common.AdHelper
import com.talretra.electronichouse.common.DeviceUtil
import com.talretra.electronichouse.common.ToolItem
import com.talretra.electronichouse.net.ToolLoader
import com.talretra.electronichouse.view.RecyclerDividerDecoration
import com.xiaotian.net.HttpAsyncExecutor
import com.xiaotian.util.XiaoTianBroadcastManager

class FragmentDocument : Fragment() {
    /**
     * Host activity, which supplies the executor that loadData uses; the cast in onCreateView
     * means this fragment must be hosted by a BaseActivity.
     */
    private lateinit var activity: BaseActivity
    /**
     * Cached root view; whether it is initialized decides between first-time setup and reuse in
     * onCreateView.
     */
    private lateinit var rootView: View
    private lateinit var adapter: ToolsAdapter
    private lateinit var broadcastManager: XiaoTianBroadcastManager
    private var savedInstanceState: Bundle? = null
    private lateinit var recyclerView: RecyclerView
    lateinit var viewInflater: LayoutInflater
    private fun loadData() {
        activity.getHttpExecutor().execute(activity, object : HttpAsyncExecutor.RequestTask<String, Void, List<ToolItem>>() {
            override fun doInBackground(vararg params: String?): List<ToolItem> {
                val items: MutableList<ToolItem> =
                    ToolLoader.loadTools(activity, "document_main.json")
                // Placeholder entries at both ends when ads are shown
                if (AdHelper.isAdEnabled()) {
                    // With ads on, five tools from the file become seven items, with placeholders
                    // at index 0 and index 6.
                    items.add(0, ToolItem(-1))
                    items.add(ToolItem(-1))
                }
                return items
            }

            override fun onPostExecute(result: List<ToolItem>) {
                adapter.setItems(result)
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedState: Bundle?
    ): View? {
        // Setup runs only once per fragment instance, so loadData also runs once even when the
        // view is requested again.
        if (!::rootView.isInitialized) {
            viewInflater = inflater
            activity = getActivity() as BaseActivity
            broadcastManager = XiaoTianBroadcastManager.getInstance(
                activity
            )
            // Keeps only the first non-null bundle; later bundles never replace it.
            if (savedInstanceState == null && savedState != null) {
                savedInstanceState = savedState
            }
            rootView = inflater.inflate(R.layout.fragment_tools, null)
            recyclerView = rootView.findViewById(R.id.recycler_view)
            adapter = ToolsAdapter(activity)
            recyclerView.setItemAnimator(DefaultItemAnimator())
            recyclerView.setLayoutManager(
                LinearLayoutManager(
                    activity,
                    RecyclerView.VERTICAL,
                    false
                )
            )
            // Transparent dividers sized by DeviceUtil.dpToPx(context, 8) leave empty gaps between
            // rows rather than visible lines.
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
            // A View can have only one parent, so the cached root is removed from its old
            // container before it is returned again.
            if (rootView.getParent() != null) {
                (rootView.getParent() as ViewGroup).removeView(rootView)
            }
        }
        return rootView
    }
}
