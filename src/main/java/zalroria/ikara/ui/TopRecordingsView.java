package zalroria.ikara.ui;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zalroria.ikara.RemoteApi;
import zalroria.ikara.adapter.TopRecordingsAdapter;
import zalroria.ikara.common.AppUtils;
import zalroria.ikara.serializable.GetRecordingsResponse;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.v2.R;

/**
 * Top recordings page. Each request for the same time period returns the next page, because
 * RemoteApi keeps that period's paging properties, so pages are loaded one after another as the
 * list scrolls.
 */
public final class TopRecordingsView extends RelativeLayout {
    Context context;
    ArrayList<Recording> recordings = new ArrayList<Recording>();
    TopRecordingsAdapter adapter;
    ProgressBar progressBar;
    boolean loading = true;
    int timePeriod = 0;
    /**
     * Size of the last page received. Paging continues only while it equals 20.
     */
    int pageSize = 0;

    public TopRecordingsView(Context context) {
        super(context);
        this.context = context;
        ListView listView = new ListView(context);
        addView(listView);
        progressBar = new ProgressBar(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(progressBar, params);
        adapter = new TopRecordingsAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page near the end of the list, only while the last page was full
                if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + 10 && pageSize == 20) {
                    new TopRecordingsLoader().execute(timePeriod);
                }
            }
        });
        // a new page starts at the first page, not where the last visit stopped
        RemoteApi.topRecordings.set(timePeriod, new GetRecordingsResponse());
        new TopRecordingsLoader().execute(timePeriod);
    }

    private class TopRecordingsLoader extends AsyncTask<Integer, Integer, List<Recording>> {
        private String error = "";

        @Override
        protected void onPreExecute() {
            loading = true;
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Recording> doInBackground(Integer... params) {
            List<Recording> result = null;
            try {
                result = RemoteApi.getTopRecordings(context, params[0]);
            } catch (IOException e) {
                AppUtils.logError();
                error = "SERVER_BUSY";
            } catch (NetworkErrorException e) {
                AppUtils.logError();
                error = "NETWORK_ERROR";
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Recording> result) {
            if (result != null) {
                pageSize = result.size();
                // As for the user's own online recordings, the server's vocalUrl is the online
                // mp3. Pages can overlap, and indexOf relies on Recording equality.
                for (Recording r : result) {
                    if (recordings.indexOf(r) < 0) {
                        r.onlineMp3Recording = r.vocalUrl;
                        r.vocalUrl = null;
                        recordings.add(r);
                    }
                }
                adapter.setRecordings(recordings);
            } else if (error.equals("SERVER_BUSY")) {
                AppUtils.showToast(context, R.string.busyServerMessage);
            } else {
                AppUtils.showToast(context, R.string.networkErrorMessage);
            }
            loading = false;
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
