/*
 * Shows a dialog saying the session has expired. It cannot be cancelled and has one Logout button.
 * Pressing the button removes every entry in the user details preferences and all WebView cookies.
 * It then starts the login screen in a new, cleared task and finishes the given activity. Sign-out
 * on the profile screen does the same clearing.
 */
package talribex.bodhihealtheducation.medlearn.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.webkit.CookieManager
import android.webkit.CookieSyncManager

import talribex.bodhihealtheducation.medlearn.R
import talribex.bodhihealtheducation.medlearn.activity.LoginActivity

class AlertUtils {
    companion object {
        /**
         * Takes an Activity rather than a Context because the dialog needs a window and the
         * handler calls finish on it.
         */
        fun showTokenExpiredAlert(context: Activity){
            val builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.app_name)
            builder.setMessage("Your session is expired, Please try to logout and login again")
            builder.setPositiveButton("Logout", object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, i: Int) {
                    val sharedPreferences = context.getSharedPreferences(Tools.PREF_NAME,
                        Tools.PRIVATE_MODE)

                    val editor = sharedPreferences.edit()
                    editor.clear()
                    // apply clears the in-memory values at once and writes to disk in the
                    // background, so later reads in this process see no token.
                    editor.apply()

                    // Same cookie removal as profile sign-out: asynchronous removal plus flush on
                    // API 21 and later, CookieSyncManager before that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        CookieManager.getInstance().removeAllCookies(null)
                        CookieManager.getInstance().flush();
                    } else {
                        var cookieSyncMngr: CookieSyncManager =
                            CookieSyncManager.createInstance(context);
                        cookieSyncMngr.startSync();
                        var cookieManager: CookieManager = CookieManager.getInstance();
                        cookieManager.removeAllCookie()
                        cookieManager.removeSessionCookie();
                        cookieSyncMngr.stopSync();
                        cookieSyncMngr.sync();
                    }

                    // Start the login screen in a fresh task so the user cannot navigate back
                    val intent = Intent(context, LoginActivity::class.java)
                    // CLEAR_TASK with NEW_TASK removes every activity in the task, so login
                    // becomes the only screen left.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent,null)

                    context.finish();
                }
            })

            val alertDialog: AlertDialog = builder.create()
            // Back presses and taps outside do not dismiss it, so Logout is the only way out.
            alertDialog.setCancelable(false)
            alertDialog.show()
        }
    }
}
