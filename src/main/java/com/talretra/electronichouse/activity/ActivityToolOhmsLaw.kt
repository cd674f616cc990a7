/*
 * Computes three electrical results on one screen: current from voltage and resistance, a series
 * resistor for one LED or a group of LEDs in series or parallel, and size, current, power and
 * resistance figures for two wire types. Each panel's fields and pop-up pickers feed their own
 * DelayedInputWatcher. Every watcher reports back through onInputChanged, which copies the field
 * text into the nested OhmsLawUtil, runs the matching calculate method and writes the results back
 * to the views. OhmsLawUtil keeps all inputs and outputs as strings. It restores the law and LED
 * panels from two comma-joined preference strings when it is built and saves them again after each
 * successful calculation; the wire panel is not saved. The util is built in onCreate before any
 * setup method reads from it.
 */
package com.talretra.electronichouse.activity

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import com.talretra.electronichouse.R
import com.talretra.electronichouse.ads.AdHelper
import com.talretra.electronichouse.common.AdHelper as AdConfig
import com.talretra.electronichouse.common.AppPreferences
import com.talretra.electronichouse.common.LogUtil
import com.talretra.electronichouse.common.SpinnerPopupWindow
import com.talretra.electronichouse.net.StatusBarHelper
import com.talretra.electronichouse.view.SwitchButton
import com.xiaotian.util.UtilNotNull
import com.xiaotian.util.inject.InjectId
import java.text.DecimalFormat
import kotlin.math.PI
import kotlin.math.sqrt

/**
 * 欧姆定律计算工具，LED灯，工程常用标准导线计算
 */
class ActivityToolOhmsLaw : BaseActivity(), OnInputChangedListener {
    @InjectId(id = R.id.sv)
    lateinit var sv : ScrollView

    @InjectId(id = R.id.et_law_a)
    lateinit var etLawA : EditText
    @InjectId(id = R.id.fl_law_unit_a)
    lateinit var flLawUnitA : FrameLayout
    @InjectId(id = R.id.tv_law_unit_a)
    lateinit var tvLawUnitA : TextView
    @InjectId(id = R.id.iv_law_unit_a)
    lateinit var ivLawUnitA : ImageView

    @InjectId(id = R.id.et_law_v)
    lateinit var etLawV : EditText
    @InjectId(id = R.id.fl_law_unit_v)
    lateinit var flLawUnitV : FrameLayout
    @InjectId(id = R.id.tv_law_unit_v)
    lateinit var tvLawUnitV : TextView
    @InjectId(id = R.id.iv_law_unit_v)
    lateinit var ivLawUnitV : ImageView

    @InjectId(id = R.id.et_law_r)
    lateinit var etLawR : EditText
    @InjectId(id = R.id.fl_law_unit_r)
    lateinit var flLawUnitR : FrameLayout
    @InjectId(id = R.id.tv_law_unit_r)
    lateinit var tvLawUnitR : TextView
    @InjectId(id = R.id.iv_law_unit_r)
    lateinit var ivLawUnitR : ImageView

    @InjectId(id = R.id.sw_law_auto)
    lateinit var swLawAuto : SwitchButton


    /**
     * Ad containers: flb0 receives a banner and fl0 to fl2 receive ads from AdHelper.loadAd, but
     * only when ads are enabled.
     */
    @InjectId(id = R.id.flb0)
    lateinit var flb0 : FrameLayout
    @InjectId(id = R.id.fl0)
    lateinit var fl0 : FrameLayout
    @InjectId(id = R.id.fl1)
    lateinit var fl1 : FrameLayout
    @InjectId(id = R.id.fl2)
    lateinit var fl2 : FrameLayout

    /**
     * Created in onCreate from the default preferences; every panel takes its starting values from
     * it, so it has to exist before the setup methods run.
     */
    private lateinit var utilOhmsLaw: OhmsLawUtil
    @InjectId(id = R.id.iv_led)
    lateinit var ivLed : ImageView
    @InjectId(id = R.id.tv_led_r)
    lateinit var tvLedR : TextView
    @InjectId(id = R.id.tv_more_color)
    lateinit var tvLedMore : TextView
    @InjectId(id = R.id.iv_led_count)
    lateinit var ivLedCount : ImageView
    @InjectId(id = R.id.et_led_v)
    lateinit var etLedV : EditText
    @InjectId(id = R.id.et_led_pa)
    lateinit var etLedPA : EditText
    @InjectId(id = R.id.et_led_pv)
    lateinit var etLedPV : EditText
    @InjectId(id = R.id.et_led_count)
    lateinit var etLedCount : EditText
    @InjectId(id = R.id.fl_led_color)
    lateinit var flLedColor : FrameLayout
    /**
     * Shows the chosen LED arrangement and opens the arrangement picker when tapped.
     */
    @InjectId(id = R.id.tv_led_count)
    lateinit var tvLedType : TextView
    @InjectId(id = R.id.iv_led_method)
    lateinit var ivLedMethod : ImageView

