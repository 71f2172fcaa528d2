/*
 * Shows the detail screen of one video and lets the user play it, download or delete its local
 * copy, mark it as a favorite, and vote on it. onAttach opens the DataSource, marks the video as
 * viewed, loads it and the other videos under the same nodeid_p, and builds the related-videos
 * adapter. onCreateView then binds every view and listener to that loaded video. So onAttach must
 * run first, because the view code reads video, adapter, activity and button_back, which are all
 * set there. Whether the file "<nodeid>.mp4" exists on disk decides whether play uses the local
 * copy and whether the action icon deletes or downloads. onDetach closes the DataSource that
 * onAttach opened.
 */
package com.torlavia.academy_lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlavia.academy_lib.classes.stars_manager;
import com.torlavia.academy_lib.classes.video;
import com.torlavia.academy_lib.classes.video_adapter;
import com.torlavia.academy_lib.database.DataSource;
import com.torlavia.academy_lib.tasks.VoteNodeidTask;
import com.torlavia.academy_lib.tools.AnalyticsManager;
import com.torlavia.academy_lib.tools.BitmapLoader;
import com.torlavia.academy_lib.tools.DownloadUtils;
import com.torlavia.academy_lib.tools.NetworkUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FragmentDetailVideo extends FragmentControlloAggiornamento{

    private DataSource DS;

    private video video;

    /**
     * Videos that share the shown video's nodeid_p, with the shown video itself removed; this list
     * feeds the related-videos adapter.
     */
    private ArrayList<video> video_correlati;

    private TextView descrizione_video;

    private TextView nome_video;

    private TextView dimensione_video;

    private ImageView button_play;

    private ImageView icona_download_delete;

    private ImageView button_preferito;

    private ImageView immagine_anteprima_video;

    private RelativeLayout container_anteprima_video;

    private ListView video_correlati_ListView;

    private View button_back;

    private Activity activity;

    private video_adapter adapter;

    private View container_stelle;

    private Dialog rankDialog;

    /**
     * Expected local path of the downloaded video. The click handlers check its existence again on
     * each tap, so they see a file that was deleted or downloaded after the view was built.
     */
    private File video_downloaded;

    /**
     * Passes nodeid and level as arguments, which onAttach reads later, and replaces the fragment
     * in container where with a new one added to the back stack. The transaction is not committed
     * here, so the caller must commit it.
     */
    public static void addNewReplacing(Context c, FragmentTransaction fragmentTransaction, int where, long nodeid,int level) {
        Bundle args=new Bundle();
        args.putLong("nodeid",nodeid);
        args.putInt("level",level);
        Fragment f=new FragmentDetailVideo();
        f.setArguments(args);
        fragmentTransaction.replace(where,f, c.getResources().getString(R.string.TAG_FRAGMENT));
        fragmentTransaction.addToBackStack(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_video, container,false);


        // button_back was looked up in onAttach, which runs before this method, so it is already
        // set here.
        button_back.setVisibility(View.VISIBLE);


        descrizione_video=view.findViewById(R.id.descrizione_video);

        nome_video=view.findViewById(R.id.nome_video);

        button_preferito =view.findViewById(R.id.button_preferito);

        dimensione_video=view.findViewById(R.id.file_dimension_video);

        icona_download_delete =view.findViewById(R.id.icona_download_delete);

        immagine_anteprima_video=view.findViewById(R.id.immagine_anteprima_video);

        container_stelle=view.findViewById(R.id.container_stelle);

        video_correlati_ListView=view.findViewById(R.id.ListView_video_correlati);

        // The related-videos ListView exists only in some layouts. When it is present, the
        // preview's height is set to 16:9 of the display width divided by 1.8. For example, a
        // width of 1080 px gives 600, and 600 × 9 / 16 = 337.5, which is truncated to 337.
        if (video_correlati_ListView!=null) {
            container_anteprima_video=view.findViewById(R.id.container_anteprima_video);
            float width_piena= activity.getWindowManager().getDefaultDisplay().getWidth()/1.8f;
            ViewGroup.LayoutParams lp=container_anteprima_video.getLayoutParams();
            /*la larghezza è già riempita, metto l'altezza in proporzione ad essa anamorfica*/
            lp.height=(int)((width_piena*9f)/16f);
            container_anteprima_video.setLayoutParams(lp);


            // adapter is built in onAttach only when arguments were present.
            video_correlati_ListView.setAdapter(adapter);
        }

        DownloadUtils du=new DownloadUtils(activity.getApplicationContext());


        // The file name is "<nodeid>.mp4", the same name FragmentDownloadingVideo checks when it
        // decides which videos to fetch.
        String path_video_scaricato=du.getPathVideos(video.getNodeid()+".mp4");
        video_downloaded = new File(path_video_scaricato);

        button_play=view.findViewById(R.id.icona_play_video);
        button_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (video_downloaded.exists()) {
                    Intent intent=new Intent(getActivity(), ExoPlayerActivity.class);
                    Uri uri = Uri.fromFile(video_downloaded);

                    intent.putExtra("url_video",uri.toString());
                    startActivity(intent);
                } else {

                    if (NetworkUtils.getConnectivityStatus(activity) != NetworkUtils.TYPE_NOT_CONNECTED) {

                        if (!video.getVideolow().equals("")){
                            Intent intent=new Intent(getActivity(), ExoPlayerActivity.class);
                            intent.putExtra("url_video",video.getVideolow());
                            startActivity(intent);
                        } else {
                            if (!video.getVideohigh().equals("")){
                                Intent intent=new Intent(getActivity(), ExoPlayerActivity.class);
                                intent.putExtra("url_video",video.getVideohigh());
                                startActivity(intent);
                            }
                        }
                    }else{
                        Toast.makeText(activity, getResources().getString(R.string.offline), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });




        // The icon shows the file's state when the view is created. The delete dialog switches it
        // back to the download icon.
        if (video_downloaded.exists()){
            icona_download_delete.setImageResource(R.drawable.icn_delete_black2x);
        }else{
            icona_download_delete.setImageResource(R.drawable.icn_download_black2x);
        }

        icona_download_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Deletion needs confirmation. The dialog cannot be cancelled, so the user must
                // press delete or cancel. Only the delete button removes the file and restores the
                // download icon.
                if (video_downloaded.exists()){


                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getApplicationContext().getResources().getString(R.string.confirm_video_deletion_ttl));
                    builder.setMessage(activity.getApplicationContext().getResources().getString(R.string.confirm_video_deletion_msg));
                    builder.setCancelable(false);

                    builder.setPositiveButton(activity.getApplicationContext().getResources().getString(R.string.delete_button),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            video_downloaded.delete();
                            icona_download_delete.setImageResource(R.drawable.icn_download_black2x);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(activity.getApplicationContext().getResources().getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });



                    builder.create();
                    builder.show();
                }else {

                    // When online, this screen is replaced by FragmentDownloadingVideo for this
                    // video; when offline, only a toast is shown.
                    if (NetworkUtils.getConnectivityStatus(activity) != NetworkUtils.TYPE_NOT_CONNECTED)

                            openFragmentDownloadVideo();

                        else{
                            Toast.makeText(activity, getResources().getString(R.string.offline), Toast.LENGTH_SHORT).show();
                        }
                }
            }
        });

        descrizione_video.setText(video.getCategorypath());
        nome_video.setText(video.getName());
        // The high-quality byte count is shown in whole megabytes using integer division. For
        // example, 5,500,000 / 1024 = 5371, and 5371 / 1024 = 5, so it shows "5 MB".
        dimensione_video.setText(video.getWeighthighbyte()/1024/1024 + " MB");

        if (video.getFavorite()==1){
            button_preferito.setImageResource(R.drawable.icn_pref);
        }else{
            button_preferito.setImageResource(R.drawable.icn_nopref);
        }

        button_preferito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database and the in-memory video are both updated, so the next tap reads the
                // new state and flips it back.
                if (video.getFavorite()==1){
                    DS.SetVideoNotFavorite(video.getNodeid());
                    video.setFavorite(0);
                    button_preferito.setImageResource(R.drawable.icn_nopref);
                }else{
                    DS.SetVideoFavorite(video.getNodeid());
                    video.setFavorite(1);
                    button_preferito.setImageResource(R.drawable.icn_pref);
                }
            }
        });


        // The large preview is cached as "<nodeid>-big.png". When that file exists, it is loaded
        // from disk instead of the network.
        String imageBigDownloadedPath= du.getPathImages(video.getNodeid()+"-big.png");
        final File imageBigDownloaded=new File(imageBigDownloadedPath);
        if (imageBigDownloaded.exists()) {
            // The stable key joins the image URL, nodeid and lastupdate, so Picasso's cache entry
            // changes when the video's lastupdate changes.
            Picasso.with(activity.getApplicationContext())
                    .load(imageBigDownloaded)
                    .stableKey(video.getImage()+video.getNodeid()+video.getLastupdate()+"big")
                    .placeholder(R.drawable.plm_video_placeholder)
                    .into(immagine_anteprima_video);
        }else{
            // The transformation writes the downloaded bitmap to the cache path as a PNG, so later
            // visits take the disk branch above. It then decodes that file. If decoding returns
            // null, the original bitmap is returned unchanged. Otherwise the source is recycled,
            // as Picasso requires when a transformation returns a different bitmap.
            Transformation transformation = new Transformation() {
                @Override public Bitmap transform(Bitmap source) {

                    FileOutputStream out;
                    try {
                        out = new FileOutputStream(imageBigDownloadedPath);
                        source.compress(Bitmap.CompressFormat.PNG, 100, out);

                        out.flush();
                        out.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Bitmap result= BitmapLoader.load(imageBigDownloadedPath, 0, 0);

                    if (result == null) {
                        return source;
                    }

                    source.recycle();

                    return result;
                }

                // Picasso uses this key to tell this transformation's output apart in its cache,
                // one entry per nodeid.
                @Override public String key() { return "save"+video.getNodeid()+"big"; }
            };

            // With an empty image URL, only the placeholder drawable is shown, and no file is
            // written.
            if (!video.getImage().equals(""))
                Picasso.with(activity.getApplicationContext())
                        .load(video.getImage())
                        .stableKey(video.getImage()+video.getNodeid()+video.getLastupdate()+"big")
                        .placeholder(R.drawable.plm_video_placeholder)
                        .transform(transformation)
                        .into(immagine_anteprima_video);
            else
                Picasso.with(activity.getApplicationContext())
                        .load(R.drawable.plm_video_placeholder)
                        .into(immagine_anteprima_video);
        }

        stars_manager sm=new stars_manager(container_stelle,video);
        sm.updateUI();

        sm.getContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is created on each tap. The handler for star N paints stars 1 to N
                // red and runs VoteNodeidTask with vote N, passing it the dialog.
                rankDialog = new Dialog(activity);

                rankDialog.setContentView(R.layout.dialog_stars_new);
                rankDialog.setCancelable(true);
                rankDialog.setTitle(getResources().getString(R.string.vote_title));

                final ImageView star_1 = rankDialog.findViewById(R.id.star_1);
                final ImageView star_2 = rankDialog.findViewById(R.id.star_2);
                final ImageView star_3 = rankDialog.findViewById(R.id.star_3);
                final ImageView star_4 = rankDialog.findViewById(R.id.star_4);
                final ImageView star_5 = rankDialog.findViewById(R.id.star_5);

                star_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VoteNodeidTask vnt=new VoteNodeidTask(activity,rankDialog,video.getNodeid(),1);
                        star_1.setImageResource(R.drawable.icn_vote_point_red3x);
                        vnt.execute();
                    }
                });
                star_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VoteNodeidTask vnt=new VoteNodeidTask(activity,rankDialog,video.getNodeid(),2);
                        star_1.setImageResource(R.drawable.icn_vote_point_red3x);
                        star_2.setImageResource(R.drawable.icn_vote_point_red3x);
                        vnt.execute();
                    }
                });
                star_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VoteNodeidTask vnt=new VoteNodeidTask(activity,rankDialog,video.getNodeid(),3);
                        star_1.setImageResource(R.drawable.icn_vote_point_red3x);
                        star_2.setImageResource(R.drawable.icn_vote_point_red3x);
                        star_3.setImageResource(R.drawable.icn_vote_point_red3x);
                        vnt.execute();
                    }
                });
                star_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VoteNodeidTask vnt=new VoteNodeidTask(activity,rankDialog,video.getNodeid(),4);
                        star_1.setImageResource(R.drawable.icn_vote_point_red3x);
                        star_2.setImageResource(R.drawable.icn_vote_point_red3x);
                        star_3.setImageResource(R.drawable.icn_vote_point_red3x);
                        star_4.setImageResource(R.drawable.icn_vote_point_red3x);
                        vnt.execute();
                    }
                });
                star_5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VoteNodeidTask vnt=new VoteNodeidTask(activity,rankDialog,video.getNodeid(),5);
                        star_1.setImageResource(R.drawable.icn_vote_point_red3x);
                        star_2.setImageResource(R.drawable.icn_vote_point_red3x);
                        star_3.setImageResource(R.drawable.icn_vote_point_red3x);
                        star_4.setImageResource(R.drawable.icn_vote_point_red3x);
                        star_5.setImageResource(R.drawable.icn_vote_point_red3x);
                        vnt.execute();
                    }
                });


                //show dialog
                rankDialog.show();

            }
        });

        return view;
    }

    /**
     * Runs before onCreateView and prepares everything the view code reads. open() is called a
     * second time only if the DataSource does not report itself open after the first call.
     */
    @Override
    public void onAttach(Activity activity) {

        this.activity=activity;
        DS=new DataSource(activity.getApplicationContext());
        DS.open();
        if (!DS.isOpen())
            DS.open();

        Bundle args = getArguments();
        if (args!=null) {
            // The video is marked as viewed as soon as the fragment attaches, before it is loaded
            // for display.
            DS.SetVideoViewed(args.getLong("nodeid"));
            video = DS.getVideo(args.getLong("nodeid"));
            AnalyticsManager am=new AnalyticsManager(activity.getApplicationContext());
            // Sends a "viewCategory" analytics event with the video's category path as its value.
            am.BuildAndSend("viewCategory",video.getCategorypath().toString(),"");

            video_correlati = DS.getAllVideosOfNodeid_p(video.getNodeid_p());

            // Setting i to the list size ends the loop at the first match. The index found is then
            // removed, so the shown video is not listed among its own related videos.
            int posizione_da_rimuovere = 0;
            for (int i = 0; i < video_correlati.size(); i++) {
                if (video_correlati.get(i).getNodeid() == video.getNodeid()) {
                    posizione_da_rimuovere = i;
                    i=video_correlati.size();
                }
            }

            video_correlati.remove(posizione_da_rimuovere);

            // Related videos open one level deeper than this screen.
            adapter=new video_adapter(getActivity(),video_correlati,getFragmentManager(),args.getInt("level")+1);

        }


        // The back button belongs to the activity's top bar. It is shown here and calls
        // onBackPressed on the activity.
        button_back= activity.findViewById(R.id.button_back_topbar);
        button_back.setVisibility(View.VISIBLE);
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Closes the DataSource opened in onAttach.
        DS.close();
        super.onDetach();
    }

    /**
     * Passes only nodeid, so FragmentDownloadingVideo takes its single-video branch. The
     * transaction replaces R.id.fragment_place, adds itself to the back stack and is committed
     * here.
     */
    public void openFragmentDownloadVideo() {
        /*Settato il bundle per creare il nuovo fragment f*/
        Bundle args=new Bundle();
        args.putLong("nodeid",video.getNodeid());
        Fragment f=new FragmentDownloadingVideo();
        f.setArguments(args);

        FragmentTransaction ft=getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_place, f, getResources().getString(R.string.TAG_FRAGMENT));
        ft.addToBackStack(null);
        ft.commit();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Repeats the 16:9 sizing from onCreateView using the display width after the change, such
        // as a rotation, and only when the related-videos list exists.
        if (video_correlati_ListView!=null) {
            float width_piena= activity.getWindowManager().getDefaultDisplay().getWidth()/1.8f;
            ViewGroup.LayoutParams lp=container_anteprima_video.getLayoutParams();
            /*la larghezza è già riempita, metto l'altezza in proporzione ad essa anamorfica*/
            lp.height=(int)((width_piena*9f)/16f);
            container_anteprima_video.setLayoutParams(lp);

        }
        super.onConfigurationChanged(newConfig);
    }
}
