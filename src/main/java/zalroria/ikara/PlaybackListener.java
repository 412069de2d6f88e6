/*
 * Callback that DualMediaPlayer invokes when the primary track completes.
 */
package zalroria.ikara;

public interface PlaybackListener {

    void onPlaybackComplete();
}
