/*
 * Reapplies every player preference whenever any key changes, whichever key it is; PlayerView
 * registers it in its constructor and unregisters it in release.
 */
package zalroria.ikara.ui;

import android.content.SharedPreferences;

final class PlayerPrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final PlayerView owner;

    PlayerPrefsChangeListener(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
        owner.applyPreferences();
    }
}
