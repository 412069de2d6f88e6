/*
 * A dialog with no title bar, built from the new_features_dialog layout, that presents an
 * instruction with a close button and a button that opens HelpActivity. When an instruction id is
 * given, its title and body text come from the two string resource ids. showOnce stores a boolean
 * preference under "instruction" plus the title id before showing. StartupTask reads flags with
 * keys of the same form.
 */
package zalroria.ikara.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import zalroria.ikara.v2.R;

public final class NewFeaturesDialog extends Dialog {

	private Integer instructionId;
	private Context context;

	public NewFeaturesDialog(final Context context,
			final Integer instructionId, final Integer instructionTextId) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.new_features_dialog, null);
		final ImageButton closeButton = (ImageButton) layout
				.findViewById(R.id.closeImageButton);
		final Button helpButton = (Button) layout
				.findViewById(R.id.linkToHelpButton);
		// Only instructionId is checked, so when it is non-null, instructionTextId must also be
		// non-null, or intValue throws NullPointerException.
		if (instructionId != null) {
			final TextView titleTextView = (TextView) layout
					.findViewById(R.id.textView1);
			// setText(int) treats the value as a string resource id, not as a number to display.
			titleTextView.setText(instructionId.intValue());
			final TextView contentTextView = (TextView) layout
					.findViewById(R.id.textView2);
			contentTextView.setText(instructionTextId.intValue());
		}
		setContentView(layout);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(final View v) {
				dismiss();
			}
		});

		helpButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(final View v) {
				dismiss();
				// The dialog is dismissed first and then HelpActivity is started with the
				// constructor's context.
				context.startActivity(new Intent(context, HelpActivity.class));
			}
		});

		this.instructionId = instructionId;
		this.context = context;
	}

	/**
	 * For instructionId 5 the key is "instruction5", and a null id gives "instructionnull". commit
	 * writes synchronously before show, so the flag is stored even if the user closes the dialog
	 * at once.
	 */
	public final void showOnce() {
		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this.context);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("instruction" + instructionId, true);
		editor.commit();
		show();
	}

}
