/*
 * Downloads one or more videos on a background thread. Each video is written to a ".mp4_TMP" file
 * in the videos folder given by DownloadUtils, then renamed to ".mp4" once its stream ends.
 * onPreExecute takes a partial wake lock, and onPostExecute or onCancelled releases it.
 * Percentages go from doInBackground through publishProgress to onProgressUpdate, which also
 * estimates the remaining time from the start time and byte total that doInBackground stores in
 * fields. An error text returned by doInBackground becomes a toast, while null means every file
 * finished.
 */
package com.torlavia.academy_lib.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torlavia.academy_lib.R;
import com.torlavia.academy_lib.classes.video;
import com.torlavia.academy_lib.tools.DownloadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

public class DownloadFileVideoTask extends AsyncTask<Void, Integer, String> {

    private Context context;
    private URL url;
    private PowerManager.WakeLock mWakeLock;
    private video video;
    private ArrayList<video> VIDEOS;
    private ProgressBar progressBar;
    /**
     * Sum of the declared high-quality sizes. It is the denominator for both the progress
     * percentage and the remaining-time estimate.
     */
    private long total_videos_bytes = 0;
    /**
     * Bytes of videos already finished in the multi-video path, so the overall percentage carries
     * on across files. The single-video path leaves it at 0.
     */
    private long total_bytes_downloaded = 0;
    private long download_starting_time = 0;
    private long download_instant_time = 0;
    /**
     * Last percentage published in the multi-video path. It starts at -1 so the first value, even
     * 0, is always published.
     */
    private int past_progress = -1;
    /**
     * Video being downloaded now. onCancelled deletes its files, and stays silent while it is
     * still null.
     */
    private video current_video;
    private TextView testo_tempo_stimato;
    private String absPathVideos;
    private boolean LOG = false;
    private DownloadUtils downloadUtils;

    /**
     * V must hold at least one element, because V.get(0) throws on an empty list. The first
     * element is used only by the single-video path.
     */
    public DownloadFileVideoTask(Context context, ArrayList<video> V) {
        this.context = context;
        this.video = V.get(0);
        this.VIDEOS = V;
        this.downloadUtils = new DownloadUtils(context);
        this.absPathVideos = downloadUtils.getPathVideos();


    }

    @Override
    protected String doInBackground(Void... params) {

        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;

        try {

            // Read on the background thread and later compared against in onProgressUpdate to
            // measure elapsed time.
            download_starting_time = new Date().getTime();
            // An empty list matches neither branch and returns null, which onPostExecute treats as
            // success.
            if (VIDEOS.size() == 1) {

                this.total_videos_bytes = video.getWeighthighbyte();

                // An empty high-quality URL falls back to the low-quality one.
                if (video.getVideohigh().equals(""))
                    url = new URL(video.getVideolow());
                else
                    url = new URL(video.getVideohigh());

                current_video = video;

                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // getContentLength gives -1 when the server sends no length, and then no progress
                // is published for this file.
                int fileLength = connection.getContentLength();
                // download the file
                input = connection.getInputStream();

                // Plain concatenation relies on absPathVideos ending with a separator, so that it
                // matches the File(dir, name) paths used for the rename below.
                output = new FileOutputStream(absPathVideos + video.getNodeid() + ".mp4_TMP");

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }

                    total += count;

                    // For example, 2048 bytes read of 8192 publishes 25.
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100.0 / fileLength));

