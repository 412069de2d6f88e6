package zalroria.ikara.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Date;

/**
 * WebView client for the recording view's page.
 */
class AdLinkWebViewClient extends WebViewClient
{
	final RecordingView parent;

	AdLinkWebViewClient(RecordingView parent)
	{
		super();
		this.parent = parent;
	}

	@Override
	public void onLoadResource(WebView webview, String url)
	{
		// a resource loaded right after a touch is opened in an external viewer
		if ((new Date()).getTime() - parent.lastTouchTime < 1000L)
		{
			// Only resources that load within 1000 ms of lastTouchTime leave the WebView, when an
			// app can view them. Every other load proceeds normally.
			Context context = webview.getContext();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				context.startActivity(intent);
				webview.stopLoading();
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	@Override
	public void onPageFinished(WebView webview, String s)
	{
		// The WebView becomes visible only once a page has finished loading.
		parent.webView.setVisibility(View.VISIBLE);
	}
}
