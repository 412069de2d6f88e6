/*
 * Listens to a RecordingView's list and starts a RecordingLoader for its next page when the user
 * nears the end. A load starts only if none is running and the last page held a full 20 items.
 */
package zalroria.ikara.ui;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

final class ScrollLoader implements OnScrollListener {
    final RecordingView recordingView;

    ScrollLoader(RecordingView recordingView) {
        this.recordingView = recordingView;
        // Starts loading when at most 10 rows remain below the visible ones.
        threshold = 10;
    }

    /**
     * For example, with 40 items and 8 visible, a load starts once the first visible item reaches
     * 22, since 40 - 8 = 32 and 10 + 22 = 32.
     */
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Load the next page when close to the end and the last page was full
        if (!recordingView.loading && totalItemCount - visibleItemCount <= threshold + firstVisibleItem && recordingView.pageSize == 20) {
            // RecordingLoader sets loading in onPreExecute, which runs before execute returns, so
            // further scroll events do not start a duplicate load.
            new RecordingLoader(recordingView).execute(recordingView.page);
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    private int threshold;
}
