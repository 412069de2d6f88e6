/*
 * Downloads an APK from the URL passed as the first argument into Download/iKara.apk on external
 * storage, showing a non-cancelable dialog with percent progress while it runs. Once the file is
 * written, it checks that the archive's package name equals this app's package name, and then
 * opens it with the system installer through ACTION_VIEW. doInBackground returns null on success
 * and a message on failure. onPostExecute shows that message as a toast. The constructor's context
 * is used on both the background and UI threads.
 */
package zalroria.ikara.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import zalroria.ikara.v2.R;

public class ApkDownloadTask extends AsyncTask<String, Integer, String> {
	
	/**
	 * Created in onPreExecute and dismissed in onPostExecute; onProgressUpdate assumes it already
	 * exists.
	 */
	ProgressDialog progressDialog;
	
	private Context context; 
	  
	@Override
	   protected String doInBackground(String... sUrl) {
	      InputStream input = null;
	      OutputStream output = null;

	      try {
	         // Only sUrl[0] is read; with no arguments the ArrayIndexOutOfBoundsException is
	         // caught below and its message returned.
	         URL url = new URL(sUrl[0]);
	         URLConnection connection = url.openConnection();

	         connection.connect();
	         input = new BufferedInputStream(connection.getInputStream());
	         // this will be useful so that you can show a typical 0-100% progress bar
	         int fileLength = connection.getContentLength();

	         // download the file
	         String downloadPath = Environment.getExternalStorageDirectory().getPath() + "/Download/";
	         File file = new File(downloadPath);
	         // The boolean result is ignored; if the folder cannot be made, the FileOutputStream
	         // constructor throws and that message is returned.
	         file.mkdirs();
	         File outputFile = new File(file, "iKara.apk");
	         // Removes any previous download so the new bytes are not mixed with an old copy.
	         if(outputFile.exists()) {
	        	 outputFile.delete();
	         }
	         output = new FileOutputStream(outputFile);

	  
	         byte data[] = new byte[1024];
	         long total = 0;
	         int count;
	         // Progress is published only when the content length is known (positive): 512000 of
	         // 1024000 bytes gives 50; total is a long, so total * 100 cannot overflow int on
	         // large files.
	         while ((count = input.read(data)) != -1) {
	            total += count;
	            // publishing the progress....
	            if (fileLength > 0)
	               publishProgress((int) (total * 100 / fileLength));
	            output.write(data, 0, count);
	         }
	         output.flush();
	         // Closed before the archive is parsed so the package manager reads a complete file;
	         // the second close in finally then has no effect.
	         output.close();
	         // install only this app's own package; the installer takes that only when it is
	         // signed with this app's key
	         PackageInfo downloaded = context.getPackageManager().getPackageArchiveInfo(outputFile.getPath(), 0);
	         // getPackageArchiveInfo returns null when the file does not parse as an APK, so a
	         // truncated or non-APK download is deleted as well.
	         if (downloaded == null || !context.getPackageName().equals(downloaded.packageName)) {
	            outputFile.delete();
	            return "Tệp iKara.apk tải về không hợp lệ.";
	         }
	         
	         Intent intent = new Intent(Intent.ACTION_VIEW);
	         intent.setDataAndType(Uri.fromFile(new File(downloadPath + "iKara.apk")), 
	     	    "application/vnd.android.package-archive");
	         // NEW_TASK is needed for startActivity when the context is not an Activity.
	         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	         context.startActivity(intent);
	         
	      } catch (Exception e) {
	         // getMessage can be null, and onPostExecute then shows no toast.
	         return e.getMessage();
	      } finally {
	         try {
	            if (output != null)
	               output.close();
	         } catch (IOException ignored) {
	         	ignored.printStackTrace();
	         }
	         try {
	            if (input != null)
	               input.close();
	         } catch (IOException ignored) {
	         	ignored.printStackTrace();
	         }
	      }
	      // Null tells onPostExecute that there is nothing to report.
	      return null;
	   }

	   @Override
	   protected void onPreExecute() {
	      progressDialog = new ProgressDialog(context);
	      progressDialog.setMessage(context.getString(R.string.downloading));
	      // The user cannot dismiss the dialog while the download is running.
	      progressDialog.setCancelable(false);
	      progressDialog.show();
	   }

	   @Override
	   protected void onProgressUpdate(Integer... progress) {
	      super.onProgressUpdate(progress);
	      String message = "Đang tải tệp iKara.apk " + progress[0] + "%";
	      progressDialog.setMessage(message);
	   }

	   @Override
	   protected void onPostExecute(String result) {
	      // Dismissed on both success and failure, before any toast.
	      progressDialog.dismiss();
	      if (result != null) {
	         AppUtils.showToast(context, result);
	      }
	   }
	   
	   public ApkDownloadTask(Context context) {
		   this.context = context;
	   }
}
