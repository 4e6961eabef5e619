package talribex.bodhihealtheducation.medlearn

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import talribex.bodhihealtheducation.medlearn.extensions.checkNotEmpty
import talribex.bodhihealtheducation.medlearn.extensions.getNullIfEmpty
import talribex.bodhihealtheducation.medlearn.extensions.getNullOrIfEmpty
import talribex.bodhihealtheducation.medlearn.extensions.isEmpty
import talribex.bodhihealtheducation.medlearn.extensions.isNumeric
import talribex.bodhihealtheducation.medlearn.extensions.isPasswordPatternMatch
import talribex.bodhihealtheducation.medlearn.extensions.isValidEmail
import talribex.bodhihealtheducation.medlearn.extensions.isValidLength
import talribex.bodhihealtheducation.medlearn.extensions.isValidPassword
import talribex.bodhihealtheducation.medlearn.extensions.isValidPhone
import talribex.bodhihealtheducation.medlearn.extensions.isValidStrongPassword
import talribex.bodhihealtheducation.medlearn.extensions.onDone
import talribex.bodhihealtheducation.medlearn.extensions.setColorOfSubstring

@RunWith(RobolectricTestRunner::class)
class ValidationRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private fun field(text: String) = EditText(app).apply { setText(text) }

    @Test
    fun strongPasswordNeedsEightCharactersOfEveryClass() {
        assertTrue(field("Abcdef1@").isValidStrongPassword())
        for (bad in listOf("Abcde1@", "abcdef1@", "ABCDEF1@", "Abcdefg@", "Abcdefg1", "Abc def1@", "        ", "")) {
            val f = field(bad)
            assertFalse(bad, f.isValidStrongPassword())
            assertEquals(app.getString(R.string.validation_password), f.error?.toString())
        }
        assertFalse(isPasswordPatternMatch(null))
        assertTrue(isPasswordPatternMatch("Ab1@"))
        assertFalse(null.isValidPassword())
        assertTrue("abcdefgh".isValidPassword())
    }

    @Test
    fun fieldAndTextRules() {
        assertTrue("meera@example.com".isValidEmail())
        assertFalse("meera@".isValidEmail())
        assertFalse(null.isValidEmail())
        assertTrue(field("a@b.co").isValidEmail(false))
        assertFalse(field("a b@c").isValidEmail(false))
        assertFalse(" \t".checkNotEmpty())
        assertEquals("x", " x ".getNullIfEmpty())
        assertEquals("N/A", null.getNullIfEmpty())
        assertEquals(" x ", " x ".getNullOrIfEmpty())
        assertEquals("", "  ".getNullOrIfEmpty())
        assertTrue("-1.5".isNumeric())
        assertFalse("12a".isNumeric())
        assertFalse("".isNumeric())
        assertEquals(listOf(false, true, true, false), listOf("1234567", "12345678", "1".repeat(16), "1".repeat(17)).map { field(it).isValidPhone(false) })
        assertEquals(listOf(false, true, false), listOf("12345", "123456", "").map { field(it).isValidLength(6, false) })
        assertTrue(field(" ").isEmpty(true))
        assertFalse(field("").isEmpty(true))
    }

    @Test
    fun onDoneAndResendColouring() {
        var done = 0
        val f = field("x").apply { onDone { done++ } }
        f.onEditorAction(EditorInfo.IME_ACTION_NEXT)
        assertEquals(0, done)
        f.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(1, done)
        val tv = TextView(app).apply { text = "No OTP? Resend" }
        tv.setColorOfSubstring("Later", R.color.colorAccent, true)
        assertFalse(tv.text is Spanned)
        tv.setColorOfSubstring("Resend", R.color.colorAccent, true)
        val text = tv.text as Spanned
        val colour = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()
        assertEquals(app.getColor(R.color.colorAccent), colour.foregroundColor)
        assertEquals(listOf(8, 14), listOf(text.getSpanStart(colour), text.getSpanEnd(colour)))
        assertEquals(8, text.getSpanStart(text.getSpans(0, text.length, UnderlineSpan::class.java).single()))
    }
}
