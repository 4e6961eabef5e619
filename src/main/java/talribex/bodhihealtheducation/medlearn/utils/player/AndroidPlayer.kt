/*
 * Plays a media URI in a PlayerView tied to one activity's lifecycle. Each play call builds its
 * own player, starts it once prepared, and registers an application-wide lifecycle callback that
 * pauses on stop and releases on destroy.
 */
package talribex.bodhihealtheducation.medlearn.utils.player

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Bundle

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView

class AndroidPlayer(private val activity: Activity, private val playerView: PlayerView) {

    fun play(uri: Uri) {
        val player = SimpleExoPlayer.Builder(activity).build()
        playerView.player = player
        player.setMediaItem(MediaItem.fromUri(uri))
        player.prepare()
        player.playWhenReady = true
        activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStopped(a: Activity) {
                // Callbacks arrive for every activity in the app, so the identity check keeps
                // other screens from pausing this player.
                if (a === activity) player.playWhenReady = false
            }
            override fun onActivityDestroyed(a: Activity) {
                if (a !== activity) return
                playerView.player = null
                player.release()
                // Unregistering lets the application drop the callback and the released player it
                // holds.
                a.application.unregisterActivityLifecycleCallbacks(this)
            }
            override fun onActivityCreated(a: Activity, state: Bundle?) {}
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, state: Bundle) {}
        })
    }
}
