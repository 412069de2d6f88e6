/*
 * Uploads a recording's vocal file to S3 and reports the outcome to Observers. upload stores the
 * recording, resets its progress in MainActivity, sets its status and starts an S3UploadTask. That
 * task reads this object's s3Client, context and recording fields, then calls setChanged and
 * notifyObservers with "FAILED" or a public URL from buildUrl. In offline mode both the client
 * endpoint and the URLs use RemoteApi.devUrl. The context must be a MainActivity because it is
 * cast to one.
 */
package zalroria.ikara.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import java.io.IOException;
import java.util.Observable;

import zalroria.ikara.RemoteApi;
import zalroria.ikara.serializable.Recording;
import zalroria.ikara.ui.MainActivity;
import zalroria.ikara.v2.R;

public final class RecordingUploader extends Observable {

	/**
	 * Stays null if construction throws, and putObject in the task then fails and is reported
	 * through the task's generic error path.
	 */
	com.amazonaws.services.s3.AmazonS3Client s3Client = null;
	Context context;

	public RecordingUploader(Context ctx) {
		context = ctx;
		try {
			s3Client = new com.amazonaws.services.s3.AmazonS3Client(
					new com.amazonaws.auth.BasicAWSCredentials("YOUR_AWS_ACCESS_KEY_ID",
							new String(
									TextCodec
											.decode("QlAyTUxWZkRoNk15SDBBRjcvTnAxcXlEcWoram1EdVlRSFNXQVYyRg=="))));
			if (RemoteApi.offlineMode) {
				s3Client.setEndpoint(RemoteApi.devUrl);
				// Path-style access puts the bucket in the path (devUrl/bucket/key), the same
				// shape buildUrl produces.
				s3Client.setS3ClientOptions(com.amazonaws.services.s3.S3ClientOptions.builder().setPathStyleAccess(true).build());
			}

		} catch (IOException e) {
			AppUtils.logError();
		}
	}

	/**
	 * Only the latest recording is kept, so a second upload started before the first ends sends
	 * both tasks' progress to the second recording.
	 */
	Recording recording;

	public final void upload(Recording rec, String folderPrefix,
			String fileName) {
		recording = rec;
		((MainActivity) context).setUploadProgress(0, recording);
		recording.status = 3;
		new S3UploadTask(this).execute(new String[] {
				recording.vocalUrl, folderPrefix,
				fileName });
	}

	// Makes setChanged reachable for the upload task in this package
	@Override
	protected synchronized void setChanged() {
		super.setChanged();
	}

	protected final void showError(String title, String message) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(message);
		alertBuilder.setNegativeButton(context.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface,
							int i) {
					}
				});
		try {
			alertBuilder.show();
		} catch (WindowManager.BadTokenException ex) {
			// Thrown when the activity's window is gone; the dialog is skipped and only logged.
			AppUtils.logError();
		}
	}

	public static String buildUrl(String bucket, String filename) {
		return ((RemoteApi.offlineMode ? RemoteApi.devUrl : "https://s3-ap-southeast-1.amazonaws.com") + "/" + bucket + "/"
				+ filename).replace(" ", "+");
	}
}
