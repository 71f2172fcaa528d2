/*
 * Binds a list of videos to item_video rows: title, category path, thumbnail, new badge, star
 * rating, lock icon and a download or delete icon. Thumbnails come from a disk file named after
 * the node id when present; otherwise Picasso fetches the image URL and a transformation writes it
 * to that file for next time. Playing and downloading are allowed when publicContent is non-zero
 * or the USER_auth preference equals AUTHENTICATED, a test repeated in three places. Row clicks
 * open the detail fragment; icon clicks delete the local mp4 after confirmation or open the
 * downloading fragment.
 */
package com.torlavia.academy_lib.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torlavia.academy_lib.FragmentDetailVideo;
import com.torlavia.academy_lib.FragmentDownloadingVideo;
import com.torlavia.academy_lib.R;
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

    public class video_adapter extends BaseAdapter {

        /**
         * The constructor replaces this empty list with the caller's list by reference, so changes
         * the caller makes show after notifyDataSetChanged.
         */
        ArrayList<video> myList = new ArrayList<video>();
        /**
         * When false, the new badge is hidden on every row whatever the video's New flag.
         */
        boolean show_latest = true;
        /**
         * 0 means a row click only replaces the current fragment; any other value pops the top
         * back-stack entry first, then adds the detail fragment.
         */
        int base = 0;
        /**
         * context is the application context, used for resources, inflation and Picasso; activity
         * is kept because dialogs need an activity window.
         */
        Context context;
        Activity activity;
        FragmentManager fragmentManager;
        LayoutInflater inflater;
        /**
         * Opened with the name from R.string.shared_preferences and read on each bind and click,
         * so an auth change shows on the next redraw.
         */
        SharedPreferences SharedP;

        public video_adapter(Activity a, ArrayList<video> my_list, FragmentManager fragmentManager, int base) {
            myList = my_list;
            context = a.getApplicationContext();
            this.activity = a;
            this.fragmentManager = fragmentManager;
            this.base = base;
            inflater = LayoutInflater.from(context);
            SharedP = a.getSharedPreferences(a.getResources().getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        }



        @Override
        public int getCount() {
            return myList.size();
        }


        @Override
        public Object getItem(int position) {
            return myList.get(position);
        }

        /**
         * Ids are positions, so they do not stay with a video when the list changes.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated and its views looked up once, then the
            // holder rides along as the view's tag so later binds skip findViewById.
            MyViewHolder mViewHolder;
            View vi = convertView;
            if (convertView == null) {
                vi = inflater.inflate(R.layout.item_video, parent, false);
                mViewHolder = new MyViewHolder();
                mViewHolder.nome_video = vi.findViewById(R.id.nome_video);
                mViewHolder.descrizione_video= vi.findViewById(R.id.descrizione_video);
                mViewHolder.icona_lock = vi.findViewById(R.id.icona_lock);
                mViewHolder.icona_lastest = vi.findViewById(R.id.icona_lastest);
                mViewHolder.icona_download_delete = vi.findViewById(R.id.icona_download_delete);
                mViewHolder.immagine_anteprima_video = vi.findViewById(R.id.immagine_anteprima_video);

                mViewHolder.container_stelle= vi.findViewById(R.id.container_stelle);
                vi.setTag(mViewHolder);
            } else {
                mViewHolder = (MyViewHolder) convertView.getTag();
            }

            // Final so the click listeners and the thumbnail transformation below capture this
            // row's video; a recycled row gets fresh listeners on each bind.
            final video video = myList.get(position);

            mViewHolder.nome_video.setText(video.getName());

            mViewHolder.descrizione_video.setText(video.getCategorypath());

            final DownloadUtils dw = new DownloadUtils(context);
            // Thumbnail and video files are named by node id, e.g. node 42 gives 42.png under
            // getPathImages and 42.mp4 under getPathVideos.
            final String imageDownloadedPath = dw.getPathImages(video.getNodeid()+".png");
            File imgFile = new File(imageDownloadedPath);
            final Resources resources = context.getResources();
            final int width_image = resources.getDimensionPixelSize(R.dimen.width_item_video_image);
            final int height_image = resources.getDimensionPixelSize(R.dimen.height_item_video_image);

            // The stable key mixes image URL, node id and lastupdate, so a changed lastupdate
            // gives a new cache entry even for the same disk file.
            if(imgFile.exists()){
                Picasso picasso = Picasso.with(context);
                picasso.load(imgFile).stableKey(video.getImage()+video.getNodeid()+video.getLastupdate()).placeholder(R.drawable.plm_video_placeholder_list).resize(width_image,height_image).centerCrop().into(mViewHolder.immagine_anteprima_video);
                Log.d("AC_SK_VI",String.format("%s <- %s", imgFile.getAbsolutePath(), video.getImage()+"#"+video.getNodeid()+"#"+video.getLastupdate()));
            }else{
                // Saves the downloaded preview to disk, then returns it reloaded at item size
                Transformation bitmapTransform = new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        FileOutputStream out = null;
                        try {
                            // A write failure is only printed and drops the partial file; the
                            // bitmap is still shown.
                            out = new FileOutputStream(imageDownloadedPath);
                            source.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                            out.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                            new File(imageDownloadedPath).delete();
                        }

                        // Picasso applies resize and centerCrop before custom transformations, so
                        // the saved PNG is already item-sized; when the reload succeeds a
                        // different bitmap is returned, which is why the source is recycled first,
                        // otherwise the source itself is returned.
                        Bitmap resized = BitmapLoader.load(imageDownloadedPath, width_image, height_image);
                        if(resized !=null) {
                            source.recycle();
                            return resized;
                        }
                        return source;
                    }

                    @Override
                    public String key() {
                        // Picasso adds this key to its memory-cache key, so each node id gets its
                        // own cached transformed result.
                        return "save"+video.getNodeid();
                    }
                };
                Picasso picasso = Picasso.with(context);
                // An empty image URL skips the network and shows the placeholder, and nothing is
                // written to disk.
                if(!video.getImage().equals("")) {
                    picasso.load(video.getImage()).stableKey(video.getImage()+video.getNodeid()+video.getLastupdate()).placeholder(R.drawable.plm_video_placeholder_list).resize(width_image,height_image).centerCrop().transform(bitmapTransform).into(mViewHolder.immagine_anteprima_video);
                    Log.d("AC_SK_VI",String.format("%s", video.getImage()+"#"+video.getNodeid()+"#"+video.getLastupdate()));
                }else{
                    picasso.load(R.drawable.plm_video_placeholder_list).into(mViewHolder.immagine_anteprima_video);
                }


            }


            final String videoDownloadPath = dw.getPathVideos(video.getNodeid()+".mp4");
            File videoDownloaded = new File(videoDownloadPath);

            // The icon reflects whether the mp4 exists at bind time; the lock check further down
            // may replace it with the gray icon.
            if (videoDownloaded.exists()) {
                mViewHolder.icona_download_delete.setImageResource(R.drawable.icn_delete_black2x);

            } else {
                mViewHolder.icona_download_delete.setImageResource(R.drawable.icn_download_black2x);
            }

           vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Locked rows ignore the click with no message.
                    if (video.getPublicContent() != 0 || (SharedP.getString("USER_auth","NONAUTHENTICATED").equals("AUTHENTICATED"))) {
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        if (base == 0) {
                            Log.i("base", "0");
                            FragmentDetailVideo.addNewReplacing(context,fragmentTransaction,R.id.fragment_place,video.getNodeid(), base);
                        } else  {
                            Log.i("base", "1");
                            // For any base other than 0, the top back-stack entry is popped before
                            // this transaction is committed.
                            fragmentManager.popBackStack();
                            FragmentDetailVideo.addNewReplacing(context,fragmentTransaction,R.id.fragment_place,video.getNodeid(), base);
                        }

                        fragmentTransaction.commit();

                    }
                }
            });

            final MyViewHolder finalMViewHolder = mViewHolder;
            mViewHolder.icona_download_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same access test as the row click; locked rows do nothing here either.
                    if(video.getPublicContent() != 0 || (SharedP.getString("USER_auth","NONAUTHENTICATED").equals("AUTHENTICATED"))) {
                        // videoDownloaded was built at bind time, but exists() reads the disk now,
                        // so the choice follows the state at click time.
                        if (videoDownloaded.exists()) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                            alertDialogBuilder.setTitle(activity.getApplicationContext().getResources().getString(R.string.confirm_video_deletion_ttl));
                            // setCancelable(false) means back or an outside touch does not close
                            // the dialog; only Delete or Cancel does.
                            alertDialogBuilder
                                    .setMessage(activity.getApplicationContext().getResources().getString(R.string.confirm_video_deletion_msg))
                                    .setCancelable(false)
                                    .setPositiveButton(activity.getApplicationContext().getResources().getString(R.string.delete_button), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // After deleting the file, the icon goes back to the
                                            // download image through the holder captured at bind
                                            // time.
                                            videoDownloaded.delete();
                                            finalMViewHolder.icona_download_delete.setImageResource(R.drawable.icn_download_black2x);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(activity.getApplicationContext().getResources().getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });

                            AlertDialog alertDialog = alertDialogBuilder.create();

                            alertDialog.show();
                        } else {
                            // Downloading needs a connection; offline, only a short toast is shown
                            // and no fragment opens.
                            if (NetworkUtils.getConnectivityStatus(activity) != NetworkUtils.TYPE_NOT_CONNECTED) {

                                // The downloading fragment gets the node id as its nodeid argument
                                // and goes on the back stack, so back returns to the list.
                                Bundle bundle = new Bundle();
                                bundle.putLong("nodeid", video.getNodeid());
                                Fragment mFragment = new FragmentDownloadingVideo();
                                mFragment.setArguments(bundle);
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.fragment_place, mFragment, context.getResources().getString(R.string.TAG_FRAGMENT));
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.offline), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });


            // Runs after the download icon was chosen so a locked row shows the gray icon whatever
            // is on disk.
            if (video.getPublicContent() == 0 && ! SharedP.getString("USER_auth", "NONAUTHENTICATED").equals("AUTHENTICATED")) {
                mViewHolder.icona_lock.setVisibility(View.VISIBLE);
                mViewHolder.icona_download_delete.setImageResource(R.drawable.icn_download_gray2x);
            } else {
                mViewHolder.icona_lock.setVisibility(View.INVISIBLE);

            }

            // The badge shows only when show_latest is true and New is non-zero.
            if(show_latest) {
                if (video.getNew() == 0) {
                    mViewHolder.icona_lastest.setVisibility(View.INVISIBLE);
                } else {
                    mViewHolder.icona_lastest.setVisibility(View.VISIBLE);

                }
            }else{
                mViewHolder.icona_lastest.setVisibility(View.INVISIBLE);
            }
            // A new stars_manager is made on every bind from the row's star container and this
            // video.
            stars_manager sm = new stars_manager(mViewHolder.container_stelle, video);
            sm.updateUI();

            return vi;

        }

        /**
         * Caches a row's child views; getView stores it as the row's tag.
         */
        public class MyViewHolder {
            TextView nome_video;
            TextView descrizione_video;
            ImageView icona_lock;
            ImageView icona_lastest;
            ImageView icona_download_delete;
            ImageView immagine_anteprima_video;
            View container_stelle;

            ImageView stella_1;
            ImageView stella_2;
            ImageView stella_3;
            ImageView stella_4;
            ImageView stella_5;

        }
    }
