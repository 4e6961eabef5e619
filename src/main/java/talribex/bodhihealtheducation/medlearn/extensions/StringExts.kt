/*
 * String helpers that treat null, empty and blank input alike through checkNotEmpty, and build
 * display fallbacks and input checks on top of it.
 */
package talribex.bodhihealtheducation.medlearn.extensions

import androidx.core.util.PatternsCompat

fun String.append(target: String): String {
    return StringBuilder(this).append(target).toString()
}

fun String?.checkNotEmpty(): Boolean {

    return this != null && this.isNotEmpty() && this.isNotBlank()
}

/**
 * Returns the trimmed text, or "N/A" for null or blank input. getNullOrIfEmpty keeps the text
 * untrimmed and falls back to "".
 */
fun String?.getNullIfEmpty(): String {
    return if (checkNotEmpty()) {
        this!!.trim()
    } else {
        "N/A"
    }
}

fun String?.getNullOrIfEmpty(): String {
    return if (checkNotEmpty()) {
        this!!
    } else {
        ""
    }
}

fun String?.isValidEmail(): Boolean {
    return checkNotEmpty() && this != null && PatternsCompat.EMAIL_ADDRESS.matcher(this).matches()
}
fun String?.isValidPassword(): Boolean {
    return checkNotEmpty() && this != null && isMinLength(this)
}

private fun isMinLength(field: String?): Boolean {

    if (!field.checkNotEmpty()) return false
    // Every character counts toward the length, spaces included.
    return field!!.length >= 8
}

fun String.isNumeric(): Boolean {
    return if (this.isNotEmpty()) {
        try {
            // Successful parsing is the whole test, so "-2.5" and "1e3" both count as numeric.
            java.lang.Double.parseDouble(this)
            true
        } catch (e: NumberFormatException) {
            false
        }
    } else {
        false
    }
}
