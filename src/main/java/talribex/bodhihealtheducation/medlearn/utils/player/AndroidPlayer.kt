package talribex.bodhihealtheducation.medlearn.utils.player

import android.app.Activity
import android.net.Uri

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
    }
}
