/*
 * Mirrors DelayMinusClickListener with a step of +100: a delay of 250 becomes 350, is written to
 * the label and then passed to player.setOffset. Nothing happens without a loaded recording.
 */
package zalroria.ikara.ui;

import android.view.View;

import zalroria.ikara.common.AppUtils;

final class DelayPlusClickListener implements View.OnClickListener {
    final PlayerView owner;

    DelayPlusClickListener(PlayerView owner) {
		this.owner = owner;
	}

	@Override
    public void onClick(View v) {
        try {
            if (owner.recording != null) {
                owner.recording.delay = owner.recording.delay + 100;
                owner.delayText.setText(String.valueOf(owner.recording.delay));
                owner.player.setOffset(owner.recording.delay);
            }
        } catch (IllegalStateException e) {
            AppUtils.logError();
        }
    }
}
