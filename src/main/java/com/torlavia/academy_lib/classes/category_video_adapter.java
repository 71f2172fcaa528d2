/*
 * Shows a list of video categories as rows with a name, a video count, a badge for new videos and
 * a thumbnail, and opens a category's detail screen when a row is tapped. getView builds or reuses
 * a row, fills it from the caller's list and picks the image source. If a PNG named after the
 * category's nodeid already exists in the local images folder, Picasso loads that file. Otherwise
 * Picasso downloads the image URL, and a Transformation writes the bitmap to that same path and
 * reloads it at the item size. The next time the row is bound, it finds the saved file.
 */
package com.torlavia.academy_lib.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torlavia.academy_lib.FragmentDetailCategoryVideo;
import com.torlavia.academy_lib.R;
import com.torlavia.academy_lib.tools.BitmapLoader;
import com.torlavia.academy_lib.tools.DownloadUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class category_video_adapter extends BaseAdapter {

    Context context;
    FragmentManager fragmentManager;
    LayoutInflater inflater;
    /**
     * The constructor replaces this empty list with the caller's list by reference. Changes the
     * caller makes show up in getCount and getView.
     */
    ArrayList<categoria_video> myList = new ArrayList<>();

    /**
     * The inflater is built once here, so every getView call reuses it.
     */
    public category_video_adapter(Context context, ArrayList<categoria_video> lista, FragmentManager fm) {
        myList = lista;
        this.context = context;
        fragmentManager = fm;
        inflater = LayoutInflater.from(this.context);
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
        // The row's position doubles as its id, so ids are not stable across reordering.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        MyViewHolder mViewHolder;
        // A null view means there is no recycled row to reuse. The view lookups run once per
        // inflated row and are cached in the tag, so later calls only need getTag.
        if (view == null) {

            view = inflater.inflate(R.layout.item_categoria, viewGroup, false);
            mViewHolder = new MyViewHolder();

            mViewHolder.nome_categoria = view.findViewById(R.id.nome_categoria);
            mViewHolder.numero_di_video = view.findViewById(R.id.numero_video);
            mViewHolder.numero_video_nuovi = view.findViewById(R.id.numero_icona_notifica);
            mViewHolder.icona_numero_video_nuovi = view.findViewById(R.id.icona_notifica);
            mViewHolder.immagine_categoria = view.findViewById(R.id.immagine_categoria);
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) view.getTag();
        }

        // SETTA I DATI /////
        final categoria_video item = myList.get(i);
        mViewHolder.nome_categoria.setText(item.getName());
        mViewHolder.numero_di_video.setText(item.getVideos() + " VIDEOS");


        // Any nonzero count of new videos shows the badge with that number. Zero hides it.
        if (item.getNew_videos() != 0) {
            mViewHolder.icona_numero_video_nuovi.setVisibility(View.VISIBLE);
            mViewHolder.numero_video_nuovi.setText("" + item.getNew_videos());
        } else {
            // INVISIBLE keeps the badge's space in the layout, so rows line up whether or not they
            // have new videos.
            mViewHolder.icona_numero_video_nuovi.setVisibility(View.INVISIBLE);
        }


        // GESTISCI IMMAGINE ////
        // scarica l'immagine se non era presente
        String path_immagine = new DownloadUtils(context).getPathImages(item.getNodeid()+".png");

        //decido di caricarla da li o da internet
        File file = new File(path_immagine);

        // These pixel sizes feed both the resize of a local file and the reload inside the
        // download transformation.
        final int width = context.getResources().getDimensionPixelSize(R.dimen.width_item_category_video_image);
        final int height = context.getResources().getDimensionPixelSize(R.dimen.height_item_category_video_image);

        if (file.exists()) {

            // The stable key joins image, nodeid and lastupdate with no separator. For example,
            // "a", 42 and "7" give "a427". A new lastupdate therefore yields a different cache
            // key.
            Picasso.with(context).load(file).stableKey(item.getImage()+""+item.getNodeid()+""+item.getLastupdate()).placeholder(R.drawable.img_folder2x).resize(width,height).centerInside().into(mViewHolder.immagine_categoria);
            Log.d("AC_SK_CV", String.format("%s <- %s", file.getAbsolutePath(), item.getImage()+"#"+item.getNodeid()+"#"+item.getLastupdate()) );

        } else {

            // Create Transformation
            Transformation transformation = new Transformation() {
                // This runs on Picasso's worker thread. An I/O failure is only printed, and the
                // method falls through to reload whatever is at the path.
                @Override
                public Bitmap transform(Bitmap source) {
                    // Salvo l'immagine
                    try {
                        FileOutputStream out = new FileOutputStream(path_immagine);
                        source.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // If nothing decodable can be read back from the path, the undecoded source is
                    // returned as is.
                    Bitmap con_dimensioni_custom = BitmapLoader.load(path_immagine, width, height);

                    if (con_dimensioni_custom == null) {
                        return source;
                    } else {
                        // The source is recycled only after the rescaled copy exists, because
                        // Picasso displays the returned bitmap instead.
                        source.recycle();
                        return con_dimensioni_custom;
                    }
                }

                // Picasso caches by this key, so the transformation result differs per nodeid.
                @Override
                public String key() {
                    return "save"+item.getNodeid();
                }
            };

            // An empty image string skips the download and shows the folder placeholder.
            if (!item.getImage().equals("")) {
                Picasso.with(context).load(item.getImage()).stableKey(item.getImage()+""+item.getNodeid()+""+item.getLastupdate()).placeholder(R.drawable.img_folder2x).transform(transformation).into(mViewHolder.immagine_categoria);
                Log.d("AC_SK_CV", String.format("%s",item.getImage()+"#"+item.getNodeid()+"#"+item.getLastupdate()) );
            } else {
                mViewHolder.immagine_categoria.setImageResource(R.drawable.img_folder2x);
            }
        }

        // The listener is set again on every bind, so a recycled row opens the category it
        // currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The nodeid is captured from this row's item when the listener is created.
                FragmentDetailCategoryVideo.addNewReplacing(context,fragmentTransaction,R.id.fragment_place,item.getNodeid());
                fragmentTransaction.commit();
            }
        });

        return view;
    }


    public class MyViewHolder {
        LinearLayout icona_numero_video_nuovi;
        ImageView immagine_categoria;
        TextView nome_categoria;
        TextView numero_di_video;
        TextView numero_video_nuovi;
    }
}
