/*
 * Copies the echo bar's value into its label and into owner.recording.effects.echo; the player is
 * not touched here. It expects owner.recording to be set, which showSavedRecording and
 * showRecording do before calling setProgress.
 */
package zalroria.ikara.ui;

import android.widget.SeekBar;

final class EchoBarListener implements SeekBar.OnSeekBarChangeListener {

    private final PlayerView owner;

    EchoBarListener(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, final int progress,
            boolean fromUser) {
        owner.echoText.setText(String.valueOf(progress));
        owner.recording.effects.echo = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
