/*
 * Puts one local file into the "ikara" S3 bucket on a background thread for a RecordingUploader.
 * doInBackground expects localPath, remoteFolder and fileName. It picks a content type from
 * fileName and uploads the file as public-read under remoteFolder plus the local file's name.
 * Percent progress goes to MainActivity through onProgressUpdate. onPostExecute marks the uploader
 * changed and notifies its observers with "FAILED" after an error dialog, or with the object's
 * URL, then sets progress to -1. The localPath, remoteFolder and file fields carry values from the
 * background thread to onPostExecute.
 */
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
		// values[0] is a percentage from 0 to 100.
		super.onProgressUpdate(values);
		((MainActivity) uploader.context)
				.setUploadProgress(values[0], uploader.recording);
	}

	private S3UploadResult uploadFile(String... params) {
		S3UploadResult s3UploadResult;
		// Returns null for any parameter count other than three.
		if (params == null || params.length != 3) {
			s3UploadResult = null;
		} else {
			localPath = params[0];
			remoteFolder = params[1];
			String fileName = params[2];

			// Created before the try so the catch can store its message; an errorMessage still
			// null means success.
			s3UploadResult = new S3UploadResult(uploader);
			try {
				com.amazonaws.services.s3.model.ObjectMetadata objectMetadata = new com.amazonaws.services.s3.model.ObjectMetadata();
				file = new File(localPath);

				// The match ignores case and surrounding spaces, so "Take1.MP3 " maps to
				// audio/mpeg3; any extension not listed falls through to text/plain.
				if (fileName.toLowerCase().trim().endsWith(".mp3")) {
					objectMetadata.setContentType("audio/mpeg3");
				} else if (fileName.toLowerCase().trim().endsWith(".wav")) {
					objectMetadata.setContentType("audio/wav");
				} else if (fileName.toLowerCase().trim().endsWith(".css")) {
					objectMetadata.setContentType("text/css");
				} else if (fileName.toLowerCase().trim().endsWith(".doc")
						|| fileName.toLowerCase().trim().endsWith(".docx")) {
					objectMetadata.setContentType("application/msword");
				} else if (fileName.toLowerCase().trim().endsWith(".html")
						|| fileName.toLowerCase().trim().endsWith(".htm")
						|| fileName.toLowerCase().trim().endsWith(".shtml")
						|| fileName.toLowerCase().trim().endsWith(".jsp")
						|| fileName.toLowerCase().trim().endsWith(".php")) {
					objectMetadata.setContentType("text/html");
				} else if (fileName.toLowerCase().trim().endsWith(".gif")) {
					objectMetadata.setContentType("image/gif");
				} else if (fileName.toLowerCase().trim().endsWith(".jpg")) {
					objectMetadata.setContentType("image/jpeg");
				} else if (fileName.toLowerCase().trim().endsWith(".js")) {
					objectMetadata.setContentType("text/javascript");
				} else if (fileName.toLowerCase().trim().endsWith(".pdf")) {
					objectMetadata.setContentType("application/pdf");
				} else if (fileName.toLowerCase().trim().endsWith(".png")) {
					objectMetadata.setContentType("image/png");
				} else if (fileName.toLowerCase().trim().endsWith(".txt")) {
					objectMetadata.setContentType("text/plain");
				} else if (fileName.toLowerCase().trim().endsWith(".zip")) {
					objectMetadata.setContentType("application/zip");
				} else {
					objectMetadata.setContentType("text/plain");
				}

				// The key uses the local file's name, not fileName: localPath "/sdcard/a/v.mp3"
				// with remoteFolder "u1" gives key "u1/v.mp3".
				com.amazonaws.services.s3.model.PutObjectRequest por = new com.amazonaws.services.s3.model.PutObjectRequest("ikara"
						.toLowerCase(Locale.US), remoteFolder + "/" + file.getName(),
						file);
				por.setMetadata(objectMetadata);
				por.setProgressListener(new com.amazonaws.services.s3.model.ProgressListener() {

					// Running byte total across events: 250000 of a 1000000-byte file gives 25;
					// the 100L keeps the multiplication in long.
					int bytesTransferred = 0;

					public final void progressChanged(com.amazonaws.services.s3.model.ProgressEvent progressEvent) {
						bytesTransferred += progressEvent.getBytes();
						// Completion always reports 100, whatever the byte count reached.
						if (progressEvent.getEventCode() == com.amazonaws.services.s3.model.ProgressEvent.COMPLETED_EVENT_CODE) {
							publishProgress(new Integer[] { 100 });
						} else
							publishProgress(new Integer[] { Math
									.round(bytesTransferred * 100L / file.length()) });
					}
				});
				
				// Public-read lets the URL from buildUrl be fetched without signed requests.
				por.setCannedAcl(com.amazonaws.services.s3.model.CannedAccessControlList.PublicRead);

				try {
					// Blocks until the upload finishes or throws.
					uploader.s3Client.putObject(por);
				} finally {
					// progress events come on the SDK's own thread: let them all reach the player first
					com.amazonaws.event.SDKProgressPublisher.waitTillCompletion();
				}
			} catch (Exception ex) {
				String errorMessage = ex.getMessage();

				// Only S3's exact clock-skew text becomes the device-clock hint; every other error
				// gets the generic retry message.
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
		// Observable notifies nobody unless setChanged comes first.
		uploader.setChanged();
		if (s3UploadResult.errorMessage != null) {
			uploader.showError(
					uploader.context
							.getString(R.string.upload_failure_title),
					s3UploadResult.errorMessage);
			uploader.notifyObservers("FAILED");
		} else {

			// Built from the same folder and file name as the upload key, so observers get the
			// object's address.
			uploader.notifyObservers(RecordingUploader
					.buildUrl(
							"ikara",
							remoteFolder + "/"
									+ file.getName()));
		}
		((MainActivity) uploader.context)
				.setUploadProgress(-1, uploader.recording);
	}
}
