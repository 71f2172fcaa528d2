/*
 * Brings the local database of videos, resources and their category trees in line with two JSON
 * trees, fetched from the server or, in background mode, taken from a copy cached in shared
 * preferences. doInBackground loads both trees and stores their "lastupdate" stamps. On a first
 * run, or when no video rows exist, it wipes and rebuilds all four tables. Otherwise it sorts
 * every parsed node into insert or update lists, applies them, and deletes rows and thumbnails
 * whose node ids are gone from the new data. The recursive parsers fill the list fields that
 * doInBackground then reads, so each list must be allocated before its parser runs; a progress
 * dialog covers the work and ActivityHome is opened when it ends.
 */
package com.torlavia.academy_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;

import com.torlavia.academy_lib.ActivityHome;
import com.torlavia.academy_lib.AppLinkingUtils;
import com.torlavia.academy_lib.R;
import com.torlavia.academy_lib.classes.categoria_risorse;
import com.torlavia.academy_lib.classes.categoria_video;
import com.torlavia.academy_lib.classes.resource;
import com.torlavia.academy_lib.classes.user_data;
import com.torlavia.academy_lib.classes.video;
import com.torlavia.academy_lib.database.DataSource;
import com.torlavia.academy_lib.tools.AppConfig;
import com.torlavia.academy_lib.tools.DownloadUtils;
import com.torlavia.academy_lib.tools.JSONParser;
import com.torlavia.academy_lib.tools.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String arguments given to execute are never read; the result is the video JSON on success,
 * or null after cancelling when loading or reading the timestamps fails.
 */
public class DownloadContentsTask extends AsyncTask<String, String, JSONObject> {

    private SharedPreferences SharedP;
    /**
     * When true, forces the full wipe-and-rebuild path and is passed on to ActivityHome as the
     * FIRST_BOOT extra.
     */
    private boolean first = true;
    /**
     * Gates the logging of request URLs and lastupdate stamps; it is never changed after
     * construction.
     */
    private boolean LOG = true;
    private ProgressDialog pDialog;
    /**
     * When true, the JSON is read from the shared-preference cache instead of being downloaded.
     */
    private boolean background = false;

    private Resources resources;
    private Activity activity;
    private user_data user_logged;
    private DataSource datasource;
    /**
     * Fallback for an absent cache key; "{}" parses to an object with no "lastupdate", so the
     * later getLong throws and the task cancels.
     */
    private final static String EMPTY_JSON = "{}";

    /**
     * NEW lists hold every parsed node, TO_INSERT and TO_UPDATE split those nodes by whether a row
     * already exists, and OLD is the database snapshot taken before the update; each list is
     * allocated only in the branch that uses it.
     */
    private ArrayList<video> VIDEOS_NEW, VIDEOS_NEW_TO_INSERT, VIDEOS_NEW_TO_UPDATE, VIDEOS_OLD;
    private ArrayList<categoria_video> CATEGORIES_VIDEO_NEW, CATEGORIES_VIDEO_NEW_TO_INSERT, CATEGORIES_VIDEO_NEW_TO_UPDATE, CATEGORIES_VIDEO_OLD;

    private ArrayList<resource> RESOURCES_NEW, RESOURCES_NEW_TO_INSERT, RESOURCES_NEW_TO_UPDATE, RESOURCES_OLD;
    private ArrayList<categoria_risorse> CATEGORIES_RESOURCES_NEW, CATEGORIES_RESOURCES_NEW_TO_INSERT, CATEGORIES_RESOURCES_NEW_TO_UPDATE, CATEGORIES_RESOURCES_OLD;