                    output.write(data, 0, count);
                }
                output.close();

                // rename temp file
                File sourceLocation = new File(absPathVideos);
                if (sourceLocation.exists()) {
                    File fileSource = new File(sourceLocation, video.getNodeid() + ".mp4_TMP");
                    File fileTarget = new File(sourceLocation, video.getNodeid() + ".mp4");
                    if (fileSource.exists()) {
                        // The ".mp4" name appears only after the whole stream is written. A
                        // download that is cut short stays under the _TMP name.
                        fileSource.renameTo(fileTarget);
                    }
                }

            } else if (VIDEOS.size() > 1) {

                // All sizes are summed first so the percentage covers the whole batch, not each
                // file.
                for (video v : VIDEOS) {
                    this.total_videos_bytes += v.getWeighthighbyte();
                }
                int idx = 0;
                for (video v : VIDEOS) {
                    idx = idx + 1; // DEBUG
                    if (v.getVideohigh().equals(""))
                        url = new URL(v.getVideolow());
                    else
                        url = new URL(v.getVideohigh());


                    current_video = v;

                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    // expect HTTP 200 OK
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();

                    }

                    // The declared size is used here instead of the server's content length. It
                    // only decides whether progress is published, since the percentage itself uses
                    // total_videos_bytes.
                    int fileLength = (int) v.getWeighthighbyte();
                    // download the file
                    input = connection.getInputStream();


                    output = new FileOutputStream(absPathVideos + v.getNodeid() + ".mp4_TMP");

                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // stop if the task was cancelled
                        if (isCancelled()) {
                            input.close();
                            return null;
                        }

                        total += count;


                        if (fileLength > 0) { // only if total length is known

                            // Overall percentage, e.g. 100 MB in total, 40 MB finished and 10 MB
                            // into this file gives 50. It is published only when the whole-number
                            // value changes, which avoids a UI update for every 4096-byte chunk.
                            if ((int) ((total_bytes_downloaded + total) * 100.0 / total_videos_bytes)!= past_progress){
                                past_progress = (int) ((total_bytes_downloaded + total) * 100.0 / total_videos_bytes);
                                publishProgress((int) ((total_bytes_downloaded + total) * 100.0 / total_videos_bytes));
                                if (LOG) {
                                    Log.i("PROGRESS", "" + (int) ((total_bytes_downloaded + total) * 100.0 / total_videos_bytes));
                                    Log.i("FILE", "" + idx);
                                    Log.i("data", "tot_b:" + total_bytes_downloaded + " tot:" + total + " tot_v_b:" + total_videos_bytes);
                                }
                            }


                        }

                        output.write(data, 0, count);
                    }
                    // Each stream and connection is closed before the next video reassigns these
                    // variables. The finally block only ever sees the last ones.
                    output.close();
                    input.close();
                    connection.disconnect();
                    // Added after the file ends, so the next file's percentage starts where this
                    // one stopped.
                    this.total_bytes_downloaded = this.total_bytes_downloaded + total;

                    // rename temp file
                    File sourceLocation = new File(absPathVideos);
                    if (sourceLocation.exists()) {
                        File fileSource = new File(sourceLocation, v.getNodeid() + ".mp4_TMP");
                        File fileTarget = new File(sourceLocation, v.getNodeid() + ".mp4");
                        if (fileSource.exists()) {
                            fileSource.renameTo(fileTarget);
                        }
                    }

                }
            }


        } catch (Exception e) {
            // Any failure, such as a malformed URL or an I/O error, ends the whole batch with its
            // text. Videos already renamed keep their ".mp4".
            return e.toString();
        } finally {

            // The finally block also runs after the early returns above, so an open stream or
            // connection is released on error or cancel.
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
    protected void onPreExecute() {
        super.onPreExecute();

        // A partial wake lock keeps the CPU running while the screen is off, for the length of the
        // download.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                getClass().getName());
        mWakeLock.acquire();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // progressBar must have been set through setprogressBarView before execute, because it is
        // used here without a check.
        progressBar.setMax(100);
        progressBar.setProgress(progress[0]);
        // At 0 percent no bytes count as done, so no speed can be derived.
        if (progress[0] != 0) {
            download_instant_time = new Date().getTime();
            long delta_time = download_instant_time - download_starting_time;

            // Speed is the bytes done divided by the elapsed seconds. For example, 50,000,000
            // total bytes at 20 percent after 20,000 ms gives 10,000,000 / 20 = 500,000 B/s. That
            // leaves 40,000,000 bytes, so sec is 80.
            long speed = (long) ((((total_videos_bytes * progress[0]) / 100.0) / (delta_time / 1000.0)));
            long fin_down = (long) (total_videos_bytes - ((total_videos_bytes * progress[0]) / 100.0));
            if (speed > 0) {
                long sec = Math.abs(((fin_down) / (speed)));
                String text = context.getResources().getString(R.string.estimated_mins_na);
                if (sec < 60) {
                    text = String.format(context.getResources().getString(R.string.estimated_secs_0f), (float) sec);
                } else {
                    // Integer division truncates, so 80 seconds shows as 1 minute.
                    text = String.format(context.getResources().getString(R.string.estimated_mins_0f), (float) (sec / 60));
                }
                testo_tempo_stimato.setText(text);
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {


        // Releases the lock taken in onPreExecute. onCancelled does the same when the task is
        // cancelled.
        mWakeLock.release();

        // A null result means success, and no toast is shown.
        if (result != null)
            Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
    }

    public void setprogressBarView(ProgressBar view) {
        progressBar = view;
    }

    public void setTestoTempoStimato(TextView view) {
        testo_tempo_stimato = view;
    }

    /**
     * Runs on the UI thread in place of onPostExecute. Only the current video's ".mp4" and temp
     * files are deleted, and videos finished earlier keep their ".mp4".
     */
    @Override
    protected void onCancelled() {
        mWakeLock.release();
        if (current_video != null) {
            File file = new File(absPathVideos + current_video.getNodeid() + ".mp4");
            File file_tmp = new File(absPathVideos + current_video.getNodeid() + ".mp4_TMP");

            if (file.exists()) {
                file.delete();
            }
            if (file_tmp.exists()) {
                file_tmp.delete();
            }

            // Single and multi-video batches show the same message.
            if (VIDEOS.size() == 1) {
                Toast.makeText(context, context.getResources().getString(R.string.some_file_not_downloaded), Toast.LENGTH_SHORT).show();
            } else if (VIDEOS.size() > 1) {
                Toast.makeText(context, context.getResources().getString(R.string.some_file_not_downloaded), Toast.LENGTH_SHORT).show();
            }
        }
        super.onCancelled();
    }
}
