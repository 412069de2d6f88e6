/*
 * Copies the treble bar's value to its label and into owner.recording.effects.treble; nothing is
 * sent to the player here. owner.recording must already be set when the progress changes.
 */
package zalroria.ikara.ui;

import android.widget.SeekBar;

final class TrebleBarListener implements SeekBar.OnSeekBarChangeListener {

    private final PlayerView owner;

    TrebleBarListener(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, final int progress,
            boolean fromUser) {
        owner.trebleText.setText(String.valueOf(progress));
        owner.recording.effects.treble = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
