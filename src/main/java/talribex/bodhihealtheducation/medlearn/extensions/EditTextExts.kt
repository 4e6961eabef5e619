/*
 * Validates an EditText's current text and wires common listeners. Each validator returns true
 * when the text passes. Otherwise it calls requestFocus and returns false, and some validators
 * also scroll the field into view or set an error message. The underlying rules come from the
 * String extensions isValidEmail and isValidPassword.
 */
package talribex.bodhihealtheducation.medlearn.extensions

import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import talribex.bodhihealtheducation.medlearn.R

fun EditText.getInputText(): String {
    return text.toString().trim()
}

fun EditText.isValidEmail(needAnimation: Boolean): Boolean {
    if (this.text.toString().isValidEmail()) {
        return true
    } else {
        this.requestFocus()
    }
    return false
}

/**
 * Returns false when the text is empty, so true means the field has content. Text made only of
 * whitespace counts as not empty here.
 */
fun EditText.isEmpty(needAnimation: Boolean): Boolean {
    if (this.text.toString().isEmpty()) {
        if (needAnimation) {
            // Asks the parent views to scroll the field's full bounds into view. Passing false
            // allows a smooth scroll rather than an immediate one.
            this.requestRectangleOnScreen(Rect(0, 0, this.width, this.height), false)
        }
        this.requestFocus()
        return false
    }
    return true

}
fun EditText.isValidPassword(needAnimation: Boolean): Boolean {
    if (this.text.toString().isValidPassword()) {
        return true
    } else {
        if (needAnimation) {
            this.requestRectangleOnScreen(Rect(0, 0, this.width, this.height), false)
        }
        this.requestFocus()
    }
    return false
}

/**
 * For example, "Passw0rd@" passes. "password1" fails because it has no uppercase letter and none
 * of @#$%^&+=.
 */
fun EditText.isValidStrongPassword(): Boolean {
    if (this.text.toString().isValidPassword()) {
        if (isPasswordPatternMatch(this.text.toString())) {
            return true
        }
    }
    this.error = this.context.getString(R.string.validation_password)

    this.requestFocus()
    return false
}

fun isPasswordPatternMatch(password: String?): Boolean {
    // The lookaheads require a digit, a lowercase letter, an uppercase letter, one of @#$%^&+= and
    // no whitespace anywhere.
    return password != null && Regex("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#\$%^&+=])(?=\\S+\$).{4,}\$")
        .find(password, 0) != null
}


fun EditText.isValidPhone(needAnimation: Boolean): Boolean {
    // Accepts 8 to 16 characters inclusive, of any kind. "1234567" fails and "12345678" passes.
    if (this.text.toString().length > 0 && this.text.toString().length in 8..16) return true
    this.requestFocus()
    return false
}

fun EditText.isValidLength(length: Int, needAnimation: Boolean): Boolean {
    if (this.text.toString().length > 0 && this.text.toString().length == length) return true
    this.requestFocus()
    return false
}

fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            afterTextChanged.invoke(editable.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}

fun EditText.onDone(callback: () -> Unit) {
    // Consumes only the Done action by returning true. Other actions return false, so their
    // default handling still runs.
    this.setOnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            callback.invoke()
            true
        } else {
            false
        }
    }
}
