/*
 * Lets the user build a colour-banded resistor of three to six bands and shows the decoded
 * resistance, its tolerance bounds, an optional temperature coefficient and the arithmetic behind
 * it. Each band's chosen colour lives in shared preferences, reached through the per-band
 * Preference objects on the current ResistanceColorType. Every edit path (popup choice,
 * previous/next stepping, reversal) follows the same order: compute the new colour, redraw its
 * column with bindColorView, store it, then call updateResultText, which rereads every stored
 * band. switchColorType must run before any handler, because it sets colorType, and it keeps the
 * spinner and column layout in step with that value.
 */
package com.talretra.electronichouse.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import com.talretra.electronichouse.R
import com.talretra.electronichouse.ads.AdHelper
import com.talretra.electronichouse.common.AdHelper as VipHelper
import com.talretra.electronichouse.common.AppPreferences
import com.talretra.electronichouse.common.DeviceUtil
import com.talretra.electronichouse.common.LogUtil
import com.talretra.electronichouse.ads.VipOpenDialog
import com.talretra.electronichouse.entity.ResistanceColor
import com.talretra.electronichouse.entity.ResistanceColor.TYPE
import com.talretra.electronichouse.entity.ResistanceColorType
import com.talretra.electronichouse.net.ResistanceCalculator
import com.talretra.electronichouse.net.StatusBarHelper
import com.talretra.electronichouse.view.ColorSelectorPopup
import com.talretra.electronichouse.view.PickerView
import com.talretra.electronichouse.view.SwipeBackLayout
import com.xiaotian.prefs.Preference

/**
 * Screen-level state is only colorType plus the calculator; band colours are never cached in
 * fields and are read back from preferences each time they are needed.
 */
class ActivityToolResistance : BaseActivity() {

    /**
     * Stateless as used here: it decodes band colours into a number and formats numbers for
     * display.
     */
    private val calculator = ResistanceCalculator()
    /**
     * A getter rather than a stored value, so every access re-reads defaultPreferences from the
     * base activity instead of holding a reference taken before onCreate.
     */
    private val sharedPreferences get() = defaultPreferences

    /**
     * Current band count; it selects which band Preferences are read and which columns are shown.
     * It is first assigned in onCreate through switchColorType, and every click handler and
     * updateResultText reads it, so none of them may run before that call.
     */
    lateinit var colorType: ResistanceColorType

    /**
     * Paints one column: the colour swatch and name, plus an image chosen by the role the band
     * plays in this layout. The same colour renders differently as a digit, multiplier, tolerance
     * or temperature band, so callers must pass the role matching the column's position for the
     * current band count.
     */
    private fun bindColorView(color : ResistanceColor, pv: PickerView, tvColor: TextView, ivValue: ImageView, ivHint: ImageView, type : TYPE) {
        pv.setBackgroundColor(color.color)
        tvColor.text = color.nameColor
        // Pairs the colour's role-specific image with the generic hint for that role; the when has
        // no else branch, so a new TYPE value will not compile until it gets a case here.
        val pair = when (type) {
            TYPE.VALUE -> Pair(color.valueImage, R.drawable.hint_read)
            TYPE.MULTIPLE -> Pair(color.multipleImage, R.drawable.hint_multiple)
            TYPE.RANGE -> Pair(color.rangeImage, R.drawable.hint_range)
            TYPE.TEMPERATURE -> Pair(color.temperatureImage, R.drawable.hint_template)
        }
        ivValue.setImageResource(pair.first)
        ivHint.setImageResource(pair.second)
    }

