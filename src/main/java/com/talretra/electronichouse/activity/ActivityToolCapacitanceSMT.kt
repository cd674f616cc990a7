/*
 * Turns an SMD capacitor marking typed by the user into a capacitance, a tolerance range and a
 * short worked calculation. Every edit of the input field goes to TextInputWatcher, which trims
 * the text, replaces u with μ and posts calculate. calculate gets the value from CapacitorValue,
 * saves the code in preferences and picks a display branch by matching the code against patterns.
 * onCreate must run first: it sets inputMethodManager, attaches the watcher and then restores the
 * last saved code, which starts a calculation. The click handlers hide the keyboard through
 * onClickBgView before leaving or opening help.
 */
package com.talretra.electronichouse.activity

import android.app.Activity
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
import com.talretra.electronichouse.ads.AdHelper as AdLoader
import com.talretra.electronichouse.ads.VipOpenDialog
import com.talretra.electronichouse.common.AdHelper
import com.talretra.electronichouse.common.AppPreferences
import com.talretra.electronichouse.common.DeviceUtil
import com.talretra.electronichouse.net.CapacitorValue
import com.talretra.electronichouse.net.StatusBarHelper
import com.talretra.electronichouse.view.SwipeBackLayout
import com.xiaotian.util.UtilNotNull
import java.util.regex.Pattern
import kotlin.math.pow

class ActivityToolCapacitanceSMT : BaseActivity() {

    /**
     * Assigned in onCreate before the layout is set. onClickBgView and the posted focus block use
     * it, so neither may run earlier.
     */
    private lateinit var inputMethodManager: InputMethodManager
    /**
     * One parser reused for every keystroke. It supplies the numeric value, the tolerance text and
     * the formatted capacitance that calculate shows.
     */
    private val calculator = CapacitorValue()

