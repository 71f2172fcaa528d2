/*
 * Shows resource categories in a list, using the very list passed in, so changes to it appear
 * after notifyDataSetChanged. Each row shows the name, the total count formatted through the
 * i_items string, and a badge with the new count. A tap replaces the content of fragment_place
 * with a FragmentDetailCategoryResource for that node and adds it to the back stack.
 */
package com.torlavia.academy_lib.classes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torlavia.academy_lib.FragmentDetailCategoryResource;
import com.torlavia.academy_lib.R;

import java.util.ArrayList;

public class categoria_risorse_adapter extends BaseAdapter {

    Context context;
    /**
     * The constructor replaces this initial empty list with its argument.
     */
    ArrayList<categoria_risorse> myList= new ArrayList<categoria_risorse>();
    LayoutInflater inflater;
    FragmentManager fragmentManager;

    public categoria_risorse_adapter(Context context, ArrayList<categoria_risorse> myList, FragmentManager fragmentManager) {
        this.myList = myList;
        this.context = context;
        this.fragmentManager=fragmentManager;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return myList.size();
    }

    @Override
    public Object getItem(int position) {
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }


    /**
     * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
     */
    public class MyViewHolder {
        TextView nome_categoria, numero_di_video, numero_video_nuovi;
        LinearLayout icona_numero_video_nuovi;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyViewHolder mViewHolder;

        // A new row is inflated only when there is no recycled view to reuse.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_resource, parent, false);
            mViewHolder = new MyViewHolder();
            // get the reference of textviews and assign it to the holders
            mViewHolder.nome_categoria = convertView.findViewById(R.id.nome_risorse);
            mViewHolder.numero_di_video = convertView.findViewById(R.id.numero_risorse);
            mViewHolder.numero_video_nuovi = convertView.findViewById(R.id.numero_icona_notifica);
            mViewHolder.icona_numero_video_nuovi = convertView.findViewById(R.id.icona_notifica);
            convertView.setTag(mViewHolder);

        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }

        final categoria_risorse temp = myList.get(position);
        mViewHolder.nome_categoria.setText(temp.getName());
        //SETTO IL NUMERO DELLE RISORSE TOTALI
        String s = String.format(context.getResources().getString(R.string.i_items),temp.getResources());
        mViewHolder.numero_di_video.setText(s);
        //SETTO IL NUMERO DELLE RISORSE NUOVE
        if (temp.getResources_new() != 0) {
            mViewHolder.icona_numero_video_nuovi.setVisibility(View.VISIBLE);
            mViewHolder.numero_video_nuovi.setText("" + temp.getResources_new());
        } else mViewHolder.icona_numero_video_nuovi.setVisibility(View.INVISIBLE);
        //SETTO IL CLICK
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //CREO IL BUNDLE
                Bundle bundle = new Bundle();
                // The node id of the tapped category is passed under the key nodeid.
                bundle.putLong("nodeid", temp.getNodeid());
                //CREO IL FRAGMENT
                FragmentDetailCategoryResource frag = new FragmentDetailCategoryResource();
                frag.setArguments(bundle);
                //FACCIO LA TRANSACTION
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_place, frag, context.getResources().getString(R.string.TAG_FRAGMENT));
                // Adding to the back stack lets Back return to this list.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        return convertView;
    }

}
