/*
 * Downloads a single PDF to a fixed "tmp_pdf.pdf" in the resources folder, then opens ActivityPDF
 * on that path. While it runs, a modal dialog with a cancel button is shown and a partial wake
 * lock is held. doInBackground returns "void_url" for an empty URL, error text for other failures,
 * and null once the file is fully written. onPostExecute turns that result into either a toast or
 * the viewer launch.
 */
package com.torlavia.academy_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.torlavia.academy_lib.ActivityPDF;
import com.torlavia.academy_lib.R;
import com.torlavia.academy_lib.tools.DownloadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadPdfTask extends AsyncTask<Void, Integer, String> {

    private Context context;
    private URL url;
    private PowerManager.WakeLock mWakeLock;
    private Activity activity;
    private String url_pdf;
    private ProgressDialog pDialog;
    private String folderResourcesPath;
    private boolean LOG = false;

    /**
     * The application context serves toasts, resources and the power service. The activity is kept
     * for the dialog, its layout inflater and starting the viewer.
     */
    public DownloadPdfTask(Activity activity, String url) {

        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.url_pdf = url;
        this.folderResourcesPath = (new DownloadUtils(context)).getPathResources();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                getClass().getName());
        mWakeLock.acquire();

        // The dialog is shown first and its content is then replaced by the custom layout that
        // holds the cancel button.
        pDialog = ProgressDialog.show(activity, null, null);
        LayoutInflater inflater = activity.getLayoutInflater();
        View convertView = inflater.inflate(R.layout.progress_pdf_download, null);
        // The cancel button dismisses the dialog itself and calls cancel(true). That interrupts
        // the background thread and leads to onCancelled, which does not touch the dialog.
        convertView.findViewById(R.id.pdf_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pDialog.dismiss();
                cancel(true);
            }
        });

        pDialog.setContentView(convertView);
    }

    @Override
    protected String doInBackground(Void... params) {

        InputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;

        try {

            // The "void_url" marker is recognised in onPostExecute and gets its own toast.
            if (url_pdf.equals(""))
                return "void_url";
            else
                url = new URL(url_pdf);

            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // download the file
            input = connection.getInputStream();
            // A fixed file name means each download overwrites the previous PDF.
            output = new FileOutputStream(folderResourcesPath + "tmp_pdf.pdf");

            byte data[] = new byte[4096];

            int count;
            while ((count = input.read(data)) != -1) {
                // stop if the task was cancelled
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                output.write(data, 0, count);
            }
            output.close();
            if (input != null)
                input.close();

        } catch (Exception e) {
            // Any exception's text is returned and shown as a download-error toast.
            return e.toString();
        } finally {
            // This also runs after the early returns, closing whatever is still open.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {

        Log.w("PDF", "POST EXECUTE");
        mWakeLock.release();

        // The dialog is closed before any toast or viewer launch.
        pDialog.dismiss();
        // "void_url" and error text show a toast. Only a finished download opens the viewer on the
        // fixed path.
        if (result != null && result.equals("void_url")) {
            Toast.makeText(context, "Url PDF error: ", Toast.LENGTH_LONG).show();
        } else if (result != null) {
            Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(activity, ActivityPDF.class);
            intent.putExtra("PDFPath", folderResourcesPath + "tmp_pdf.pdf");
            activity.startActivity(intent);
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        mWakeLock.release();
        // An empty URL never created the file, so there is nothing to delete.
        if (!url_pdf.equals("")) {
            File file = new File(folderResourcesPath + "tmp_pdf.pdf");
            if (file.exists()) file.delete();
        }
        super.onCancelled();
    }
}
