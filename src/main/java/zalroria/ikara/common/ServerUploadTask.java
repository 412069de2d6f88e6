package zalroria.ikara.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.File;

import zalroria.ikara.RemoteApi;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.ui.MainActivity;
import zalroria.ikara.v2.R;

public final class ServerUploadTask extends AsyncTask<String, Long, String> {

	private Context context;
	private UploadObservable notifier;
	private ServerUploadResult resultHolder = new ServerUploadResult(this);
	/**
	 * Starts at 1 so reportProgress cannot divide by zero before sendRecording sets the real size.
	 */
	private Long fileSize = (long) 1;
	private Recording recording;

	public ServerUploadTask(Context ctx, UploadObservable ntf, Recording rec) {
		context = ctx;
		notifier = ntf;
		recording = rec;
	}

	public final void reportProgress(long bytesRead) {
		// Integer percent of fileSize: 300000 of 1200000 bytes gives 25, truncated toward zero.
		publishProgress(new Long[] { 100 * bytesRead
				/ fileSize });
	}

	protected final void onPreExecute() {
		super.onPreExecute();
		AppUtils.showToast(context, "Bắt đầu gửi bài thu lên máy chủ.");
	}

	protected final String doInBackground(String... params) {
		return sendRecording(params);
	}

	protected final void onProgressUpdate(Long[] values) {
		((MainActivity) context).setUploadProgress(
				Math.round(values[0]), recording);
	}

	protected final void onPostExecute(String result) {
		notifier.markChanged();
		if (result == null || !result.startsWith("http://")) {
			String errorMessage = "Có lỗi trong quá trình gửi bài thu.";
			// Only the exact clock-skew text gets the device-clock hint; other results get the
			// generic retry message.
			errorMessage = "The difference between the request time and the current time is too large."
					.equals(result) ? "Giờ trên thiết bị của bạn đang cài đặt sai.\nXin hãy chỉnh lại giờ của thiết bị.\nLưu ý múi giờ Việt Nam là GMT+7"
					: "Quá trình Gửi Bản Thu bị lỗi. Xin hãy thử lại.";

			resultHolder.errorMessage = errorMessage;

			String title = context.getString(R.string.upload_failure_title);
			String message = resultHolder.errorMessage;
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setNegativeButton(context.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int i) {
						}
					});
			try {
				// Showing can throw once the activity's window is gone; the error is then only
				// logged.
				builder.show();
			} catch (Exception ex) {
				AppUtils.logError();
			}
			
			notifier.notifyObservers("FAILED");
		} else {
			notifier.notifyObservers(result);
			AppUtils.showToast(context,
					"Hoàn thành việc gửi bài thu lên máy chủ.");
		}

		((MainActivity) context).setUploadProgress(-1,
				recording);
	}

	private String sendRecording(String... paths) {
		String result = "ERROR";
		try {
			String path = paths[0];

			org.apache.http.client.HttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient();
			org.apache.http.client.methods.HttpPost httppost = new org.apache.http.client.methods.HttpPost(
					(RemoteApi.offlineMode ? RemoteApi.devUrl : "http://uploads.example:8080") + "/web/FileUpload");
			ProgressMultipartEntity reqEntity = new ProgressMultipartEntity(
					org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE,
					new UploadProgressListener(this));

			File sourceFile = new File(path);
			// Set before the request runs, so progress is measured against the real size.
			fileSize = sourceFile.length();
			// The type is always audio/mpeg3, whatever the file holds.
			org.apache.http.entity.mime.content.FileBody fileBody = new org.apache.http.entity.mime.content.FileBody(sourceFile,
					"audio/mpeg3");

			reqEntity.addPart("uploadedfile", fileBody);

			httppost.setEntity(reqEntity);

			org.apache.http.impl.client.BasicResponseHandler responseHandler = new org.apache.http.impl.client.BasicResponseHandler();
			// BasicResponseHandler returns the body for a 2xx status and throws
			// HttpResponseException otherwise, which lands in the catch.
			result = httpClient.execute(httppost, responseHandler);

		} catch (Exception e) {
			// The exception message becomes the result, and onPostExecute checks it for the
			// clock-skew text.
			result = e.getMessage();
		}

		return result;
	}
}
