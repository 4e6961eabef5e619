/*
 * Checks the password validation extensions and the onDone editor-action helper on plain EditTexts
 * built on the application context.
 */
package talribex.bodhihealtheducation.medlearn

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import talribex.bodhihealtheducation.medlearn.extensions.isPasswordPatternMatch
import talribex.bodhihealtheducation.medlearn.extensions.isValidPassword
import talribex.bodhihealtheducation.medlearn.extensions.isValidStrongPassword
import talribex.bodhihealtheducation.medlearn.extensions.onDone

@RunWith(RobolectricTestRunner::class)
class ValidationRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private fun field(text: String) = EditText(app).apply { setText(text) }

    @Test
    fun strongPasswordNeedsEightCharactersOfEveryClass() {
        assertTrue(field("Abcdef1@").isValidStrongPassword())
        // Each bad value breaks one rule: seven characters, no upper case, no lower case, no
        // digit, no special character, a space inside, only spaces, or empty. Every failure also
        // sets the validation_password error on the field.
        for (bad in listOf("Abcde1@", "abcdef1@", "ABCDEF1@", "Abcdefg@", "Abcdefg1", "Abc def1@", "        ", "")) {
            val f = field(bad)
            assertFalse(bad, f.isValidStrongPassword())
            assertEquals(app.getString(R.string.validation_password), f.error?.toString())
        }
        assertFalse(isPasswordPatternMatch(null))
        // The pattern check accepts the four-character "Ab1@", so the eight-character minimum is
        // enforced only by isValidStrongPassword.
        assertTrue(isPasswordPatternMatch("Ab1@"))
        assertFalse(null.isValidPassword())
        // isValidPassword accepts eight lower-case letters with no other character classes, and it
        // rejects null.
        assertTrue("abcdefgh".isValidPassword())
    }

    @Test
    fun onDoneActsOnlyOnTheDoneAction() {
        var done = 0
        val f = field("x").apply { onDone { done++ } }
        // IME_ACTION_NEXT must not trigger the callback; only IME_ACTION_DONE increments the
        // counter, and only once.
        f.onEditorAction(EditorInfo.IME_ACTION_NEXT)
        assertEquals(0, done)
        f.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(1, done)
    }
}
