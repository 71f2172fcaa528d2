/*
 * Shows a two-tab screen: the latest videos in a list or grid, and a grid of video categories,
 * both read from the local DataSource into lists that the adapters share by reference. onAttach
 * opens the database, loads the data and builds the adapters, so it must run before onCreateView,
 * which binds them to the views and restores the selected tab. On each start after the first,
 * onStart writes any pending JSON stored in SharedPreferences to the database and reloads; without
 * it, a last-update check runs first. onResume handles an app link by pushing a detail fragment
 * for each node on the linked category's path.
 */
package com.torlavia.academy_lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlavia.academy_lib.classes.categoria_video;
import com.torlavia.academy_lib.classes.category_video_adapter;
import com.torlavia.academy_lib.classes.video;
import com.torlavia.academy_lib.classes.video_adapter;
import com.torlavia.academy_lib.database.DataSource;
import com.torlavia.academy_lib.tasks.DownloadContentsTask;
import com.torlavia.academy_lib.tasks.LastupdateTask;
import com.torlavia.academy_lib.tools.PausableMainThreadExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;

import org.json.JSONObject;

public class FragmentVideosAndCategories extends Fragment
{
    /**
     * Argument keys for the Bundle built in newInstance; PARAM_APP_LINKING is set back to false
     * once the link has been handled, so the link does not fire again.
     */
    private static final String PARAM_APP_LINKING = "PARAM_APP_LINKING";
    private static final String PARAM_CATEGORIA_VIDEO_NHCODE = "PARAM_CATEGORIA_VIDEO_NHCODE";

    //UI
    private RelativeLayout button_latest,button_categories;
    private ListView latest_ListView;
    private GridView latest_GridView,categories_GridView;
    private View button_back;

    //DATI
    private int tab=1;
    /**
     * Filled in onAttach and refilled in place by refreshDATA; the adapters hold these same list
     * objects, so the lists are cleared and refilled rather than reassigned.
     */
    private ArrayList<video> latest_ArrayList;
    private ArrayList<categoria_video> categories_ArrayList;

    //ADAPTERS
    private video_adapter adapter_latest;
    private category_video_adapter adapter_categories;

    //DATABASE
    private DataSource DS;
    /**
     * Holds the pending JSON strings that jsonDatiPresente checks.
     */
    private SharedPreferences SharedP;

    /**
     * Kept from onAttach and passed to DownloadContentsTask.
     */
    private Activity activity;

    /**
     * Static, so it is shared by all instances for the life of the process: the very first onStart
     * skips the JSON and last-update check, and every later start, in any instance, runs it.
     */
    public static boolean firstTimeFragmentStart = true;

    //INDICA SE IL FRAGMENT E' VISIBILE (TRA onStart E onStop)
    private boolean fragmentVisibile = false;

    /**
     * Created and paused in onCreateView, resumed in onResume, paused in onPause and cleared in
     * onStop, following the fragment's lifecycle.
     */
    private PausableMainThreadExecutor afterOnResumeExecutor;

    /**
     * Builds a fragment with app linking off and no category code.
     */
    public static FragmentVideosAndCategories newInstance(){return newInstance(false, null);}
    public static FragmentVideosAndCategories newInstance(boolean is_app_linking, String categoria_nhcode)
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean(PARAM_APP_LINKING, is_app_linking);
        // The category code is stored only when given; otherwise handleAppLinking reads null from
        // the bundle.
        if(categoria_nhcode != null) bundle.putString(PARAM_CATEGORIA_VIDEO_NHCODE, categoria_nhcode);

