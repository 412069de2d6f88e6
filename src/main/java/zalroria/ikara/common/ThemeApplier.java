package zalroria.ikara.common;

import zalroria.ikara.ui.PlayerView;

/**
 * The player's background: a picture from appStorageDir/background, or the bundled one when that
 * folder has none.
 */
public final class ThemeApplier {

	public static void applyTheme(PlayerView player) {
		player.scanBackgroundFiles();
		player.loadBackground();
	}
}
