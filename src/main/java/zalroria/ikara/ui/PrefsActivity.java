/*
 * Loads the preference screen from XML and wires three lyric color pickers: male, female and duet.
 * Each picker starts from its stored int, falling back to a fixed ARGB hex default when nothing is
 * stored. Each change is put into the one editor shared by all three listeners. That editor is
 * committed only in onStop, so changes made on this screen reach storage when the activity stops.
 */
package zalroria.ikara.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import zalroria.ikara.v2.R;

public class PrefsActivity extends PreferenceActivity {

    /**
     * Created in onCreate and shared by all three listeners; it holds uncommitted changes until
     * onStop.
     */
    SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        ColorPickerPreference colorPickerPreference_MaleLyricColor = (ColorPickerPreference) this.findPreference("color_of_male_lyric");
        // The stored int is read with getInt; the parsed hex default applies only when the key is
        // absent.
        colorPickerPreference_MaleLyricColor.onSetInitialValue(false,
                prefs.getInt("color_of_male_lyric",
                        zalroria.ikara.ui.ColorPickerPreference.parseColor("#ff065BC4")));
        colorPickerPreference_MaleLyricColor
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        // The new value is turned into a String and then parsed as a decimal int;
                        // a non-numeric value would throw NumberFormatException. Returning true
                        // lets the preference accept the change.
                        editor.putInt("color_of_male_lyric",
                                Integer.valueOf(String.valueOf(newValue)));
                        return true;
                    }
                });

        ColorPickerPreference colorPickerPreference_FemaleLyricColor = (ColorPickerPreference) this.findPreference("color_of_female_lyric");
        colorPickerPreference_FemaleLyricColor.onSetInitialValue(false,
                prefs.getInt("color_of_female_lyric",
                        zalroria.ikara.ui.ColorPickerPreference.parseColor("#ffff00ff")));
        colorPickerPreference_FemaleLyricColor
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        editor.putInt("color_of_female_lyric",
                                Integer.valueOf(String.valueOf(newValue)));
                        return true;
                    }
                });

        ColorPickerPreference colorPickerPreference_DuetLyricColor = (ColorPickerPreference) this.findPreference("color_of_duet_lyric");
        colorPickerPreference_DuetLyricColor.onSetInitialValue(false,
                prefs.getInt("color_of_duet_lyric",
                        zalroria.ikara.ui.ColorPickerPreference.parseColor("#ff4CB749")));
        colorPickerPreference_DuetLyricColor
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference,
                                                      Object newValue) {
                        editor.putInt("color_of_duet_lyric",
                                Integer.valueOf(String.valueOf(newValue)));
                        return true;
                    }
                });
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Writes every color put by the listeners since onCreate in one synchronous commit.
        editor.commit();
    }

}
