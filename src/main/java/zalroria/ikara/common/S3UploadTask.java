package zalroria.ikara.common;

import android.os.AsyncTask;

import java.io.File;
import java.util.Locale;

import zalroria.ikara.ui.MainActivity;
import zalroria.ikara.v2.R;

final class S3UploadTask extends AsyncTask<String, Integer, S3UploadResult> {

	final RecordingUploader uploader;
	String localPath;
	String remoteFolder;
	File file;

	S3UploadTask(RecordingUploader _uploader) {
		uploader = _uploader;
	}

	protected final void onPreExecute() {
	}

	protected final void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		((MainActivity) uploader.context)
				.setCurrentRecordingIndex(values[0], uploader.recording);
	}

	private S3UploadResult uploadFile(String... params) {
		S3UploadResult s3UploadResult;
		if (params == null || params.length != 3) {
			s3UploadResult = null;
		} else {
			localPath = params[0];
			remoteFolder = params[1];
			String fileName = params[2];

			s3UploadResult = new S3UploadResult(uploader);
			try {
				com.amazonaws.services.s3.model.e objectMetadata = new com.amazonaws.services.s3.model.e();
				file = new File(localPath);

				if (fileName.toLowerCase().trim().endsWith(".mp3")) {
					objectMetadata.b("audio/mpeg3");
				} else if (fileName.toLowerCase().trim().endsWith(".wav")) {
					objectMetadata.b("audio/wav");
				} else if (fileName.toLowerCase().trim().endsWith(".css")) {
					objectMetadata.b("text/css");
				} else if (fileName.toLowerCase().trim().endsWith(".doc")
						|| fileName.toLowerCase().trim().endsWith(".docx")) {
					objectMetadata.b("application/msword");
				} else if (fileName.toLowerCase().trim().endsWith(".html")
						|| fileName.toLowerCase().trim().endsWith(".htm")
						|| fileName.toLowerCase().trim().endsWith(".shtml")
						|| fileName.toLowerCase().trim().endsWith(".jsp")
						|| fileName.toLowerCase().trim().endsWith(".php")) {
					objectMetadata.b("text/html");
				} else if (fileName.toLowerCase().trim().endsWith(".gif")) {
					objectMetadata.b("image/gif");
				} else if (fileName.toLowerCase().trim().endsWith(".jpg")) {
					objectMetadata.b("image/jpeg");
				} else if (fileName.toLowerCase().trim().endsWith(".js")) {
					objectMetadata.b("text/javascript");
				} else if (fileName.toLowerCase().trim().endsWith(".pdf")) {
					objectMetadata.b("application/pdf");
				} else if (fileName.toLowerCase().trim().endsWith(".png")) {
					objectMetadata.b("image/png");
				} else if (fileName.toLowerCase().trim().endsWith(".txt")) {
					objectMetadata.b("text/plain");
				} else if (fileName.toLowerCase().trim().endsWith(".zip")) {
					objectMetadata.b("application/zip");
				} else {
					objectMetadata.b("text/plain");
				}

				com.amazonaws.services.s3.model.j por = new com.amazonaws.services.s3.model.j("ikara"
						.toLowerCase(Locale.US), remoteFolder + "/" + file.getName(),
						file);
				por.a(objectMetadata);
				por.a(new com.amazonaws.services.s3.model.i() {

					int bytesTransferred = 0;

					public final void a(com.amazonaws.services.s3.model.h progressEvent) {
						bytesTransferred += progressEvent.a();
						if (progressEvent.b() == 2) {
							publishProgress(new Integer[] { 100 });
						} else
							publishProgress(new Integer[] { Math
									.round(bytesTransferred * 100L / file.length()) });
					}
				});
				
				por.a(com.amazonaws.services.s3.model.b.PublicRead);

				uploader.s3Client.a(por);
			} catch (Exception ex) {
				String errorMessage = ex.getMessage();

				if ("The difference between the request time and the current time is too large."
						.equals(errorMessage)) {
					errorMessage = "Giờ trên thiết bị của bạn đang cài đặt sai.\nXin hãy chỉnh lại giờ của thiết bị.\nLưu ý múi giờ Việt Nam là GMT+7";
				} else
					errorMessage = "Quá trình Gửi Bản Thu bị lỗi. Xin hãy thử lại.";
				s3UploadResult.errorMessage = errorMessage;
			}
		}
		return s3UploadResult;
	}

	protected final S3UploadResult doInBackground(String... params) {
		return uploadFile(params);
	}

	protected final void onPostExecute(S3UploadResult s3UploadResult) {
		uploader.setChanged();
		if (s3UploadResult.errorMessage != null) {
			uploader.showError(
					uploader.context
							.getString(R.string.upload_failure_title),
					s3UploadResult.errorMessage);
			uploader.notifyObservers("FAILED");
		} else {

			uploader.notifyObservers(RecordingUploader
					.buildUrl(
							"ikara",
							remoteFolder + "/"
									+ file.getName()));
		}
		((MainActivity) uploader.context)
				.setCurrentRecordingIndex(-1, uploader.recording);
	}
}
