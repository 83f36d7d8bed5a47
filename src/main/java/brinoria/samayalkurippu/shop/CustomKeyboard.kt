package brinoria.samayalkurippu.shop

import android.app.Activity
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * An on-screen keyboard for typing Tamil into the EditTexts registered with it, in place of the
 * system keyboard. The keys come from an xml keyboard (R.xml.hexkbd1, R.xml.hexkbd): a key's code
 * is the Unicode character it types (or its keyOutputText the text), Keyboard.KEYCODE_DELETE
 * deletes before the cursor and Keyboard.KEYCODE_CANCEL closes the keyboard.
 */
class CustomKeyboard(private val mHostActivity: Activity, viewid: Int, layoutid: Int) {
    private val mKeyboardView: KeyboardView = mHostActivity.findViewById(viewid)

    private val mOnKeyboardActionListener = object : KeyboardView.OnKeyboardActionListener {
        override fun onKey(primaryCode: Int, keyCodes: IntArray?) {
            // Types into whichever field has focus, so one keyboard serves every registered field.
            val edittext = mHostActivity.window.currentFocus as? EditText ?: return
            val editable = edittext.text
            val start = maxOf(edittext.selectionStart, 0)
            val end = maxOf(edittext.selectionEnd, 0)
            when (primaryCode) {
                Keyboard.KEYCODE_CANCEL -> hideCustomKeyboard()
                Keyboard.KEYCODE_DELETE -> {
                    if (start != end) editable.delete(minOf(start, end), maxOf(start, end))
                    else if (start > 0) editable.delete(start - 1, start)
                }
                else -> editable.replace(minOf(start, end), maxOf(start, end), primaryCode.toChar().toString())
            }
        }

        override fun onText(text: CharSequence?) {
            val edittext = mHostActivity.window.currentFocus as? EditText ?: return
            val start = maxOf(edittext.selectionStart, 0)
            val end = maxOf(edittext.selectionEnd, 0)
            edittext.text.replace(minOf(start, end), maxOf(start, end), text ?: "")
        }

        override fun onPress(primaryCode: Int) {}
        override fun onRelease(primaryCode: Int) {}
        override fun swipeLeft() {}
        override fun swipeRight() {}
        override fun swipeDown() {}
        override fun swipeUp() {}
    }

    init {
        mKeyboardView.keyboard = Keyboard(mHostActivity, layoutid)
        mKeyboardView.isPreviewEnabled = false
        mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener)
        mHostActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    val isCustomKeyboardVisible: Boolean
        get() = mKeyboardView.visibility == View.VISIBLE

    fun showCustomKeyboard(v: View?) {
        mKeyboardView.visibility = View.VISIBLE
        mKeyboardView.isEnabled = true
        if (v != null) {
            (mHostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(v.windowToken, 0)
        }
    }

    fun hideCustomKeyboard() {
        mKeyboardView.visibility = View.GONE
        mKeyboardView.isEnabled = false
    }

    /** The field keeps the system keyboard away and opens this one when tapped or focused. */
    fun registerEditText(resid: Int) {
        val edittext = mHostActivity.findViewById<EditText>(resid)
        edittext.showSoftInputOnFocus = false
        edittext.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) showCustomKeyboard(v) else hideCustomKeyboard()
        }
        edittext.setOnClickListener { v -> showCustomKeyboard(v) }
    }
}
