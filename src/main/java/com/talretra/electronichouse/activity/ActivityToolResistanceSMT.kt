/*
 * Decodes SMD resistor marking codes typed into a single field and shows the value, its tolerance
 * band, and how it was computed. The field is restored from preferences in onCreate, and every
 * edit goes through ResistanceTextWatcher, which trims the text and posts a task that calls
 * updateResistanceDisplay. That method may first show a VIP dialog and stop. Otherwise it parses
 * the code with ResistanceCalculator and fills four text views according to which code pattern
 * matched. The navigation handlers call onClickBgView to hide the keyboard before leaving the
 * screen or opening help.
 */
package com.talretra.electronichouse.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.talretra.electronichouse.R
import com.talretra.electronichouse.R.id as ViewIds
import com.talretra.electronichouse.ads.AdHelper as AdLoader
import com.talretra.electronichouse.ads.VipOpenDialog
import com.talretra.electronichouse.common.AdHelper
import com.talretra.electronichouse.common.AppPreferences
import com.talretra.electronichouse.common.DeviceUtil
import com.talretra.electronichouse.net.ResistanceCalculator
import com.talretra.electronichouse.net.StatusBarHelper
import com.talretra.electronichouse.view.SwipeBackLayout
import com.xiaotian.util.UtilNotNull
import java.text.DecimalFormat
import java.util.Locale
import java.util.regex.Pattern

/**
 * SMD电阻计算工具
 */
class ActivityToolResistanceSMT : BaseActivity() {

    /**
     * Assigned in onCreate, before the layout and the text listener are set up, so onClickBgView
     * and the posted focus block can use it.
     */
    private lateinit var inputMethodManager: InputMethodManager
    /**
     * A single calculator instance serves every parse and format call, along with the letter-code
     * lookup table.
     */
    private val calculator = ResistanceCalculator()

    override fun onBackPressed() {
        // The keyboard is hidden before the default back handling finishes the activity.
        onClickBgView(null)
        super.onBackPressed()
    }

    override fun onClickBack(view: View) {
        // Rapid repeat taps are ignored so finish and the keyboard hiding do not run twice.
        if (DeviceUtil.isFastClick()) return
        onClickBgView(null)
        finish()
    }

    fun onClickBgView(view: View?) {
        if (findViewById<EditText>(ViewIds.et_content).isFocused) {
            // This only acts while the field has focus.
            inputMethodManager.hideSoftInputFromWindow(
                findViewById<EditText>(ViewIds.et_content).windowToken, InputMethodManager.HIDE_NOT_ALWAYS
            )
            // Clearing focus means a later call sees isFocused as false and does nothing.
            findViewById<EditText>(ViewIds.et_content).clearFocus()
        }
    }

    fun onClickHelp(view: View) {
        if (DeviceUtil.isFastClick()) return
        onClickBgView(null)
        openActivity(ActivityHelpResistance::class.java)
    }

