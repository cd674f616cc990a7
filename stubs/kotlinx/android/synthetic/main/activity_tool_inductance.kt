// Stands in for the Kotlin Android Extensions synthetic view properties (the plugin was removed from
// Kotlin): one property per id of layout activity_tool_inductance that its activity uses, found with findViewById.
package kotlinx.android.synthetic.main.activity_tool_inductance

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import com.talretra.electronichouse.R
import com.talretra.electronichouse.view.PickerView
import com.talretra.electronichouse.view.SwipeBackLayout

/**
 * Each property here calls findViewById every time it is read. The Kotlin Android Extensions
 * properties, when read inside an Activity, take the view from a cache that the activity keeps, so
 * there the lookup by id happens only once.
 */
val Activity.pv_1: PickerView get() = findViewById(R.id.pv_1)
val Activity.tv_1_color: TextView get() = findViewById(R.id.tv_1_color)
val Activity.iv_1_value: ImageView get() = findViewById(R.id.iv_1_value)
val Activity.iv_1_hint: ImageView get() = findViewById(R.id.iv_1_hint)
val Activity.pv_2: PickerView get() = findViewById(R.id.pv_2)
val Activity.tv_2_color: TextView get() = findViewById(R.id.tv_2_color)
val Activity.iv_2_value: ImageView get() = findViewById(R.id.iv_2_value)
val Activity.iv_2_hint: ImageView get() = findViewById(R.id.iv_2_hint)
val Activity.pv_3: PickerView get() = findViewById(R.id.pv_3)
val Activity.tv_3_color: TextView get() = findViewById(R.id.tv_3_color)
val Activity.iv_3_value: ImageView get() = findViewById(R.id.iv_3_value)
val Activity.iv_3_hint: ImageView get() = findViewById(R.id.iv_3_hint)
val Activity.pv_4: PickerView get() = findViewById(R.id.pv_4)
val Activity.tv_4_color: TextView get() = findViewById(R.id.tv_4_color)
val Activity.iv_4_value: ImageView get() = findViewById(R.id.iv_4_value)
val Activity.iv_4_hint: ImageView get() = findViewById(R.id.iv_4_hint)
val Activity.pv_last: PickerView get() = findViewById(R.id.pv_last)
val Activity.tv_last_color: TextView get() = findViewById(R.id.tv_last_color)
val Activity.iv_last_value: ImageView get() = findViewById(R.id.iv_last_value)
val Activity.iv_last_hint: ImageView get() = findViewById(R.id.iv_last_hint)
val Activity.spinner: AppCompatSpinner get() = findViewById(R.id.spinner)
val Activity.fl_column_1: View get() = findViewById(R.id.fl_column_1)
val Activity.fl_column_2: View get() = findViewById(R.id.fl_column_2)
val Activity.fl_column_3: View get() = findViewById(R.id.fl_column_3)
val Activity.fl_column_4: View get() = findViewById(R.id.fl_column_4)
val Activity.fl_column_5: View get() = findViewById(R.id.fl_column_5)
val Activity.fl_column_last: View get() = findViewById(R.id.fl_column_last)
val Activity.swipeBackLayout: SwipeBackLayout get() = findViewById(R.id.swipeBackLayout)
val Activity.flb0: FrameLayout get() = findViewById(R.id.flb0)
val Activity.fl0: FrameLayout get() = findViewById(R.id.fl0)
val Activity.fl1: FrameLayout get() = findViewById(R.id.fl1)
val Activity.fl2: FrameLayout get() = findViewById(R.id.fl2)
val Activity.tv_result: TextView get() = findViewById(R.id.tv_result)
val Activity.tv_template: TextView get() = findViewById(R.id.tv_template)
val Activity.tv_result_range: TextView get() = findViewById(R.id.tv_result_range)
val Activity.tv_caculate: TextView get() = findViewById(R.id.tv_caculate)
