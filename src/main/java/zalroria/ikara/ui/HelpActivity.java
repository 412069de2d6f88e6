package zalroria.ikara.ui;

import android.app.Activity;
import android.os.Bundle;

import zalroria.ikara.v2.R;

/**
 * How to record, how to sync vocal and music, and how to update takes.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
	}
}