    /* ---------------- 核心计算逻辑 ---------------- */
    private fun calculate(value: String) {
        // When both AdHelper checks pass, the VIP dialog is shown and nothing is calculated, so
        // the result views keep their previous text.
        if (AdHelper.shouldShowVip(getDefaultPreferences())) {
            if (AdHelper.checkDailyLimit(this,5)) {
                VipOpenDialog(this).show()
                return
            }
        }
        // A negative result means the code is unsupported. All four result views are overwritten,
        // and the code is not saved because the save step comes after this return.
        val result = calculator.parseCode(value)
        if (result < 0) {
            var thisView = findViewById<TextView>(R.id.tv_result)
            thisView.text = "不支持"
            thisView = findViewById(R.id.tv_template)
            thisView.text = ""
            thisView = findViewById(R.id.tv_result_range)
            thisView.text = ""
            thisView = findViewById(R.id.tv_caculate)
            thisView.text = String.format("　计算：不支持")
            return
        }
        val uValue = value.uppercase()
        // Only codes that parse to a non-negative value get here, so the field restored in
        // onCreate always holds the last code that gave a value.
        AppPreferences.capacitanceSmt.putPreference(
            getDefaultPreferences(),
            value
        )

        // 普通101代码(3位数字)
        if (uValue.matches("^\\d{3}$".toRegex())) {
            // Three plain digits mean two significant digits times ten to the third digit, in pF.
            // For "104" the calculation line reads "10 x 10000 (pF)".
            findViewById<TextView>(R.id.tv_result).text = String.format(
                "%1\$s",
                calculator.formatCapacitance(result)
            )
            val exponentDigit = uValue.substring(2, 3)
            val exponent = exponentDigit.toInt()
            findViewById<TextView>(R.id.tv_result_range).text = ""
            findViewById<TextView>(R.id.tv_caculate)
                .text = String.format(
                "　计算：%1\$s x %2\$.0f (pF)",
                uValue.substring(0, 2),
                10.0.pow(
                    exponent
                        .toDouble()
                )
            )
        } else if (uValue.matches("^\\d{3}[FGJKLMN]$".toRegex())) {
            // 普通101代码(3位数字+容差字母)
            val tol = calculator.getTolerance(uValue)
            // Drops the first and last characters of the tolerance text and reads the rest as a
            // percent. A value shaped like "±5%" gives 5, then 0.05 below.
            val tolerancePercent = tol.substring(1, tol.length - 1).toInt()
            val tolerance = (tolerancePercent.toDouble()) / 100.0 // 百分比转换为小数
            findViewById<TextView>(R.id.tv_result).text = String.format(
                "%1\$s %2\$s",
                calculator.formatCapacitance(result), tol
            )
            val exponentDigit = uValue.substring(2, 3)
            val exponent = exponentDigit.toInt()
            // The range is the value scaled by (1 - tolerance) and (1 + tolerance). At 5% that is
            // 0.95 and 1.05 times the result.
            findViewById<TextView>(R.id.tv_result_range)
                .text = String.format(
                "%1\$s - %2\$s",
                calculator.formatCapacitance(
                    (result * (1.0 - tolerance))
                ),
                calculator.formatCapacitance(
                    result * (1.0 + tolerance)
                )
            )
            findViewById<TextView>(R.id.tv_caculate)
                .text = String.format(
                "　计算：%1\$s x %2\$.0f (pF)",
                uValue.substring(0, 2),
                10.0.pow(
                    exponent
                        .toDouble()
                )
            )
        } else if (uValue.matches("^\\d[ABCDEFGHJKZ]\\d{3}[FGJKLMN]*$".toRegex())) {
            // 1位数字+1位字母+3位数字+可选容差字母; without the letter ("2A104") there is no tolerance.
            val tol = calculator.getTolerance(uValue) ?: ""
            // An empty tolerance gives 0%, so both ends of the range equal the result.
            val tolerancePercent = if (tol.isEmpty()) 0 else tol.substring(1, tol.length - 1).toInt()
            val tolerance = (tolerancePercent.toDouble()) / 100.0 // 百分比转换为小数
            findViewById<TextView>(R.id.tv_result).text = String.format(
                "%1\$s %2\$s",
                calculator.formatCapacitance(result), tol
            )
            // In this layout the digits start after the leading digit and letter. For "2A104K" the
            // significant digits are "10" (indices 2 to 4) and the exponent is the "4" at index 4.
            val exponentDigit = uValue.substring(4, 5)
            val exponent = exponentDigit.toInt()
            findViewById<TextView>(R.id.tv_result_range)
                .text = String.format(
                "%1\$s - %2\$s",
                calculator.formatCapacitance(
                    (result * (1.0 - tolerance))
                ),
                calculator.formatCapacitance(
                    result * (1.0 + tolerance)
                )
            )
            findViewById<TextView>(R.id.tv_caculate)
                .text = String.format(
                "　计算：%1\$s x %2\$.0f (pF)",
                uValue.substring(2, 4),
                10.0.pow(
                    exponent
                        .toDouble()
                )
            )
        } else if (value
            .matches(
                "^[\\w\\W]*[GMNPfm\u03bcnp][\\w\\W]*$".toRegex()
            )
        ) {
            // 带物理单位的标识码，如：0.1uF、1nF、0.001uF
            var pattern = Pattern.compile ("[GMNPfm\u03bcnp]")
            // Finds the first character that is a unit letter. The branch regex has already shown
            // that one exists, so find() succeeds and group(0) is set.
            val matcher = pattern.matcher (value)
            matcher.find ()
            val unit =  matcher.group (0)
            var base = "1"

            // base is the multiplier shown as text in the calculation line. It is not used in the
            // numeric result, which comes from parseCode. "P" and any unmatched letter fall back
            // to "1".
            when (unit) {
                "M" -> {
                    base = "1000000"
                }
                "N" -> {
                    base = "1000"
                }
                "μ" -> {
                    base = "1000000"
                }
                "m" -> {
                    base = "1000000000"
                }
                "G" -> {
                    base = "1000000000"
                }
                "p" -> {
                    base = "1"
                }
                "n" -> {
                    base = "1000"
                }
                "f" -> {
                    base = "1000000000000"
                }
                else -> {
                    base = "1"
                }
            }
            findViewById<TextView>(R.id.tv_result).text = String.format(
                "%1\$s",
                calculator.formatCapacitance(result)
            )
            findViewById<TextView>(R.id.tv_result_range).text = ""
            // Every occurrence of the unit letter becomes a decimal point. For "1n5" the line
            // reads "1.5 x 1000 (pF)".
            findViewById<TextView>(R.id.tv_caculate)
                .text = String.format(
                "　计算：%1\$s x %2\$s (pF)",
                value.replace (unit,".",false),
                base
            )
        } else {
            // Reached when parseCode returns a value but no pattern above matches. The value is
            // still shown, and the calculation line reports an invalid code.
            findViewById<TextView>(R.id.tv_result).text =
                calculator.formatCapacitance(result)
            findViewById<TextView>(R.id.tv_template).text = ""
            findViewById<TextView>(R.id.tv_result_range).text = ""
            findViewById<TextView>(R.id.tv_caculate)
                .text = String.format("　计算：无效代码")
        }
    }

    /**
     * Hides the keyboard and clears focus before the default back handling closes the screen.
     */
    override fun onBackPressed() {
        onClickBgView(null)
        super.onBackPressed()
    }

    /**
     * isFastClick guards against repeated taps, so finish is not triggered twice.
     */
    override fun onClickBack(view: View) {
        if (DeviceUtil.isFastClick()) {
            return
        }

        onClickBgView(null)
        finish()
    }

