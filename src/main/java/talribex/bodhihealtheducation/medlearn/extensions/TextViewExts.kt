/*
 * Colours, and optionally underlines, the first occurrence of a substring in a TextView's text;
 * the colour argument is a colour resource id, and with no match the text is left unchanged.
 */
package talribex.bodhihealtheducation.medlearn.extensions

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.widget.TextView
import androidx.core.content.ContextCompat

fun TextView.setColorOfSubstring(substring: String, color: Int, underline: Boolean) {
    val start = text.indexOf(substring)
    if (start < 0) return
    // In "Read the terms", "terms" gives start 9 and end 14.
    val end = start + substring.length
    val spannable = SpannableString(text)
    spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    if (underline) {
        spannable.setSpan(UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    text = spannable
}
