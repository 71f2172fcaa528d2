/*
 * Shows one video category, chosen by the "nodeid" argument, with either its videos, its
 * subcategories or an empty layout, under a breadcrumb of its ancestors. onAttach opens the
 * DataSource, reads the arguments and loads the category, its sorted videos and its sorted
 * subcategories through refreshDATA. onCreateView reloads that data, picks the layout and fills
 * it, and onDetach closes the DataSource. In the videos layout, a download-all button opens
 * FragmentDownloadingVideo for the category when canDownloadAll finds missing files the user may
 * fetch and the device is online.
 */
package com.torlavia.academy_lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torlavia.academy_lib.classes.categoria_video;
import com.torlavia.academy_lib.classes.category_video_adapter;
import com.torlavia.academy_lib.classes.user_data;
import com.torlavia.academy_lib.classes.video;
import com.torlavia.academy_lib.classes.video_adapter;
import com.torlavia.academy_lib.database.DataSource;
import com.torlavia.academy_lib.tools.DownloadUtils;
import com.torlavia.academy_lib.tools.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

@SuppressWarnings("unused")
public class FragmentDetailCategoryVideo extends FragmentControlloAggiornamento{

    /**
     * Together with sub_videos, refilled by refreshDATA; which of the two is non-null decides the
     * layout onCreateView inflates.
     */
    private ArrayList<categoria_video> sub_categories;
    /* Variabili */
    private SharedPreferences SharedP;
    private DataSource DS;
    private ArrayList<video> sub_videos;
    private GridView sub_categories_GridView;
    private TextView sub_category_name;
    private Activity activity;
    private ListView sub_videos_ListView;
    private GridView sub_videos_GridView;
    /**
     * The category being shown, loaded from the "nodeid" argument; it is also where the breadcrumb
     * walk starts.
     */
    private categoria_video categoria_video;
    /**
     * Back button of the activity's top bar, not of this fragment's layout; it is found in
     * onAttach, so it already exists when onCreateView runs.
     */
    private View button_back;
    private Bundle bundle;
    private user_data user;
    private View button_download_all;
    private View oscura_button;