    /**
     * Rebuilds all four result labels from the stored colours only, never from the views, so it is
     * correct whenever the preferences were written first. A negative field on the band for its
     * role marks a colour that does not belong there; all four labels then switch to the
     * invalid-code text instead of decoding.
     */
    private fun updateResultText() {
        val tvResult: TextView = findViewById(R.id.tv_result)
        val tvTemplate: TextView = findViewById(R.id.tv_template)
        val tvResultRange: TextView = findViewById(R.id.tv_result_range)
        val tvCaculate: TextView = findViewById(R.id.tv_caculate)

        // Band roles by count: three bands are digit, digit, multiplier; four add a tolerance;
        // five use three digits, multiplier, tolerance; six add a temperature band after the
        // tolerance.
        when (colorType) {
            ResistanceColorType.THREE -> {
                val c1 = colorType.color1.getPreference(sharedPreferences)
                val c2 = colorType.color2.getPreference(sharedPreferences)
                val c3 = colorType.color3.getPreference(sharedPreferences)

                // Only the field for each band's role is checked, e.g. value for digit bands and
                // multiple for the multiplier, since that is the only field decoding uses for that
                // position.
                if (c1.value < 0 || c2.value < 0 || c3.multiple < 0) {
                    tvResult.text = "无效色码"
                    tvTemplate.text = ""
                    tvResultRange.text = ""
                    tvCaculate.text = "　计算：无效色码"
                } else {
                    // Three-band layouts carry no tolerance, so the template and range labels are
                    // cleared rather than left showing values from a previous band count.
                    val result = calculator.decodeThreeBand(c1, c2, c3)
                    tvResult.text = calculator.formatResistance(result)
                    tvTemplate.text = ""
                    tvResultRange.text = ""
                    val multipleText = calculator.formatNumber(c3.multiple)
                    // The two digits print side by side with no separator, so digits 4 and 7 with
                    // a multiplier text of 100 give "47 x 100" after the label prefix.
                    tvCaculate.text = "　计算：%1\$d%2\$d x %3\$s".format(c1.value, c2.value, multipleText)
                }
            }

            ResistanceColorType.FOUR -> {
                val c1 = colorType.color1.getPreference(sharedPreferences)
                val c2 = colorType.color2.getPreference(sharedPreferences)
                val c3 = colorType.color3.getPreference(sharedPreferences)
                val c4 = colorType.color4.getPreference(sharedPreferences)

                if (c1.value < 0 || c2.value < 0 || c3.multiple < 0 || c4.range < 0) {
                    tvResult.text = "无效色码"
                    tvTemplate.text = ""
                    tvResultRange.text = ""
                    tvCaculate.text = "　计算：无效色码"
                } else {
                    val result = calculator.decodeFourBand(c1, c2, c3, c4)
                    // Range is used as a fraction: it is multiplied by 100 for the percent text
                    // and used directly in the bound arithmetic.
                    val rangePercent = calculator.formatNumber(c4.range * 100)
                    tvResult.text = "%1\$s ± %2\$s%%".format(
                        calculator.formatResistance(result),
                        rangePercent
                    )
                    tvTemplate.text = ""
                    // Bounds are result times one minus and one plus the range; a result of 1000
                    // with range 0.05 gives 950 and 1050 before formatting.
                    tvResultRange.text = "%1\$s - %2\$s".format(
                        calculator.formatResistance(result * (1 - c4.range)),
                        calculator.formatResistance(result * (1 + c4.range))
                    )
                    val multipleText = calculator.formatNumber(c3.multiple)
                    tvCaculate.text = "　计算：%1\$d%2\$d x %3\$s ± %4\$s%%".format(c1.value, c2.value, multipleText, rangePercent)
                }
            }

            ResistanceColorType.FIVE -> {
                val c1 = colorType.color1.getPreference(sharedPreferences)
                val c2 = colorType.color2.getPreference(sharedPreferences)
                val c3 = colorType.color3.getPreference(sharedPreferences)
                val c4 = colorType.color4.getPreference(sharedPreferences)
                val c5 = colorType.color5.getPreference(sharedPreferences)

                // Five bands use three digit bands, so color3 is checked on value here, whereas
                // the four-band case checks color3 on multiple.
                if (c1.value < 0 || c2.value < 0 || c3.value < 0 || c4.multiple < 0 || c5.range < 0) {
                    tvResult.text = "无效色码"
                    tvTemplate.text = ""
                    tvResultRange.text = ""
                    tvCaculate.text = "　计算：无效色码"
                } else {
                    // Same display as the four-band case, except a third digit joins the
                    // calculation text and the tolerance comes from the fifth band.
                    val result = calculator.decodeFiveBand(c1, c2, c3, c4, c5)
                    val rangePercent = calculator.formatNumber(c5.range * 100)
                    tvResult.text = "%1\$s ± %2\$s%%".format(
                        calculator.formatResistance(result),
                        rangePercent
                    )
                    tvTemplate.text = ""
                    tvResultRange.text = "%1\$s - %2\$s".format(
                        calculator.formatResistance(result * (1 - c5.range)),
                        calculator.formatResistance(result * (1 + c5.range))
                    )
                    val multipleText = calculator.formatNumber(c4.multiple)
                    tvCaculate.text = "　计算：%1\$d%2\$d%3\$d x %4\$s ± %5\$s%%".format(
                        c1.value, c2.value, c3.value, multipleText, rangePercent
                    )
                }
            }

            ResistanceColorType.SIX -> {
                val c1 = colorType.color1.getPreference(sharedPreferences)
                val c2 = colorType.color2.getPreference(sharedPreferences)
                val c3 = colorType.color3.getPreference(sharedPreferences)
                val c4 = colorType.color4.getPreference(sharedPreferences)
                val c5 = colorType.color5.getPreference(sharedPreferences)
                val c6 = colorType.color6.getPreference(sharedPreferences)

                // Adds the sixth band's temperature field to the check; only the first five bands
                // feed the resistance value.
                if (c1.value < 0 || c2.value < 0 || c3.value < 0 || c4.multiple < 0 || c5.range < 0 || c6.temperature < 0) {
                    tvResult.text = "无效色码"
                    tvTemplate.text = ""
                    tvResultRange.text = ""
                    tvCaculate.text = "　计算：无效色码"
                } else {
                    // The numeric result comes from the first five bands; the sixth band only
                    // contributes the TCR text below.
                    val result = calculator.decodeFiveBand(c1, c2, c3, c4, c5)
                    val rangePercent = calculator.formatNumber(c5.range * 100)
                    tvResult.text = "%1\$s ± %2\$s%%".format(
                        calculator.formatResistance(result),
                        rangePercent
                    )
                    // The temperature field is printed as an integer through %d.
                    tvTemplate.text = "TCR: %1\$d ppm/KΩ".format(c6.temperature)
                    tvResultRange.text = "%1\$s - %2\$s".format(
                        calculator.formatResistance(result * (1 - c5.range)),
                        calculator.formatResistance(result * (1 + c5.range))
                    )
                    val multipleText = calculator.formatNumber(c4.multiple)
                    tvCaculate.text = "　计算：%1\$d%2\$d%3\$d x %4\$s ± %5\$s%%".format(
                        c1.value, c2.value, c3.value, multipleText, rangePercent
                    )
                }
            }
        }
    }

