package zalroria.ikara.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Example host for SampleListFragment, which nothing in the app hosts: a FragmentActivity that
 * shows the fragment's twenty sample rows as its whole screen. Registered nowhere; tests build it.
 */
public class SampleListHost extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new SampleListFragment()).commit();
		}
	}
}