    @InjectId(id = R.id.sp_wire_type)
    lateinit var spWireType : AppCompatSpinner
    @InjectId(id = R.id.et_wire_area)
    lateinit var etWireArea : EditText
    @InjectId(id = R.id.iv_wire_type)
    lateinit var ivWireMethod : ImageView
    @InjectId(id = R.id.fl_wire_area)
    lateinit var flWireArea : FrameLayout
    @InjectId(id = R.id.et_wire_v)
    lateinit var etWireV : EditText
    @InjectId(id = R.id.fl_wire_v)
    lateinit var flWireV : FrameLayout
    @InjectId(id = R.id.tv_wire_value)
    lateinit var tvWireValue : TextView

    private lateinit var inputMethodManager: InputMethodManager

    /**
     * One watcher per panel. onInputChanged tells panels apart by comparing the reporting watcher
     * with these references, so each reference must keep the same instance once set.
     */
    private var lawWatcher : DelayedInputWatcher? = null
    private var ledWatcher : DelayedInputWatcher? = null
    private var wireWatcher : DelayedInputWatcher? = null

    /**
     * Built on the first call of loadLedColors and reused afterwards, so the icon drawables are
     * loaded only once.
     */
    private var ledColors : Array<CharSequence>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        utilOhmsLaw = OhmsLawUtil(defaultPreferences)
        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED)
        val mContext: Activity =  this
        StatusBarHelper.setup(mContext)
        initBaseLayout()
        setTitleText("欧姆定律")

        // The setup methods below use the injected views, so they run only after the layout has
        // been set.
        setContentView(R.layout.activity_tool_ohmslaw)
        setupLawPanel()
        setupLedPanel()
        setupWirePanel()
        if (AdConfig.isAdEnabled()) {
            // Ad loading is posted on the scroll view with a 200 ms delay instead of running
            // directly inside onCreate.
            sv.postDelayed({
                AdHelper.loadBannerAd(mContext,flb0)
                AdHelper.loadAd(mContext,fl0)
                AdHelper.showPopupAd(mContext, 20, 1, true)
                AdHelper.loadAd(mContext,fl1)
                AdHelper.loadAd(mContext,fl2)
            }, 200)
        }
    }

    /**
     * #.面板逻辑操作
     */
    private fun setupLawPanel(){

        lawWatcher =  DelayedInputWatcher(this)

        flLawUnitA.setOnClickListener {
            // With auto-range on, calculateLaw picks the current unit itself, so a manual pick
            // would be overwritten and is ignored.
            if(utilOhmsLaw.isAutoRange())
                return@setOnClickListener
            SpinnerPopupWindow(activity, resources.getStringArray(R.array.unit_ampere) as Array<CharSequence>
                , View.OnClickListener { v ->
                    val unit = v.getTag(R.id.value) as String
                    tvLawUnitA.text = unit
                    // The null argument only prompts the watcher to recompute; onInputChanged
                    // reads the new unit from tvLawUnitA's text.
                    lawWatcher?.afterTextChanged(null)
                }).showAsDropDown(flLawUnitA)
        }
        flLawUnitV.setOnClickListener {
            SpinnerPopupWindow(activity, resources.getStringArray(R.array.unit_voltage) as Array<CharSequence>
                    , View.OnClickListener { v ->
                val unit = v.getTag(R.id.value) as String
                tvLawUnitV.text = unit
                // The unit is also tagged on the field, but the calculation reads it from
                // tvLawUnitV's text, not from this tag.
                etLawV.setTag(R.id.unit,unit)
                lawWatcher?.afterTextChanged(null)
            }).showAsDropDown(flLawUnitV)
        }
        flLawUnitR.setOnClickListener {
            SpinnerPopupWindow(activity, resources.getStringArray(R.array.unit_resistor) as Array<CharSequence>
                    , View.OnClickListener { v ->
                val unit = v.getTag(R.id.value) as String
                tvLawUnitR.text = unit
                etLawR.setTag(R.id.unit,unit)
                lawWatcher?.afterTextChanged(null)
            }).showAsDropDown(flLawUnitR)
        }

        // Fills units, unit icons, values and the switch from the restored util state before any
        // listener is attached.
        tvLawUnitA.text = utilOhmsLaw.getLawAUnit()
        tvLawUnitV.text = utilOhmsLaw.getLawVUnit()
        tvLawUnitR.text = utilOhmsLaw.getLawRUnit()
        ivLawUnitA.setImageResource(utilOhmsLaw.getCurrentIcon())
        ivLawUnitV.setImageResource(utilOhmsLaw.getVoltageIcon())
        ivLawUnitR.setImageResource(utilOhmsLaw.getResistanceIcon())
        etLawV.setText(utilOhmsLaw.getLawVValue())
        etLawR.setText(utilOhmsLaw.getLawRValue())
        etLawA.setText(utilOhmsLaw.getLawAValue())
        swLawAuto.setChecked(utilOhmsLaw.isAutoRange())

        // Listeners are attached after the fields are filled, so restoring saved text does not
        // start a calculation. Only voltage, resistance and the switch are watched; etLawA holds
        // the computed current.
        etLawV.addTextChangedListener(lawWatcher)
        etLawR.addTextChangedListener(lawWatcher)
        swLawAuto.setOnCheckedChangeListener(lawWatcher)
    }

    /**
     * #.LED面板逻辑操作
     */
    private fun setupLedPanel(){
        ledWatcher =  DelayedInputWatcher(this)
        tvLedType.setOnClickListener {
            SpinnerPopupWindow(activity, arrayOf("单个LED","串联LED","并联LED")
                    , View.OnClickListener { v ->
                val type = v.getTag(R.id.value) as String
                // Picking an arrangement clears the stored count, so series and parallel need a
                // new count before calculateLed can succeed.
                utilOhmsLaw.setLedType(type)
                utilOhmsLaw.setLedCount("")
                tvLedType.text = utilOhmsLaw.getLedType()
                updateLedLayout()
                ledWatcher?.afterTextChanged(null)
            }).showAsDropDown(tvLedType)
        }
        flLedColor.setOnClickListener {
            SpinnerPopupWindow(activity, loadLedColors()
                    , View.OnClickListener { v ->
                val ledColor = v.getTag(R.id.value) as CharSequence
                // The slices depend on the exact layout built by createColorSpan: for " 1.63V 5mA
                // " they give "1.63" from indices 1 to 4 and "5" from index 7. This works only for
                // one-digit milliamp values.
                val forwardVoltage = ledColor.subSequence(1, 5).toString()
                val current = ledColor.subSequence(7, 8).toString()
                etLedPV.setText(forwardVoltage)
                etLedPA.setText(current)
            }).showAsDropDown(flLedColor)
        }
        tvLedMore.setOnClickListener {
            val bundle = Bundle()
            // Opens a bundled HTML page with more LED colour data through HtmlActivity.
            bundle.putString("assetFileName", "page_led_color.html")
            openActivityWithExtras(HtmlActivity::class.java,bundle)
        }

        tvLedType.text = utilOhmsLaw.getLedType()
        etLedV.setText(utilOhmsLaw.getLedVoltage())
        etLedPV.setText(utilOhmsLaw.getLedPvValue())
        etLedPA.setText(utilOhmsLaw.getLedPaValue())
        etLedCount.setText(utilOhmsLaw.getLedCount())
        // Restores the last result as "resistance/power" when a resistance was saved, or the
        // resistance alone when the power text is empty.
        if(UtilNotNull.check(utilOhmsLaw.getLedRValue())){
            tvLedR.text = if (UtilNotNull.check(utilOhmsLaw.getLedPowerOutput())) String.format("%1\$s/%2\$s",utilOhmsLaw.getLedRValue(),utilOhmsLaw.getLedPowerOutput()) else utilOhmsLaw.getLedRValue()
        }else{
            tvLedR.text = ""
        }
        updateLedLayout()

        // Each LED field reports to the same watcher, so a change to any of them recomputes the
        // resistor.
        etLedV.addTextChangedListener(ledWatcher)
        etLedPV.addTextChangedListener(ledWatcher)
        etLedPA.addTextChangedListener(ledWatcher)
        etLedCount.addTextChangedListener(ledWatcher)
    }

    /**
     * #.材料面板逻辑操作
     */
    private fun setupWirePanel(){
        wireWatcher =  DelayedInputWatcher(this)
        spWireType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 selects the first wire type and its icon; every other position is
                // treated as the second type.
                var type = "纯铜导线"
                if(position == 0){
                    ivWireMethod.setImageResource(R.drawable.ic_calculate_wire_t)
                }else{
                    type = "纯铝导线"
                    ivWireMethod.setImageResource(R.drawable.ic_calculate_wire_l)
                }
                utilOhmsLaw.setWireType(type)
                // Recomputes right away so the result follows the new wire type.
                wireWatcher?.afterTextChanged(null)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }
        flWireArea.setOnClickListener {
            SpinnerPopupWindow(activity, arrayOf("1.5平方","2.5平方","4平方","6平方","10平方")
                    , View.OnClickListener { v ->
                val value = v.getTag(R.id.value) as String
                // Drops the two-character area suffix, so "2.5平方" becomes "2.5".
                etWireArea.setText(value.substring(0, value.length - 2))
            }).showAsDropDown(flWireArea)
        }
        flWireV.setOnClickListener {
            SpinnerPopupWindow(activity, arrayOf("110V~","220V~","380V~","750V~")
                    , View.OnClickListener { v ->
                val value = v.getTag(R.id.value) as String
                // Drops the two-character voltage suffix, so "220V~" becomes "220".
                etWireV.setText(value.substring(0, value.length - 2))
            }).showAsDropDown(flWireV)
        }

        // Wire fields start empty because the util neither restores nor saves wire inputs.
        etWireArea.addTextChangedListener(wireWatcher)
        etWireV.addTextChangedListener(wireWatcher)
    }

    /**
     * #.LED布局更新
     */
    private fun updateLedLayout(){
        // Matches the exact arrangement strings used by the picker; any other value, including the
        // default, shows the single-LED layout.
        when(utilOhmsLaw.getLedType()){
            "并联LED"->{
                etLedCount.visibility = View.VISIBLE
                ivLed.setImageResource(R.drawable.bg_led_single_b)
                ivLedCount.setImageResource(R.drawable.ic_led_b)
                ivLedMethod.setImageResource(R.drawable.ic_led_method_b)
            }
            "串联LED"->{
                etLedCount.visibility = View.VISIBLE
                ivLed.setImageResource(R.drawable.bg_led_single_c)
                ivLedCount.setImageResource(R.drawable.ic_led_c)
                ivLedMethod.setImageResource(R.drawable.ic_led_method_c)
            }
            else->{
                // INVISIBLE instead of GONE keeps the count field's space, so the layout does not
                // shift when the arrangement changes.
                etLedCount.visibility = View.INVISIBLE
                ivLed.setImageResource(R.drawable.bg_led_single)
                ivLedCount.setImageResource(R.drawable.ic_led_single)
                ivLedMethod.setImageResource(R.drawable.ic_led_method_single)
            }
        }
    }

    private fun loadLedColors(): Array<CharSequence> {
        if (ledColors != null) {
            return ledColors!!
        }
        // Every label uses the "X.XXV NmA" form, because the pick handler in setupLedPanel slices
        // voltage and current by fixed positions.
        ledColors = arrayOf<CharSequence>(
                createColorSpan(R.drawable.ic_led_color_r,"1.63V 5mA"),
                createColorSpan(R.drawable.ic_led_color_o,"2.03V 5mA"),
                createColorSpan(R.drawable.ic_led_color_y,"2.10V 5mA"),
                createColorSpan(R.drawable.ic_led_color_g,"1.00V 5mA"),
                createColorSpan(R.drawable.ic_led_color_b,"2.48V 5mA"),
                createColorSpan(R.drawable.ic_led_color_p,"2.76V 5mA")
        )
        return ledColors!!
    }

    private fun createColorSpan(iconRes: Int,text:String): CharSequence {
        // The leading space is later covered by the icon at index 0, so the visible text starts at
        // index 1, which the slices in setupLedPanel rely on.
        val content = String.format(" %1\$s ",text)
        val span = SpannableString(content)
        val drawable = ContextCompat.getDrawable(getActivity(),iconRes) as Drawable
        // Fixed pixel bounds; an ImageSpan needs bounds set, or the drawable has no size to draw
        // with.
        drawable.setBounds(0, 0, 25, 60)
        span.setSpan(ImageSpan(drawable),0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }

    private fun hideKeyboard(view: View?) {
        // With a null view the token is null and only the focus clearing is skipped.
        inputMethodManager.hideSoftInputFromWindow(view?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        view?.clearFocus()
    }

    fun onClickBgView(view: View?) {
        // Hides the keyboard and clears focus for whichever law or LED field currently has focus.
        if (etLawA.isFocused) hideKeyboard(etLawA)
        if (etLawV.isFocused) hideKeyboard(etLawV)
        if (etLawR.isFocused) hideKeyboard(etLawR)
        if (etLedV.isFocused) hideKeyboard(etLedV)
        if (etLedPA.isFocused) hideKeyboard(etLedPA)
        if (etLedPV.isFocused) hideKeyboard(etLedPV)
        if (etLedCount.isFocused) hideKeyboard(etLedCount)
    }

    override fun onInputChanged(textWatch: DelayedInputWatcher) {
        // The watcher is disabled while results are written back, because the setText calls below
        // fire the same watcher's text listeners; it is re-enabled at the end.
        textWatch.setEnabled(false)
        when (textWatch) {
            lawWatcher -> {
                // The util is refreshed from all current view text on every change, not just from
                // the field that changed.
                utilOhmsLaw.setLawAUnit(tvLawUnitA.text.toString())
                utilOhmsLaw.setLawVValue(etLawV.text.toString().trim())
                utilOhmsLaw.setLawVUnit(tvLawUnitV.text.toString())
                utilOhmsLaw.setLawRValue(etLawR.text.toString().trim())
                utilOhmsLaw.setLawRUnit(tvLawUnitR.text.toString())
                utilOhmsLaw.setAutoRange(swLawAuto.isChecked)
                // On success the util may have changed the current unit through auto-range, so
                // units, icons and all three values are written back.
                val result = utilOhmsLaw.calculateLaw()
                if (result) {
                    tvLawUnitA.text = utilOhmsLaw.getLawAUnit()
                    tvLawUnitV.text = utilOhmsLaw.getLawVUnit()
                    tvLawUnitR.text = utilOhmsLaw.getLawRUnit()
                    ivLawUnitA.setImageResource(utilOhmsLaw.getCurrentIcon())
                    ivLawUnitV.setImageResource(utilOhmsLaw.getVoltageIcon())
                    ivLawUnitR.setImageResource(utilOhmsLaw.getResistanceIcon())
                    etLawV.setText(utilOhmsLaw.getLawVValue())
                    etLawR.setText(utilOhmsLaw.getLawRValue())
                    etLawA.setText(utilOhmsLaw.getLawAValue())
                    // setText moves the cursor, so it is put back at the end of the field being
                    // edited to let typing continue.
                    if(etLawV.isFocused){
                        etLawV.setSelection(etLawV.text.length)
                    }else if(etLawR.isFocused){
                        etLawR.setSelection(etLawR.text.length)
                    }
                } else {
                    // A failed calculation clears only the current field and leaves voltage and
                    // resistance as typed.
                    etLawA.setText("")
                }
            }
            ledWatcher -> {
                utilOhmsLaw.setLedVoltage(etLedV.text.toString().trim())
                utilOhmsLaw.setLedPvValue(etLedPV.text.toString().trim())
                // Unlike the other LED fields, this text is stored without trimming.
                utilOhmsLaw.setLedPaValue(etLedPA.text.toString())
                utilOhmsLaw.setLedCount(etLedCount.text.toString().trim())
                if (utilOhmsLaw.calculateLed()) {
                    if(UtilNotNull.check(utilOhmsLaw.getLedPowerOutput())){
                        tvLedR.text = String.format("%1\$s/%2\$s",utilOhmsLaw.getLedRValue(),utilOhmsLaw.getLedPowerOutput())
                    }else{
                        tvLedR.text = utilOhmsLaw.getLedRValue()
                    }
                    if(etLedV.isFocused){
                        etLedV.setSelection(etLedV.text.length)
                    }else if(etLedPV.isFocused){
                        etLedPV.setSelection(etLedPV.text.length)
                    }else if(etLedPA.isFocused){
                        etLedPA.setSelection(etLedPA.text.length)
                    }else if(etLedCount.isFocused){
                        etLedCount.setSelection(etLedCount.text.length)
                    }
                } else {
                    tvLedR.text = ""
                }
            }
            else -> {
                // The wire type is read again by spinner position from the string array, so
                // calculateWire sees the array entry for the current selection.
                utilOhmsLaw.setWireType(resources.getStringArray(R.array.electrical_wire_type)[spWireType.selectedItemPosition])
                utilOhmsLaw.setWireAreaValue(etWireArea.text.toString().trim())
                utilOhmsLaw.setWireVoltageValue(etWireV.text.toString().trim())
                if (utilOhmsLaw.calculateWire()) {
                    tvWireValue.text = utilOhmsLaw.getWireResult()
                } else {
                    // A failed wire calculation shows a prompt instead of leaving an old result.
                    tvWireValue.text = "请输入值..."
                }
            }
        }
        textWatch.setEnabled(true)
    }

    /**
     * Holds every input and result of the three calculators as strings, converts them to numbers
     * only inside the calculate methods and returns the formatted results through getters. Each
     * calculate method returns true only when it has produced a result.
     */
    class OhmsLawUtil(private val preference: SharedPreferences){
        /**
         * #.欧姆定律的参数
         */
        private var lawAValue = ""
        private var lawAUnit = "A"
        private var lawVValue = ""
        private var lawVUnit = "V"
        private var lawRValue = ""
        private var lawRUnit = "Ω"
        private var autoRange = true
        /**
         * Up to two decimals with no trailing zeros: 25.5319 prints as "25.53" and 5.0 prints as
         * "5".
         */
        private val df = DecimalFormat("#.##")

        /**
         * #.LED计算的参数
         */
        private var ledType = "单个LED"
        private var ledCount = ""
        private var ledVoltage = ""
        private var ledPvValue = ""
        private var ledPaValue = ""
        private var ledRValue = ""
        /**
         * Only restored from and written back to preferences; no calculation here sets it.
         */
        private var ledPowerInput = ""
        private var ledPowerOutput = ""

        /**
         * #.导线计算的参数
         */
        private var wireType = "纯铜导线"
        private var wireAreaValue = ""
        private var wireVoltageValue = ""
        private var wireResult = ""

        /**
         * Restores the two saved panels. Fields keep their defaults when the saved string is
         * empty.
         */
        init {
            // The saved law string holds seven comma-separated fields in the order savePreferences
            // writes them, so stored values must not contain commas.
            var value = AppPreferences.ohmsLawTool.getPreference(preference)
            if(UtilNotNull.check(value)){
                value.split(",").apply {
                    lawAValue = this[0]
                    lawAUnit = this[1]
                    lawVValue = this[2]
                    lawVUnit = this[3]
                    lawRValue = this[4]
                    lawRUnit = this[5]
                    autoRange = this[6].toBoolean()
                }
            }
            value = AppPreferences.ohmsLedTool.getPreference(preference)
            if(UtilNotNull.check(value)){
                value.split(",").apply {
                    ledType = this[0]
                    ledCount = this[1]
                    ledVoltage = this[2]
                    ledPvValue = this[3]
                    ledPaValue = this[4]
                    ledPowerInput = this[5]
                    ledRValue = this[6]
                    ledPowerOutput = this[7]
                }
            }
        }

        /**
         * Maps a current unit to amperes per unit; any unknown string, including "A", counts as
         * 1.0.
         */
        private fun getCurrentFactor(unit:String): Double {
            return when (unit) {
                "μA" -> 1e-6
                "mA" -> 1e-3
                "kA" -> 1e3
                else -> 1.0
            }
        }

        private fun getVoltageFactor(unit:String): Double {
            return when (unit) {
                "μV" -> 1e-6
                "mV" -> 1e-3
                "kV" -> 1e3
                else -> 1.0
            }
        }

        /**
         * Resistance factors only go up (kΩ and MΩ); any other string, including "Ω", counts as
         * 1.0.
         */
        private fun getResistanceFactor(unit:String): Double {
            return when (unit) {
                "kΩ" -> 1e3
                "MΩ" -> 1e6
                else -> 1.0
            }
        }

        /**
         * Needs both voltage and resistance to parse as positive numbers. Empty, non-numeric, zero
         * or negative input clears the current and returns false without saving.
         */
        fun calculateLaw(): Boolean {
            if (UtilNotNull.check(lawVValue) && UtilNotNull.check(lawRValue)) {
                try {
                    val voltage = lawVValue.toDouble()
                    val resistance = lawRValue.toDouble()
                    if (voltage > 0 && resistance > 0) {
                        // Converts both inputs to base units, divides, then expresses the result
                        // in the current unit. For example, 12 V and 470 Ω with unit "A" gives
                        // 0.02553.
                        var result = (voltage * getVoltageFactor(lawVUnit)) /
                                (resistance * getResistanceFactor(lawRUnit)) * 1 / getCurrentFactor(lawAUnit)
                        LogUtil.info("电压:${voltage * getVoltageFactor(lawVUnit)}v 电阻:${resistance * getResistanceFactor(lawRUnit)}Ω 电流:${result}A")
                        // Auto-range moves the value between μA, mA, A and kA until it lies
                        // between 1 and 1000. For example, 0.02553 A becomes 25.53 mA, then the
                        // loop stops. With auto-range off, the unit stays and 0.02553 prints as
                        // "0.03".
                        lawAUnit = if (autoRange) {
                            var flag: Boolean
                            var unit = lawAUnit
                            // Each pass either changes the unit once and sets flag again, or
                            // clears flag. A step down multiplies a value below 1 by 1000, so the
                            // result can't then exceed 1000 and climb back up.
                            do {
                                flag = true
                                when (unit) {
                                    "A" -> if (result < 1) {
                                        result *= 1e3
                                        unit = "mA"
                                    } else if (result > 1e3) {
                                        result /= 1e3
                                        unit = "kA"
                                    } else flag = false

                                    "mA" -> if (result < 1) {
                                        result *= 1e3
                                        unit = "μA"
                                    } else if (result > 1e3) {
                                        result /= 1e3
                                        unit = "A"
                                    } else flag = false

                                    "μA" -> if (result > 1e3) {
                                        result /= 1e3
                                        unit = "mA"
                                    } else flag = false

                                    "kA" -> if (result < 1) {
                                        result *= 1e3
                                        unit = "A"
                                    } else flag = false
                                    else -> flag = false
                                }
                            } while (flag)
                            unit
                        } else {
                            lawAUnit//不变
                        }
                        // Only a successful result is saved, so the last good inputs are what init
                        // restores.
                        lawAValue = df.format(result)
                        savePreferences()
                        return true
                    } else {
                        lawAValue = ""
                        return false
                    }
                } catch (e: Exception) {
                    lawAValue = ""
                    return false
                }
            }
            lawAValue = ""
            return false
        }

        /**
         * Needs supply voltage, forward voltage and forward current, plus a count unless the
         * arrangement is the single LED. A missing value clears the resistance and returns false.
         */
        fun calculateLed(): Boolean {
            if (UtilNotNull.check(ledVoltage)) {
                if(UtilNotNull.check(ledPvValue)){
                    if(UtilNotNull.check(ledPaValue)){
                        if(ledType == "单个LED" || UtilNotNull.check(ledCount)){
                            try {
                                val vs = ledVoltage.toDouble()
                                val pv = ledPvValue.toDouble()
                                // Forward current is entered in milliamps and converted to amps
                                // here, so "20" means 0.02 A.
                                val pa = ledPaValue.toDouble()/1000
                                if (vs > 0 && pv > 0 && pa>0 ) {
                                    val powerWatt: Double
                                    var result : Double//电阻
                                    // Parallel: the resistor carries the summed current. For
                                    // example, 5 V supply, 2 V forward voltage, 20 mA and 2 LEDs
                                    // gives 0.04 A and (5−2)/0.04 = 75 Ω.
                                    if(ledType == "并联LED"){
                                        if(ledCount.toDouble() > 0){
                                            val current = pa * ledCount.toDouble()
                                            result = (vs - pv) / current
                                            powerWatt = current * current * result
                                        }else{
                                            ledRValue = ""
                                            return false
                                        }
                                    }else if(ledType == "串联LED"){
                                        if(ledCount.toDouble()>0){
                                            result = ((vs - pv*ledCount.toDouble())/pa)
                                            powerWatt = result*pa*pa
                                        }else{
                                            ledRValue = ""
                                            return false
                                        }
                                    }else{
                                        // Single LED: for example, 5 V supply, 2 V forward voltage
                                        // and 20 mA gives 150 Ω, dissipating 0.02²×150 = 0.06 W.
                                        result = (vs - pv)/pa
                                        powerWatt = pa*pa*result
                                    }
                                    // A supply below the LEDs' forward voltage has no resistor.
                                    if (result < 0) {
                                        ledRValue = ""
                                        ledPowerOutput = ""
                                        return false
                                    }
                                    // Power is shown only from 1 W up. For example, 0.06 W gives
                                    // an empty string, 2.4 W gives "2W以上" and 1500 W gives
                                    // "2kW以上".
                                    ledPowerOutput = when {
                                        powerWatt < 1 -> ""
                                        powerWatt < 1e3 -> {
                                            String.format("%1\$.0fW以上",powerWatt)
                                        }
                                        else -> String.format("%1\$.0fkW以上",(powerWatt/1e3))
                                    }


                                    // Picks Ω, kΩ or MΩ by size; for example, 1500 becomes "1.5kΩ"
                                    // and 150 becomes "150Ω".
                                    ledRValue = when {
                                        result < 1e3 -> String.format("%1\$sΩ",df.format(result))
                                        result < 1e6 ->  String.format("%1\$skΩ",df.format(result/1e3))
                                        else ->  String.format("%1\$sMΩ",df.format(result/1e6))
                                    }
                                    // Saved only on success, with ledPowerInput written back
                                    // unchanged.
                                    savePreferencesLed()
                                    return true
                                } else {
                                    ledRValue = ""
                                    ledPowerOutput = ""
                                    return false
                                }
                            } catch (e: Exception) {
                                ledRValue = ""
                                ledPowerOutput = ""
                                return false
                            }
                        }
                    }
                }
            }
            // Reached when a required field is empty; only the resistance is cleared here.
            ledRValue = ""
            return false
        }

        fun calculateWire(): Boolean {
            // Both fields must be numbers, and the result text is rebuilt from scratch on each
            // call.
            if (wireAreaValue.toDoubleOrNull() != null && wireVoltageValue.toDoubleOrNull() != null) {
                val areaValue = wireAreaValue.toDouble()
                val voltage = wireVoltageValue.toDouble()
                val buffer = StringBuffer()
                if(wireType == "纯铜导线"){
                    // Diameter of a round conductor with the given cross-section: d = 2·sqrt(A/π);
                    // 10 mm² gives "3.57".
                    buffer.append(String.format("圆导线直径: %1\$s毫米(mm)\n",df.format(2*sqrt(areaValue/PI))))
                    buffer.append("安全载流量: 5~8A/mm\u00B2(20\u2103)\n")
                    // Current range is the area times the two per-mm² figures on the line above;
                    // 10 mm² gives 50~80 A. Power multiplies that range by the voltage, so at 220
                    // V it is 11000~17600 W.
                    buffer.append(String.format("安全电流: %1\$.0f~%2\$.0f安倍(A)\n",5*areaValue,8*areaValue))
                    buffer.append(String.format("安全电功率(P=UI): %1\$.0f~%2\$.0f瓦(W)\n",5*areaValue*voltage,8*areaValue*voltage))
                    // Divides the constant by the area converted to m²; 10 mm² gives 1.75e-5 /
                    // 1e-5 = "1.75".
                    buffer.append(String.format("电阻值(R=ρl/s): %1\$s欧/千米(Ω/kM)",df.format(1.7500000000000002e-5/(areaValue *1e-6))))
                }else{
                    // Same layout as the first type, with 3~5 A per mm² and its own constant in
                    // the last line.
                    buffer.append(String.format("圆导线直径: %1\$s毫米(mm)\n",df.format(2*sqrt(areaValue/PI))))
                    buffer.append("安全载流量: 3~5A/mm\u00B2(20\u2103)\n")
                    buffer.append(String.format("安全电流: %1\$.0f~%2\$.0f安倍(A)\n",3*areaValue,5*areaValue))
                    buffer.append(String.format("安全电功率(P=UI): %1\$.0f~%2\$.0f瓦(W)\n",3*areaValue*voltage,5*areaValue*voltage))
                    buffer.append(String.format("电阻值(R=ρl/s): %1\$s欧/千米(Ω/kM)",df.format(2.83e-5/(areaValue *1e-6))))
                }
                wireResult = buffer.toString()
                return true
            }else{
                wireResult = ""
                return false
            }
        }

        /**
         * Picks the dropdown icon for the current unit; an unknown unit gets the base-unit icon.
         * The voltage and resistance versions below work the same way.
         */
        fun getCurrentIcon(): Int {
            return when (lawAUnit) {
                "μA" -> R.drawable.ic_down_an_n
                "mA" -> R.drawable.ic_down_an_m
                "kA" -> R.drawable.ic_down_an_k
                else -> R.drawable.ic_down_an
            }
        }

        fun getVoltageIcon(): Int {
            return when (lawVUnit) {
                "μV" -> R.drawable.ic_down_v_n
                "mV" -> R.drawable.ic_down_v_m
                "kV" -> R.drawable.ic_down_v_k
                else -> R.drawable.ic_down_v
            }
        }

        fun getResistanceIcon(): Int {
            return when (lawRUnit) {
                "kΩ" -> R.drawable.ic_down_ou_k
                "MΩ" -> R.drawable.ic_down_ou_m
                else -> R.drawable.ic_down_ou
            }
        }

        fun getLawAUnit(): String {
            return lawAUnit
        }

        fun getLawVUnit(): String {
            return lawVUnit
        }

        fun getLawRUnit(): String {
            return lawRUnit
        }

        fun getLawAValue(): String {
            return lawAValue
        }

        fun setLawVValue(lawVValue: String) {
            this.lawVValue = lawVValue
        }

        fun setLawAUnit(lawAUnit: String) {
            this.lawAUnit = lawAUnit
        }

        fun setLawVUnit(lawVUnit: String) {
            this.lawVUnit = lawVUnit
        }

        fun getLawVValue(): String {
            return lawVValue
        }

        fun getLawRValue(): String {
            return lawRValue
        }

        fun setAutoRange(autoRange: Boolean) {
            this.autoRange = autoRange
        }

        fun isAutoRange(): Boolean {
            return autoRange
        }

        fun getLedType(): String {
            return ledType
        }

        fun getLedCount(): String {
            return ledCount
        }

        fun getLedVoltage(): String {
            return ledVoltage
        }

        fun getLedPvValue(): String {
            return ledPvValue
        }

        fun getLedPaValue(): String {
            return ledPaValue
        }

        fun getLedRValue(): String {
            return ledRValue
        }

        fun getLedPowerOutput(): String {
            return ledPowerOutput
        }

        fun setLawRValue(lawRValue: String) {
            this.lawRValue = lawRValue
        }

        fun setLawRUnit(lawRUnit: String) {
            this.lawRUnit = lawRUnit
        }

        fun setLedType(ledType: String) {
            this.ledType = ledType
        }

        fun setLedCount(ledCount: String) {
            this.ledCount = ledCount
        }

        fun setLedVoltage(ledVoltage: String) {
            this.ledVoltage = ledVoltage
        }

        fun setLedPvValue(ledPvValue: String) {
            this.ledPvValue = ledPvValue
        }

        fun setLedPaValue(ledPaValue: String) {
            this.ledPaValue = ledPaValue
        }

        fun setWireType(wireType: String) {
            this.wireType = wireType
        }

        fun setWireAreaValue(wireAreaValue: String) {
            this.wireAreaValue = wireAreaValue
        }

        fun setWireVoltageValue(wireVoltageValue: String) {
            this.wireVoltageValue = wireVoltageValue
        }

        fun getWireResult(): String {
            return wireResult
        }

        /**
         * Joins the seven law fields with commas in the exact order init splits them, so changing
         * either order breaks restoring.
         */
        private fun savePreferences() {
            val builder = StringBuffer()
            builder.append(lawAValue).append(",")
            builder.append(lawAUnit).append(",")
            builder.append(lawVValue).append(",")
            builder.append(lawVUnit).append(",")
            builder.append(lawRValue).append(",")
            builder.append(lawRUnit).append(",")
            builder.append(autoRange.toString())
            AppPreferences.ohmsLawTool.putPreference(preference, builder.toString())
        }

        /**
         * Joins the eight LED fields in the order init reads them back; any value containing a
         * comma would shift every field after it.
         */
        private fun savePreferencesLed() {
            val builder = StringBuffer()
            builder.append(ledType).append(",")
            builder.append(ledCount).append(",")
            builder.append(ledVoltage).append(",")
            builder.append(ledPvValue).append(",")
            builder.append(ledPaValue).append(",")
            builder.append(ledPowerInput).append(",")
            builder.append(ledRValue).append(",")
            builder.append(ledPowerOutput)
            AppPreferences.ohmsLedTool.putPreference(preference, builder.toString())
        }

    }

}
