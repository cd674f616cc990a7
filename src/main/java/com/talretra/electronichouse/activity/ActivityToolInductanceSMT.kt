/*
 * Reads an SMT inductor marking typed into et_content and shows its value, tolerance range and a
 * calculation line. InductanceCalculator supplies the numeric value, the tolerance text and the
 * formatting. ContentWatcher runs calculate on every edit, and calculate picks a display branch by
 * matching the upper-cased code against regexes. inputMethodManager must be assigned in onCreate
 * before onClickBgView or the posted focus block use it. A code is saved to preferences only once
 * it parses to a non-negative value, and onCreate restores it on the next launch.
 */
package com.talretra.electronichouse.activity

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import com.talretra.electronichouse.R
import com.talretra.electronichouse.ads.AdHelper as AdLoader
import com.talretra.electronichouse.ads.VipOpenDialog
import com.talretra.electronichouse.common.AdHelper
import com.talretra.electronichouse.common.AppPreferences
import com.talretra.electronichouse.common.DeviceUtil
import com.talretra.electronichouse.net.InductanceCalculator
import com.talretra.electronichouse.net.StatusBarHelper
import com.xiaotian.util.UtilNotNull
import kotlinx.android.synthetic.main.activity_tool_inductance_smt.*
import java.text.DecimalFormat
import java.util.regex.Pattern
import kotlin.math.pow

/**
 * SMT电感代码读值计算
 */
class ActivityToolInductanceSMT : BaseActivity() {

    /**
     * One calculator instance is shared by every calculate call, which handles parsing, tolerance
     * lookup and formatting.
     */
    private val converter = InductanceCalculator()

    /**
     * Assigned in onCreate and used later to show and hide the keyboard for et_content.
     */
    private lateinit var inputMethodManager: InputMethodManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        setContentView(R.layout.activity_tool_inductance_smt)
        StatusBarHelper.setup(this)

        // The watcher is attached before setText, so restoring the saved code below immediately
        // triggers a calculation.
        this.et_content.addTextChangedListener(ContentWatcher())

        this.et_content.setText(AppPreferences.inductanceSmt.getPreferenceNoError(defaultPreferences))
        // Posted so that selection, focus and the forced keyboard are applied after the view has
        // been laid out.
        this.et_content.post{
            this.et_content.selectAll()
            this.et_content.requestFocus()
            inputMethodManager.showSoftInput(this.et_content, InputMethodManager.SHOW_FORCED)
        }