    //(context,transaction,fragmentcontainer,nodeid)
    public static void addNewReplacing(Context context, FragmentTransaction transaction,int container, long nodeid){
        Bundle bundle = new Bundle();
        bundle.putLong("nodeid",nodeid);
        Fragment Fragment_To_Add = new FragmentDetailCategoryVideo();
        Fragment_To_Add.setArguments(bundle);
        transaction.replace(container, Fragment_To_Add, context.getResources().getString(R.string.TAG_FRAGMENT));
        transaction.addToBackStack(context.getResources().getString(R.string.TAG_FRAGMENT)+":"+nodeid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view;
        // Reloads the data so the view matches the database when it is built, not only as it was
        // at attach time.
        refreshDATA();
        button_back.setVisibility(View.VISIBLE);
        // Videos take precedence, so a category with both videos and subcategories shows only its
        // videos.
        if (sub_videos != null) {
            view = inflater.inflate(R.layout.fragment_detail_category_with_sub_videos, container, false);
            button_download_all = view.findViewById(R.id.button_download_all);
            oscura_button = view.findViewById(R.id.oscura_button);
            button_download_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check is repeated at click time because files may have been downloaded
                    // since the view was built.
                    if(canDownloadAll()) {
                        if (NetworkUtils.getConnectivityStatus(activity.getApplicationContext()) != NetworkUtils.TYPE_NOT_CONNECTED) {
                            Bundle bundle = new Bundle();
                            // The downloading fragment receives this category's id as a parent
                            // node id under the "nodeid_p" key.
                            bundle.putLong("nodeid_p", categoria_video.getNodeid());
                            Fragment fragment = new FragmentDownloadingVideo();
                            fragment.setArguments(bundle);
                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.fragment_place, fragment, getResources().getString(R.string.TAG_FRAGMENT));
                            // Added to the back stack without a name, so Back returns to this
                            // category.
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        } else {
                            Toast.makeText(activity.getApplicationContext(), getResources().getString(R.string.offline), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            UIvideos(view);
        }else if (sub_categories != null){
            view = inflater.inflate(R.layout.fragment_detail_category_with_sub_categories, container, false);
            UIcategories(view);
        }else
            view = inflater.inflate(R.layout.fragment_detail_category_void, container, false);
        sub_category_name = view.findViewById(R.id.sub_category_name);
        categoria_video cat=categoria_video;
        String breadcrumb="";
        // Walks up the parent chain until it reaches a category whose parent id is -1, prepending
        // each name. For B under root A, the loop gives "B > " and moves to A; the line after the
        // loop then gives "A > B > ".
        while(cat.getNodeid_p()!=-1){
            breadcrumb = cat.getName()+" > "+breadcrumb;
            cat = DS.getCategoriaVideo(cat.getNodeid_p());
        }
        breadcrumb = cat.getName()+" > "+breadcrumb;
        // Cuts the last two characters, turning "A > B > " into "A > B " (the final space
        // remains).
        sub_category_name.setText(breadcrumb.substring(0, breadcrumb.length() - 2));
        return  view;
    }

    @Override
    public void onAttach(final Activity activity) {
        /* Inizializzazioni */
        this.bundle = getArguments();

        // The DataSource is opened before refreshDATA below queries it; onDetach closes it.
        this.DS = new DataSource(activity.getApplicationContext());
        DS.open();

        this.activity = activity;
        SharedP = activity.getSharedPreferences(activity.getResources().getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        this.user = new user_data(SharedP);
        if (!DS.isOpen()) DS.open();
        refreshDATA();
        button_back = activity.findViewById(R.id.button_back_topbar);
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
     * Loads the category from the "nodeid" argument, then its videos and its subcategories by
     * parent id. Each list is sorted by its type's own ordering when the database returns one.
     */
    public void refreshDATA(){
        if (bundle != null) {
            categoria_video = DS.getCategoriaVideo(bundle.getLong("nodeid"));
            sub_videos = DS.getAllVideosOfNodeid_p(categoria_video.getNodeid());
            if(sub_videos!=null)
                Collections.sort(sub_videos);
            sub_categories = DS.getAllCategoriesVideoOfNodeid_p(categoria_video.getNodeid());
            if(sub_categories!=null)
                Collections.sort(sub_categories);
        }
    }

    public void UIcategories(View v){
        this.sub_categories_GridView = v.findViewById(R.id.categories_gridview);
        // Uses getActivity(), so it must run while the fragment is attached.
        category_video_adapter category_adapter = new category_video_adapter(getActivity().getApplicationContext(), sub_categories, getFragmentManager());
        sub_categories_GridView.setAdapter(category_adapter);
    }

    public void UIvideos(View v){
        // The overlay covers the download-all button when there is nothing the user may download
        // and is hidden otherwise; oscura_button must already have been found in onCreateView.
        boolean canDownload = canDownloadAll();
        if(canDownload)
            oscura_button.setVisibility(View.INVISIBLE);
        else
            oscura_button.setVisibility(View.VISIBLE);
        this.sub_videos_ListView = v.findViewById(R.id.latest_videos_listview);
        this.sub_videos_GridView = v.findViewById(R.id.latest_videos_gridview);
        video_adapter video_adapter =  new video_adapter(getActivity(),sub_videos,getFragmentManager(),0);
        // A layout may contain a grid or a list of videos; the grid is used when it is present.
        if(sub_videos_GridView!=null)
            sub_videos_GridView.setAdapter(video_adapter);
        else
            sub_videos_ListView.setAdapter(video_adapter);
    }

    /**
     * True only when some video of this category has no local file and the user may fetch it.
     * Every video already on disk gives false. An authenticated user gets true otherwise. Anyone
     * else gets false when the count of public videos equals the count of their files found.
     */
    public boolean canDownloadAll(){
        ArrayList<video> videos = DS.getAllVideosOfNodeid_p(categoria_video.getNodeid());
        DownloadUtils downloadUtils = new DownloadUtils(activity.getApplicationContext());
        String path = downloadUtils.getPathVideos();
        // Authentication is read from the stored user data and must match the exact string
        // "AUTHENTICATED".
        boolean authenticated = user.getAuth().equals("AUTHENTICATED");
        int downloaded = 0;
        int publicVideos = 0;
        int publicVideosDownloaded = 0;
        for (video video: videos){
            if(video.getPublicContent() == 1)
                publicVideos++;
            // A video counts as downloaded when a file named by its node id plus ".mp4" exists in
            // the download folder, e.g. path + "57.mp4".
            File file = new File(path+video.getNodeid()+".mp4");
            if(file.exists()){
                downloaded++;
                if(video.getPublicContent() == 1)
                    publicVideosDownloaded++;
            }
        }
        // Example for a user who is not authenticated: 3 videos, 2 of them public, and 1 file
        // present that is public. Downloaded is 1 of 3, so the method goes on; publicVideos 2
        // differs from publicVideosDownloaded 1, so it returns true.
        if(videos.size()==downloaded)
            return false;
        else if (authenticated)
            return true;
        if(publicVideos==publicVideosDownloaded)
            return false;
        else
            return true;

    }
}
