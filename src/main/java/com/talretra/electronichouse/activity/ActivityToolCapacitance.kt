/*
 * Lets the user read a capacitor's color code in three-, four- or five-band form and shows the
 * decoded capacitance, its tolerance and the arithmetic behind it. setColorType chooses the band
 * layout: it saves the mode, shows or hides columns, redraws each band from saved preferences and
 * fills the hint text. Both the spinner and the stored mode feed it. Every band change, whether
 * from a color popup, a previous/next step or a reverse, redraws the band, writes the color into
 * the current mode's preference and then calls updateResult, which rereads all bands from
 * preferences. The preferences under colorType are therefore the only record of band colors, and
 * colorType must be set before any handler runs.
 */
package com.talretra.electronichouse.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import com.talretra.electronichouse.R
import com.talretra.electronichouse.ads.VipOpenDialog
import com.talretra.electronichouse.common.AdHelper
import com.talretra.electronichouse.common.AppPreferences
import com.talretra.electronichouse.common.DeviceUtil
import com.talretra.electronichouse.common.LogUtil
import com.talretra.electronichouse.entity.CapacitanceColorType
import com.talretra.electronichouse.entity.ResistanceColor
import com.talretra.electronichouse.net.CapacitorValue
import com.talretra.electronichouse.net.ResistanceCalculator
import com.talretra.electronichouse.net.StatusBarHelper
import com.talretra.electronichouse.view.ColorSelectorPopup
import com.talretra.electronichouse.view.PickerView
import com.talretra.electronichouse.view.SwipeBackLayout

class ActivityToolCapacitance : BaseActivity() {

    /**
     * Hint strings for the three modes: index 0 is three bands, 1 is four and 2 is five. onCreate
     * loads them from string arrays that need at least three entries. setColorType reads them, so
     * they must be assigned before its first call.
     */
    lateinit var hintTitle:Array<String>
    lateinit var hintContent:Array<String>

    /**
     * Current band mode. Its color1..color5 members are the preference keys for each band, so the
     * same band number maps to a different stored value in each mode. Every handler reads it, and
     * the lateinit access throws if a handler fires before onCreate's setColorType.
     */
    lateinit var colorType : CapacitanceColorType
        private set
    /**
     * Decodes band colors into a numeric value and formats the multiplier and tolerance numbers
     * for the calculation line.
     */
    private val calculator = ResistanceCalculator()
    /**
     * Turns a raw decoded value, and the tolerance bounds built from it, into the displayed
     * capacitance text.
     */
    private val valueFormatter = CapacitorValue()

