package zalroria.ikara.ui;

/**
 * Row data for SampleListFragment. Every item uses the platform search menu icon.
 */
final class SampleListItem
{

	/**
	 * The text to display in the list cell
	 */
	public String title;

	/**
	 * The resource id of the icon to show.
	 */
	public int iconResId;
	final SampleListFragment fragment;

	public SampleListItem(SampleListFragment fragment,
			String title)
	{
		super();
		this.title = title;
		iconResId = android.R.drawable.ic_menu_search;
		this.fragment = fragment;
	}
}
