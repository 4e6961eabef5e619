/*
 * Launch screen that reads the installed version name, checks for a connection, then asks a
 * version service for the latest version and decides where to go. With no connection it shows a
 * popup whose button runs the check again. When the versions match it opens the home or login
 * screen, based on a stored login flag. Any other version shows an update popup that links to the
 * store listing. The response fills the string fields, and the version comparison and the update
 * popup read them, so the popup is built only after a response has arrived.
 */
package talribex.bodhihealtheducation.medlearn.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import talribex.bodhihealtheducation.medlearn.R
import talribex.bodhihealtheducation.medlearn.network.TalribexApiService
import talribex.bodhihealtheducation.medlearn.utils.Tools

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashActivity : AppCompatActivity() {
    /**
     * Latest version name taken from the response; it is compared for plain equality with
     * currentVersion, so any difference, newer or older, leads to the update popup.
     */
    private var version: String? = null
    /**
     * Holds the response's "update" field; only the exact string "1" hides the popup's close
     * button.
     */
    private var forceUpdate: String? = null
    private var message: String? = null
    /**
     * Set from the package info in onCreate; if that lookup fails it stays null, which never
     * equals a string read from the response, so the update popup would show.
     */
    private var currentVersion: String? = null

    fun getVersion(): String? {
        return version
    }

    fun setVersion(version: String?) {
        this.version = version
    }

    fun getForceUpdate(): String? {
        return forceUpdate
    }

    fun setForceUpdate(forceUpdate: String?) {
        this.forceUpdate = forceUpdate
    }

    fun getMessage(): String? {
        return message
    }

    fun setMessage(message: String?) {
        this.message = message
    }

    fun getCurrentVersion(): String? {
        return currentVersion
    }

    fun setCurrentVersion(currentVersion: String?) {
        this.currentVersion = currentVersion
    }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
             window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        try {
            val pInfo = applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0)
            currentVersion =  pInfo.versionName
            Log.d("currentVersion@@", currentVersion)

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // The check starts only after currentVersion has been read, so the comparison in the
        // response handler has the installed value.
        startActivityWithAppUpdateCheck()
    }

    private fun startActivityWithAppUpdateCheck() {
        if (Tools.isInternetAvailable(this)) {
            appUpdateCheck()
        } else {
            showNoInternetPopup()
            Toast.makeText(this, "No internet...", Toast.LENGTH_SHORT).show();
        }
    }


    fun startActivity() {
        // A missing login key defaults to false, so a fresh install goes to the login screen.
        val sp: SharedPreferences = getSharedPreferences(Tools.PREF_NAME, Tools.PRIVATE_MODE)
        val login = sp.getBoolean(Tools.isLogin, false)
        if (login) {
            startActivity(Intent(this, HomeActivity::class.java))
            // Finishing in both branches removes the splash screen from the back stack.
            finish()
        } else {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }


    fun appUpdateCheck() {
        val api = TalribexApiService.appVersionCheckApi
        val versionCheckCall = api.fetchAppDetails();
        versionCheckCall.enqueue(object : Callback<ResponseBody?> {
            // Each failure starts a new request at once and toasts the error; nothing counts
            // attempts, so requests repeat until one of them gets a response.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                println("------Error----" + t.message)

                appUpdateCheck();

                Toast.makeText(this@SplashActivity, t.message, Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                // An error status or a body that is not JSON counts as an answer without a version.
                val body = response.body()?.string().orEmpty()
                val mainObject = try { JSONObject(body) } catch (e: JSONException) { JSONObject() }
                if (mainObject.has("version")) {

                    // Once "version" is present, "update" and "message" are read with getString as
                    // well, so the reply must carry all three.
                    setVersion(mainObject.getString("version"))

                    setForceUpdate(mainObject.getString("update"))
                    setMessage(mainObject.getString("message"))

                    // For example, installed "1.2" against served "1.3" shows the popup, while
                    // "1.2" against "1.2" moves on to the next screen.
                    if (currentVersion == version) {
                        startActivity()
                    } else {
                        showUpdatePopup()
                    }
                } else {
                    // No navigation or retry happens here, so the user stays on the splash screen.
                    Toast.makeText(this@SplashActivity, "Version check failed!", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Builds the update dialog from popup_update and shows the server's message as its summary
     * text.
     */
    fun showUpdatePopup() {

        val popupBuilder = AlertDialog.Builder(this)
        val inflater: LayoutInflater = this@SplashActivity.layoutInflater
        val popupView: View = inflater.inflate(R.layout.popup_update, null)

        popupBuilder.setView(popupView)

        val btnSubmit = popupView.findViewById<Button>(R.id.btnSubmit);
        val cancel_button = popupView.findViewById<ImageView>(R.id.cancel_button);
        val summary_text = popupView.findViewById<TextView>(R.id.summary_text);
        summary_text.setText(message)


        val popupDialog = popupBuilder.create()
        // A forced update hides the close button
        if (forceUpdate == "1") {
            cancel_button.visibility = View.INVISIBLE;
            cancel_button.isEnabled = false

        } else {
            cancel_button.visibility = View.VISIBLE;
            cancel_button.isEnabled = true

        }

        // Back and outside taps cannot close the dialog, so with forceUpdate "1" the store button
        // is the only action left.
        popupDialog.setCancelable(false)
        popupDialog.show()
        // Opening the store leaves the dialog showing, so on returning to the app the same popup
        // is still there.
        btnSubmit.setOnClickListener {


            val viewIntent =
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=talribex.bodhihealtheducation.medlearn")
                );
            startActivity(viewIntent)

        }


        cancel_button.setOnClickListener {
            // Closing the popup skips the update and continues to the home or login screen.
            popupDialog.cancel()

            startActivity()
        }
    }

    fun showNoInternetPopup() {

        val popupBuilder = AlertDialog.Builder(this)
        val inflater: LayoutInflater = this@SplashActivity.layoutInflater
        val popupView: View = inflater.inflate(R.layout.no_internet, null)
        popupBuilder.setView(popupView)

        val submit = popupView.findViewById<Button>(R.id.btnSubmit);
        val popupDialog = popupBuilder.create()
        popupDialog.setCancelable(false)
        popupDialog.show()
        // The check reruns before this dialog is cancelled; if the device is still offline, a
        // fresh popup has already been shown and only that one remains.
        submit.setOnClickListener {

            startActivityWithAppUpdateCheck()

            popupDialog.cancel()
        }


    }

    /**
     * Same retry flow as showNoInternetPopup, but built as a plain dialog without a title, and its
     * button is looked up by btn_confirm.
     */
    private fun showNoInternetDialog() {

        val dialogNoInternet = Dialog(this)
        dialogNoInternet.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogNoInternet.setContentView(R.layout.no_internet)
        dialogNoInternet.setCancelable(false)
        val btnConfirm = dialogNoInternet.findViewById<AppCompatButton>(R.id.btn_confirm)
        btnConfirm.setOnClickListener {

            startActivityWithAppUpdateCheck()

            dialogNoInternet.dismiss()
        }
        dialogNoInternet.show()
    }
}