    /**
     * Shared preferences are opened under the name held in a string resource, and the logged-in
     * user's data is read from them once here.
     */
    public DownloadContentsTask(Activity a, DataSource datasource, boolean first, boolean background) {
        this.resources = a.getResources();
        this.activity = a;
        this.datasource = datasource;
        this.first = first;
        this.background = background;

        // Session Manager
        SharedP = this.activity.getApplicationContext().getSharedPreferences(this.activity.getApplicationContext().getResources().getString(R.string.shared_preferences), Context.MODE_PRIVATE);
        this.user_logged = new user_data(SharedP);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog is shown with no title or message, and its content is replaced by a bare
        // spinning ProgressBar.
        pDialog = ProgressDialog.show(activity, null, null);
        pDialog.setContentView(new ProgressBar(activity));
    }

    @Override
    protected JSONObject doInBackground(String... args) {

        JSONParser jParser = new JSONParser();

        // Both base URLs come from resources picked through AppConfig.SHARED, and query parameters
        // are appended to them by plain concatenation.
        String WEB_SERVER = this.resources.getString(AppConfig.SHARED.getResId(R.string.WEB_SERVER));
        String WEB_SERVER_2 = this.resources.getString(AppConfig.SHARED.getResId(R.string.WEB_SERVER_2));
        String TAG_USER = this.resources.getString(R.string.TAG_USER);
        String TAG_LANG = this.resources.getString(R.string.TAG_LANG);
        String TAG_LEVEL = this.resources.getString(R.string.TAG_LEVEL);
        // The email is URI-encoded because it is placed directly into a query string.
        String user = Uri.encode(user_logged.getEmail());
        String language = Utils.safeGetLanguage(this.activity, user_logged.getLanguage());
        // Three-letter language codes are cut to their first two letters, so "ita" becomes "it";
        // any other length passes unchanged.
        if (language.length() == 3) {
            language = language.substring(0, 2);
        }
        String level = user_logged.getLevel();
        // A null or empty level is sent as "all".
        if (TextUtils.isEmpty(level)) {
            level = "all";
        }

        JSONObject json_videos = new JSONObject(), json_resources = new JSONObject();

        try {
            // The background path uses the cache up: it reads both keys, then overwrites them with
            // "". A second background run would then build a JSONObject from "", which throws and
            // cancels the task.
            if (this.background == true) {
                Log.i("DownloadContentsTask", "json_videos e json_resources vengono presi dalle SharedPreferences");
                json_videos = new JSONObject(SharedP.getString("json_videos_data", EMPTY_JSON));
                json_resources = new JSONObject(SharedP.getString("json_resources_data", EMPTY_JSON));
                SharedPreferences.Editor editor = SharedP.edit();
                editor.putString("json_videos_data", "");
                editor.putString("json_resources_data", "");
                editor.commit();
                Log.i("DownloadContentsTask", "json_videos_data e json_resources_data vengono svuotati");
            } else {
                // The foreground path resets both cache keys to "{}" before downloading.
                SharedPreferences.Editor editor = SharedP.edit();
                editor.putString("json_videos_data", EMPTY_JSON);
                editor.putString("json_resources_data", EMPTY_JSON);
                editor.commit();

                Log.i("DownloadContentsTask", "json_videos_data e json_resources_data vengono svuotati");
                Log.i("DownloadContentsTask", "json_videos e json_resources vengono presi da internet");


                // Only the video request carries the level parameter; the resource request sends
                // just user and language.
                json_videos = jParser.getJSONFromUrl(WEB_SERVER + TAG_USER + "=" + user + "&" + TAG_LANG + "=" + language + "&" + TAG_LEVEL + "=" + level);

                json_resources = jParser.getJSONFromUrl(WEB_SERVER_2 + TAG_USER + "=" + user + "&" + TAG_LANG + "=" + language);
            }

            if (LOG == true) {
                Log.i("JSON_VIDEOS", WEB_SERVER + TAG_USER + "=" + user + "&" + TAG_LANG + "=" + language + "&" + TAG_LEVEL + "=" + level);
                Log.i("JSON_RESOURCES", WEB_SERVER_2 + TAG_USER + "=" + user + "&" + TAG_LANG + "=" + language);
            }

            // Both stamps are saved only if both trees hold a numeric "lastupdate"; any exception
            // in this block leads to the catch, which cancels the task.
            SharedPreferences.Editor editor = SharedP.edit();
            if (LOG == true)
                Log.i("lastupdate_videos_current", "" + json_videos.getLong("lastupdate"));
            editor.putLong("lastupdate_videos_current", json_videos.getLong("lastupdate"));
            if (LOG == true)
                Log.i("lastupdate_resources_current", "" + json_resources.getLong("lastupdate"));
            editor.putLong("lastupdate_resources_current", json_resources.getLong("lastupdate"));
            editor.commit();


        } catch (Exception e) {
            Log.d("ERROR", " Error downloading json_videos/json_resources_data");
            // cancel(false) makes onCancelled run instead of onPostExecute, so the dialog is
            // dismissed but no navigation happens.
            cancel(false);
            e.printStackTrace();
            return null;
        }


        datasource.open();
        DownloadUtils downloadUtils = new DownloadUtils(this.activity.getApplicationContext());
        String videosFolderPath = downloadUtils.getPathVideos();
        File videoDir = new File(videosFolderPath);

        // A full rebuild runs when the video table is empty or the caller passed first = true.
        if (datasource.getAllVideos().size() == 0 || this.first) {

            CATEGORIES_VIDEO_NEW = new ArrayList<categoria_video>();
            VIDEOS_NEW = new ArrayList<video>();
            RESOURCES_NEW = new ArrayList<resource>();
            CATEGORIES_RESOURCES_NEW = new ArrayList<categoria_risorse>();

            // Parsing comes before the deletes, so the lookups inside the parser can still find
            // the existing rows and hand them to the constructors.
            recursiveParsingDataOfVideos(json_videos, -1);
            datasource.deleteAllCategoriesVideo();
            datasource.deleteAllVideos();

            for (video v : VIDEOS_NEW) {
                // On a rebuild, every inserted video is marked as not new.
                v.setNew(0);
                datasource.insertVideo(v);
            }
            for (categoria_video cv : CATEGORIES_VIDEO_NEW) {
                datasource.insertCategoryVideo(cv);
            }

            recursiveParsingDataOfResources(json_resources, -1);
            datasource.deleteAllCategoriesResources();
            datasource.deleteAllResources();

            // On a rebuild, private resources are left out for guest users, while all resource
            // categories are still inserted.
            for (resource r : RESOURCES_NEW) {
                // CONTROLLO LA GESTIONE DEI VIDEO PUBBLICI (SE SONO PUBBLICI FACCIO VEDERE SEMPRE A TUTTI)
                if (r.getPublicContent() == 0 && this.user_logged.isGuest()) // SE IL VIDEO è PRIVATO E L'UTENTE è GUEST NON VISUALIZZO IL VIDEO
                    continue;

                r.setNew(0);
                datasource.insertResource(r);
            }
            for (categoria_risorse cr : CATEGORIES_RESOURCES_NEW) {
                datasource.insertCategoryResources(cr);
            }

        } else { // UPDATE LOGIC

            RESOURCES_NEW_TO_INSERT = new ArrayList<resource>();
            RESOURCES_NEW_TO_UPDATE = new ArrayList<resource>();

            CATEGORIES_RESOURCES_NEW_TO_INSERT = new ArrayList<categoria_risorse>();
            CATEGORIES_RESOURCES_NEW_TO_UPDATE = new ArrayList<categoria_risorse>();

            VIDEOS_NEW_TO_INSERT = new ArrayList<video>();
            VIDEOS_NEW_TO_UPDATE = new ArrayList<video>();

            CATEGORIES_VIDEO_NEW_TO_INSERT = new ArrayList<categoria_video>();
            CATEGORIES_VIDEO_NEW_TO_UPDATE = new ArrayList<categoria_video>();

            // The snapshots are taken before any insert or update, so the removal loops below
            // compare against the state before this sync.
            VIDEOS_OLD = datasource.getAllVideos();
            CATEGORIES_VIDEO_OLD = datasource.getAllCategoriesVideo();

            RESOURCES_OLD = datasource.getAllResources();
            CATEGORIES_RESOURCES_OLD = datasource.getAllCategoriesResources();

            // The parser puts each node in TO_INSERT when the database has no row for its id and
            // in TO_UPDATE otherwise.
            recursiveParsingDataOfVideosUpdating(json_videos, -1);

            for (video v : VIDEOS_NEW_TO_INSERT) {
                datasource.insertVideo(v);
            }

            for (video v : VIDEOS_NEW_TO_UPDATE) {
                datasource.updateVideo(v);
            }

            for (categoria_video cv : CATEGORIES_VIDEO_NEW_TO_INSERT) {
                datasource.insertCategoryVideo(cv);
            }

            for (categoria_video cv : CATEGORIES_VIDEO_NEW_TO_UPDATE) {
                datasource.updateCategoryVideo(cv);
            }

            recursiveParsingDataOfResourcesUpdating(json_resources, -1);

            for (resource r : RESOURCES_NEW_TO_INSERT) {
                // CONTROLLO LA GESTIONE DEI VIDEO PUBBLICI (SE SONO PUBBLICI FACCIO VEDERE SEMPRE A TUTTI)
                if (r.getPublicContent() == 0 && this.user_logged.getAuth().equals("UNAUTHORIZED")) // SE IL VIDEO è PRIVATO E L'UTENTE è GUEST NON VISUALIZZO IL VIDEO
                    continue;
                datasource.insertResource(r);
            }

            for (resource r : RESOURCES_NEW_TO_UPDATE) {
                // CONTROLLO LA GESTIONE DEI VIDEO PUBBLICI (SE SONO PUBBLICI FACCIO VEDERE SEMPRE A TUTTI)
                if (r.getPublicContent() == 0 && this.user_logged.isGuest()) // SE IL VIDEO è PRIVATO E L'UTENTE è GUEST NON VISUALIZZO IL VIDEO
                    continue;
                datasource.updateResource(r);
            }

            for (categoria_risorse cr : CATEGORIES_RESOURCES_NEW_TO_INSERT) {
                datasource.insertCategoryResources(cr);
            }

            for (categoria_risorse cr : CATEGORIES_RESOURCES_NEW_TO_UPDATE) {
                datasource.updateCategoryResources(cr);

                File videoFile = new File(videoDir, cr.getNodeid() + ".mp4");
                if (videoFile.exists())
                    videoFile.delete();
            }

            // The NEW lists are rebuilt as the union of insert and update lists. Resources skipped
            // for guests are still in this union, so an old row with the same id is not deleted by
            // the loops below.
            VIDEOS_NEW = new ArrayList<video>();
            VIDEOS_NEW.addAll(VIDEOS_NEW_TO_INSERT);
            VIDEOS_NEW.addAll(VIDEOS_NEW_TO_UPDATE);

            CATEGORIES_VIDEO_NEW = new ArrayList<categoria_video>();
            CATEGORIES_VIDEO_NEW.addAll(CATEGORIES_VIDEO_NEW_TO_INSERT);
            CATEGORIES_VIDEO_NEW.addAll(CATEGORIES_VIDEO_NEW_TO_UPDATE);

            RESOURCES_NEW = new ArrayList<resource>();
            RESOURCES_NEW.addAll(RESOURCES_NEW_TO_INSERT);
            RESOURCES_NEW.addAll(RESOURCES_NEW_TO_UPDATE);

            CATEGORIES_RESOURCES_NEW = new ArrayList<categoria_risorse>();
            CATEGORIES_RESOURCES_NEW.addAll(CATEGORIES_RESOURCES_NEW_TO_INSERT);
            CATEGORIES_RESOURCES_NEW.addAll(CATEGORIES_RESOURCES_NEW_TO_UPDATE);

            boolean removeVideo, removeThumbOfVideo, removeCategoryVideo, removeThumbOfCategoryVideo, removeResource, removeCategoryResource;
            // Each old video is looked up by node id in the new list. A missing video loses both
            // its row and its thumbnail. A present video keeps its thumbnail only if both
            // lastupdate and image are unchanged; for example, a new image value deletes the
            // thumbnail but keeps the row.
            for (video oldvideo : VIDEOS_OLD) {
                removeVideo = true;
                removeThumbOfVideo = true;

                for (video newvideo : VIDEOS_NEW) {
                    if (oldvideo.getNodeid() == newvideo.getNodeid()) { // esiste ancora il video
                        // controllo se c'è stato un aggiornamento su data, come sul video o sul thumb
                        if (oldvideo.getLastupdate().equals(newvideo.getLastupdate()) && oldvideo.getImage().equals(newvideo.getImage())) {
                            removeThumbOfVideo = false;
                        } else {
                            removeThumbOfVideo = true;
                        }

                        removeVideo = false;
                        break;
                    }
                }

                if (removeVideo) {
                    datasource.deleteVideo(oldvideo.getNodeid());
                }
                if (removeThumbOfVideo) {
                    datasource.deleteThumb(oldvideo.getNodeid());
                }
            }

            // Old video categories follow the same rule as videos: row and thumbnail are dropped
            // when the id is gone, and only the thumbnail when lastupdate or image differs.
            for (categoria_video oldcategory : CATEGORIES_VIDEO_OLD) {
                removeCategoryVideo = true;
                removeThumbOfCategoryVideo = true;

                for (categoria_video newcategory : CATEGORIES_VIDEO_NEW) {
                    if (oldcategory.getNodeid() == newcategory.getNodeid()) { // esiste ancora la cartella

                        // controllo se c'è stato un aggiornamento su data, come sul video o sul thumb
                        if (oldcategory.getLastupdate().equals(newcategory.getLastupdate()) && oldcategory.getImage().equals(newcategory.getImage())) {
                            removeThumbOfCategoryVideo = false;
                        } else {
                            removeThumbOfCategoryVideo = true;
                        }

                        removeCategoryVideo = false;
                        break;
                    }
                }

                if (removeCategoryVideo) {
                    datasource.deleteCategoriaVideo(oldcategory.getNodeid());
                }
                if (removeThumbOfCategoryVideo) {
                    datasource.deleteThumb(oldcategory.getNodeid());
                }
            }

            // Resources and resource categories have no thumbnail handling; only rows whose id is
            // missing from the new data are deleted.
            for (resource oldresource : RESOURCES_OLD) {
                removeResource = true;
                for (resource newresource : RESOURCES_NEW) {
                    if (oldresource.getNodeid() == newresource.getNodeid()) { // esiste ancora la risorsa
                        removeResource = false;
                        break;
                    }
                }
                if (removeResource) {
                    datasource.deleteResource(oldresource.getNodeid());
                }
            }

            for (categoria_risorse oldcategoryresource : CATEGORIES_RESOURCES_OLD) {
                removeCategoryResource = true;
                for (categoria_risorse newcategoryresource : CATEGORIES_RESOURCES_NEW) {
                    if (oldcategoryresource.getNodeid() == newcategoryresource.getNodeid()) { // esiste ancora la cartella
                        removeCategoryResource = false;
                        break;
                    }
                }
                if (removeCategoryResource) {
                    datasource.deleteCategoriaResource(oldcategoryresource.getNodeid());
                }
            }

        }


        // remove downloaded video files whose node id is no longer in the database
        if (videoDir.listFiles() != null && videoDir.listFiles().length > 0) {
            // Only names made of a numeric node id plus an extension are checked, for example
            // 1234.mp4 gives 1234; other files are left. Files whose id has no video row are
            // deleted. This runs after both the rebuild and the update paths.
            for (File videoFile : videoDir.listFiles()) {
                // The pattern allows only digits before the dot, so parseLong below succeeds
                // unless the number is beyond the long range.
                if (videoFile.isFile() && videoFile.getName().matches("\\d+\\.[^.]*")) {
                    String nodeIdStr = videoFile.getName();
                    nodeIdStr = nodeIdStr.substring(0, nodeIdStr.lastIndexOf("."));
                    long nodeId = Long.parseLong(nodeIdStr);
                    // A null from getVideo means no video row has this id after the sync, so the
                    // file is treated as orphaned.
                    if (datasource.getVideo(nodeId) == null) {
                        videoFile.delete();
                    }
                }
            }
        }

        // onPostExecute does not read this value; returning normally is what triggers the
        // navigation.
        return json_videos;
    }

