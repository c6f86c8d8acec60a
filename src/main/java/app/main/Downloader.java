/*
 * Downloads one file over HTTPS into downloadDir, resuming from the bytes a partial file already
 * holds, and reports the outcome to a callback that must be a MainActivity.ActivityCallback.
 * Callers fill the public fields (context, url, downloadDir, fileName, callback) and run
 * DownloadTask. onPreExecute shows a progress dialog, doInBackground streams the body and
 * publishes percentages, and onProgressUpdate writes them into messageView. Once the file is
 * complete, the ".apk.tmp" name is swapped for ".apk" through deleteExistingApk and a rename.
 */
package app.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.apache.commons.io.FilenameUtils;

import com.valsarex.managerapk.MainActivity;
import com.valsarex.managerapk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class Downloader {

    private static final String TAG = "Downloader";
    public Context context;
    public String url;
    public TextView messageView;
    public AlertDialog progressDialog;
    /**
     * Empty marker type; doInBackground casts the callback to MainActivity.ActivityCallback to
     * reach onSuccess and onFailure.
     */
    public interface DownloadCallback {
    }
    public DownloadCallback callback;
    public String downloadDir;
    /**
     * Name of the partial file inside downloadDir; a name ending in ".apk.tmp" is renamed to the
     * same name ending in ".apk" once complete.
     */
    public String fileName;

    // Deletes an already finished ".apk" so the ".apk.tmp" download can be renamed to it.
    public static Boolean deleteExistingApk(String tmpPath) {
        // Returns TRUE when no .apk exists or it was deleted, and FALSE only when deletion failed;
        // e.g. "/d/app.apk.tmp" checks "/d/app.apk".
        Boolean bool = Boolean.TRUE;
        File file = new File(tmpPath.replace(".apk.tmp", ".apk"));
        String str;
        if (file.exists()) {
            Log.d(TAG, "File Exist go delete!");
            if (file.delete()) {
                str = "File exist DELETE!";
            } else {
                Log.d(TAG, "Error file delete!");
                return Boolean.FALSE;
            }
        } else {
            str = "File no exist!";
        }
        Log.d(TAG, str);
        return bool;
    }

    public void dismissProgressDialog() {
        // Skips a null or hidden dialog; errors from dismiss are printed and swallowed, so the
        // method can be called more than once per download.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                this.progressDialog.dismiss();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class DownloadTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        public void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs before doInBackground, so messageView is normally built before the first
            // progress update; onProgressUpdate still null-checks it.
            showProgressDialog();
            Log.i("BaseActivity", "downloader onPreExecute");
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (Downloader.this.messageView != null) {
                // At 99 percent or more the text switches to a completion notice; e.g. 512000 of
                // 1048576 bytes shows 48%.
                if (progress[0] >= 99) {
                    Downloader.this.messageView.setText("\u00a1Completado! Espera...");
                } else {
                    Downloader.this.messageView.setText("Descargando...\n" + Downloader.this.fileName + "\n" + progress[0] + "%");
                }
            }
        }

        @Override
        public Boolean doInBackground(final String... params) {
            File outputFile = null;
            boolean isFileComplete = false;
            try {
                File file = new File(Downloader.this.downloadDir);
                if (!file.exists()) {
                    Log.d(TAG, "!file.exists()");
                    if (file.mkdirs()) {
                        Log.d(TAG, "file.mkdirs()");
                    }
                }
                // Continues only if the directory exists after mkdirs; otherwise no request is
                // made, no callback fires and only the dialog is dismissed.
                if (file.exists()) {
                    long downloadFileSize = 0;
                    Log.d(TAG, "Go Connection!");
                    outputFile = new File(file, Downloader.this.fileName);
                    if (!outputFile.exists()) {
                        Log.d(TAG, "!outputFile.exists()");
                        if (outputFile.createNewFile()) {
                            Log.d(TAG, "outputFile.createNewFile()");
                        }
                    } else {
                        // The length of an existing file becomes the resume offset; e.g. 300000
                        // bytes on disk requests "bytes=300000-".
                        downloadFileSize = outputFile.length();
                        Log.d(TAG, "range = outputFile.length(): " + downloadFileSize);
                    }
                    URL url = new URL(Downloader.this.url);
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                    httpsURLConnection.setSSLSocketFactory(new TlsSocketFactory());
                    // Resume from the bytes already on disk
                    httpsURLConnection.setRequestProperty("Range", "bytes=" + downloadFileSize + "-");
                    // For a ranged response this is the length of the remaining part only, not of
                    // the whole file.
                    long lenghtOfFile = httpsURLConnection.getContentLength();
                    Log.d(TAG, "get Error Response: " + httpsURLConnection.getResponseCode());
                    // 416: nothing left to fetch, the local file is already whole
                    if (httpsURLConnection.getResponseCode() == 416 && downloadFileSize != 0 && downloadFileSize == lenghtOfFile) {
                        // This flag matters only in the catch block: getInputStream throws for a
                        // 416 response, and the catch then finalizes the file.
                        isFileComplete = true;
                    }
                    // 200: the server ignored the range and sends the whole file, which replaces the partial one
                    if (httpsURLConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                        downloadFileSize = 0;
                    }
                    // Whole file size is the remaining bytes plus the bytes already held, e.g.
                    // 700000 + 300000 = 1000000, so percentages cover the whole file.
                    long total = lenghtOfFile + downloadFileSize;
                    // Appends only when resuming; a zero offset, including one reset by a 200
                    // response, truncates the file.
                    FileOutputStream output = new FileOutputStream(outputFile, downloadFileSize != 0);
                    InputStream inputStream = httpsURLConnection.getInputStream();
                    byte[] buffer = new byte[1024]; //1kb
                    while (true) {
                        int length = inputStream.read(buffer);
                        if (length != -1) {
                            downloadFileSize += length;
                            // Percent of the whole file, computed in long; e.g. with 301024 bytes
                            // of 1000000 held, 30102400 / 1000000 = 30.
                            Integer[] progressCount = { (int) (downloadFileSize * 100 / total) };
                            this.publishProgress(progressCount);
                            output.write(buffer, 0, length);
                        } else {
                            output.close();
                            Log.d(TAG, "HttpsURLConnection 1: " + httpsURLConnection.getResponseCode());
                            httpsURLConnection.disconnect();
                            inputStream.close();

                            // Success requires the file on disk to match the expected size; a
                            // short body goes to onFailure and the partial file stays for a later
                            // resume.
                            if (total == outputFile.length()) {
                                Log.d(TAG, "lenghtOfFile == outputFile.length()");
                                // The old .apk is removed first, because whether renameTo replaces
                                // an existing target depends on the platform. The new path is the
                                // temp file's directory plus fileName, with ".apk.tmp" replaced by
                                // ".apk".
                                if (Downloader.deleteExistingApk(outputFile.getPath()) && outputFile.renameTo(new File(FilenameUtils.getFullPath(outputFile.getPath()) + Downloader.this.fileName.replace(".apk.tmp", ".apk")))) {
                                    Log.d(TAG, "change name! to finish!");
                                    ((MainActivity.ActivityCallback) Downloader.this.callback).onSuccess(outputFile.getAbsolutePath());
                                } else {
                                    ((MainActivity.ActivityCallback) Downloader.this.callback).onFailure(outputFile.getPath());
                                }
                            } else {
                                Log.d(TAG, "callback.onFailure: " + httpsURLConnection.getErrorStream());
                                dismissProgressDialog();
                                ((MainActivity.ActivityCallback) Downloader.this.callback).onFailure(outputFile.getPath());
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "Error: " + e.toString());
                // Reached when a 416 confirmed a complete file and getInputStream then threw; the
                // file is finalized as in a normal completion.
                if (isFileComplete) {
                    if (Downloader.deleteExistingApk(outputFile.getPath())) {
                        Log.d(TAG, "Error! archivo ya completado!");
                        if (outputFile.renameTo(new File(FilenameUtils.getFullPath(outputFile.getPath()) + Downloader.this.fileName.replace(".apk.tmp", ".apk")))) {
                            Log.d(TAG, "change name!");
                            ((MainActivity.ActivityCallback) Downloader.this.callback).onSuccess(outputFile.getAbsolutePath());
                        } else {
                            ((MainActivity.ActivityCallback) Downloader.this.callback).onFailure(outputFile.getPath());
                        }
                    } else {
                        ((MainActivity.ActivityCallback) Downloader.this.callback).onFailure(outputFile.getPath());
                    }
                } else {
                        // Any other failure reports onFailure with the partial file's path.
                        dismissProgressDialog();
                        ((MainActivity.ActivityCallback) Downloader.this.callback).onFailure(outputFile.getPath());
                }
            }
            // Runs after each handled outcome; dismissProgressDialog tolerates a dialog that is
            // already closed.
            Downloader.this.dismissProgressDialog();
            return null;
        }

	private void showProgressDialog() {
		Log.d(TAG, "showProgressDialog");
		// Reuses an existing dialog and resets its text, so repeated downloads through one
		// Downloader share a single dialog and messageView.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				Log.d(TAG, "YA ESTA MOSTRADO");
			} else {
				messageView.setText(R.string.loading);
				progressDialog.show();
			}
		} else {
			Log.d(TAG, "showProgressDialog NULL");
			// The first call builds the dialog in code: a centred horizontal row with an
			// indeterminate progress bar followed by the message text.
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setPadding(1, 1, 1, 1);
			linearLayout.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			linearLayout.setLayoutParams(params);

			ProgressBar progressBar = new ProgressBar(context);
			progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, android.R.color.holo_red_dark), PorterDuff.Mode.MULTIPLY);
			progressBar.setIndeterminateDrawable(new e.d.a.a.a.e.o());
			progressBar.setIndeterminate(true);
			progressBar.setPadding(0, 20, 20, 20);
			progressBar.setLayoutParams(params);

			LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			llParam.topMargin = 16;
			messageView = new TextView(context);
			messageView.setText(R.string.loading);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				messageView.setTextColor(ContextCompat.getColor(context, android.R.color.white));
			}
			messageView.setTypeface(Typeface.DEFAULT_BOLD);
			messageView.setTextSize(18);
			messageView.setPadding(0, 0, 20, 30);
			messageView.setLayoutParams(llParam);

			linearLayout.addView(progressBar);
			linearLayout.addView(messageView);

			AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.PlayerD);
			// Not cancelable by the user, so it stays up until dismissProgressDialog closes it.
			builder.setCancelable(false);
			builder.setView(linearLayout);
			// Failures from create or show are printed and ignored; the window sizing below is
			// guarded separately.
			try {
				progressDialog = builder.create();
				progressDialog.show();
			} catch (Throwable e) {
				e.printStackTrace();
			}

			try {
				// Copies the current window attributes and overrides only width and height to wrap
				// content, so the dialog shrinks to fit the row.
				if (progressDialog.getWindow() != null) {
					WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
					layout.copyFrom(progressDialog.getWindow().getAttributes());
					layout.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					progressDialog.getWindow().setAttributes(layout);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    }
}
