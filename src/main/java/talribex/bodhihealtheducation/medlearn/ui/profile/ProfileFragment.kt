/*
 * Shows the stored user name, a sign-out button and a link to the terms page. Sign-out removes
 * every entry in the user details preferences and all WebView cookies, then opens the login screen
 * and finishes the hosting activity. The editor is created once when the view is built and reused
 * by the click handler.
 */
package talribex.bodhihealtheducation.medlearn.ui.profile

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import talribex.bodhihealtheducation.medlearn.R
import talribex.bodhihealtheducation.medlearn.activity.LoginActivity
import talribex.bodhihealtheducation.medlearn.utils.Tools

class ProfileFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_profile, container, false)

        val userName: TextView = root.findViewById(R.id.userName);
        val signOut: Button = root.findViewById(R.id.sign_out);
        val sharedPreferences = requireActivity().getSharedPreferences(Tools.PREF_NAME, Tools.PRIVATE_MODE)
        val  editor = sharedPreferences.edit()
        // Null if no name was saved; TextView treats null text as empty.
        var name = sharedPreferences.getString(Tools.user_name, null)
        editor.apply()
        userName.text=name
        signOut.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Sign out: drop the stored user details and any web session cookies
                editor.clear()
                // commit writes synchronously, so the preferences are empty on disk before the
                // login screen starts.
                editor.commit()
                // API 21 and later remove cookies asynchronously and flush them to storage; older
                // versions go through CookieSyncManager instead.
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
                // No task flags are set here, so only the hosting activity is finished, unlike the
                // session-expired logout.
                var intent = Intent(activity, LoginActivity::class.java)
                startActivity(intent, null)
                activity?.finish()
            }
        })
        // Opens the terms page in whatever app handles ACTION_VIEW; startActivity throws
        // ActivityNotFoundException if none does.
        root.findViewById<LinearLayout>(R.id.tc_layout).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://site.example/terms/")))
        }
        return root
    }
}
