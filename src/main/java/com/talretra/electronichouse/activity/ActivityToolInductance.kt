/*
 * Runs a colour-band calculator for inductors: the user picks a colour for each band of a
 * three-band or four-band code and sees the decoded inductance, with its tolerance range when
 * there are four bands. onCreate restores the saved band count and passes it to applyColorType,
 * which lays out the columns and loads each band's stored colour into its picker. Each band
 * change, whether from the popup in onClickColor or from stepping in adjustColor, runs the same
 * sequence: updatePicker redraws the column, then the colour is saved through a colorType slot,
 * then updateResult recomputes. The saved preferences, not the views, hold the state, because
 * updateResult reads every band back from defaultPreferences.
 */
package com.talretra.electronichouse.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView

import com.talretra.electronichouse.R
import com.talretra.electronichouse.ads.AdHelper as AdLoader
import com.talretra.electronichouse.ads.VipOpenDialog
import com.talretra.electronichouse.common.AdHelper
import com.talretra.electronichouse.common.AppPreferences
import com.talretra.electronichouse.common.DeviceUtil
import com.talretra.electronichouse.common.LogUtil
import com.talretra.electronichouse.entity.InductanceColor
import com.talretra.electronichouse.entity.InductanceColorType
import com.talretra.electronichouse.net.InductanceCalculator
import com.talretra.electronichouse.net.StatusBarHelper
import com.talretra.electronichouse.view.ColorSelectorPopup
import com.talretra.electronichouse.view.PickerView

import kotlinx.android.synthetic.main.activity_tool_inductance.*

class ActivityToolInductance: BaseActivity() {

    // Turns band colours into an inductance number and formats numbers for display; only
    // updateResult uses it.
    private val calculator = InductanceCalculator()

    // The current band layout, assigned first by applyColorType during onCreate. Its color1 to
    // color4 members are preference slots holding each band's colour, and every handler and
    // updateResult reads it, so none of them may run before onCreate has called applyColorType.
    lateinit var colorType: InductanceColorType

    override fun onClickBack(view: View) {
        if (DeviceUtil.isFastClick()) {
            return
        }
        finish()
    }

