package zalroria.ikara.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Colour preference, stored as an int. Tapping it opens red, green and blue sliders with a
 * sample of the colour; OK hands the colour to the change listener as an Integer and keeps it.
 */
public class ColorPickerPreference extends Preference {
	private int value = Color.BLACK;

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * "#AARRGGBB" or "#RRGGBB" to an int colour.
	 */
	public static int parseColor(String color) {
		return Color.parseColor(color);
	}

	/**
	 * An int colour to "#AARRGGBB".
	 */
	public static String formatColor(int color) {
		return String.format("#%08X", color);
	}

	/**
	 * Without restoring, defaultValue is the Integer colour to start from.
	 */
	@Override
	public void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		value = restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue;
	}

	@Override
	protected void onClick() {
		final View sample = new View(getContext());
		sample.setBackgroundColor(value);
		final SeekBar[] bars = new SeekBar[3];
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(sample, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 80));
		for (int i = 0; i < 3; i++) {
			bars[i] = new SeekBar(getContext());
			bars[i].setMax(255);
			// red, green, blue
			bars[i].setProgress((value >> (16 - 8 * i)) & 0xff);
			bars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					sample.setBackgroundColor(Color.rgb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress()));
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			layout.addView(bars[i]);
		}
		new AlertDialog.Builder(getContext()).setTitle(getTitle()).setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int color = Color.rgb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress());
						if (callChangeListener(Integer.valueOf(color))) {
							value = color;
							persistInt(color);
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
