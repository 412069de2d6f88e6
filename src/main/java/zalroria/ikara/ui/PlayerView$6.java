package zalroria.ikara.ui;

import android.content.SharedPreferences;

/**
 * Re-applies all preferences for any changed key. Pages are still rebuilt only when the line count
 * changes.
 */
final class PlayerView$6 implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final PlayerView owner;

    PlayerView$6(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
        owner.applyPreferences();
    }
}