    /**
     * Moves one column's colour one step backward or forward within the colour list valid for that
     * column's role, redraws it, stores it and refreshes the result. The view's tag, a String,
     * names the column; tags outside the known set return without touching anything.
     */
    private fun stepColor(v : View, isPre : Boolean) {
        val tag = v.tag as String
        when (tag) {
            "1" -> {
                val c1 = colorType.color1.getPreference(sharedPreferences)
                // The first two columns are always digit bands, so they step through the digit
                // list regardless of band count.
                val newColor = if (isPre) c1.pre(ResistanceColor.VALUES) else c1.next(ResistanceColor.VALUES)
                val pv: PickerView = findViewById(R.id.pv_1)
                val tvColor: TextView = findViewById(R.id.tv_1_color)
                val ivValue: ImageView = findViewById(R.id.iv_1_value)
                val ivHint: ImageView = findViewById(R.id.iv_1_hint)
                bindColorView(newColor, pv, tvColor, ivValue, ivHint, TYPE.VALUE)
                // Stored after drawing but before updateResultText below, which reads the new
                // colour back from preferences.
                colorType.color1.putPreference(sharedPreferences, newColor)
            }
            "2" -> {
                val c2 = colorType.color2.getPreference(sharedPreferences)
                val newColor = if (isPre) c2.pre(ResistanceColor.VALUES) else c2.next(ResistanceColor.VALUES)
                val pv: PickerView = findViewById(R.id.pv_2)
                val tvColor: TextView = findViewById(R.id.tv_2_color)
                val ivValue: ImageView = findViewById(R.id.iv_2_value)
                val ivHint: ImageView = findViewById(R.id.iv_2_hint)
                bindColorView(newColor, pv, tvColor, ivValue, ivHint, TYPE.VALUE)
                colorType.color2.putPreference(sharedPreferences, newColor)
            }
            "3" -> {
                val c3 = colorType.color3.getPreference(sharedPreferences)
                // Column 3 is the multiplier in four-band mode and a digit in five- and six-band
                // modes; in three-band mode it is hidden and the multiplier sits in the last
                // column instead.
                val newColor = if (colorType == ResistanceColorType.FOUR) {
                    if (isPre) c3.pre(ResistanceColor.MULTIPLE) else c3.next(ResistanceColor.MULTIPLE)
                } else {
                    if (isPre) c3.pre(ResistanceColor.VALUES) else c3.next(ResistanceColor.VALUES)
                }
                val pv: PickerView = findViewById(R.id.pv_3)
                val tvColor: TextView = findViewById(R.id.tv_3_color)
                val ivValue: ImageView = findViewById(R.id.iv_3_value)
                val ivHint: ImageView = findViewById(R.id.iv_3_hint)
                // The image role must match the list chosen above, or the column would show a
                // digit image for a multiplier colour.
                val type = if (colorType == ResistanceColorType.FOUR) TYPE.MULTIPLE else TYPE.VALUE
                bindColorView(newColor, pv, tvColor, ivValue, ivHint, type)
                colorType.color3.putPreference(sharedPreferences, newColor)
            }
            "4" -> {
                val c4 = colorType.color4.getPreference(sharedPreferences)
                val newColor = if (isPre) c4.pre(ResistanceColor.MULTIPLE) else c4.next(ResistanceColor.MULTIPLE)
                val pv: PickerView = findViewById(R.id.pv_4)
                val tvColor: TextView = findViewById(R.id.tv_4_color)
                val ivValue: ImageView = findViewById(R.id.iv_4_value)
                val ivHint: ImageView = findViewById(R.id.iv_4_hint)
                bindColorView(newColor, pv, tvColor, ivValue, ivHint, TYPE.MULTIPLE)
                colorType.color4.putPreference(sharedPreferences, newColor)
            }
            "5" -> {
                val c5 = colorType.color5.getPreference(sharedPreferences)
                val newColor = if (isPre) c5.pre(ResistanceColor.RANGE) else c5.next(ResistanceColor.RANGE)
                val pv: PickerView = findViewById(R.id.pv_5)
                val tvColor: TextView = findViewById(R.id.tv_5_color)
                val ivValue: ImageView = findViewById(R.id.iv_5_value)
                val ivHint: ImageView = findViewById(R.id.iv_5_hint)
                bindColorView(newColor, pv, tvColor, ivValue, ivHint, TYPE.RANGE)
                colorType.color5.putPreference(sharedPreferences, newColor)
            }
            "last" -> {
                // The last column always shows the final band, whose Preference and role depend on
                // the band count, so both are chosen first and then shared by one step-and-store
                // path.
                val colorPreference: Preference<ResistanceColor>
                val pv: PickerView = findViewById(R.id.pv_last)
                val tvColor: TextView = findViewById(R.id.tv_last_color)
                val ivValue: ImageView = findViewById(R.id.iv_last_value)
                val ivHint: ImageView = findViewById(R.id.iv_last_hint)
                val type: TYPE
                // The mapping matches the one in switchColorType and the popup in onClickColor:
                // three bands end on the multiplier, four and five on tolerance, six on
                // temperature.
                when (colorType) {
                    ResistanceColorType.THREE -> {
                        colorPreference = colorType.color3
                        type = TYPE.MULTIPLE
                    }
                    ResistanceColorType.FOUR -> {
                        colorPreference = colorType.color4
                        type = TYPE.RANGE
                    }
                    ResistanceColorType.FIVE -> {
                        colorPreference = colorType.color5
                        type = TYPE.RANGE
                    }
                    ResistanceColorType.SIX -> {
                        colorPreference = colorType.color6
                        type = TYPE.TEMPERATURE
                    }
                    else -> return
                }
                val color = colorPreference.getPreference(sharedPreferences)
                // The colour list follows the role chosen above: multiplier, tolerance, else
                // temperature.
                val newColor = if (isPre) color.pre(if (type == TYPE.MULTIPLE) ResistanceColor.MULTIPLE else if (type == TYPE.RANGE) ResistanceColor.RANGE else ResistanceColor.TEMPERATURE)
                               else color.next(if (type == TYPE.MULTIPLE) ResistanceColor.MULTIPLE else if (type == TYPE.RANGE) ResistanceColor.RANGE else ResistanceColor.TEMPERATURE)
                bindColorView(newColor, pv, tvColor, ivValue, ivHint, type)
                colorPreference.putPreference(sharedPreferences, newColor)
            }
            else -> return
        }
        // Reached only by the tag branches that did not return, so each successful step refreshes
        // the result once.
        updateResultText()
    }

