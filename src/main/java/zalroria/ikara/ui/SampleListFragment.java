/*
 * Shows a list of twenty identical "Sample List" items, which are built into a SampleListAdapter
 * once the activity exists.
 */
package zalroria.ikara.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zalroria.ikara.v2.R;

public class SampleListFragment extends android.support.v4.app.ListFragment
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The layout is inflated with no parent, so it is not attached to the container here.
		return inflater.inflate(R.layout.list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		SampleListAdapter adapter = new SampleListAdapter(this,
				getActivity());
		for (int i = 0; i < 20; i++)
		{
			adapter.add(new SampleListItem(this,
					"Sample List"));
		}
		setListAdapter(adapter);
	}
}
