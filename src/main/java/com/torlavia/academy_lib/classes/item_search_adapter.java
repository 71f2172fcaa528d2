/*
 * Shows search results as rows with a name, a path and an icon picked from each item's icon code.
 * The icon code also decides what a tap opens. Code 0 shows the video detail fragment. Code 1 logs
 * an analytics event and plays the resource's low-quality video. Code 2 logs an event and starts a
 * PDF download task. Code 3 logs an event and shows the FAQ detail fragment. Both fragment cases
 * replace the content of the fragment_place container and add the change to the back stack.
 */
package com.torlavia.academy_lib.classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torlavia.academy_lib.ExoPlayerActivity;
import com.torlavia.academy_lib.FragmentDetailFaq;
import com.torlavia.academy_lib.FragmentDetailVideo;
import com.torlavia.academy_lib.R;
import com.torlavia.academy_lib.tasks.DownloadPdfTask;
import com.torlavia.academy_lib.tools.AnalyticsManager;

import java.util.ArrayList;

public class item_search_adapter extends BaseAdapter {

    /**
     * This is the application context, used for inflating, resources and analytics. Screen starts
     * and the PDF task use the activity instead.
     */
    Context context;
    Activity activity;
    FragmentManager fragmentManager;
    LayoutInflater inflater;
    boolean show_latest = true;
    ArrayList<item_search> myList = new ArrayList<>();



    /**
     * The list is kept by reference, not copied.
     */
    public item_search_adapter(Activity act, ArrayList<item_search> lista, FragmentManager fm) {
        myList = lista;
        context = act.getApplicationContext();
        activity = act;
        fragmentManager = fm;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return myList.size();
    }

    @Override
    public Object getItem(int i) {
        return myList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        MyViewHolder mViewHolder;
        if (view == null) {

            view = inflater.inflate(R.layout.item_search, viewGroup, false);
            mViewHolder = new MyViewHolder();

            mViewHolder.nome_item = view.findViewById(R.id.name_search_item);
            mViewHolder.path_item = view.findViewById(R.id.description_search_item);
            mViewHolder.icona_item = view.findViewById(R.id.icona_search_item);
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) view.getTag();
        }

        // SETTA I DATI /////
        final item_search item = myList.get(i);
        mViewHolder.nome_item.setText(item.getName());
        mViewHolder.path_item.setText(item.getPath());


        // Codes 0 and 1 share the video icon because both kinds of item are videos. They differ
        // only in what a tap opens.
        if( item.getIcon() == 1 || item.getIcon() == 0 ) {

            mViewHolder.icona_item.setImageResource(R.drawable.icn_video_gray2x);
        }

        if( item.getIcon() == 2 ) {
            mViewHolder.icona_item.setImageResource(R.drawable.icn_manuals_gray2x);
        }

        if( item.getIcon() == 3 ) {
            mViewHolder.icona_item.setImageResource(R.drawable.icn_faq_gray2x);
        }

        // The listener is set again on every bind, so a recycled row acts on its current item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new Fragment();
                final Bundle bundle = new Bundle();



                ////////////// VIDEO ////////////
                if (item.getIcon() == 0) {

                    // The video detail fragment receives the node id under the key "nodeid".
                    bundle.putLong("nodeid", item.getNodeid());
                    fragment = new FragmentDetailVideo();
                    fragment.setArguments(bundle);

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.fragment_place, fragment, context.getResources().getString(R.string.TAG_FRAGMENT));
                    // Adding to the back stack lets Back return to the search results.
                    transaction.addToBackStack(null);
                    transaction.commit();
                }

                ////////////// RES: VIDEO ////////////
                if (item.getIcon() == 1) {

                    // The category is "Resources/" plus the item's path. For example, path "Intro"
                    // gives "Resources/Intro".
                    new  AnalyticsManager(context).BuildAndSend("viewVideo","Resources/"+item.getPath(),""+item.getName());


                    Intent intent = new Intent(activity,ExoPlayerActivity.class);
                    // getResource is non-null only for items built from a resource, and code 1
                    // comes only from that constructor.
                    intent.putExtra("url_video",item.getResource().getVideolow());
                    activity.startActivity( intent );

                }


                ////////////// RES: PDF ////////////
                if (item.getIcon() == 2) {

                    new  AnalyticsManager(context).BuildAndSend("viewPdf","Resources/"+item.getPath(),""+item.getName());

                    // The task receives the activity because it needs a screen context, not the
                    // application context.
                    new DownloadPdfTask(activity,item.getResource().getPdf()).execute();

                }




                ////////////// RES: FAQ ////////////
                 if (item.getIcon() == 3) {

                     // FAQ items pass the node id under the same "nodeid" key as videos.
                     bundle.putLong("nodeid", item.getNodeid());
                     new  AnalyticsManager(context).BuildAndSend("viewText","Resources/"+item.getPath(),""+item.getName());

                     fragment = new FragmentDetailFaq();
                     fragment.setArguments(bundle);
                     FragmentTransaction transaction = fragmentManager.beginTransaction();
                     transaction.replace(R.id.fragment_place, fragment, context.getResources().getString(R.string.TAG_FRAGMENT));
                     transaction.addToBackStack(null);
                     transaction.commit();
                }


            }
        });


        return view;
    }


    public class MyViewHolder {
        ImageView icona_item;
        TextView nome_item;
        TextView path_item;
    }
}
