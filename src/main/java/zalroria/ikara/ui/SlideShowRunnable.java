/*
 * Each run loads a new background and reposts itself ten seconds later; once owner.running is
 * false it returns without reposting, which ends the loop.
 */
package zalroria.ikara.ui;

final class SlideShowRunnable implements Runnable {
    final PlayerView owner;

    SlideShowRunnable(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (!owner.running) {
            return;
        }

        owner.loadBackground();

        owner.animHandler.postDelayed(this, 10000);
    }
}
