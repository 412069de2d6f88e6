/*
 * Moves the loaded recording's vocal delay 100 earlier on each click, passes it to the player
 * offset and shows it; nothing happens without a recording.
 */
package zalroria.ikara.ui;

import android.view.View;

import zalroria.ikara.common.AppUtils;

final class DelayMinusClickListener implements View.OnClickListener {
    final PlayerView owner;

    DelayMinusClickListener(PlayerView owner) {
		this.owner = owner;
	}

	@Override
    public void onClick(View v) {
        try {

            if (owner.recording != null) {
                // There is no lower bound here, so 50 becomes -50.
                owner.recording.delay = owner.recording.delay - 100;
                owner.player.setOffset(owner.recording.delay);
                owner.delayText.setText(String.valueOf(owner.recording.delay));
            }
        } catch (IllegalStateException e) {
            AppUtils.logError();
        }

    }
}
