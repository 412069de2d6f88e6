/*
 * Applies the vocal volume bar to its label, the player's secondary track and
 * owner.recording.effects.vocalVolume. Any exception is logged. The label and volume are set
 * first, so they still change when the effects write fails, for example with no recording loaded.
 */
package zalroria.ikara.ui;

import android.widget.SeekBar;

import zalroria.ikara.common.AppUtils;

final class VocalVolumeBarListener implements SeekBar.OnSeekBarChangeListener {

    private final PlayerView owner;

    VocalVolumeBarListener(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, final int progress,
            boolean fromUser) {
        try {
            owner.vocalVolumeText.setText(String.valueOf(progress));
            owner.player.setSecondaryVolume(progress);
            owner.recording.effects.vocalVolume = progress;
        } catch (Exception e) {
            AppUtils.logError();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