        // Ads are loaded 200 ms after creation, and only when ads are enabled.
        if(AdHelper.isAdEnabled()){
            swipeBackLayout.postDelayed({
                AdLoader.loadBannerAd(this, flb0)
                AdLoader.loadAd(this, fl0)
                AdLoader.showPopupAd(this, 20, 1, true)
                AdLoader.loadAd(this, fl1)
                AdLoader.loadAd(this, fl2)
            }, 200)
        }
    }

    inner class ContentWatcher : TextWatcher {
        override fun beforeTextChanged(
            sequence: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(editable: Editable?) {
            val code = this@ActivityToolInductanceSMT.et_content.text.toString().trim()

            // When this check fails, every result view shows the invalid-code text and calculate
            // is not run.
            if (UtilNotNull.check(code)){
                // Posting defers calculate until after the current text-change callback has
                // returned.
                this@ActivityToolInductanceSMT.et_content.post{
                    calculate(code)
                }
            }
            else {
                tv_result.text = "无效代码"
                tv_template.text = ""
                tv_result_range.text = ""
                tv_caculate.text = String.format("　计算：无效代码")
            }
        }
    }

    private fun calculate(code: String) {
        // When the VIP gate applies, the dialog is shown and nothing is parsed, saved or
        // displayed.
        if(AdHelper.shouldShowVip(defaultPreferences) && AdHelper.checkDailyLimit(this, 5)){
            VipOpenDialog(this).show()
            return
        }

        val result = converter.parseInductanceCode(code)
        // A negative parse result marks an unsupported code, so the code is not saved.
        if(result < 0){
            tv_result.text = "不支持"
            tv_template.text = ""
            tv_result_range.text = ""
            tv_caculate.text = String.format("　计算：不支持")
            return
        }

        val upperCode = code.uppercase()

        AppPreferences.inductanceSmt.putPreference(defaultPreferences, code)

        // For three digits, the first two are the significant figures and the third is a power of
        // ten. For example, "101" shows "10 x 10".
        if(Pattern.compile("^\\d{3}$").matcher(upperCode).matches()){
            val exponent = upperCode.substring(2, 3)

            tv_result.text = String.format("%1\$s", converter.formatInductance(result))
            tv_result_range.text = ""

            tv_caculate.text = String.format("　计算：%1\$s x %2\$.0f", upperCode.substring(0, 2), 10.0.pow(exponent.toDouble()))
        }
        else if(Pattern.compile("^\\d{3}[MJK]$").matcher(upperCode).matches()){
            val tolerance = converter.toleranceFromCode(upperCode)

            val exponent = upperCode.substring(2, 3)
            // Drops the first and last characters of the tolerance text and expects an integer
            // between them, so a form like ±10% gives 10. toInt throws if anything else is left.
            val tolerancePercent = tolerance.substring(1, tolerance.length - 1)

            val toleranceRatio = (tolerancePercent.toInt())/100.0

            tv_result.text = String.format("%1\$s %2\$s", converter.formatInductance(result), tolerance)
            // Gives the range result×(1−r) to result×(1+r). With result 100 and r 0.1, this shows
            // 90 - 110.
            tv_result_range.text = String.format("%1\$s - %2\$s",
                converter.formatInductance(result * (1.0 - toleranceRatio)),
                converter.formatInductance(result * (1.0 + toleranceRatio)))

            tv_caculate.text = String.format("　计算：%1\$s x %2\$.0f", upperCode.substring(0, 2), 10.0.pow(exponent.toDouble()))
        }
        else if(Pattern.compile("^[\\dNRMJK]{3,4}$").matcher(upperCode).matches()){
            var value = upperCode
            var tolerance: String? = null
            var pow = 0

            // Only the first N or R is found, but replace swaps every occurrence of that letter
            // for a decimal point. "4R7" becomes "4.7" with pow 0, and "4N7" becomes "4.7" with
            // pow -3.
            val pointMatcher = Pattern.compile("[NR]").matcher(value)
            if(pointMatcher.find()){
                val letter = pointMatcher.group(0)
                value = value.replace(letter, ".")
                if("N" == letter) pow = -3
            }

            // The tolerance letter is removed from the displayed value, so "4R7M" shows as "4.7".
            val toleranceMatcher = Pattern.compile("[MJK]").matcher(value)
            if(toleranceMatcher.find()){
                val letter = toleranceMatcher.group(0)
                tolerance = converter.toleranceFromCode(letter)
                value = value.replace(letter, "")
            }

            if(tolerance != null){
                val tolerancePercent = tolerance.substring(1, tolerance.length - 1)
                val toleranceRatio = (tolerancePercent.toInt())/100.0

                tv_result.text = String.format("%1\$s %2\$s", converter.formatInductance(result), tolerance)
                tv_result_range.text = String.format("%1\$s - %2\$s",
                    converter.formatInductance(result * (1.0 - toleranceRatio)),
                    converter.formatInductance(result * (1.0 + toleranceRatio)))
            }
            else {
                tv_result.text = String.format("%1\$s", converter.formatInductance(result))
                tv_result_range.text = ""
            }

            // An N code prints the nH form. Otherwise 10^pow is formatted, which here is always
            // 10^0, so "4R7" prints "4.7 x 1 μH".
            tv_caculate.text = if(pow < 0)
                String.format("　计算：%1\$s x 1 %2\$snH(纳亨)", value, tolerance ?: "")
            else
                String.format("　计算：%1\$s x %2\$s %3\$sμH(微亨)", value, DecimalFormat("#.###").format(10.0.pow(pow.toDouble())), tolerance ?: "")
        }
        else {
            // Codes that parse but match no pattern still show the formatted value, while the
            // calculation line reads as invalid.
            tv_result.text = converter.formatInductance(result)
            tv_template.text = ""
            tv_result_range.text = ""
            tv_caculate.text = String.format("　计算：无效代码")
        }
    }

    override fun onBackPressed() {
        // Hides the keyboard before the default back handling closes the screen.
        onClickBgView(null)
        super.onBackPressed()
    }

    override fun onClickBack(view: View) {
        // 防止快速点击、抖动
        if (DeviceUtil.isFastClick()) {
            return
        }

        onClickBgView(null)
        finish()
    }

    @Suppress("UNUSED_PARAMETER")
    fun onClickBgView(view: View?) {
        // The keyboard is hidden and focus cleared only while the field is focused, so repeated
        // calls do nothing.
        if (et_content.isFocused) {
            inputMethodManager.hideSoftInputFromWindow(et_content.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            et_content.clearFocus()
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun onClickHelp(view: View) {
        if (DeviceUtil.isFastClick()) {
            return
        }

        onClickBgView(null)
        // Dismisses the keyboard first, then opens ActivityHelpResistance as the help screen.
        openActivity(ActivityHelpResistance::class.java)
    }

    @Suppress("UNUSED_PARAMETER")
    fun onClickRecord(view: View) {
    }

}
