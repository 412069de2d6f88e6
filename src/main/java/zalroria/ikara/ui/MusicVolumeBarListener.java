/*
 * Applies the music volume bar live: the value goes to its label, to the player's primary track
 * and into owner.recording.effects.musicVolume, where it is stored with the recording.
 * owner.recording must be set before the progress changes.
 */
package zalroria.ikara.ui;

import android.widget.SeekBar;

final class MusicVolumeBarListener implements SeekBar.OnSeekBarChangeListener {

    private final PlayerView owner;

    MusicVolumeBarListener(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, final int progress,
            boolean fromUser) {
        owner.musicVolumeText.setText(String.valueOf(progress));
        owner.player.setPrimaryVolume(progress);
        owner.recording.effects.musicVolume = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
