// Stands in for the Kotlin Android Extensions synthetic view properties (the plugin was removed from
// Kotlin): one property per id of layout activity_tool_inductance_smt that its activity uses, found with findViewById.
package kotlinx.android.synthetic.main.activity_tool_inductance_smt

import android.app.Activity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.talretra.electronichouse.R
import com.talretra.electronichouse.view.SwipeBackLayout

/**
 * Each read calls findViewById again, unlike the plugin, whose properties read inside an Activity
 * come from a cache that the activity keeps.
 */
val Activity.et_content: EditText get() = findViewById(R.id.et_content)
val Activity.swipeBackLayout: SwipeBackLayout get() = findViewById(R.id.swipeBackLayout)
val Activity.flb0: FrameLayout get() = findViewById(R.id.flb0)
val Activity.fl0: FrameLayout get() = findViewById(R.id.fl0)
val Activity.fl1: FrameLayout get() = findViewById(R.id.fl1)
val Activity.fl2: FrameLayout get() = findViewById(R.id.fl2)
val Activity.tv_result: TextView get() = findViewById(R.id.tv_result)
val Activity.tv_template: TextView get() = findViewById(R.id.tv_template)
val Activity.tv_result_range: TextView get() = findViewById(R.id.tv_result_range)
val Activity.tv_caculate: TextView get() = findViewById(R.id.tv_caculate)
