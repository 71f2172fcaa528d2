/*
 * Downloads either one video or all the missing videos of a group while showing progress, then
 * pops itself off the back stack. onAttach reads the arguments. A nonzero nodeid selects that
 * single video. Otherwise a nonzero nodeid_p selects the group's videos, limited to unlocked ones
 * for guests, whose "<nodeid>.mp4" file is absent. It then builds a DownloadFileVideoTask whose
 * onPostExecute closes the fragment. onCreateView hands the progress bar and time text to that
 * task, shows the count and size, and starts it. The cancel button and onDetach both cancel the
 * task.
 */
package com.torlavia.academy_lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torlavia.academy_lib.classes.user_data;
import com.torlavia.academy_lib.classes.video;
import com.torlavia.academy_lib.database.DataSource;
import com.torlavia.academy_lib.tasks.DownloadFileVideoTask;
import com.torlavia.academy_lib.tools.DownloadUtils;

import java.io.File;
import java.util.ArrayList;

public class FragmentDownloadingVideo extends Fragment {

    private DataSource DS;

    private Activity activity;

    private FragmentActivity parent_activity;

    private ArrayList<video> videos_to_download;

    private video video_to_download;

    private DownloadFileVideoTask downloadTask;

    private long total_length =0;

    private View button_back;

    private View button_cancel;

    private TextView description_dimension_download;

    private TextView description_time_download;

    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloading, container,false);



        // button_back was found in onAttach. It stays hidden during the download, so the cancel
        // button is the visible way out.
        button_back.setVisibility(View.INVISIBLE);


        description_dimension_download=view.findViewById(R.id.descriptor_dimension_download);
        description_time_download=view.findViewById(R.id.descriptor_time_download);

        button_cancel= view.findViewById(R.id.button_cancel);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task is cancelled before the fragment is popped, so the download does not
                // continue after the screen closes.
                downloadTask.cancel(true);
                closeFragment();
            }
        });

        progressBar=view.findViewById(R.id.progressBar_download);
        // The views are attached before execute() so the task can update progress and estimated
        // time from its start.
        downloadTask.setprogressBarView(progressBar);
        downloadTask.setTestoTempoStimato(description_time_download);

        String s= String.format(activity.getResources().getString(R.string.download_i_videos),videos_to_download.size());
        // For a group, the label uses total_length, and for one video its high-quality byte count,
        // both in whole MB. For example, 3 videos totalling 157,286,400 bytes show "150 MB".
        if (videos_to_download.size()>1)
            description_dimension_download.setText(s + " - " +(total_length/1024/1024) + " MB");
        else
            description_dimension_download.setText(s + " - " +(videos_to_download.get(0).getWeighthighbyte()/1024/1024) + " MB");

        downloadTask.execute();

        return view;
    }

    @Override
    public void onDetach() {
        // Detaching also cancels the task, so leaving the screen by any route stops the download.
        downloadTask.cancel(true);
        DS.close();
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        button_back= activity.findViewById(R.id.button_back_topbar);
        button_back.setVisibility(View.INVISIBLE);


        this.activity=activity;
        parent_activity=(FragmentActivity)activity;


        SharedPreferences sp= activity.getSharedPreferences(activity.getResources().getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        user_data ud=new user_data(sp);


        DS=new DataSource(activity.getApplicationContext());
        DS.open();
        if (!DS.isOpen())
            DS.open();
        videos_to_download=new ArrayList<>();

        Bundle args = getArguments();
        if (args!=null) {
            // A nonzero nodeid is checked first and takes precedence over nodeid_p.
            if (args.getLong("nodeid")!=0) {
                video_to_download = DS.getVideo(args.getLong("nodeid"));
                videos_to_download.add(video_to_download);
                downloadTask=new DownloadFileVideoTask(activity,videos_to_download) {
                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        closeFragment();
                    }
                };

            } else

                if (args.getLong("nodeid_p")!=0) {


                    DownloadUtils du=new DownloadUtils(activity.getApplicationContext());
                    String videosDirectoryPath= du.getPathVideos();

                    ArrayList<video> videos_of_group;

                    // Guests get only the group's unlocked videos; other users get all of them.
                    if (ud.isGuest()){
                        videos_of_group = DS.getAllVideosUnlockedOfNodeid_p(args.getLong("nodeid_p"));

                    } else {
                        videos_of_group = DS.getAllVideosOfNodeid_p(args.getLong("nodeid_p"));
                    }

                    for (video video:videos_of_group) {

                        // Videos whose "<nodeid>.mp4" already exists are skipped, so only missing
                        // files are downloaded and counted in total_length.
                        File file= new File(videosDirectoryPath+video.getNodeid()+".mp4");
                        if (!file.exists()){
                            videos_to_download.add(video);
                        }
                    }
                    // total_length is reset before summing, so the label reflects only the videos
                    // queued in this call.
                    total_length =0;
                    for (video v:videos_to_download) {
                        total_length +=v.getWeighthighbyte();
                    }

                    downloadTask=new DownloadFileVideoTask(activity,videos_to_download) {
                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            closeFragment();
                        }
                    };

                }


        }


        super.onAttach(activity);
    }


    /**
     * popBackStack can throw IllegalStateException, for example once the activity has saved its
     * state. The exception is caught and ignored, so the fragment then stays in place.
     */
    public void closeFragment(){
        try {
            parent_activity.getSupportFragmentManager().popBackStack();
        }
        catch(java.lang.IllegalStateException iex){

        }
    }
}