    @Override
    protected void onCancelled(JSONObject result) {
        // The dismiss is skipped for a finishing activity, and any exception from it is ignored so
        // that a cancelled task ends quietly.
        if (this.activity != null && !this.activity.isFinishing()) {
            Log.d("ERROR", " DownloadContentsTask cancelled");
            try {
                this.pDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {


        // Nothing is dismissed or started once the activity is finishing, so a result that arrives
        // late is dropped.
        if (this.activity != null && !this.activity.isFinishing()) {

            try {
                this.pDialog.dismiss();
            } catch (Exception e) {
            }

            // Both branches start ActivityHome with the same FIRST_BOOT extra through
            // AppLinkingUtils; only when the caller is not ActivityHome is the caller finished
            // afterwards.
            if (this.activity instanceof ActivityHome) {
                Intent i = new Intent(this.activity, ActivityHome.class);
                i.putExtra("FIRST_BOOT", first);
                AppLinkingUtils.startActivityPropagatingLinking(this.activity, i);
            } else {
                Intent i = new Intent(this.activity, ActivityHome.class);
                i.putExtra("FIRST_BOOT", first);
                AppLinkingUtils.startActivityPropagatingLinking(this.activity, i);
                this.activity.finish();
            }
        }
    }


    /**
     * Walks the tree depth first. A subitem with the video-low key becomes a video and any other
     * becomes a category whose children are parsed with its node id as parent; the root uses -1.
     * For example, root → category 5 → video 9 yields category 5 with parent -1 and video 9 with
     * parent 5. A JSONException stops only the current level's loop, and items already added stay
     * in the lists.
     */
    private void recursiveParsingDataOfVideos(JSONObject json_categoria, long id_father) {

        try {

            JSONArray subitems = json_categoria.getJSONArray(categoria_video.JSON_subitems);
            for (int i = 0; i < subitems.length(); i++) {
                JSONObject subitem = subitems.getJSONObject(i);
                if (subitem.has(video.JSON_videolow)) {
                    // The existing database row, or null, is passed to the video constructor so it
                    // can build on the stored record.
                    video saveMe = new video(subitem, id_father, datasource.getVideo(subitem.getLong(video.JSON_nodeid)));
                    VIDEOS_NEW.add(saveMe);
                } else {
                    categoria_video saveMe = new categoria_video(subitem, id_father);
                    CATEGORIES_VIDEO_NEW.add(saveMe);

                    if (subitem.has(categoria_video.JSON_subitems)) {
                        recursiveParsingDataOfVideos(subitem, subitem.getLong(categoria_video.JSON_nodeid));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same depth-first walk as the video parser, filling RESOURCES_NEW and
     * CATEGORIES_RESOURCES_NEW, with the video-low key marking a resource leaf.
     */
    private void recursiveParsingDataOfResources(JSONObject json_categoria, long id_father) {

        try {

            JSONArray subitems = json_categoria.getJSONArray(categoria_risorse.JSON_subitems);
            for (int i = 0; i < subitems.length(); i++) {
                JSONObject subitem = subitems.getJSONObject(i);
                if (subitem.has(resource.JSON_videolow)) {
                    resource saveMe = new resource(subitem, id_father, datasource.getResource(subitem.getLong(video.JSON_nodeid)));
                    RESOURCES_NEW.add(saveMe);
                } else {
                    categoria_risorse saveMe = new categoria_risorse(subitem, id_father);
                    CATEGORIES_RESOURCES_NEW.add(saveMe);
                    if (subitem.has(categoria_risorse.JSON_subitems)) {
                        recursiveParsingDataOfResources(subitem, subitem.getLong(categoria_risorse.JSON_nodeid));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Update variant of the video walk: each node is built with its existing row and then filed as
     * insert or update depending on whether that row is null. Nothing is written here;
     * doInBackground applies the lists afterwards.
     */
    private void recursiveParsingDataOfVideosUpdating(JSONObject json_categoria, long id_father) {

        try {

            JSONArray subitems = json_categoria.getJSONArray(categoria_video.JSON_subitems);
            for (int i = 0; i < subitems.length(); i++) {
                JSONObject subitem = subitems.getJSONObject(i);
                if (subitem.has(video.JSON_videolow)) {
                    video saveMe = new video(subitem, id_father, datasource.getVideo(subitem.getLong(video.JSON_nodeid)));
                    if (datasource.getVideo(subitem.getLong(video.JSON_nodeid)) == null) {
                        VIDEOS_NEW_TO_INSERT.add(saveMe); // inserisco
                    } else {
                        VIDEOS_NEW_TO_UPDATE.add(saveMe); // modifico
                    }
                } else {
                    // Unlike the rebuild parser, categories also receive their existing row, so an
                    // updated category is built from both the JSON and the stored record.
                    categoria_video saveMe = new categoria_video(subitem, id_father, datasource.getCategoriaVideo(subitem.getLong(categoria_video.JSON_nodeid)));
                    if (datasource.getCategoriaVideo(subitem.getLong(categoria_video.JSON_nodeid)) == null) {
                        CATEGORIES_VIDEO_NEW_TO_INSERT.add(saveMe); // inserisco
                    } else {
                        CATEGORIES_VIDEO_NEW_TO_UPDATE.add(saveMe); // modifico
                    }
                    if (subitem.has(categoria_video.JSON_subitems)) {
                        recursiveParsingDataOfVideosUpdating(subitem, subitem.getLong(categoria_video.JSON_nodeid));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Update variant of the resource walk, splitting resources and resource categories into insert
     * and update lists by whether a row with the same node id is already stored.
     */
    private void recursiveParsingDataOfResourcesUpdating(JSONObject json_categoria, long id_father) {

        try {

            JSONArray subitems = json_categoria.getJSONArray(categoria_risorse.JSON_subitems);
            for (int i = 0; i < subitems.length(); i++) {
                JSONObject subitem = subitems.getJSONObject(i);
                if (subitem.has(resource.JSON_videolow)) {
                    resource saveMe = new resource(subitem, id_father, datasource.getResource(subitem.getLong(video.JSON_nodeid)));
                    if (datasource.getResource(subitem.getLong(resource.JSON_nodeid)) == null) {
                        RESOURCES_NEW_TO_INSERT.add(saveMe); // inserisco
                    } else {
                        RESOURCES_NEW_TO_UPDATE.add(saveMe); // modifico
                    }
                } else {
                    // Child categories are parsed only when the key holding their subitems is
                    // present, so a category with no children ends the recursion on that branch.
                    categoria_risorse saveMe = new categoria_risorse(subitem, id_father, datasource.getCategoriyResource(subitem.getLong(categoria_risorse.JSON_nodeid)));
                    if (datasource.getCategoriyResource(subitem.getLong(categoria_risorse.JSON_nodeid)) == null) {
                        CATEGORIES_RESOURCES_NEW_TO_INSERT.add(saveMe); // inserisco
                    } else {
                        CATEGORIES_RESOURCES_NEW_TO_UPDATE.add(saveMe); // modifico
                    }
                    if (subitem.has(categoria_risorse.JSON_subitems)) {
                        recursiveParsingDataOfResourcesUpdating(subitem, subitem.getLong(categoria_risorse.JSON_nodeid));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
