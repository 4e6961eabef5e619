/*
 * Saves the running Application in a companion property at startup, so code without a Context can
 * reach the application context.
 */
package talribex.bodhihealtheducation.medlearn.utils

import android.app.Application
import android.content.Context

import androidx.appcompat.app.AppCompatDelegate

class MyApp : Application() {

    override fun onCreate() {
        super.onCreate()

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        instance = this
    }

    companion object {

        lateinit var instance: MyApp
            private set

        /**
         * Throws UninitializedPropertyAccessException if called before onCreate has run.
         */
        fun applicationContext(): Context {
            return instance.applicationContext
        }
    }

}