        FragmentVideosAndCategories frag = new FragmentVideosAndCategories();
        frag.setArguments(bundle);
        return frag;
    }
    boolean isAppLinking(){
        // Relies on the arguments bundle set by newInstance.
        return getArguments().getBoolean(PARAM_APP_LINKING, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //crea l'executor che esegue le operazioni post onResume
        afterOnResumeExecutor = PausableMainThreadExecutor.create();
        afterOnResumeExecutor.pause();

        //nasconde il pulsante back della topbar
        View view =inflater.inflate(R.layout.fragment_videos_and_categories, container, false);
        // button_back was found on the activity in onAttach, which runs before onCreateView, so it
        // is already set here.
        button_back.setVisibility(View.INVISIBLE);

        // Reopens the database if it was closed since onAttach, then reloads both lists before the
        // adapters are bound.
        if(!DS.isOpen()) DS.open();
        refreshDATA();

        button_latest=view.findViewById(R.id.button_latest);
        button_categories=view.findViewById(R.id.button_categories);
        categories_GridView=view.findViewById(R.id.categories_gridview);
        categories_GridView.setAdapter(adapter_categories);

        //LATEST
        latest_GridView =view.findViewById(R.id.latest_videos_gridview);
        latest_ListView=view.findViewById(R.id.latest_videos_listview);
        // The layout provides either a GridView or a ListView for the latest videos; when the
        // GridView is missing the ListView is used, here and in both tab handlers.
        if(latest_GridView ==null) latest_ListView.setAdapter(adapter_latest);
        else latest_GridView.setAdapter(adapter_latest);
        //LA TAB ULTIMI VIDEO O LA TAB CATEGORIE
        if(tab==1) clickLatest();
        else clickCategories();

        button_latest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { clickLatest(); }
        });

        button_categories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { clickCategories(); }

        });

        return  view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //database
        DS = new DataSource(activity.getApplicationContext());
        // Opened here so that the initial lists below can be read.
        DS.open();

        //activity
        this.activity = activity;

        //shared
        SharedP = activity.getSharedPreferences(getResources().getString(R.string.shared_preferences), Context.MODE_PRIVATE);

        //setup dati
        latest_ArrayList=new ArrayList<video>();
        categories_ArrayList=new ArrayList<categoria_video>();
        latest_ArrayList.addAll(DS.getAllVideos());
        if(latest_ArrayList!=null) Collections.sort(latest_ArrayList);
        // Only categories whose parent node id is -1 are loaded, and they are sorted by their
        // order field through categoria_video.compareTo.
        categories_ArrayList.addAll(DS.getAllCategoriesVideoOfNodeid_p(-1));
        if(categories_ArrayList!=null) Collections.sort(categories_ArrayList);

        //gli adapter fanno riferimento agli array list
        adapter_latest=new video_adapter(getActivity(),latest_ArrayList,getFragmentManager(),0);
        // Both adapters keep references to the lists above, so refreshDATA only needs
        // notifyDataSetChanged after refilling them.
        adapter_categories=new category_video_adapter(getActivity(),categories_ArrayList,getFragmentManager());

        //topbar
        button_back=activity.findViewById(R.id.button_back_topbar);
        button_back.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStart(){
        super.onStart();
        // Set before the checks so the LastupdateTask callback below can tell whether the fragment
        // is still visible.
        fragmentVisibile = true;
        Log.i("lastupdate","FVAC onStart()");

        // Skipped on the first start in the process; returning to this screen later finds
        // firstTimeFragmentStart false and runs the check.
        if(!firstTimeFragmentStart){
            if(jsonDatiPresente())
                aggiornaSeJsonDatiPresente();
            else{
                // Reloads from the database now, then asks for a last-update check; when it
                // completes, pending JSON is written only if the fragment is still between onStart
                // and onStop.
                refreshDATA();
                Log.i("lastupdate","NON HO IL JSON, CONTROLLO I TIMESTAMP DI NUOVO...");
                new LastupdateTask(getActivity(), false, new LastupdateTask.Callback() {
                    @Override public void OnCompleted() {
                        if(fragmentVisibile)
                            aggiornaSeJsonDatiPresente();
                    }
                }).start();
            }
        }
        firstTimeFragmentStart = false;
    }

    @Override
    public void onResume(){
        super.onResume();
        afterOnResumeExecutor.resume();
        // Runs on every resume, but acts only while PARAM_APP_LINKING is true.
        handleAppLinking();
    }

    @Override
    public void onPause() {
        afterOnResumeExecutor.pause();
        super.onPause();
    }

    @Override
    public void onStop() {
        fragmentVisibile = false;
        afterOnResumeExecutor.clear();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void refreshDATA()
    {
        // Clears and refills the same list objects the adapters hold, then notifies both adapters
        // so the views redraw; it reads the database on the calling thread and needs DS open.
        latest_ArrayList.clear();
        categories_ArrayList.clear();
        latest_ArrayList.addAll(DS.getAllVideos());
        categories_ArrayList.addAll(DS.getAllCategoriesVideoOfNodeid_p(-1));

        if(categories_ArrayList!=null) Collections.sort(categories_ArrayList);

        adapter_latest.notifyDataSetChanged();
        adapter_categories.notifyDataSetChanged();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    //UI

    private void clickLatest(){
        // tab remembers the selection so that onCreateView can restore it when the view is
        // recreated.
        tab=1;
        button_latest.setBackgroundResource(R.drawable.bg_menu_selected2x);
        button_categories.setBackgroundResource(R.drawable.bg_menu_unselected2x);
        categories_GridView.setVisibility(View.GONE);
        if(latest_GridView ==null) latest_ListView.setVisibility(View.VISIBLE);
        else latest_GridView.setVisibility(View.VISIBLE);

    }
    public void clickCategories(){
        tab=2;
        button_latest.setBackgroundResource(R.drawable.bg_menu_unselected2x);
        button_categories.setBackgroundResource(R.drawable.bg_menu_selected2x);
        categories_GridView.setVisibility(View.VISIBLE);
        if(latest_GridView ==null) latest_ListView.setVisibility(View.GONE);
        else latest_GridView.setVisibility(View.GONE);

    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    //GESTIONE DEL JSON SE PRESENTE



    //SE HO DATI NEL JSON ALLORA:
    //-faccio scrivere i dati nel db in background con un task;
    //-aggiorno la UI.
    private void aggiornaSeJsonDatiPresente(){
        if(jsonDatiPresente()) {
            Log.i("lastupdate", "FVAC onStart() HO IL JSON DATI DA SCRIVERE NEL DB");
            // The task is handed the open DataSource; once it finishes, onPostExecute calls
            // refreshDATA to reload the lists from the database.
            new DownloadContentsTask(activity, DS,false,true) {
                @Override
                protected void onPostExecute(JSONObject result) {
                    super.onPostExecute(result);
                    refreshDATA();
                }
            }.execute();
        }
    }

    //DICE SE LE STRINGHE JSON DI VIDEO E RISORSE SONO ENTRAMBE PRESENTI.
    private boolean jsonDatiPresente(){
        // Both strings must be non-empty; a missing key returns the empty default, which makes the
        // result false.
        return !SharedP.getString("json_videos_data", "").equals("") && !SharedP.getString("json_resources_data", "").equals("");
    }


    public void handleAppLinking() {
        if(isAppLinking()){
            //Apro la scheda Categorie
            clickCategories();

            String nhCode = getArguments().getString(PARAM_CATEGORIA_VIDEO_NHCODE);
            final categoria_video categoriaVideo = DS.fetchCategoriaVideoByNhCode(nhCode);

            // Categoria non trovata localmente
            if(categoriaVideo == null) return;

            // Lista degli antenati + me stesso
            Deque<Long> nodes = DS.fetchPath(categoriaVideo);


            // Pops one node id at a time and commits a separate transaction for each, so each
            // detail fragment replaces the previous one in pop order; for example, a path of three
            // nodes commits three transactions.
            while (!nodes.isEmpty()){
                Long nodeId = nodes.pop();
                FragmentTransaction ft  = getFragmentManager().beginTransaction();

                FragmentDetailCategoryVideo.addNewReplacing(getActivity(), ft, R.id.fragment_place, nodeId);
                ft.commit();
            }
            // Reset in the arguments so that later resumes, including returning from the pushed
            // fragments, do not open the path again.
            getArguments().putBoolean(PARAM_APP_LINKING, false);
        }
    }


}
