/*
 * Shows a song list that starts with top songs and switches to keyword search results, loading
 * further pages as the user nears the end of the list. The Enter key and the search button both
 * check the keyword, reset the page and the list, and start a SearchTask; the constructor starts
 * the first task with an empty keyword. SearchTask fetches on a background thread, then on the UI
 * thread appends new songs, advances page and clears the loading flag that EndlessScrollListener
 * checks before asking for more. Tapping a row opens a SongMenuDialog for that song, with the
 * context cast to MainActivity.
 */
package zalroria.ikara.ui;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zalroria.ikara.RemoteApi;
import zalroria.ikara.adapter.SearchSongAdapter;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.Song;
import zalroria.ikara.v2.R;

public final class SearchResultView extends RelativeLayout {
	EditText keywordInput;
	public ArrayList<Song> songs = null;
	String keyword = "";
	SearchSongAdapter adapter = null;
	ProgressBar progressBar;
	ImageButton searchButton;
	/**
	 * True while a page request is in flight; onScroll starts no other load until onPostExecute
	 * sets it back to false.
	 */
	boolean loading = true;
	AdView adView;
	/**
	 * Zero-based index of the next page to request; a new search resets it to 0, and each
	 * successful load increments it.
	 */
	int page = 0;
	/**
	 * Size of the last page returned; the scroll listener asks for more only when this is exactly
	 * 20, and takes a shorter page as the end of the results.
	 */
	int resultCount = 0;
	Context context = null;
	// the page load started last
	private SearchTask searchTask;

	public SearchResultView(final Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.searchview, null);
		addView(view);
		ListView mainListView = (ListView) view.findViewById(R.id.listView1);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		searchButton = (ImageButton) view.findViewById(R.id.imageButton1);
		keywordInput = (EditText) view.findViewById(R.id.editText1);
		adView = (AdView) view.findViewById(R.id.adView);

		keywordInput.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					((InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									keywordInput.getWindowToken(), 0);
					adView.loadAd(new AdRequest());
					keyword = keywordInput.getText().toString().trim();

					// A trimmed keyword passes when it is empty, which means top songs, or at
					// least 2 characters long; for example "a" shows a toast and no search runs,
					// while "ab" starts one.
					if (keyword != null && !keyword.equals("")
							&& keyword.length() < 2) {
						AppUtils.showToast(context, R.string.invalidKeywordMessage);
						// Returning false here leaves the key event unhandled; the true below
						// consumes it after a search starts.
						return false;
					} else {
						page = 0;
						// songs and adapter are assigned later in the constructor; that works
						// because these listeners can only fire after the constructor returns.
						songs.clear();
						adapter.notifyDataSetChanged();
						new SearchTask().execute(page);
					}

					return true;
				} else {
					return false;
				}
			}
		});

		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(keywordInput.getWindowToken(),
								0);
				adView.loadAd(new AdRequest());
				keyword = keywordInput.getText().toString().trim();

				if (keyword != null && !keyword.equals("")
						&& keyword.length() < 2) {
					AppUtils.showToast(context, R.string.invalidKeywordMessage);
				} else {
					page = 0;
					songs.clear();
					adapter.notifyDataSetChanged();
					new SearchTask().execute(page);
				}
			}
		});

		songs = new ArrayList<Song>();
		adapter = new SearchSongAdapter(context, songs);
		// The first task runs with the empty keyword, so the list opens on page 0 of the top
		// songs.
		new SearchTask().execute(page);
		mainListView.setAdapter(adapter);
		mainListView.setOnScrollListener(new EndlessScrollListener());
		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// position indexes songs directly, since songs is the list the adapter was built
				// on.
				Song selectedSong = songs.get(position);
				try {
					new SongMenuDialog((MainActivity) context, selectedSong)
							.show();
				} catch (Exception ex) {
					AppUtils.logError();
				}
			}
		});

	}

	/**
	 * Loads one page for the current keyword; the page number arrives as the single execute
	 * argument.
	 */
	private class SearchTask extends AsyncTask<Integer, Integer, List<Song>> {
		private String error = "";

		@Override
		protected List<Song> doInBackground(Integer... params) {
			List<Song> result = null;
			try {
				// An empty keyword requests the top-songs list; any other keyword runs a search.
				// Both use the page passed in.
				if (keyword.equals("")) {
					result = RemoteApi.getTopSongs(context, params[0]).songs;
				} else {
					result = RemoteApi
							.searchSongs(context, keyword, params[0]);
				}
			} catch (IOException e) {
				AppUtils.logError();
				// A failure leaves result null and records its kind in error, which onPostExecute
				// reads on the UI thread to pick the toast.
				error = "SERVER_BUSY";
			} catch (NetworkErrorException e) {
				AppUtils.logError();
				error = "NETWORK_ERROR";
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Song> result) {
			super.onPostExecute(result);
			// Songs already in the list by equals are skipped, but resultCount still counts the
			// whole page; for example, a page of 20 with 3 duplicates adds 17 rows, keeps
			// resultCount at 20, and loading continues.
			if (result != null) {
				resultCount = result.size();
				for (Song song : result) {
					if (!songs.contains(song)) {
						songs.add(song);
					}
				}
				adapter.notifyDataSetChanged();
				// page advances only on success, so after an error the next qualifying scroll asks
				// for the same page again.
				page += 1;
			} else {
				if (error.equals("SERVER_BUSY")) {
					AppUtils.showToast(context, R.string.busyServerMessage);
				} else {
					// Any null result not marked SERVER_BUSY shows the network error toast,
					// including one returned without an exception.
					AppUtils.showToast(context, R.string.networkErrorMessage);
				}
			}
			// Cleared on both success and failure, so scrolling can request a page again.
			loading = false;
			progressBar.setVisibility(View.INVISIBLE);
			searchButton.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs inside execute() on the UI thread, so loading is already true
			// before the next onScroll can start a second task. A new search made while a load
			// still runs cancels that load, so its songs don't join the new list.
			if (searchTask != null) {
				// cancel(false) lets the fetch run to its end, but AsyncTask then calls
				// onCancelled instead of onPostExecute, so the old page never reaches songs.
				searchTask.cancel(false);
			}
			searchTask = this;
			loading = true;
			progressBar.setVisibility(View.VISIBLE);
			searchButton.setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	/**
	 * Redraws the rows from the current songs list without fetching anything.
	 */
	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	private final class EndlessScrollListener implements AbsListView.OnScrollListener {
		/**
		 * How many rows before the end of the list the next page is requested.
		 */
		private int loadThreshold;

		public EndlessScrollListener() {
			loadThreshold = 10;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (loading)
				return;
			// load the next page near the end of the list, only while the last page was full
			if (totalItemCount - visibleItemCount <= (firstVisibleItem + loadThreshold)
					&& resultCount == 20) {
				new SearchTask().execute(page);
			}
		}
	}

}