    // The view tag names the band column. The popup offers only the colours allowed for that
    // band's role. A pick redraws the picker, saves the colour and recomputes the result.
    fun onClickColor(view: View) {
        LogUtil.info("onClickColor" + view.tag)
        if (DeviceUtil.isFastClick()) {
            return
        }
        // When the VIP check passes and checkDailyLimit returns true, the VIP dialog is shown
        // instead of the popup and nothing else happens.
        if (AdHelper.shouldShowVip(defaultPreferences)) {
            if (AdHelper.checkDailyLimit(this, 5)) {
                VipOpenDialog(this@ActivityToolInductance).show()
                return
            }
        }
        // Throws ClassCastException if the tag is not a String; tags other than the listed ones
        // return without showing a popup.
        val type = view.tag as String
        val popup = when (type) {
            "1" -> {
                ColorSelectorPopup(this, InductanceColor.VALUES,
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Safe cast, so a picked view with a missing tag, or a tag of another
                            // type, is ignored.
                            val color = v.getTag(R.id.value) as? InductanceColor
                            color?.let {
                                updatePicker(color, pv_1, tv_1_color, iv_1_value, iv_1_hint, InductanceColor.TYPE.VALUE)
                                // The save must come before updateResult, because updateResult
                                // reads the band from preferences rather than from the picker.
                                colorType.color1.putPreference(defaultPreferences, color)
                                updateResult()
                            }
                        }
                    })
            }
            "2" -> {
                ColorSelectorPopup(this, InductanceColor.VALUES,
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val color = v.getTag(R.id.value) as? InductanceColor
                            color?.let {
                                updatePicker(color, pv_2, tv_2_color, iv_2_value, iv_2_hint, InductanceColor.TYPE.VALUE)
                                colorType.color2.putPreference(defaultPreferences, color)
                                updateResult()
                            }
                        }
                    })
            }
            "3" -> {
                // Band 3 is the multiplier in the four-band layout, so only MULTIPLE colours are
                // offered; otherwise it is a digit band using VALUES.
                if (colorType == InductanceColorType.FOUR) {
                    ColorSelectorPopup(this, InductanceColor.MULTIPLE,
                        object : View.OnClickListener {
                            override fun onClick(v: View) {
                                val color = v.getTag(R.id.value) as? InductanceColor
                                color?.let {
                                    updatePicker(color,  pv_3, tv_3_color, iv_3_value, iv_3_hint, InductanceColor.TYPE.MULTIPLE)
                                    colorType.color3.putPreference(defaultPreferences, color)
                                    updateResult()
                                }
                            }
                        })
                } else {
                    ColorSelectorPopup(this, InductanceColor.VALUES,
                        object : View.OnClickListener {
                            override fun onClick(v: View) {
                                val color = v.getTag(R.id.value) as? InductanceColor
                                color?.let {
                                    updatePicker(color, pv_3, tv_3_color, iv_3_value, iv_3_hint, InductanceColor.TYPE.VALUE)
                                    colorType.color3.putPreference(defaultPreferences, color)
                                    updateResult()
                                }
                            }
                        })
                }
            }
            "4" -> {
                ColorSelectorPopup(this, InductanceColor.MULTIPLE,
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val color = v.getTag(R.id.value) as? InductanceColor
                            color?.let {
                                updatePicker(color, pv_4, tv_4_color, iv_4_value, iv_4_hint, InductanceColor.TYPE.MULTIPLE)
                                colorType.color4.putPreference(defaultPreferences, color)
                                updateResult()
                            }
                        }
                    })
            }
            "last" -> {
                // The last column's role depends on layout: with three bands it is the multiplier
                // stored in color3; with four it is the tolerance stored in color4 using RANGE
                // colours. Any other type returns without a popup.
                when (colorType) {
                    InductanceColorType.THREE -> {
                        ColorSelectorPopup(this, InductanceColor.MULTIPLE,
                            object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    val color = v.getTag(R.id.value) as? InductanceColor
                                    color?.let {
                                        updatePicker(color, pv_last, tv_last_color, iv_last_value, iv_last_hint, InductanceColor.TYPE.MULTIPLE)
                                        colorType.color3.putPreference(defaultPreferences, color)
                                        updateResult()
                                    }
                                }
                            })
                    }
                    InductanceColorType.FOUR -> {
                        ColorSelectorPopup(this, InductanceColor.RANGE,
                            object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    val color = v.getTag(R.id.value) as? InductanceColor
                                    color?.let {
                                        updatePicker(color,  pv_last,  tv_last_color,  iv_last_value,  iv_last_hint, InductanceColor.TYPE.RANGE)
                                        colorType.color4.putPreference(defaultPreferences, color)
                                        updateResult()
                                    }
                                }
                            })
                    }
                    else -> return
                }
            }
            else -> return
        }

        // Opens the chosen popup anchored below the tapped band column.
        popup.showAsDropDown(view)
    }

    // Redraws one column only; it neither saves nor recomputes, so callers must do both. The type
    // picks which of the colour's images to show (digit, multiplier or tolerance) and the matching
    // hint drawable; any other type leaves both images unchanged.
    private fun updatePicker(color: InductanceColor, picker: PickerView, colorName: TextView, valueImage: ImageView, hintImage: ImageView, type: InductanceColor.TYPE) {
        picker.setBackgroundColor(color.color)
        colorName.setText(color.nameColor)
        when (type) {
            InductanceColor.TYPE.VALUE -> {
                valueImage.setImageResource(color.valueImage)
                hintImage.setImageResource(R.drawable.hint_read)
            }
            InductanceColor.TYPE.MULTIPLE -> {
                valueImage.setImageResource(color.multipleImage)
                hintImage.setImageResource(R.drawable.hint_multiple)
            }
            InductanceColor.TYPE.RANGE -> {
                valueImage.setImageResource(color.rangeImage)
                hintImage.setImageResource(R.drawable.hint_range)
            }
            else -> {
            }
        }
    }

    // Guarded against repeated taps like the other handlers, then opens ActivityHelpResistance.
    fun onClickHelp(view: View) {
        if (DeviceUtil.isFastClick()) {
            return
        }
        openActivity(ActivityHelpResistance::class.java)
    }

    // Steps the tapped band to the next colour in its allowed list; passes false to adjustColor,
    // while onClickPre below passes true to step back. Both share the VIP gate used by
    // onClickColor.
    fun onClickNext(view: View) {
        if (DeviceUtil.isFastClick()) {
            return
        }
        if (AdHelper.shouldShowVip(defaultPreferences)) {
            if (AdHelper.checkDailyLimit(this, 5)) {
                VipOpenDialog(this@ActivityToolInductance).show()
                return
            }
        }
        adjustColor(view, false)
    }

    fun onClickPre(view: View) {
        if (DeviceUtil.isFastClick()) {
            return
        }
        if (AdHelper.shouldShowVip(defaultPreferences)) {
            if (AdHelper.checkDailyLimit(this, 5)) {
                VipOpenDialog(this@ActivityToolInductance).show()
                return
            }
        }
        adjustColor(view, true)
    }

    fun onClickRecord(view: View) {

    }

    // Reverses the band order so the code can be read from the other end. With three bands only
    // color1 and color3 swap, so a stored A in color1 and B in color3 become B and A, and color2
    // stays. With four bands the order fully reverses: 1↔4 and 2↔3. Colours change roles in the
    // swap, so one with a negative value, multiple or range for its new role makes updateResult
    // show the invalid-code text.
    fun onClickReverse(view: View) {
        if (DeviceUtil.isFastClick()) {
            return
        }
        when (colorType) {
            InductanceColorType.THREE -> {
                val first = colorType.color1.getPreference(defaultPreferences)
                val last = colorType.color3.getPreference(defaultPreferences)
                colorType.color1.putPreference(defaultPreferences, last)
                colorType.color3.putPreference(defaultPreferences, first)
                // Each swapped colour is drawn in the role of its new column; pv_2 needs no redraw
                // in the three-band case because color2 is unchanged.
                updatePicker(last, pv_1, tv_1_color, iv_1_value, iv_1_hint, InductanceColor.TYPE.VALUE)

                updatePicker(first, pv_last, tv_last_color, iv_last_value, iv_last_hint, InductanceColor.TYPE.MULTIPLE)
            }
            InductanceColorType.FOUR -> {
                val first = colorType.color1.getPreference(defaultPreferences)
                val second = colorType.color2.getPreference(defaultPreferences)
                val third = colorType.color3.getPreference(defaultPreferences)
                val fourth = colorType.color4.getPreference(defaultPreferences)

                colorType.color1.putPreference(defaultPreferences, fourth)
                colorType.color2.putPreference(defaultPreferences, third)
                colorType.color3.putPreference(defaultPreferences, second)
                colorType.color4.putPreference(defaultPreferences, first)

                updatePicker(fourth, pv_1, tv_1_color, iv_1_value, iv_1_hint, InductanceColor.TYPE.VALUE)

                updatePicker(third, pv_2, tv_2_color, iv_2_value, iv_2_hint, InductanceColor.TYPE.VALUE)

                updatePicker(second, pv_3, tv_3_color, iv_3_value, iv_3_hint, InductanceColor.TYPE.MULTIPLE)

                updatePicker(first, pv_last, tv_last_color, iv_last_value, iv_last_hint, InductanceColor.TYPE.RANGE)
            }
            else -> return
        }
        // Reached only for the three-band and four-band cases; other types return before
        // recomputing.
        updateResult()
    }

    // setContentView must run before any synthetic view reference. The spinner listener is
    // attached before applyColorType runs.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tool_inductance)

        val activity: Activity = this
        StatusBarHelper.setup(activity)

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Spinner position 0 maps to three bands and 1 to four; any other position is
                // ignored.
                val num = position + 3
                val type = when (num) {
                    3 -> InductanceColorType.THREE
                    4 -> InductanceColorType.FOUR
                    else -> return
                }
                applyColorType(type)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }

        // Restores the last band count that applyColorType saved.
        val type = AppPreferences.inductanceType.getPreferenceNoError(defaultPreferences)
        applyColorType(type)

        // Ad loading runs only when ads are enabled, and is posted to swipeBackLayout's queue with
        // a 200 ms delay rather than run inside onCreate.
        if (AdHelper.isAdEnabled()) {
            swipeBackLayout.postDelayed(object : Runnable {
                override fun run() {
                    AdLoader.loadBannerAd(activity, flb0)
                    AdLoader.loadAd(activity, fl0)
                    AdLoader.showPopupAd(activity, 20, 1, true)
                    AdLoader.loadAd(activity, fl1)
                    AdLoader.loadAd(activity, fl2)
                }
            }, 200)

        }
    }

    // The early return when the type is unchanged also absorbs the spinner callback that
    // setSelection may fire, so the two cannot loop. The rest saves the type, recomputes, then
    // configures the columns and redraws every visible band from its stored colour.
    private fun applyColorType(type: InductanceColorType) {
        if (::colorType.isInitialized && colorType == type) {
            return
        }
        colorType = type
        AppPreferences.inductanceType.putPreference(defaultPreferences, colorType)
        // Can run before the pickers are redrawn, because updateResult reads the colours from
        // preferences, not from the views.
        updateResult()

        when (type) {
            InductanceColorType.THREE -> {
                // setSelection runs only when the position differs; any callback it triggers maps
                // back to the same type and hits the early return.
                if (spinner.selectedItemPosition != 0) {
                    spinner.setSelection(0, false)
                }
                // Three bands show columns 1, 2 and last; the four-band branch also reveals column
                // 3 and uses narrower 55 dp columns.
                fl_column_3.visibility = View.GONE
                fl_column_4.visibility = View.GONE
                fl_column_5.visibility = View.GONE
                // Must follow the visibility changes, since setColumnWidth sizes only columns that
                // are currently VISIBLE; hidden columns keep their old width.
                setColumnWidth(DeviceUtil.dpToPx(65))

                val first = colorType.color1.getPreference(defaultPreferences)
                updatePicker(first, pv_1, tv_1_color, iv_1_value, iv_1_hint, InductanceColor.TYPE.VALUE)

                val second = colorType.color2.getPreference(defaultPreferences)
                updatePicker(second, pv_2, tv_2_color, iv_2_value, iv_2_hint, InductanceColor.TYPE.VALUE)

                val last = colorType.color3.getPreference(defaultPreferences)
                // In the three-band layout the last column shows color3 as the multiplier.
                updatePicker(last, pv_last, tv_last_color, iv_last_value, iv_last_hint, InductanceColor.TYPE.MULTIPLE)
            }
            InductanceColorType.FOUR -> {
                if (spinner.selectedItemPosition != 1) {
                    spinner.setSelection(1, false)
                }
                if (fl_column_3.visibility != View.VISIBLE) {
                    fl_column_3.visibility = View.VISIBLE
                }
                fl_column_4.visibility = View.GONE
                fl_column_5.visibility = View.GONE
                setColumnWidth(DeviceUtil.dpToPx(55))

                val first = colorType.color1.getPreference(defaultPreferences)
                updatePicker(first, pv_1, tv_1_color, iv_1_value, iv_1_hint, InductanceColor.TYPE.VALUE)

                val second = colorType.color2.getPreference(defaultPreferences)
                updatePicker(second, pv_2, tv_2_color, iv_2_value, iv_2_hint, InductanceColor.TYPE.VALUE)

                val third = colorType.color3.getPreference(defaultPreferences)
                updatePicker(third, pv_3, tv_3_color, iv_3_value, iv_3_hint, InductanceColor.TYPE.MULTIPLE)

                val fourth = colorType.color4.getPreference(defaultPreferences)
                // In the four-band layout the last column shows color4 as the tolerance.
                updatePicker(fourth, pv_last, tv_last_color, iv_last_value, iv_last_hint, InductanceColor.TYPE.RANGE)
            }
            else -> {
                return
            }
        }
    }

    /**
     * 调整颜色值
     * true 上一个
     * false 下一个
     * */
    private fun adjustColor(view: View, before: Boolean) {
        // Moves the stored colour one step back (before = true) or forward within the list allowed
        // for the band's role. Then it redraws, saves and recomputes. Unknown tags, and a "last"
        // tap under any other layout, return before recomputing.
        val type = view.tag as String
        when (type) {
            "1" -> {
                var color = colorType.color1.getPreference(defaultPreferences)
                color = if (before) color.pre(InductanceColor.VALUES) else color.next(InductanceColor.VALUES)
                updatePicker(color, pv_1, tv_1_color, iv_1_value, iv_1_hint, InductanceColor.TYPE.VALUE)
                colorType.color1.putPreference(defaultPreferences, color)
            }
            "2" -> {
                var color = colorType.color2.getPreference(defaultPreferences)
                color = if (before) color.pre(InductanceColor.VALUES) else color.next(InductanceColor.VALUES)
                updatePicker(color, pv_2, tv_2_color, iv_2_value, iv_2_hint, InductanceColor.TYPE.VALUE)
                colorType.color2.putPreference(defaultPreferences, color)
            }
            "3" -> {
                var color = colorType.color3.getPreference(defaultPreferences)
                // Same role rule as in onClickColor: band 3 is the multiplier only in the
                // four-band layout.
                if (colorType == InductanceColorType.FOUR) {
                    color = if (before) color.pre(InductanceColor.MULTIPLE) else color.next(InductanceColor.MULTIPLE)
                    updatePicker(color,  pv_3, tv_3_color, iv_3_value, iv_3_hint, InductanceColor.TYPE.MULTIPLE)
                } else {
                    color = if (before) color.pre(InductanceColor.VALUES) else color.next(InductanceColor.VALUES)
                    updatePicker(color, pv_3, tv_3_color, iv_3_value, iv_3_hint, InductanceColor.TYPE.VALUE)
                }
                colorType.color3.putPreference(defaultPreferences, color)
            }
            "4" -> {
                var color = colorType.color4.getPreference(defaultPreferences)
                color = if (before) color.pre(InductanceColor.MULTIPLE) else color.next(InductanceColor.MULTIPLE)
                updatePicker(color, pv_4, tv_4_color, iv_4_value, iv_4_hint, InductanceColor.TYPE.MULTIPLE)
                colorType.color4.putPreference(defaultPreferences, color)
            }
            "last" -> {
                when (colorType) {
                    InductanceColorType.THREE -> {
                        var color = colorType.color3.getPreference(defaultPreferences)
                        color = if (before) color.pre(InductanceColor.MULTIPLE) else color.next(InductanceColor.MULTIPLE)
                        updatePicker(color, pv_last, tv_last_color, iv_last_value, iv_last_hint, InductanceColor.TYPE.MULTIPLE)
                        colorType.color3.putPreference(defaultPreferences, color)
                    }
                    InductanceColorType.FOUR -> {
                        var color = colorType.color4.getPreference(defaultPreferences)
                        color = if (before) color.pre(InductanceColor.RANGE) else color.next(InductanceColor.RANGE)
                        updatePicker(color,  pv_last,  tv_last_color,  iv_last_value,  iv_last_hint, InductanceColor.TYPE.RANGE)
                        colorType.color4.putPreference(defaultPreferences, color)
                    }
                    else -> return
                }
            }
            else -> return
        }
        // Runs once after any handled tag; each branch above has already saved its colour, so the
        // result matches the new band.
        updateResult()
    }

    // Only writes layoutParams.width; the new width shows on the next layout pass, which this
    // method does not request itself.
    private fun setColumnWidth(width: Int) {
        if (fl_column_1.visibility == View.VISIBLE) {
            fl_column_1.layoutParams.width = width
        }
        if (fl_column_2.visibility == View.VISIBLE) {
            fl_column_2.layoutParams.width = width
        }
        if (fl_column_3.visibility == View.VISIBLE) {
            fl_column_3.layoutParams.width = width
        }
        if (fl_column_4.visibility == View.VISIBLE) {
            fl_column_4.layoutParams.width = width
        }
        if (fl_column_5.visibility == View.VISIBLE) {
            fl_column_5.layoutParams.width = width
        }
        if (fl_column_last.visibility == View.VISIBLE) {
            fl_column_last.layoutParams.width = width
        }
    }

    // Reads every band from preferences and checks it is valid for its role. A negative value,
    // multiple or range means the colour has no meaning in that position. Then the result text
    // shows, and the range and template fields clear, and the function returns early.
    private fun updateResult() {
        when (colorType) {
            InductanceColorType.THREE -> {
                val color1 = colorType.color1.getPreference(defaultPreferences)
                val color2 = colorType.color2.getPreference(defaultPreferences)
                val color3 = colorType.color3.getPreference(defaultPreferences)

                if (color1.value < 0 || color2.value < 0 || color3.multiple < 0) {
                    tv_result.text = "无效色码"
                    tv_template.text = ""
                    tv_result_range.text = ""
                    tv_caculate.text = String.format("　计算：无效色码")
                    return
                }

                // The calculation line shows both digits joined, then the formatted multiplier;
                // for example, values 4 and 7 print as "47 x " followed by formatValue(multiple).
                val inductance = calculator.inductanceFromThreeBands(color1, color2, color3)

                tv_result.text = calculator.formatInductance(inductance)
                tv_template.text = ""
                tv_result_range.text = ""
                tv_caculate.text = String.format("　计算：%1\$d%2\$d x %3\$s",
                    color1.value, color2.value, calculator.formatValue(color3.multiple))
            }
            InductanceColorType.FOUR -> {
                val color1 = colorType.color1.getPreference(defaultPreferences)
                val color2 = colorType.color2.getPreference(defaultPreferences)
                val color3 = colorType.color3.getPreference(defaultPreferences)
                val color4 = colorType.color4.getPreference(defaultPreferences)
                if (color1.value < 0 || color2.value < 0 || color3.multiple < 0 || color4.range < 0) {
                    tv_result.text = "无效色码"
                    tv_template.text = ""
                    tv_result_range.text = ""
                    tv_caculate.text = String.format("　计算：无效色码")
                    return
                }

                val inductance = calculator.inductanceFromFourBands(color1, color2, color3, color4)
                // range is a fraction and is shown as a percent: a range of 0.05 becomes
                // formatValue(5.0), followed by "%". The same offset text is reused in the result
                // and the calculation lines.
                val offset = calculator.formatValue(color4.range * 100)
                tv_result.text = String.format("%1\$s ± %2\$s%%",
                    calculator.formatInductance(inductance), offset)
                tv_template.text = ""
                // The bounds are inductance × (1 − range) and × (1 + range); for example, 47 with
                // a range of 0.1 gives 42.3 to 51.7 before formatting.
                tv_result_range.text = String.format("%1\$s - %2\$s",
                    calculator.formatInductance(inductance * (1 - color4.range)),
                    calculator.formatInductance(inductance * (1 + color4.range)))
                tv_caculate.text = String.format("　计算：%1\$d%2\$d x %3\$s ± %4\$s%%",
                    color1.value, color2.value, calculator.formatValue(color3.multiple), offset)
            }
            else -> {
                // Any other layout leaves all result views unchanged.
                return
            }
        }
    }

}