    /**
     * Sets a fixed width on every currently visible band column; hidden columns keep their old
     * width. Callers must set visibility first so newly shown columns are included.
     */
    private fun setColumnWidth(width: Int) {
        val columns = listOf(
            R.id.fl_column_1,
            R.id.fl_column_2,
            R.id.fl_column_3,
            R.id.fl_column_4,
            R.id.fl_column_5,
            R.id.fl_column_last
        )
        for (columnId in columns) {
            val col: FrameLayout = findViewById(columnId)
            // Only the layout params field is changed here; the visibility changes made just
            // before in switchColorType accompany it.
            if (col.visibility == View.VISIBLE) {
                col.layoutParams.width = width
            }
        }
    }

    /**
     * Switches the layout to a band count: shows or hides columns 3 to 5, sizes the visible
     * columns, syncs the spinner, stores the choice and redraws every visible column from that
     * count's stored colours. The last column always carries the final band, so the band drawn
     * there changes with the count.
     */
    fun switchColorType(type: ResistanceColorType) {
        // The popup ad runs on every call when ads are enabled, before the same-type check, so
        // repeated calls with an unchanged type still reach it.
        if (VipHelper.isAdEnabled()) {
            AdHelper.showPopupAd(activity, 50, 1, false)
        }
        // Stops re-entry: setSelection below can cause the spinner listener to call back here with
        // the same type, which then returns at this point instead of redrawing again.
        if (this::colorType.isInitialized && this.colorType == type) {
            return
        }
        this.colorType = type
        // Stored so that onCreate can restore the last band count through
        // AppPreferences.resistanceType.
        AppPreferences.resistanceType.putPreference(sharedPreferences, this.colorType)
        // Safe to run before the columns are redrawn, since it reads only the stored colours of
        // the new colorType.
        updateResultText()
        when (type) {
            ResistanceColorType.THREE -> {
                val spinner: AppCompatSpinner = findViewById(R.id.spinner)
                // Position index equals band count minus three, matching the spinner listener in
                // onCreate; the selection is only changed when it differs.
                if (spinner.selectedItemPosition != 0) {
                    spinner.setSelection(0, false)
                }
                // Three bands use only columns 1, 2 and last, so all three middle columns are
                // hidden.
                findViewById<FrameLayout>(R.id.fl_column_3).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_column_4).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_column_5).visibility = View.GONE
                // Fewer visible columns get wider widths: 65dp for three bands down to 40dp for
                // six.
                setColumnWidth(DeviceUtil.dpToPx(65))
                colorType.color1.getPreference(sharedPreferences).let {
                    bindColorView(it, findViewById(R.id.pv_1), findViewById(R.id.tv_1_color), findViewById(R.id.iv_1_value), findViewById(R.id.iv_1_hint), TYPE.VALUE)
                }
                colorType.color2.getPreference(sharedPreferences).let {
                    bindColorView(it, findViewById(R.id.pv_2), findViewById(R.id.tv_2_color), findViewById(R.id.iv_2_value), findViewById(R.id.iv_2_hint), TYPE.VALUE)
                }
                // The three-band multiplier is color3 but is drawn in the last column, because
                // column 3 is hidden in this layout.
                colorType.color3.getPreference(sharedPreferences).let {
                    bindColorView(it, findViewById(R.id.pv_last), findViewById(R.id.tv_last_color), findViewById(R.id.iv_last_value), findViewById(R.id.iv_last_hint), TYPE.MULTIPLE)
                }
            }
            ResistanceColorType.FOUR -> {
                val spinner: AppCompatSpinner = findViewById(R.id.spinner)
                if (spinner.selectedItemPosition != 1) {
                    spinner.setSelection(1, false)
                }
                // Coming from three bands column 3 is hidden, so it is made visible before
                // setColumnWidth, which only sizes visible columns.
                if (findViewById<FrameLayout>(R.id.fl_column_3).visibility != View.VISIBLE) {
                    findViewById<FrameLayout>(R.id.fl_column_3).visibility = View.VISIBLE
                }
                findViewById<FrameLayout>(R.id.fl_column_4).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_column_5).visibility = View.GONE
                // Four visible columns at 55dp each.
                setColumnWidth(DeviceUtil.dpToPx(55))
                colorType.color1.getPreference(sharedPreferences).let {
                    bindColorView(it, findViewById(R.id.pv_1), findViewById(R.id.tv_1_color), findViewById(R.id.iv_1_value), findViewById(R.id.iv_1_hint), TYPE.VALUE)
                }
                colorType.color2.getPreference(sharedPreferences).let {
                    bindColorView(it, findViewById(R.id.pv_2), findViewById(R.id.tv_2_color), findViewById(R.id.iv_2_value), findViewById(R.id.iv_2_hint), TYPE.VALUE)
                }
                colorType.color3.getPreference(sharedPreferences).let {
                    bindColorView(it, findViewById(R.id.pv_3), findViewById(R.id.tv_3_color), findViewById(R.id.iv_3_value), findViewById(R.id.iv_3_hint), TYPE.MULTIPLE)
                }
                colorType.color4.getPreference(sharedPreferences).let {
                    bindColorView(it, findViewById(R.id.pv_last), findViewById(R.id.tv_last_color), findViewById(R.id.iv_last_value), findViewById(R.id.iv_last_hint), TYPE.RANGE)
                }
            }
            ResistanceColorType.FIVE -> {
                val spinner: AppCompatSpinner = findViewById(R.id.spinner)
                if (spinner.selectedItemPosition != 2) {
                    spinner.setSelection(2, false)
                }
                if (findViewById<FrameLayout>(R.id.fl_column_3).visibility != View.VISIBLE) {
                    findViewById<FrameLayout>(R.id.fl_column_3).visibility = View.VISIBLE
                }
                if (findViewById<FrameLayout>(R.id.fl_column_4).visibility != View.VISIBLE) {
                    findViewById<FrameLayout>(R.id.fl_column_4).visibility = View.VISIBLE
                }
                findViewById<FrameLayout>(R.id.fl_column_5).visibility = View.GONE
                setColumnWidth(DeviceUtil.dpToPx(45))
                colorType.color1.getPreference(sharedPreferences).let {
                    bindColorView(it, findViewById(R.id.pv_1), findViewById(R.id.tv_1_color), findViewById(R.id.iv_1_value), findViewById(R.id.iv_1_hint), TYPE.VALUE)
                }
                colorType.color2.getPreference(sharedPreferences).let {
                    bindColorView(it, findViewById(R.id.pv_2), findViewById(R.id.tv_2_color), findViewById(R.id.iv_2_value), findViewById(R.id.iv_2_hint), TYPE.VALUE)
                }
                colorType.color3.getPreference(sharedPreferences).let {
                    bindColorView(it, findViewById(R.id.pv_3), findViewById(R.id.tv_3_color), findViewById(R.id.iv_3_value), findViewById(R.id.iv_3_hint), TYPE.VALUE)
                }
                colorType.color4.getPreference(sharedPreferences).let {
                    bindColorView(it, findViewById(R.id.pv_4), findViewById(R.id.tv_4_color), findViewById(R.id.iv_4_value), findViewById(R.id.iv_4_hint), TYPE.MULTIPLE)
                }
                colorType.color5.getPreference(sharedPreferences).let {
                    bindColorView(it, findViewById(R.id.pv_last), findViewById(R.id.tv_last_color), findViewById(R.id.iv_last_value), findViewById(R.id.iv_last_hint), TYPE.RANGE)
                }
            }
            ResistanceColorType.SIX -> {
                val spinner: AppCompatSpinner = findViewById(R.id.spinner)
                if (spinner.selectedItemPosition != 3) {
                    spinner.setSelection(3, false)
                }
                if (findViewById<FrameLayout>(R.id.fl_column_3).visibility != View.VISIBLE) {
                    findViewById<FrameLayout>(R.id.fl_column_3).visibility = View.VISIBLE
                }
                if (findViewById<FrameLayout>(R.id.fl_column_4).visibility != View.VISIBLE) {
                    findViewById<FrameLayout>(R.id.fl_column_4).visibility = View.VISIBLE
                }
                if (findViewById<FrameLayout>(R.id.fl_column_5).visibility != View.VISIBLE) {
                    findViewById<FrameLayout>(R.id.fl_column_5).visibility = View.VISIBLE
                }
                // All six columns are visible here, so each gets 40dp.
                setColumnWidth(DeviceUtil.dpToPx(40))
                colorType.color1.getPreference(sharedPreferences).let {
                    bindColorView(it, findViewById(R.id.pv_1), findViewById(R.id.tv_1_color), findViewById(R.id.iv_1_value), findViewById(R.id.iv_1_hint), TYPE.VALUE)
                }
                colorType.color2.getPreference(sharedPreferences).let {
                    bindColorView(it, findViewById(R.id.pv_2), findViewById(R.id.tv_2_color), findViewById(R.id.iv_2_value), findViewById(R.id.iv_2_hint), TYPE.VALUE)
                }
                colorType.color3.getPreference(sharedPreferences).let {
                    bindColorView(it, findViewById(R.id.pv_3), findViewById(R.id.tv_3_color), findViewById(R.id.iv_3_value), findViewById(R.id.iv_3_hint), TYPE.VALUE)
                }
                colorType.color4.getPreference(sharedPreferences).let {
                    bindColorView(it, findViewById(R.id.pv_4), findViewById(R.id.tv_4_color), findViewById(R.id.iv_4_value), findViewById(R.id.iv_4_hint), TYPE.MULTIPLE)
                }
                colorType.color5.getPreference(sharedPreferences).let {
                    bindColorView(it, findViewById(R.id.pv_5), findViewById(R.id.tv_5_color), findViewById(R.id.iv_5_value), findViewById(R.id.iv_5_hint), TYPE.RANGE)
                }
                colorType.color6.getPreference(sharedPreferences).let {
                    bindColorView(it, findViewById(R.id.pv_last), findViewById(R.id.tv_last_color), findViewById(R.id.iv_last_value), findViewById(R.id.iv_last_hint), TYPE.TEMPERATURE)
                }
            }
        }
    }

    /**
     * The fast-click guard drops a second tap that arrives too soon after the first before
     * finishing.
     */
    override fun onClickBack(view: View) {
        if (DeviceUtil.isFastClick()) return
        finish()
    }

    /**
     * Opens a colour popup for the tapped column, listing only colours valid for that column's
     * role, and applies the picked colour when an item is tapped. The picked ResistanceColor is
     * read from the item's tag under R.id.value; items without it are ignored. When the premium
     * check blocks the action, the premium dialog is shown instead.
     */
    fun onClickColor(view : View) {
        if (DeviceUtil.isFastClick()) return
        LogUtil.info("onClickColor" + view.tag)
        // The popup opens unless both the premium check and the daily-limit check hold; this is
        // the exact negation of the guard in onClickNext and onClickPre.
        if (!VipHelper.shouldShowVip(sharedPreferences) || !VipHelper.checkDailyLimit(this, 5)) {
            // The listener is built before the popup and captures the tapped column's view, so the
            // later item tap knows which column to update.
            val listener = View.OnClickListener { item ->
                (item.getTag(R.id.value) as? ResistanceColor)?.run {
                    // Inside run, this is the picked ResistanceColor, not the activity; the
                    // findViewById calls still resolve on the enclosing activity.
                    when (view.tag) {
                        "1" -> {
                            val pv: PickerView = findViewById(R.id.pv_1)
                            val tvColor: TextView = findViewById(R.id.tv_1_color)
                            val ivValue: ImageView = findViewById(R.id.iv_1_value)
                            val ivHint: ImageView = findViewById(R.id.iv_1_hint)
                            bindColorView(this, pv, tvColor, ivValue, ivHint, TYPE.VALUE)

                            colorType.color1.putPreference(sharedPreferences, this)
                            updateResultText()
                        }
                        "2" -> {
                            val pv: PickerView = findViewById(R.id.pv_2)
                            val tvColor: TextView = findViewById(R.id.tv_2_color)
                            val ivValue: ImageView = findViewById(R.id.iv_2_value)
                            val ivHint: ImageView = findViewById(R.id.iv_2_hint)
                            bindColorView(this, pv, tvColor, ivValue, ivHint, TYPE.VALUE)

                            colorType.color2.putPreference(sharedPreferences, this)
                            updateResultText()
                        }
                        "3" -> {
                            val pv: PickerView = findViewById(R.id.pv_3)
                            val tvColor: TextView = findViewById(R.id.tv_3_color)
                            val ivValue: ImageView = findViewById(R.id.iv_3_value)
                            val ivHint: ImageView = findViewById(R.id.iv_3_hint)
                            val type = if (colorType == ResistanceColorType.FOUR) TYPE.MULTIPLE else TYPE.VALUE
                            bindColorView(this, pv, tvColor, ivValue, ivHint, type)

                            colorType.color3.putPreference(sharedPreferences, this)
                            updateResultText()
                        }
                        "4" -> {
                            val pv: PickerView = findViewById(R.id.pv_4)
                            val tvColor: TextView = findViewById(R.id.tv_4_color)
                            val ivValue: ImageView = findViewById(R.id.iv_4_value)
                            val ivHint: ImageView = findViewById(R.id.iv_4_hint)
                            bindColorView(this, pv, tvColor, ivValue, ivHint, TYPE.MULTIPLE)

                            colorType.color4.putPreference(sharedPreferences, this)
                            updateResultText()
                        }
                        "5" -> {
                            val pv: PickerView = findViewById(R.id.pv_5)
                            val tvColor: TextView = findViewById(R.id.tv_5_color)
                            val ivValue: ImageView = findViewById(R.id.iv_5_value)
                            val ivHint: ImageView = findViewById(R.id.iv_5_hint)
                            bindColorView(this, pv, tvColor, ivValue, ivHint, TYPE.RANGE)

                            colorType.color5.putPreference(sharedPreferences, this)
                            updateResultText()
                        }
                        "last" -> {
                            // Chooses the final band's Preference and role for the current count,
                            // as stepColor does for the last column.
                            when (colorType) {
                                ResistanceColorType.THREE -> {
                                    val pv: PickerView = findViewById(R.id.pv_last)
                                    val tvColor: TextView = findViewById(R.id.tv_last_color)
                                    val ivValue: ImageView = findViewById(R.id.iv_last_value)
                                    val ivHint: ImageView = findViewById(R.id.iv_last_hint)
                                    bindColorView(this, pv, tvColor, ivValue, ivHint, TYPE.MULTIPLE)

                                    colorType.color3.putPreference(sharedPreferences, this)
                                    updateResultText()
                                }
                                ResistanceColorType.FOUR -> {
                                    val pv: PickerView = findViewById(R.id.pv_last)
                                    val tvColor: TextView = findViewById(R.id.tv_last_color)
                                    val ivValue: ImageView = findViewById(R.id.iv_last_value)
                                    val ivHint: ImageView = findViewById(R.id.iv_last_hint)
                                    bindColorView(this, pv, tvColor, ivValue, ivHint, TYPE.RANGE)

                                    colorType.color4.putPreference(sharedPreferences, this)
                                    updateResultText()
                                }
                                ResistanceColorType.FIVE -> {
                                    val pv: PickerView = findViewById(R.id.pv_last)
                                    val tvColor: TextView = findViewById(R.id.tv_last_color)
                                    val ivValue: ImageView = findViewById(R.id.iv_last_value)
                                    val ivHint: ImageView = findViewById(R.id.iv_last_hint)
                                    bindColorView(this, pv, tvColor, ivValue, ivHint, TYPE.RANGE)

                                    colorType.color5.putPreference(sharedPreferences, this)
                                    updateResultText()
                                }
                                ResistanceColorType.SIX -> {
                                    val pv: PickerView = findViewById(R.id.pv_last)
                                    val tvColor: TextView = findViewById(R.id.tv_last_color)
                                    val ivValue: ImageView = findViewById(R.id.iv_last_value)
                                    val ivHint: ImageView = findViewById(R.id.iv_last_hint)
                                    bindColorView(this, pv, tvColor, ivValue, ivHint, TYPE.TEMPERATURE)
                                    colorType.color6.putPreference(sharedPreferences, this)
                                    updateResultText()
                                }
                            }
                        }
                    }
                }
            }
            // Each column's popup offers only the list valid for its role, so a pick can never
            // place, say, a temperature colour in a digit slot through this path.
            when (view.tag as String) {
                "1" -> {
                    ColorSelectorPopup(
                        this,
                        ResistanceColor.VALUES,
                        listener
                    ).showAsDropDown(view)
                }
                "2" -> {
                    ColorSelectorPopup(
                        this,
                        ResistanceColor.VALUES,
                        listener
                    ).showAsDropDown(view)
                }
                "3" -> {
                    // Same four-band multiplier rule as in stepColor: column 3 lists multipliers
                    // only when there are four bands.
                    ColorSelectorPopup(
                        this,
                        if (colorType == ResistanceColorType.FOUR) ResistanceColor.MULTIPLE else ResistanceColor.VALUES,
                        listener
                    ).showAsDropDown(view)
                }
                "4" -> {
                    ColorSelectorPopup(
                        this,
                        ResistanceColor.MULTIPLE,
                        listener
                    ).showAsDropDown(view)
                }
                "5" -> {
                    ColorSelectorPopup(
                        this,
                        ResistanceColor.RANGE,
                        listener
                    ).showAsDropDown(view)
                }
                "last" -> {
                    // The last column's list follows the final band's role, matching the
                    // listener's branches above.
                    ColorSelectorPopup(
                        this,
                        when (colorType) {
                            ResistanceColorType.THREE -> ResistanceColor.MULTIPLE
                            ResistanceColorType.FOUR -> ResistanceColor.RANGE
                            ResistanceColorType.FIVE -> ResistanceColor.RANGE
                            ResistanceColorType.SIX -> ResistanceColor.TEMPERATURE
                        },
                        listener
                    ).showAsDropDown(view)
                }
            }
        } else {
            // Shown in place of the popup when the check above blocks the action.
            VipOpenDialog(this).show()
        }
    }

    /**
     * Opens a reference page about colour-band resistors in the in-app HTML screen.
     */
    fun onClickHelp(view: View) {
        if (DeviceUtil.isFastClick()) return
        HtmlActivity.openUrl(this, "https://baike.baidu.com/item/%E8%89%B2%E7%8E%AF%E7%94%B5%E9%98%BB/11031313")
    }

    /**
     * Steps the tapped column's colour forward; it is blocked by the same premium and daily-limit
     * check as the popup, which then shows the premium dialog and returns.
     */
    fun onClickNext(view : View) {
        if (DeviceUtil.isFastClick()) return
        if (VipHelper.shouldShowVip(sharedPreferences) && VipHelper.checkDailyLimit(this, 5)) {
            VipOpenDialog(this).show()
            return
        }
        stepColor(view, false)
    }

    /**
     * Steps the tapped column's colour backward, behind the same gate as onClickNext.
     */
    fun onClickPre(view : View) {
        if (DeviceUtil.isFastClick()) return
        if (VipHelper.shouldShowVip(sharedPreferences) && VipHelper.checkDailyLimit(this, 5)) {
            VipOpenDialog(this).show()
            return
        }
        stepColor(view, true)
    }

    /**
     * Runs only the fast-click guard and the premium gate; no further action follows the check.
     */
    fun onClickRecord(view: View) {
        if (DeviceUtil.isFastClick()) return
        if (VipHelper.shouldShowVip(sharedPreferences) && VipHelper.checkDailyLimit(this, 5)) {
            VipOpenDialog(this).show()
            return
        }
    }

    /**
     * Reverses the band order, as when reading the resistor from its other end: first and last
     * swap, second and second-to-last swap, and so on. Colours are stored and redrawn into their
     * mirrored slots with the role of the new position. If a moved colour has a negative field for
     * its new role, updateResultText shows the invalid-code text.
     */
    fun onClickReverse(view : View) {
        if (DeviceUtil.isFastClick()) return
        when (colorType) {
            ResistanceColorType.THREE -> {
                // All affected bands are read before any write, since each write overwrites a
                // value another slot still needs.
                val c1 = colorType.color1.getPreference(sharedPreferences)
                val c3 = colorType.color3.getPreference(sharedPreferences)

                // Three bands only swap the outer two; the middle digit stays in place.
                colorType.color1.putPreference(sharedPreferences, c3)
                colorType.color3.putPreference(sharedPreferences, c1)

                // Each column is redrawn with the role of its position, not the role the colour
                // had before.
                bindColorView(c3, findViewById(R.id.pv_1), findViewById(R.id.tv_1_color), findViewById(R.id.iv_1_value), findViewById(R.id.iv_1_hint), TYPE.VALUE)
                bindColorView(c1, findViewById(R.id.pv_last), findViewById(R.id.tv_last_color), findViewById(R.id.iv_last_value), findViewById(R.id.iv_last_hint), TYPE.MULTIPLE)
                updateResultText()
            }
            ResistanceColorType.FOUR -> {
                val c1 = colorType.color1.getPreference(sharedPreferences)
                val c2 = colorType.color2.getPreference(sharedPreferences)
                val c3 = colorType.color3.getPreference(sharedPreferences)
                val c4 = colorType.color4.getPreference(sharedPreferences)

                colorType.color1.putPreference(sharedPreferences, c4)
                colorType.color2.putPreference(sharedPreferences, c3)
                colorType.color3.putPreference(sharedPreferences, c2)
                colorType.color4.putPreference(sharedPreferences, c1)

                bindColorView(c4, findViewById(R.id.pv_1), findViewById(R.id.tv_1_color), findViewById(R.id.iv_1_value), findViewById(R.id.iv_1_hint), TYPE.VALUE)
                bindColorView(c3, findViewById(R.id.pv_2), findViewById(R.id.tv_2_color), findViewById(R.id.iv_2_value), findViewById(R.id.iv_2_hint), TYPE.VALUE)
                bindColorView(c2, findViewById(R.id.pv_3), findViewById(R.id.tv_3_color), findViewById(R.id.iv_3_value), findViewById(R.id.iv_3_hint), TYPE.MULTIPLE)
                bindColorView(c1, findViewById(R.id.pv_last), findViewById(R.id.tv_last_color), findViewById(R.id.iv_last_value), findViewById(R.id.iv_last_hint), TYPE.RANGE)
                updateResultText()
            }
            ResistanceColorType.FIVE -> {
                // With five bands the middle band, color3, is its own mirror, so it is neither
                // read nor rewritten.
                val c1 = colorType.color1.getPreference(sharedPreferences)
                val c2 = colorType.color2.getPreference(sharedPreferences)
                val c4 = colorType.color4.getPreference(sharedPreferences)
                val c5 = colorType.color5.getPreference(sharedPreferences)

                colorType.color1.putPreference(sharedPreferences, c5)
                colorType.color2.putPreference(sharedPreferences, c4)
                colorType.color4.putPreference(sharedPreferences, c2)
                colorType.color5.putPreference(sharedPreferences, c1)

                bindColorView(c5, findViewById(R.id.pv_1), findViewById(R.id.tv_1_color), findViewById(R.id.iv_1_value), findViewById(R.id.iv_1_hint), TYPE.VALUE)
                bindColorView(c4, findViewById(R.id.pv_2), findViewById(R.id.tv_2_color), findViewById(R.id.iv_2_value), findViewById(R.id.iv_2_hint), TYPE.VALUE)
                bindColorView(c2, findViewById(R.id.pv_4), findViewById(R.id.tv_4_color), findViewById(R.id.iv_4_value), findViewById(R.id.iv_4_hint), TYPE.MULTIPLE)
                bindColorView(c1, findViewById(R.id.pv_last), findViewById(R.id.tv_last_color), findViewById(R.id.iv_last_value), findViewById(R.id.iv_last_hint), TYPE.RANGE)
                updateResultText()
            }
            // Six bands mirror fully: 1↔6, 2↔5, 3↔4.
            ResistanceColorType.SIX -> {
                val c1 = colorType.color1.getPreference(sharedPreferences)
                val c2 = colorType.color2.getPreference(sharedPreferences)
                val c3 = colorType.color3.getPreference(sharedPreferences)
                val c4 = colorType.color4.getPreference(sharedPreferences)
                val c5 = colorType.color5.getPreference(sharedPreferences)
                val c6 = colorType.color6.getPreference(sharedPreferences)

                colorType.color1.putPreference(sharedPreferences, c6)
                colorType.color2.putPreference(sharedPreferences, c5)
                colorType.color3.putPreference(sharedPreferences, c4)
                colorType.color4.putPreference(sharedPreferences, c3)
                colorType.color5.putPreference(sharedPreferences, c2)
                colorType.color6.putPreference(sharedPreferences, c1)
                bindColorView(c6, findViewById(R.id.pv_1), findViewById(R.id.tv_1_color), findViewById(R.id.iv_1_value), findViewById(R.id.iv_1_hint), TYPE.VALUE)
                bindColorView(c5, findViewById(R.id.pv_2), findViewById(R.id.tv_2_color), findViewById(R.id.iv_2_value), findViewById(R.id.iv_2_hint), TYPE.VALUE)
                bindColorView(c4, findViewById(R.id.pv_3), findViewById(R.id.tv_3_color), findViewById(R.id.iv_3_value), findViewById(R.id.iv_3_hint), TYPE.VALUE)
                bindColorView(c3, findViewById(R.id.pv_4), findViewById(R.id.tv_4_color), findViewById(R.id.iv_4_value), findViewById(R.id.iv_4_hint), TYPE.MULTIPLE)
                bindColorView(c2, findViewById(R.id.pv_5), findViewById(R.id.tv_5_color), findViewById(R.id.iv_5_value), findViewById(R.id.iv_5_hint), TYPE.RANGE)
                bindColorView(c1, findViewById(R.id.pv_last), findViewById(R.id.tv_last_color), findViewById(R.id.iv_last_value), findViewById(R.id.iv_last_hint), TYPE.TEMPERATURE)
                updateResultText()
            }
        }
    }

    /**
     * Builds the screen, wires the spinner to switchColorType, restores the last stored band
     * count, then loads ads after a short delay when ads are enabled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tool_resistance)

        StatusBarHelper.setup(this)
        // The listener is attached before switchColorType so that the selection callback, when it
        // fires, maps back to the type that has already been restored and returns early.
        val spinner: AppCompatSpinner = findViewById(R.id.spinner)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            // A position outside 0 to 3 ends the callback with no switch.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Spinner positions 0..3 correspond to 3..6 color bands
                when (position + 3) {
                    3 -> ResistanceColorType.THREE
                    4 -> ResistanceColorType.FOUR
                    5 -> ResistanceColorType.FIVE
                    6 -> ResistanceColorType.SIX
                    else -> return
                }.run {
                    switchColorType(this)
                }
            }
        }

        LogUtil.info("ActivityToolResistance: ${Color.parseColor("#237A4D")}")
        // The first call to switchColorType, which initialises colorType; it must precede any use
        // of the click handlers.
        switchColorType(AppPreferences.resistanceType.getPreferenceNoError(sharedPreferences))

        if (VipHelper.isAdEnabled()) {
            // Ad loading is posted 200 ms later on the root layout, so it runs after onCreate has
            // returned, and the ad containers are filled only after the band screen is already
            // drawn.
            findViewById<SwipeBackLayout>(R.id.swipeBackLayout).postDelayed({
                AdHelper.loadBannerAd(this, findViewById(R.id.flb0))
                AdHelper.loadAd(this, findViewById(R.id.fl0))
                AdHelper.showPopupAd(this, 20, 1, true)
                AdHelper.loadAd(this, findViewById(R.id.fl1))
                AdHelper.loadAd(this, findViewById(R.id.fl2))
            }, 200)
        }
    }
}