    /**
     * Switches the screen to a band mode: it saves the mode, recomputes the result, syncs the
     * spinner, shows only the columns that mode uses, sizes them and redraws each band from its
     * saved color. The early return makes a repeat call with the current mode a no-op, so a
     * spinner selection event that reports the mode already shown goes no further. updateResult
     * runs before the views are redrawn, but it reads only preferences, so this order does not
     * change the text it shows.
     */
    fun setColorType(type : CapacitanceColorType){
        if(::colorType.isInitialized && colorType==type) return
        colorType = type
        // Persisting the mode here is what lets onCreate restore it on the next launch.
        AppPreferences.capacitanceType.putPreference(defaultPreferences, colorType)
        updateResult()
        // Column mapping by mode: THREE shows color1 and color2 in columns 1 and 2, with color3 as
        // the multiplier in the last column. FOUR adds column 3 for the multiplier (color3) and
        // puts tolerance (color4) in the last column. FIVE uses columns 1 to 3 for digits, column
        // 4 for the multiplier (color4) and the last column for tolerance (color5). Column 5 stays
        // hidden in every mode.
        when(type){
            CapacitanceColorType.THREE -> {
                // Spinner positions 0, 1 and 2 match THREE, FOUR and FIVE. The selection only
                // moves when it differs, and passing false skips the animation.
                if(findViewById<AppCompatSpinner>(R.id.spinner).selectedItemPosition != 0){
                    findViewById<AppCompatSpinner>(R.id.spinner).setSelection(0, false)
                }
                findViewById<FrameLayout>(R.id.fl_column_3).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_column_4).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_column_5).visibility = View.GONE
                // The width is set after the visibility changes because setColumnWidth only
                // touches visible columns. Three columns get 65 dp each, four get 55 dp and five
                // get 45 dp.
                setColumnWidth(DeviceUtil.dpToPx(65))
                setColorView(colorType.color1.getPreference(defaultPreferences), findViewById<PickerView>(R.id.pv_1), findViewById<TextView>(R.id.tv_1_color), findViewById<ImageView>(R.id.iv_1_value), findViewById<ImageView>(R.id.iv_1_hint), ResistanceColor.TYPE.VALUE)
                setColorView(colorType.color2.getPreference(defaultPreferences), findViewById<PickerView>(R.id.pv_2), findViewById<TextView>(R.id.tv_2_color), findViewById<ImageView>(R.id.iv_2_value), findViewById<ImageView>(R.id.iv_2_hint), ResistanceColor.TYPE.VALUE)
                setColorView(colorType.color3.getPreference(defaultPreferences), findViewById<PickerView>(R.id.pv_last), findViewById<TextView>(R.id.tv_last_color), findViewById<ImageView>(R.id.iv_last_value), findViewById<ImageView>(R.id.iv_last_hint), ResistanceColor.TYPE.MULTIPLE)
                // The hint pair uses the same 0/1/2 index as the spinner position.
                findViewById<TextView>(R.id.tv_hint_title).text = hintTitle[0]
                findViewById<TextView>(R.id.tv_hint_content).text = hintContent[0]
            }
            CapacitanceColorType.FOUR -> {
                if(findViewById<AppCompatSpinner>(R.id.spinner).selectedItemPosition != 1){
                    findViewById<AppCompatSpinner>(R.id.spinner).setSelection(1, false)
                }
                // Visibility is only written when it differs. Columns beyond the mode's band count
                // are always set to GONE.
                if(findViewById<FrameLayout>(R.id.fl_column_3).visibility != View.VISIBLE){
                    findViewById<FrameLayout>(R.id.fl_column_3).visibility = View.VISIBLE
                }
                findViewById<FrameLayout>(R.id.fl_column_4).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_column_5).visibility = View.GONE
                setColumnWidth(DeviceUtil.dpToPx(55))
                setColorView(colorType.color1.getPreference(defaultPreferences), findViewById<PickerView>(R.id.pv_1), findViewById<TextView>(R.id.tv_1_color), findViewById<ImageView>(R.id.iv_1_value), findViewById<ImageView>(R.id.iv_1_hint), ResistanceColor.TYPE.VALUE)
                setColorView(colorType.color2.getPreference(defaultPreferences), findViewById<PickerView>(R.id.pv_2), findViewById<TextView>(R.id.tv_2_color), findViewById<ImageView>(R.id.iv_2_value), findViewById<ImageView>(R.id.iv_2_hint), ResistanceColor.TYPE.VALUE)
                setColorView(colorType.color3.getPreference(defaultPreferences), findViewById<PickerView>(R.id.pv_3), findViewById<TextView>(R.id.tv_3_color), findViewById<ImageView>(R.id.iv_3_value), findViewById<ImageView>(R.id.iv_3_hint), ResistanceColor.TYPE.MULTIPLE)
                setColorView(colorType.color4.getPreference(defaultPreferences), findViewById<PickerView>(R.id.pv_last), findViewById<TextView>(R.id.tv_last_color), findViewById<ImageView>(R.id.iv_last_value), findViewById<ImageView>(R.id.iv_last_hint), ResistanceColor.TYPE.RANGE)
                findViewById<TextView>(R.id.tv_hint_title).text = hintTitle[1]
                findViewById<TextView>(R.id.tv_hint_content).text = hintContent[1]
            }
            CapacitanceColorType.FIVE -> {
                if(findViewById<AppCompatSpinner>(R.id.spinner).selectedItemPosition != 2){
                    findViewById<AppCompatSpinner>(R.id.spinner).setSelection(2, false)
                }
                if(findViewById<FrameLayout>(R.id.fl_column_3).visibility != View.VISIBLE){
                    findViewById<FrameLayout>(R.id.fl_column_3).visibility = View.VISIBLE
                }
                if(findViewById<FrameLayout>(R.id.fl_column_4).visibility != View.VISIBLE){
                    findViewById<FrameLayout>(R.id.fl_column_4).visibility = View.VISIBLE
                }
                findViewById<FrameLayout>(R.id.fl_column_5).visibility = View.GONE
                // Five bands use columns 1, 2, 3, 4 and last, so column 5 stays gone even in this
                // widest mode.
                setColumnWidth(DeviceUtil.dpToPx(45))
                setColorView(colorType.color1.getPreference(defaultPreferences), findViewById<PickerView>(R.id.pv_1), findViewById<TextView>(R.id.tv_1_color), findViewById<ImageView>(R.id.iv_1_value), findViewById<ImageView>(R.id.iv_1_hint), ResistanceColor.TYPE.VALUE)
                setColorView(colorType.color2.getPreference(defaultPreferences), findViewById<PickerView>(R.id.pv_2), findViewById<TextView>(R.id.tv_2_color), findViewById<ImageView>(R.id.iv_2_value), findViewById<ImageView>(R.id.iv_2_hint), ResistanceColor.TYPE.VALUE)
                setColorView(colorType.color3.getPreference(defaultPreferences), findViewById<PickerView>(R.id.pv_3), findViewById<TextView>(R.id.tv_3_color), findViewById<ImageView>(R.id.iv_3_value), findViewById<ImageView>(R.id.iv_3_hint), ResistanceColor.TYPE.VALUE)
                setColorView(colorType.color4.getPreference(defaultPreferences), findViewById<PickerView>(R.id.pv_4), findViewById<TextView>(R.id.tv_4_color), findViewById<ImageView>(R.id.iv_4_value), findViewById<ImageView>(R.id.iv_4_hint), ResistanceColor.TYPE.MULTIPLE)
                setColorView(colorType.color5.getPreference(defaultPreferences), findViewById<PickerView>(R.id.pv_last), findViewById<TextView>(R.id.tv_last_color), findViewById<ImageView>(R.id.iv_last_value), findViewById<ImageView>(R.id.iv_last_hint), ResistanceColor.TYPE.RANGE)
                findViewById<TextView>(R.id.tv_hint_title).text = hintTitle[2]
                findViewById<TextView>(R.id.tv_hint_content).text = hintContent[2]
            }
        }
    }

    /**
     * Applies one pixel width to each column that is currently VISIBLE and skips GONE or INVISIBLE
     * ones, so a hidden column keeps whatever width it last had. It writes into each view's
     * existing layoutParams object rather than assigning a new one.
     */
    private fun setColumnWidth(width : Int){
        val fLayout = findViewById<FrameLayout>(R.id.fl_column_1)
        if (fLayout.visibility == View.VISIBLE) {
            fLayout.layoutParams.width = width
        }
        val fLayout2 = findViewById<FrameLayout>(R.id.fl_column_2)
        if (fLayout2.visibility == View.VISIBLE) {
            fLayout2.layoutParams.width = width
        }
        val fLayout3 = findViewById<FrameLayout>(R.id.fl_column_3)
        if (fLayout3.visibility == View.VISIBLE) {
            fLayout3.layoutParams.width = width
        }
        val fLayout4 = findViewById<FrameLayout>(R.id.fl_column_4)
        if (fLayout4.visibility == View.VISIBLE) {
            fLayout4.layoutParams.width = width
        }
        val fLayout5 = findViewById<FrameLayout>(R.id.fl_column_5)
        if (fLayout5.visibility == View.VISIBLE) {
            fLayout5.layoutParams.width = width
        }
        val fLast = findViewById<FrameLayout>(R.id.fl_column_last)
        if (fLast.visibility == View.VISIBLE) {
            fLast.layoutParams.width = width
        }
    }

    // Shows a band's color and name, plus the value image and hint for the band's role
    private fun setColorView(color : ResistanceColor, pickerView : PickerView, colorName : TextView, valueImage : ImageView, hintImage : ImageView, type : ResistanceColor.TYPE){
        // The band's role picks which image of the color is shown (digit, multiplier, tolerance or
        // temperature image) and which hint icon sits beside it.
        pickerView.setBackgroundColor(color.color)
        colorName.text = color.nameColor
        when(type){
            ResistanceColor.TYPE.VALUE -> {
                valueImage.setImageResource(color.valueImage)
                hintImage.setImageResource(R.drawable.hint_read)
            }
            ResistanceColor.TYPE.MULTIPLE -> {
                valueImage.setImageResource(color.multipleImage)
                hintImage.setImageResource(R.drawable.hint_multiple)
            }
            ResistanceColor.TYPE.RANGE -> {
                valueImage.setImageResource(color.rangeImage)
                hintImage.setImageResource(R.drawable.hint_range)
            }
            ResistanceColor.TYPE.TEMPERATURE -> {
                valueImage.setImageResource(color.temperatureImage)
                hintImage.setImageResource(R.drawable.hint_template)
            }
            else -> {
            }
        }
    }

    /**
     * Order matters here. The layout is inflated first, then the spinner listener is installed,
     * then the hint arrays are loaded, and only then is the saved mode applied. This is because
     * setColorType indexes hintTitle and hintContent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tool_capacitance)

        StatusBarHelper.setup(this)

        //init spinner
        findViewById<AppCompatSpinner>(R.id.spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position is offset by 3 to give the band count, so 0 maps to THREE, 1 to
                // FOUR and 2 to FIVE; any other position is ignored.
                when(position + 3){
                    3 -> setColorType(CapacitanceColorType.THREE)
                    4 -> setColorType(CapacitanceColorType.FOUR)
                    5 -> setColorType(CapacitanceColorType.FIVE)
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        hintTitle = resources.getStringArray(R.array.capacitance_colors_hint_title)
        hintContent = resources.getStringArray(R.array.capacitance_colors_hint_content)
        // Applies the saved mode. This is what first initializes colorType, and it also draws
        // every band and the first result.
        setColorType(AppPreferences.capacitanceType.getPreferenceNoError(defaultPreferences))

        // The unqualified AdHelper is the imported common.AdHelper. The fully qualified calls
        // below go to a different class of the same name in the ads package.
        if (AdHelper.isAdEnabled()) {
            com.talretra.electronichouse.ads.AdHelper.showPopupAd(this, 50, 1, true)

            // The ad slots load 200 ms later through a post on the swipe-back layout, so they run
            // on the main thread after onCreate has returned. The banner goes into flb0 and six
            // further slots go into fl0 through fl5.
            findViewById<SwipeBackLayout>(R.id.swipeBackLayout).postDelayed({
                com.talretra.electronichouse.ads.AdHelper.loadBannerAd(this@ActivityToolCapacitance, findViewById<FrameLayout>(R.id.flb0))
                com.talretra.electronichouse.ads.AdHelper.loadAd(this@ActivityToolCapacitance, findViewById<FrameLayout>(R.id.fl0))
                com.talretra.electronichouse.ads.AdHelper.loadAd(this@ActivityToolCapacitance, findViewById<FrameLayout>(R.id.fl1))
                com.talretra.electronichouse.ads.AdHelper.loadAd(this@ActivityToolCapacitance, findViewById<FrameLayout>(R.id.fl2))
                com.talretra.electronichouse.ads.AdHelper.loadAd(this@ActivityToolCapacitance, findViewById<FrameLayout>(R.id.fl3))
                com.talretra.electronichouse.ads.AdHelper.loadAd(this@ActivityToolCapacitance, findViewById<FrameLayout>(R.id.fl4))
                com.talretra.electronichouse.ads.AdHelper.loadAd(this@ActivityToolCapacitance, findViewById<FrameLayout>(R.id.fl5))
            }, 200L)
        }
    }

    override fun onClickBack(view:View) {
        // Returns without closing when DeviceUtil.isFastClick() reports true.
        if(DeviceUtil.isFastClick()) return
        finish()
    }

    /**
     * Handles a tap on a band column. The view's tag must be a String ("1", "2", "3", "4" or
     * "last") because the cast throws on a null or non-String tag; any other string opens nothing.
     * Each choice is drawn, saved to the current mode's key and then recomputed, in that order.
     */
    fun onClickColor(view:View){
        LogUtil.info("onClickColor${view.tag}")
        if(DeviceUtil.isFastClick()) return
        // When both checks pass, the VIP dialog is shown instead of the popup and the band stays
        // unchanged.
        if (AdHelper.shouldShowVip(defaultPreferences) && AdHelper.checkDailyLimit(this, 5)) {
            VipOpenDialog(this).show()
            return
        }
        // Each popup gets the colors allowed for that role: VALUES for digit bands, MULTIPLE for
        // multipliers and RANGE for tolerance.
        val pop : ColorSelectorPopup? = when (view.tag as String) {
            "1" -> ColorSelectorPopup(this, ResistanceColor.VALUES, View.OnClickListener {
                // The popup marks each choice with its ResistanceColor under the R.id.value tag. A
                // click whose tag is anything else is ignored.
                val colorValue = it.getTag(R.id.value)
                if(colorValue is ResistanceColor){
                    setColorView(colorValue, findViewById<PickerView>(R.id.pv_1), findViewById<TextView>(R.id.tv_1_color), findViewById<ImageView>(R.id.iv_1_value), findViewById<ImageView>(R.id.iv_1_hint), ResistanceColor.TYPE.VALUE)
                    // The color is saved before updateResult because updateResult reads only
                    // preferences, not the views just drawn.
                    colorType.color1.putPreference(defaultPreferences, colorValue)
                    updateResult()
                }
            })
            "2" -> ColorSelectorPopup(this, ResistanceColor.VALUES, View.OnClickListener {
                val colorValue = it.getTag(R.id.value)
                if(colorValue is ResistanceColor){
                    setColorView(colorValue, findViewById<PickerView>(R.id.pv_2), findViewById<TextView>(R.id.tv_2_color), findViewById<ImageView>(R.id.iv_2_value), findViewById<ImageView>(R.id.iv_2_hint), ResistanceColor.TYPE.VALUE)
                    colorType.color2.putPreference(defaultPreferences, colorValue)
                    updateResult()
                }
            })
            "3" -> if(colorType == CapacitanceColorType.FOUR) ColorSelectorPopup(this, ResistanceColor.MULTIPLE, View.OnClickListener {
                val colorValue = it.getTag(R.id.value)
                if(colorValue is ResistanceColor){
                    setColorView(colorValue, findViewById<PickerView>(R.id.pv_3), findViewById<TextView>(R.id.tv_3_color), findViewById<ImageView>(R.id.iv_3_value), findViewById<ImageView>(R.id.iv_3_hint), ResistanceColor.TYPE.MULTIPLE)
                    colorType.color3.putPreference(defaultPreferences, colorValue)
                    updateResult()
                }
            }) else ColorSelectorPopup(this, ResistanceColor.VALUES, View.OnClickListener {
                val colorValue = it.getTag(R.id.value)
                if(colorValue is ResistanceColor){
                    setColorView(colorValue, findViewById<PickerView>(R.id.pv_3), findViewById<TextView>(R.id.tv_3_color), findViewById<ImageView>(R.id.iv_3_value), findViewById<ImageView>(R.id.iv_3_hint), ResistanceColor.TYPE.VALUE)
                    colorType.color3.putPreference(defaultPreferences, colorValue)
                    updateResult()
                }
            })
            "4" -> ColorSelectorPopup(this, ResistanceColor.MULTIPLE, View.OnClickListener {
                val colorValue = it.getTag(R.id.value)
                if(colorValue is ResistanceColor){
                    setColorView(colorValue, findViewById<PickerView>(R.id.pv_4), findViewById<TextView>(R.id.tv_4_color), findViewById<ImageView>(R.id.iv_4_value), findViewById<ImageView>(R.id.iv_4_hint), ResistanceColor.TYPE.MULTIPLE)
                    colorType.color4.putPreference(defaultPreferences, colorValue)
                    updateResult()
                }
            })
            "last" -> when(colorType){
                CapacitanceColorType.THREE -> ColorSelectorPopup(this, ResistanceColor.MULTIPLE, View.OnClickListener {
                    val colorValue = it.getTag(R.id.value)
                    if(colorValue is ResistanceColor){
                        setColorView(colorValue, findViewById<PickerView>(R.id.pv_last), findViewById<TextView>(R.id.tv_last_color), findViewById<ImageView>(R.id.iv_last_value), findViewById<ImageView>(R.id.iv_last_hint), ResistanceColor.TYPE.MULTIPLE)
                        // Three-band mode keeps its multiplier in color3 even though the
                        // multiplier is drawn in the last column.
                        colorType.color3.putPreference(defaultPreferences, colorValue)
                        updateResult()
                    }
                })
                CapacitanceColorType.FOUR -> ColorSelectorPopup(this, ResistanceColor.RANGE, View.OnClickListener {
                    val colorValue = it.getTag(R.id.value)
                    if(colorValue is ResistanceColor){
                        setColorView(colorValue, findViewById<PickerView>(R.id.pv_last), findViewById<TextView>(R.id.tv_last_color), findViewById<ImageView>(R.id.iv_last_value), findViewById<ImageView>(R.id.iv_last_hint), ResistanceColor.TYPE.RANGE)
                        colorType.color4.putPreference(defaultPreferences, colorValue)
                        updateResult()
                    }
                })
                CapacitanceColorType.FIVE -> ColorSelectorPopup(this, ResistanceColor.RANGE, View.OnClickListener {
                    val colorValue = it.getTag(R.id.value)
                    if(colorValue is ResistanceColor){
                        setColorView(colorValue, findViewById<PickerView>(R.id.pv_last), findViewById<TextView>(R.id.tv_last_color), findViewById<ImageView>(R.id.iv_last_value), findViewById<ImageView>(R.id.iv_last_hint), ResistanceColor.TYPE.RANGE)
                        colorType.color5.putPreference(defaultPreferences, colorValue)
                        updateResult()
                    }
                })
            }
            else -> null
        }
        // A null popup (for an unmatched tag) shows nothing. Otherwise the popup drops down under
        // the tapped column.
        pop?.showAsDropDown(view)
    }

    fun onClickRecord(view:View){
    }

    /**
     * Rereads every band of the current mode from preferences and rewrites the four result views.
     * tv_template is always cleared because no mode on this screen has a temperature band.
     */
    @SuppressLint("SetTextI18n")
    private fun updateResult() {
        when(colorType){
            CapacitanceColorType.THREE -> {
                val color1 = colorType.color1.getPreference(defaultPreferences)
                val color2 = colorType.color2.getPreference(defaultPreferences)
                val color3 = colorType.color3.getPreference(defaultPreferences)
                // A negative field marks the color as invalid for that role. Any such band
                // replaces the result with the fixed invalid-code text, blanks the other lines and
                // returns before decoding.
                if(color1.value<0||color2.value<0||color3.multiple<0){
                    findViewById<TextView>(R.id.tv_result).text = "无效色码"
                    findViewById<TextView>(R.id.tv_template).text = ""
                    findViewById<TextView>(R.id.tv_result_range).text = ""
                    // With no arguments, String.format returns the text unchanged because it
                    // contains no format specifiers.
                    @SuppressLint("StringFormatInvalid") val calculate = String.format("　计算：无效色码")
                    findViewById<TextView>(R.id.tv_caculate).text = calculate
                    return
                }
                // Only reached when all three bands are valid. Three-band mode has no tolerance
                // band, so the range line stays empty.
                val resultValue = calculator.decodeThreeBand(color1, color2, color3)
                findViewById<TextView>(R.id.tv_result).text = valueFormatter.formatCapacitance(resultValue)
                findViewById<TextView>(R.id.tv_template).text = ""
                findViewById<TextView>(R.id.tv_result_range).text = ""
                // %1$d%2$d writes the digits side by side, so bands 4 and 7 show as 47, followed
                // by the multiplier as formatted by formatNumber.
                @SuppressLint("StringFormatInvalid") val calculate = String.format("　计算：%1\$d%2\$d x %3\$s", color1.value, color2.value, calculator.formatNumber(color3.multiple))
                findViewById<TextView>(R.id.tv_caculate).text = calculate
            }
            CapacitanceColorType.FOUR -> {
                val color1 = colorType.color1.getPreference(defaultPreferences)
                val color2 = colorType.color2.getPreference(defaultPreferences)
                val color3 = colorType.color3.getPreference(defaultPreferences)
                val color4 = colorType.color4.getPreference(defaultPreferences)
                if(color1.value<0||color2.value<0||color3.multiple<0||color4.range<0){
                    findViewById<TextView>(R.id.tv_result).text = "无效色码"
                    findViewById<TextView>(R.id.tv_template).text = ""
                    findViewById<TextView>(R.id.tv_result_range).text = ""
                    @SuppressLint("StringFormatInvalid") val calculate = String.format("　计算：无效色码")
                    findViewById<TextView>(R.id.tv_caculate).text = calculate
                    return
                }
                val resultValue = calculator.decodeFourBand(color1, color2, color3, color4)
                // Tolerance is stored as a fraction and scaled by 100 for display, so a range of
                // 0.1 shows as ± 10%.
                findViewById<TextView>(R.id.tv_result).text = "${valueFormatter.formatCapacitance(resultValue)} ± ${calculator.formatNumber(color4.range*100)}%"
                findViewById<TextView>(R.id.tv_template).text = ""
                // The range line runs from the decoded value times (1 − range) to the decoded
                // value times (1 + range), each passed through formatCapacitance. For a decoded
                // value R and a range of 0.05, that is 0.95R to 1.05R.
                findViewById<TextView>(R.id.tv_result_range).text = "${valueFormatter.formatCapacitance(resultValue*(1-color4.range))} - ${valueFormatter.formatCapacitance(resultValue*(1+color4.range))}"
                // %% is a literal percent sign in String.format, so the line ends with, for
                // example, ± 10%.
                @SuppressLint("StringFormatInvalid") val calculate = String.format("　计算：%1\$d%2\$d x %3\$s ± %4\$s%%", color1.value, color2.value, calculator.formatNumber(color3.multiple), calculator.formatNumber(color4.range*100))
                findViewById<TextView>(R.id.tv_caculate).text = calculate
            }
            CapacitanceColorType.FIVE -> {
                val color1 = colorType.color1.getPreference(defaultPreferences)
                val color2 = colorType.color2.getPreference(defaultPreferences)
                val color3 = colorType.color3.getPreference(defaultPreferences)
                val color4 = colorType.color4.getPreference(defaultPreferences)
                val color5 = colorType.color5.getPreference(defaultPreferences)
                // In five-band mode the multiplier is band 4 and tolerance is band 5, so each
                // check sits one band later than in four-band mode.
                if(color1.value<0||color2.value<0||color3.value<0||color4.multiple<0||color5.range<0){
                    findViewById<TextView>(R.id.tv_result).text = "无效色码"
                    findViewById<TextView>(R.id.tv_template).text = ""
                    findViewById<TextView>(R.id.tv_result_range).text = ""
                    @SuppressLint("StringFormatInvalid") val calculate = String.format("　计算：无效色码")
                    findViewById<TextView>(R.id.tv_caculate).text = calculate
                    return
                }
                val resultValue = calculator.decodeFiveBand(color1, color2, color3, color4, color5)
                findViewById<TextView>(R.id.tv_result).text = "${valueFormatter.formatCapacitance(resultValue)} ± ${calculator.formatNumber(color5.range*100)}%"
                findViewById<TextView>(R.id.tv_template).text = ""
                findViewById<TextView>(R.id.tv_result_range).text = "${valueFormatter.formatCapacitance(resultValue*(1-color5.range))} - ${valueFormatter.formatCapacitance(resultValue*(1+color5.range))}"
                // Three digit placeholders come before the multiplier here, so digits 1, 0 and 0
                // show as 100.
                @SuppressLint("StringFormatInvalid") val calculate = String.format("　计算：%1\$d%2\$d%3\$d x %4\$s ± %5\$s%%", color1.value, color2.value, color3.value, calculator.formatNumber(color4.multiple), calculator.formatNumber(color5.range*100))
                findViewById<TextView>(R.id.tv_caculate).text = calculate
            }
        }
    }

    /**
     * Steps one band to the previous or next color within the list allowed for its role, then
     * saves it. Tags "1" to "4" and "last" match onClickColor, and "5" targets pv_5 and color5. An
     * unmatched tag returns before updateResult, and a non-String tag makes the cast throw.
     */
    private fun shiftColor(view:View, isPre:Boolean){
        val color = view.tag
        when(color as String){
            "1" -> {
                val c1 = colorType.color1.getPreference(defaultPreferences)
                // pre and next walk the given list from the current color. The list passed is the
                // same one the popup offers for this role.
                val colorValue = if(isPre) c1.pre(ResistanceColor.VALUES) else c1.next(ResistanceColor.VALUES)
                setColorView(colorValue, findViewById<PickerView>(R.id.pv_1), findViewById<TextView>(R.id.tv_1_color), findViewById<ImageView>(R.id.iv_1_value), findViewById<ImageView>(R.id.iv_1_hint), ResistanceColor.TYPE.VALUE)
                colorType.color1.putPreference(defaultPreferences, colorValue)
            }
            "2" -> {
                val c2 = colorType.color2.getPreference(defaultPreferences)
                val colorValue = if(isPre) c2.pre(ResistanceColor.VALUES) else c2.next(ResistanceColor.VALUES)
                setColorView(colorValue, findViewById<PickerView>(R.id.pv_2), findViewById<TextView>(R.id.tv_2_color), findViewById<ImageView>(R.id.iv_2_value), findViewById<ImageView>(R.id.iv_2_hint), ResistanceColor.TYPE.VALUE)
                colorType.color2.putPreference(defaultPreferences, colorValue)
            }
            "3" -> {
                val c3 = colorType.color3.getPreference(defaultPreferences)
                val colorValue = if(colorType==CapacitanceColorType.FOUR){ // only in four-band mode is the third band the multiplier
                    if(isPre) c3.pre(ResistanceColor.MULTIPLE) else c3.next(ResistanceColor.MULTIPLE)
                } else {
                    if(isPre) c3.pre(ResistanceColor.VALUES) else c3.next(ResistanceColor.VALUES)
                }
                // The display role follows the same mode check as the list above, so a multiplier
                // color is drawn with its multiplier image and a digit color with its digit image.
                setColorView(colorValue, findViewById<PickerView>(R.id.pv_3), findViewById<TextView>(R.id.tv_3_color), findViewById<ImageView>(R.id.iv_3_value), findViewById<ImageView>(R.id.iv_3_hint), if(colorType==CapacitanceColorType.FOUR) ResistanceColor.TYPE.MULTIPLE else ResistanceColor.TYPE.VALUE)
                colorType.color3.putPreference(defaultPreferences, colorValue)
            }
            "4" -> {
                val c4 = colorType.color4.getPreference(defaultPreferences)
                val colorValue = if(isPre) c4.pre(ResistanceColor.MULTIPLE) else c4.next(ResistanceColor.MULTIPLE)
                setColorView(colorValue, findViewById<PickerView>(R.id.pv_4), findViewById<TextView>(R.id.tv_4_color), findViewById<ImageView>(R.id.iv_4_value), findViewById<ImageView>(R.id.iv_4_hint), ResistanceColor.TYPE.MULTIPLE)
                colorType.color4.putPreference(defaultPreferences, colorValue)
            }
            "5" ->{
                val c5 = colorType.color5.getPreference(defaultPreferences)
                val colorValue = if(isPre) c5.pre(ResistanceColor.RANGE) else c5.next(ResistanceColor.RANGE)
                setColorView(colorValue, findViewById<PickerView>(R.id.pv_5), findViewById<TextView>(R.id.tv_5_color), findViewById<ImageView>(R.id.iv_5_value), findViewById<ImageView>(R.id.iv_5_hint), ResistanceColor.TYPE.RANGE)
                colorType.color5.putPreference(defaultPreferences, colorValue)
            }
            "last" -> when(colorType){
                CapacitanceColorType.THREE -> {
                    val c3 = colorType.color3.getPreference(defaultPreferences)
                    val colorValue = if(isPre) c3.pre(ResistanceColor.MULTIPLE) else c3.next(ResistanceColor.MULTIPLE)
                    setColorView(colorValue, findViewById<PickerView>(R.id.pv_last), findViewById<TextView>(R.id.tv_last_color), findViewById<ImageView>(R.id.iv_last_value), findViewById<ImageView>(R.id.iv_last_hint), ResistanceColor.TYPE.MULTIPLE)
                    colorType.color3.putPreference(defaultPreferences, colorValue)
                }
                CapacitanceColorType.FOUR -> {
                    val c4 = colorType.color4.getPreference(defaultPreferences)
                    val colorValue = if(isPre) c4.pre(ResistanceColor.RANGE) else c4.next(ResistanceColor.RANGE)
                    setColorView(colorValue, findViewById<PickerView>(R.id.pv_last), findViewById<TextView>(R.id.tv_last_color), findViewById<ImageView>(R.id.iv_last_value), findViewById<ImageView>(R.id.iv_last_hint), ResistanceColor.TYPE.RANGE)
                    colorType.color4.putPreference(defaultPreferences, colorValue)
                }
                CapacitanceColorType.FIVE -> {
                    val c5 = colorType.color5.getPreference(defaultPreferences)
                    val colorValue = if(isPre) c5.pre(ResistanceColor.RANGE) else c5.next(ResistanceColor.RANGE)
                    setColorView(colorValue, findViewById<PickerView>(R.id.pv_last), findViewById<TextView>(R.id.tv_last_color), findViewById<ImageView>(R.id.iv_last_value), findViewById<ImageView>(R.id.iv_last_hint), ResistanceColor.TYPE.RANGE)
                    colorType.color5.putPreference(defaultPreferences, colorValue)
                }
            }
            else -> return
        }
        // The result is recomputed once, after whichever band changed.
        updateResult()
    }

    /**
     * Previous-color button. After the fast-click and VIP checks, it steps the band named by the
     * view's tag backwards.
     */
    fun onClickPre(view:View){
        if(DeviceUtil.isFastClick()) return
        if (AdHelper.shouldShowVip(defaultPreferences) && AdHelper.checkDailyLimit(this, 5)) {
            VipOpenDialog(this).show()
            return
        }
        shiftColor(view, true)
    }

    /**
     * Applies the same checks as onClickPre, then steps the band forwards.
     */
    fun onClickNext(view:View){
        if(DeviceUtil.isFastClick()) return
        if (AdHelper.shouldShowVip(defaultPreferences) && AdHelper.checkDailyLimit(this, 5)) {
            VipOpenDialog(this).show()
            return
        }
        shiftColor(view, false)
    }

    /**
     * Reverses the band order. Preferences are swapped first, then the moved colors are redrawn in
     * their new roles, then the result is recomputed. THREE swaps band 1 with the multiplier and
     * leaves band 2 alone. FOUR mirrors all four bands (1↔4, 2↔3). FIVE swaps 1↔5 and 2↔4 and
     * leaves band 3 in place. A color that lands in a role where its field is negative makes
     * updateResult show the invalid-code text.
     */
    fun onClickReverse(view:View){
        if(DeviceUtil.isFastClick()) return
        when(colorType){
            CapacitanceColorType.THREE -> {
                val c1 = colorType.color1.getPreference(defaultPreferences)
                val c3 = colorType.color3.getPreference(defaultPreferences)
                // Both colors are read before either write, so the swap needs no storage beyond c1
                // and c3.
                colorType.color1.putPreference(defaultPreferences, c3)
                colorType.color3.putPreference(defaultPreferences, c1)
                setColorView(c3, findViewById<PickerView>(R.id.pv_1), findViewById<TextView>(R.id.tv_1_color), findViewById<ImageView>(R.id.iv_1_value), findViewById<ImageView>(R.id.iv_1_hint), ResistanceColor.TYPE.VALUE)
                setColorView(c1, findViewById<PickerView>(R.id.pv_last), findViewById<TextView>(R.id.tv_last_color), findViewById<ImageView>(R.id.iv_last_value), findViewById<ImageView>(R.id.iv_last_hint), ResistanceColor.TYPE.MULTIPLE)
            }
            CapacitanceColorType.FOUR -> {
                val c1 = colorType.color1.getPreference(defaultPreferences)
                val c2 = colorType.color2.getPreference(defaultPreferences)
                val c3 = colorType.color3.getPreference(defaultPreferences)
                val c4 = colorType.color4.getPreference(defaultPreferences)
                colorType.color1.putPreference(defaultPreferences, c4)
                colorType.color2.putPreference(defaultPreferences, c3)
                colorType.color3.putPreference(defaultPreferences, c2)
                colorType.color4.putPreference(defaultPreferences, c1)
                setColorView(c4, findViewById<PickerView>(R.id.pv_1), findViewById<TextView>(R.id.tv_1_color), findViewById<ImageView>(R.id.iv_1_value), findViewById<ImageView>(R.id.iv_1_hint), ResistanceColor.TYPE.VALUE)
                setColorView(c3, findViewById<PickerView>(R.id.pv_2), findViewById<TextView>(R.id.tv_2_color), findViewById<ImageView>(R.id.iv_2_value), findViewById<ImageView>(R.id.iv_2_hint), ResistanceColor.TYPE.VALUE)
                setColorView(c2, findViewById<PickerView>(R.id.pv_3), findViewById<TextView>(R.id.tv_3_color), findViewById<ImageView>(R.id.iv_3_value), findViewById<ImageView>(R.id.iv_3_hint), ResistanceColor.TYPE.MULTIPLE)
                setColorView(c1, findViewById<PickerView>(R.id.pv_last), findViewById<TextView>(R.id.tv_last_color), findViewById<ImageView>(R.id.iv_last_value), findViewById<ImageView>(R.id.iv_last_hint), ResistanceColor.TYPE.RANGE)
            }
            CapacitanceColorType.FIVE -> {
                val c1 = colorType.color1.getPreference(defaultPreferences)
                val c2 = colorType.color2.getPreference(defaultPreferences)
                val c4 = colorType.color4.getPreference(defaultPreferences)
                val c5 = colorType.color5.getPreference(defaultPreferences)
                colorType.color1.putPreference(defaultPreferences, c5)
                colorType.color2.putPreference(defaultPreferences, c4)
                colorType.color4.putPreference(defaultPreferences, c2)
                colorType.color5.putPreference(defaultPreferences, c1)
                setColorView(c5, findViewById<PickerView>(R.id.pv_1), findViewById<TextView>(R.id.tv_1_color), findViewById<ImageView>(R.id.iv_1_value), findViewById<ImageView>(R.id.iv_1_hint), ResistanceColor.TYPE.VALUE)
                setColorView(c4, findViewById<PickerView>(R.id.pv_2), findViewById<TextView>(R.id.tv_2_color), findViewById<ImageView>(R.id.iv_2_value), findViewById<ImageView>(R.id.iv_2_hint), ResistanceColor.TYPE.VALUE)
                setColorView(c2, findViewById<PickerView>(R.id.pv_4), findViewById<TextView>(R.id.tv_4_color), findViewById<ImageView>(R.id.iv_4_value), findViewById<ImageView>(R.id.iv_4_hint), ResistanceColor.TYPE.MULTIPLE)
                setColorView(c1, findViewById<PickerView>(R.id.pv_last), findViewById<TextView>(R.id.tv_last_color), findViewById<ImageView>(R.id.iv_last_value), findViewById<ImageView>(R.id.iv_last_hint), ResistanceColor.TYPE.RANGE)
            }
        }
        updateResult()
    }

    /**
     * Opens the resistance help screen unless DeviceUtil.isFastClick() reports true.
     */
    fun onClickHelp(view:View) {
        if(DeviceUtil.isFastClick()) return
        openActivity(ActivityHelpResistance::class.java)
    }

}
