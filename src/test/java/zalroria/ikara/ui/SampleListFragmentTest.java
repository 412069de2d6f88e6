/*
 * Builds SampleListHost, which adds SampleListFragment as its whole content, and checks the
 * fragment's list has twenty rows, with row 19's title and search icon as expected.
 */
package zalroria.ikara.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import zalroria.ikara.IkaraTestRunner;
import zalroria.ikara.v2.R;

@RunWith(IkaraTestRunner.class)
public class SampleListFragmentTest {

	@Test
	public void hostedFragmentShowsTwentySampleRows() {
		SampleListHost host = Robolectric.buildActivity(SampleListHost.class).setup().get();
		ListView list = (ListView) host.findViewById(android.R.id.list);
		assertEquals(20, list.getAdapter().getCount());
		// Passing null for convertView makes the adapter inflate a fresh row for position 19.
		View row = list.getAdapter().getView(19, null, list);
		assertEquals("Sample List", ((TextView) row.findViewById(R.id.row_title)).getText().toString());
		assertEquals(android.R.drawable.ic_menu_search, ((SampleListItem) list.getAdapter().getItem(19)).iconResId);
	}
}
