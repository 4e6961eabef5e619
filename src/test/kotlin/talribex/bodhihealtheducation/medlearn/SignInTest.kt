package talribex.bodhihealtheducation.medlearn

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import talribex.bodhihealtheducation.medlearn.activity.HomeActivity
import talribex.bodhihealtheducation.medlearn.utils.Tools

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @Test
    fun signInStoresTheUserAndOpensHome() {
        val home = signIn()
        assertTrue(home is HomeActivity)
        val prefs = home.getSharedPreferences(Tools.PREF_NAME, Tools.PRIVATE_MODE)
        assertEquals("2", prefs.getString(Tools.mdl_id, null))
        assertTrue(prefs.getBoolean(Tools.isLogin, false))
    }
}
