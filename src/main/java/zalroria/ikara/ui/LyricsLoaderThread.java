/*
 * Refetches the player's current song on a background thread and stores the result straight into
 * screen.song; on IOException the song is left unchanged and the stack trace printed.
 */
package zalroria.ikara.ui;

import java.io.IOException;

import zalroria.ikara.RemoteApi;

final class LyricsLoaderThread extends Thread {
    final PlaySongTask owner;

    LyricsLoaderThread(PlaySongTask task) {
        super();
        this.owner = task;
    }

    @Override
    public final void run() {
        try {
            this.owner.screen.song = RemoteApi.refreshSong(this.owner.screen.context, this.owner.screen.song);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