    /**
     * Also used as a click handler for the background. Hiding the keyboard and clearing focus
     * happen only when the input field has focus.
     */
    fun onClickBgView(view: View?) {
        val etContent = findViewById<EditText>(R.id.et_content)
        val isFocused = etContent.isFocused
        if (isFocused) {
            inputMethodManager.hideSoftInputFromWindow(
                findViewById<EditText>(R.id.et_content).windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
            findViewById<EditText>(R.id.et_content).clearFocus()
        }
    }

    fun onClickHelp(view: View) {
        if (DeviceUtil.isFastClick()) {
            return
        }

        onClickBgView(null)
        openActivity(ActivityHelpResistance::class.java)
    }

    fun onClickRecord(view: View) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Asks the window to show the keyboard on entry. The posted block below also forces it
        // once the field has focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        inputMethodManager = (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
        setContentView(R.layout.activity_tool_capacitance_smt)
        val activity: Activity = this
        StatusBarHelper.setup(activity)

        val etContent = findViewById<EditText>(R.id.et_content)
        // The watcher is attached before setText, so restoring the saved code runs a calculation
        // straight away.
        etContent.addTextChangedListener(
            TextInputWatcher(
                this
            )
        )
        findViewById<EditText>(R.id.et_content).setText(
            AppPreferences.capacitanceSmt.getPreferenceNoError(
                getDefaultPreferences()
            )
        )
        // Runs after the view is laid out. Selecting all lets the first keystroke replace the
        // restored code, and the focus must exist before showSoftInput can attach to the field.
        findViewById<EditText>(R.id.et_content)
            .post {
                findViewById<EditText>(R.id.et_content).selectAll()
                findViewById<EditText>(R.id.et_content).requestFocus()
                inputMethodManager
                    .showSoftInput(
                        findViewById<EditText>(R.id.et_content),
                        InputMethodManager.SHOW_FORCED
                    )
            }
        // Ads load 200 ms after setup, through the aliased ads helper. The four container ids must
        // exist in this layout.
        if (AdHelper.isAdEnabled()) {
            // 延迟200ms加载广告
            findViewById<SwipeBackLayout>(R.id.swipeBackLayout).postDelayed({
                AdLoader.loadBannerAd(activity, findViewById<FrameLayout>(R.id.flb0))
                AdLoader.loadAd(activity, findViewById<FrameLayout>(R.id.fl0))
                AdLoader.showPopupAd(activity, 20, 1, true)
                AdLoader.loadAd(activity, findViewById<FrameLayout>(R.id.fl1))
                AdLoader.loadAd(activity, findViewById<FrameLayout>(R.id.fl2))
            }, 200)
        }
    }

    /* ---------------- 内部工具：监听输入框 ---------------- */
    private class TextInputWatcher(
        private val activity: ActivityToolCapacitanceSMT
    ) : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence?, start: Int,
            count: Int, after: Int
        ) { /* no-op */
        }

        override fun onTextChanged(
            s: CharSequence?, start: Int,
            before: Int, count: Int
        ) { /* no-op */
        }

        /**
         * Reads the field directly rather than the editable argument. Surrounding spaces are
         * trimmed before the check.
         */
        override fun afterTextChanged(editable: Editable?) {
            try {
                val code = activity.findViewById<EditText>(R.id.et_content)
                    .text.toString()
                    .trim()
                // calculate is posted rather than called, so it runs after the watcher returns.
                // The try/catch covers only reading the text and the check, not calculate. Typed
                // "u" becomes "μ" so it matches the unit pattern in calculate.
                if (UtilNotNull.check(arrayOf(code))) {
                    activity.findViewById<EditText>(R.id.et_content)
                        .post { activity.calculate(code.replace("u","μ",false)) }
                } else {
                    activity.findViewById<TextView>(R.id.tv_result).text = "无效代码"
                    activity.findViewById<TextView>(R.id.tv_template).text =
                        ""
                    activity.findViewById<TextView>(R.id.tv_result_range).text =
                        ""
                    activity.findViewById<TextView>(R.id.tv_caculate)
                        .text = String.format("　计算：%1\$s", "无效代码")
                }
            } catch (e: Exception) {
                // Same reset as the failed-check branch. Any exception while reading the text
                // shows "无效代码" instead of leaving stale results.
                activity.findViewById<TextView>(R.id.tv_result).text = "无效代码"
                activity.findViewById<TextView>(R.id.tv_template).text =
                    ""
                activity.findViewById<TextView>(R.id.tv_result_range).text =
                    ""
                activity.findViewById<TextView>(R.id.tv_caculate)
                    .text = String.format("　计算：%1\$s", "无效代码")
            }
        }
    }
}