    fun onClickRecord(view: View) {
        // The only effect is hiding the keyboard.
        onClickBgView(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        setContentView(R.layout.activity_tool_resistence_smt)
        StatusBarHelper.setup(this)

        val editText = findViewById<EditText>(ViewIds.et_content)
        // The watcher is attached before setText, so restoring the saved code fires
        // afterTextChanged and fills the result fields at startup.
        editText.addTextChangedListener(ResistanceTextWatcher())
        findViewById<EditText>(ViewIds.et_content).setText(AppPreferences.resistanceSmt.getPreferenceNoError(defaultPreferences))

        // Posted so selection, focus and the keyboard apply once the view is attached. Selecting
        // all lets the first keystroke replace the restored code.
        findViewById<EditText>(ViewIds.et_content).post {
            findViewById<EditText>(ViewIds.et_content).selectAll()
            findViewById<EditText>(ViewIds.et_content).requestFocus()
            inputMethodManager.showSoftInput(findViewById<EditText>(ViewIds.et_content), InputMethodManager.SHOW_FORCED)
        }

        // All ad loading waits 200 ms after layout and happens only when ads are enabled.
        if (AdHelper.isAdEnabled()) {
            findViewById<SwipeBackLayout>(ViewIds.swipeBackLayout).postDelayed({
                AdLoader.loadBannerAd(this@ActivityToolResistanceSMT, findViewById<FrameLayout>(ViewIds.flb0))
                AdLoader.loadAd(this@ActivityToolResistanceSMT, findViewById<FrameLayout>(ViewIds.fl0))
                AdLoader.showPopupAd(this@ActivityToolResistanceSMT, 20, 1, true)
                AdLoader.loadAd(this@ActivityToolResistanceSMT, findViewById<FrameLayout>(ViewIds.fl1))
                AdLoader.loadAd(this@ActivityToolResistanceSMT, findViewById<FrameLayout>(ViewIds.fl2))
            }, 200)
        }
    }

    private fun updateResistanceDisplay(input: String) {
        // When the VIP check applies, the dialog replaces the update and the fields keep their
        // previous content.
        if (AdHelper.shouldShowVip(defaultPreferences) && AdHelper.checkDailyLimit(this, 5)) {
            VipOpenDialog(this).show()
            return
        }

        val resistance = calculator.parseResistance(input)
        // A negative value from parseResistance marks a code the calculator cannot handle. Only
        // here and in the else branch is tv_template cleared.
        if (resistance < 0) {
            findViewById<TextView>(ViewIds.tv_result).text = "不支持"
            findViewById<TextView>(ViewIds.tv_template).text = ""
            findViewById<TextView>(ViewIds.tv_result_range).text = ""
            findViewById<TextView>(ViewIds.tv_caculate).text = String.format("　计算：不支持")
            return
        }

        // Uppercasing lets lowercase r and letters match the patterns below, while the raw,
        // un-uppercased input is what gets saved.
        val code = input.uppercase(Locale.getDefault())
        // Saving happens before pattern matching, so a parsable code that falls through to the
        // else branch is still stored.
        AppPreferences.resistanceSmt.putPreference(defaultPreferences, input)

        // Branch order matters. Codes made only of digits are caught by the first two patterns, so
        // the R patterns see only codes containing at least one R. The letter pattern excludes R,
        // so it sees only codes with at least one of its letters.
        when {
            // For three digits, the first two digits are the significand and the third is the
            // power of ten. For "103" the calculation line reads "10 x 1000". The %% in the format
            // prints a literal percent sign, which gives the ±5 text.
            Pattern.compile("^\\d{3}$").matcher(code).matches() -> {
                findViewById<TextView>(ViewIds.tv_result).text = String.format(
                    "%1\$s ± %%5",
                    calculator.formatResistance(resistance)
                )
                val exponent = code.substring(2, 3).toInt()
                // This is a ±5% band. A parsed value of 10000 would show 9500 - 10500.
                findViewById<TextView>(ViewIds.tv_result_range).text = String.format(
                    "%1\$s - %2\$s",
                    calculator.formatResistance(resistance * 0.95),
                    calculator.formatResistance(resistance * 1.05)
                )
                findViewById<TextView>(ViewIds.tv_caculate).text = String.format(
                    "　计算：%1\$s x %2\$.0f",
                    code.substring(0, 2),
                    Math.pow(10.0, exponent.toDouble())
                )
            }

            // For four digits, three significant digits are followed by the exponent. For "1002"
            // the calculation line reads "100 x 100", and the band is ±1%.
            Pattern.compile("^\\d{4}$").matcher(code).matches() -> {
                findViewById<TextView>(ViewIds.tv_result).text = String.format(
                    "%1\$s ± %%1",
                    calculator.formatResistance(resistance)
                )
                val exponent = code.substring(3, 4).toInt()
                findViewById<TextView>(ViewIds.tv_result_range).text = String.format(
                    "%1\$s - %2\$s",
                    calculator.formatResistance(resistance * 0.99),
                    calculator.formatResistance(resistance * 1.01)
                )
                findViewById<TextView>(ViewIds.tv_caculate).text = String.format(
                    "　计算：%1\$s x %2\$.0f",
                    code.substring(0, 3),
                    Math.pow(10.0, exponent.toDouble())
                )
            }

            // R marks the decimal point, so "4R7" shows the calculation "4.7" with a ±5% band.
            Pattern.compile("^[\\dR]{3}$").matcher(code).matches() -> {
                findViewById<TextView>(ViewIds.tv_result).text = String.format(
                    "%1\$s ± %%5",
                    calculator.formatResistance(resistance)
                )
                findViewById<TextView>(ViewIds.tv_result_range).text = String.format(
                    "%1\$s - %2\$s",
                    calculator.formatResistance(resistance * 0.95),
                    calculator.formatResistance(resistance * 1.05)
                )
                findViewById<TextView>(ViewIds.tv_caculate).text = String.format(
                    "　计算：%1\$s",
                    code.replace("R", ".")
                )
            }

            // This is the four-character R form, using the same decimal display as above but with
            // a ±1% band.
            Pattern.compile("^[\\dR]{4}$").matcher(code).matches() -> {
                findViewById<TextView>(ViewIds.tv_result).text = String.format(
                    "%1\$s ± %%1",
                    calculator.formatResistance(resistance)
                )
                findViewById<TextView>(ViewIds.tv_result_range).text = String.format(
                    "%1\$s - %2\$s",
                    calculator.formatResistance(resistance * 0.99),
                    calculator.formatResistance(resistance * 1.01)
                )
                findViewById<TextView>(ViewIds.tv_caculate).text = String.format(
                    "　计算：%1\$s",
                    code.replace("R", ".")
                )
            }

            Pattern.compile("^[\\dABCDEFGHXYZ]{3}$").matcher(code).matches() -> {
                // The first two characters and the third are looked up separately in
                // getColorValues, and those two map values make up the calculation line.
                val first = calculator.getColorValues()[code.substring(0, 2)]
                val second = calculator.getColorValues()[code.substring(2, 3)]
                findViewById<TextView>(ViewIds.tv_result).text = String.format(
                    "%1\$s ± %%1",
                    calculator.formatResistance(resistance)
                )
                findViewById<TextView>(ViewIds.tv_result_range).text = String.format(
                    "%1\$s - %2\$s",
                    calculator.formatResistance(resistance * 0.99),
                    calculator.formatResistance(resistance * 1.01)
                )
                // The pattern #.### prints at most three decimals and drops trailing zeros.
                val df = DecimalFormat("#.###")
                findViewById<TextView>(ViewIds.tv_caculate).text = String.format(
                    "　计算：%1\$s x %2\$s",
                    df.format(first),
                    df.format(second)
                )
            }

            else -> {
                // This branch is reached when the parser accepted the code but no pattern matched.
                // The parsed value is shown without a tolerance, and the calculation line reads
                // "invalid code".
                findViewById<TextView>(ViewIds.tv_result).text = calculator.formatResistance(resistance)
                findViewById<TextView>(ViewIds.tv_template).text = ""
                findViewById<TextView>(ViewIds.tv_result_range).text = ""
                findViewById<TextView>(ViewIds.tv_caculate).text = String.format("　计算：无效代码")
            }
        }
    }

    private inner class ResistanceTextWatcher : TextWatcher {

        override fun afterTextChanged(s: Editable?) {
            // The text is read back from the EditText rather than from s, then trimmed, so
            // surrounding spaces do not block a pattern match.
            val text = findViewById<EditText>(ViewIds.et_content).text.toString().trim()
            if (UtilNotNull.check(text)) {
                // Each edit posts its own task holding the text as it was at that moment, so the
                // display runs after the current text change finishes.
                findViewById<EditText>(ViewIds.et_content).post(PostResultTask(text))
            } else {
                // When the check rejects the trimmed text, the invalid-code state is set directly
                // and the calculator is not called.
                findViewById<TextView>(ViewIds.tv_result).text = "无效代码"
                findViewById<TextView>(ViewIds.tv_template).text = ""
                findViewById<TextView>(ViewIds.tv_result_range).text = ""
                findViewById<TextView>(ViewIds.tv_caculate).text = String.format("　计算：无效代码")
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        private inner class PostResultTask(private val text: String) : Runnable {
            override fun run() {
                updateResistanceDisplay(text)
            }
        }
    }
}
