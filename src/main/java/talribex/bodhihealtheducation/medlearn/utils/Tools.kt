/*
 * Holds process-wide settings and helpers. These are the server base URL, a flag, and the
 * preferences file name, mode and keys used to store login data. Helpers style the status bar,
 * check connectivity, read the current time, cut video links from stored file URLs, pick a storage
 * directory and map region names to AWS SDK Regions. Because this is an object, its var fields are
 * single mutable values shared by every caller in the process.
 */
package talribex.bodhihealtheducation.medlearn.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import android.os.Environment
import android.view.View
import android.view.WindowManager

import androidx.core.content.ContextCompat

import talribex.bodhihealtheducation.medlearn.R

import com.amazonaws.regions.Regions

import java.io.File
import java.util.Calendar
import java.util.Date

object Tools {

    /**
     * A var, so reassigning it changes the host for every later reader.
     */
    var baseUrl = "https://lms.site.example"

    /**
     * Starts false on each process start.
     */
    var isFromVideoPlayer = false

    const val PREF_NAME: String = "user_details";

    var PRIVATE_MODE = Context.MODE_PRIVATE;
    /**
     * These are entry names in the preferences file; renaming one leaves values stored under the
     * old name unread.
     */
    const val token: String = "token@#";
    const val isLogin: String = "login@#";
    const val password: String = "password@#";
    const val user_name: String = "user_name@#";
    const val mdl_id: String = "mdl_id@#";
    const val userName: String = "username@#";

    /**
     * Draws the status bar background in colorPrimaryDark; below API 21 it does nothing.
     */
    fun setSystemBarColor(act: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = act.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = act.resources.getColor(R.color.colorPrimaryDark)
        }
    }

    /**
     * color must be a color resource id, not an ARGB value, because it is looked up through
     * resources.
     */
    fun setSystemBarColor(act: Activity, color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = act.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = act.resources.getColor(color)
        }
    }

    /**
     * ORs in the light status bar flag so existing flags stay set; the icons turn dark on API 23
     * and later only.
     */
    fun setSystemBarLight(act: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val view = act.findViewById<View>(android.R.id.content)
            view.systemUiVisibility = view.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * Reports whether the active network uses a known transport, not whether a server can be
     * reached. On API 23 and later, cellular, Wi-Fi or Ethernet count. Before that, only Wi-Fi and
     * mobile do, so Ethernet yields false there. A missing connectivity service also yields false.
     */
    fun isInternetAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cm != null) {
                val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)
                capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || capabilities.hasTransport(
                    NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(
                        NetworkCapabilities.TRANSPORT_ETHERNET))
            } else false
        } else {
            if (cm != null) {
                val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
                activeNetwork != null && (activeNetwork.type == ConnectivityManager.TYPE_WIFI || activeNetwork.type == ConnectivityManager.TYPE_MOBILE)
            } else false
        }

    }

    /**
     * Device clock time; Date carries no time zone.
     */
    fun getCurrentDateTime(): Date {
        return Calendar.getInstance().time
    }


    // The Vimeo link is the part of the stored file URL before the first "::"
    fun getVimeoUrl(fileUrl: String): String {
        // split always returns at least one element, so index 0 exists; "abc::xyz" gives "abc",
        // and input without "::" comes back whole.
        val file = fileUrl.split("::");
        return file[0];

    }

    fun getRootDirPath(context: Context): String {
        // When external storage is mounted, entry 0 of the external files directories is the
        // primary one; otherwise the internal files directory is used.
        return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            val file: File =
                ContextCompat.getExternalFilesDirs(context.applicationContext, null)[0]
            file.absolutePath;
        } else {
            context.applicationContext.filesDir.absolutePath;
        }


    }

    /**
     * Exact, case-sensitive match on region codes; any other string falls back to DEFAULT_REGION,
     * and "us-gov-west-1" maps to GovCloud.
     */
    fun getRegion(region: String): Regions {
        return when (region) {

            "us-west-1" -> {
                Regions.US_WEST_1;
            }
            "us-west-2" -> {
                Regions.US_WEST_2;
            }
            "eu-central-1" -> {
                Regions.EU_CENTRAL_1;
            }
            "cn-north-1" -> {
                Regions.CN_NORTH_1;
            }
            "sa-east-1" -> {
                Regions.SA_EAST_1;
            }
            "eu-west-1" -> {
                Regions.EU_WEST_1;
            }
            "eu-west-2" -> {
                Regions.EU_WEST_2;
            }
            "eu-west-3" -> {
                Regions.EU_WEST_3;
            }
            "ap-southeast-1" -> {
                Regions.AP_SOUTHEAST_1;
            }
            "ap-southeast-2" -> {
                Regions.AP_SOUTHEAST_2;
            }
            "ca-central-1" -> {
                Regions.CA_CENTRAL_1;
            }
            "us-gov-west-1" -> {
                Regions.GovCloud;
            }
            "ap-south-1" -> {
                Regions.AP_SOUTH_1;
            }
            "us-east-1" -> {
                Regions.US_EAST_1;
            }
            "us-east-2" -> {
                Regions.US_EAST_2;
            }
            "ap-northeast-1" -> {
                Regions.AP_NORTHEAST_1;
            }
            "ap-northeast-2" -> {
                Regions.AP_NORTHEAST_2;
            }
            "cn-northwest-1" -> {
                Regions.CN_NORTHWEST_1;
            }
            else -> {
                Regions.DEFAULT_REGION;
            }
        }
    }

}
