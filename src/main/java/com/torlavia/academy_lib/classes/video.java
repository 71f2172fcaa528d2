/*
 * Models one video entry from the catalogue JSON: names, image and stream addresses, sizes,
 * category path, public flag and rating, plus two local flags, favorite and New, that the JSON
 * does not carry. The JSON constructor fills the server fields and then merges the local flags
 * from an older copy of the same video passed in, marking it new when its lastupdate has grown.
 * compareTo orders videos by their order field, so sorting a list yields display order.
 */
package com.torlavia.academy_lib.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class video implements Comparable<video> {

    /**
     * Key names read by the JSON constructor; being static and assignable, they are shared by
     * every instance.
     */
    public static String JSON_lastupdate = "lastupdate";
    public static String JSON_videolow = "videolow";
    public static String JSON_videohigh = "videohigh";
    public static String JSON_duration = "duration";
    public static String JSON_order = "order";
    public static String JSON_nodeid = "nodeid";
    public static String JSON_image = "image";
    public static String JSON_name = "name";
    public static String JSON_weightlow = "weightlow";
    public static String JSON_weighthigh = "weighthigh";
    public static String JSON_categorypath = "categorypath";
    public static String JSON_weighthighbyte ="weighthighbyte";
    public static String JSON_vote ="vote";
    public static String JSON_publicContent ="publicContent";


    private String name;
    private String image;
    private long nodeid;
    private int order;
    private String duration;
    private String videohigh;
    private String videolow;
    private String lastupdate;
    private String weighthigh;
    private String weightlow;
    private String categorypath;
    /**
     * Stored as 1 or 0 from the JSON boolean; the adapter treats any non-zero value as open to
     * everyone.
     */
    private int publicContent;
    private long nodeid_p;      // Parent category ID
    private int favorite;       // 0 false; 1 true
    /**
     * 1 shows the new badge in the list, 0 hides it.
     */
    private int New;

    private long weighthighbyte;
    private float vote;

    public video() {

    }


    /**
     * Parsing stops at the first missing or mistyped key: fields read before it keep their values,
     * the rest stay null or zero, and the JSONException is only printed, so a partial object is
     * still built. nodeid_p is set in every case.
     */
    public video(JSONObject json, long nodeID_p, video old_video) {

        try {
            this.name = json.getString(video.JSON_name);
            this.image = json.getString(video.JSON_image);
            this.nodeid = json.getLong(video.JSON_nodeid);
            this.order = json.getInt(video.JSON_order);
            this.duration = json.getString(video.JSON_duration);
            this.videohigh = json.getString(video.JSON_videohigh);
            this.videolow = json.getString(video.JSON_videolow);
            this.lastupdate = json.getString(video.JSON_lastupdate);
            this.weighthigh = json.getString(video.JSON_weighthigh);
            this.weightlow = json.getString(video.JSON_weightlow);
            this.categorypath = json.getString(video.JSON_categorypath);
            // The value must be a boolean or a "true"/"false" string; anything else makes
            // getBoolean throw and ends parsing here.
            this.publicContent = json.getBoolean(video.JSON_publicContent)? 1: 0;
            this.weighthighbyte = json.getLong(video.JSON_weighthighbyte);
            // Read as a double and narrowed to float.
            this.vote = (float) json.getDouble(video.JSON_vote);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.nodeid_p = nodeID_p;

        // Example: old lastupdate "1500" and new "1600" give New = 1; if both are "1600", the old
        // New value carries over unchanged, so the flag is only ever raised here. Without an old
        // copy the video counts as new and not a favorite.
        if (old_video != null) {
            this.favorite = old_video.getFavorite();
            this.New = old_video.getNew();
            // Both lastupdate values must be numeric strings; a null one keeps the previous flag,
            // a non-numeric one throws NumberFormatException out of the constructor.
            if (old_video.getLastupdate() != null && this.getLastupdate() != null && Long.parseLong(old_video.getLastupdate()) < Long.parseLong(this.getLastupdate()))
                this.New = 1;
        } else {
            this.favorite = 0;
            this.New = 1;
        }

    }


    /**
     * Sets every field directly with no checks, including the local favorite and New flags.
     */
    public video(String name, String image, long nodeid, int order, String duration, String videohigh, String videolow, String lastupdate, String weighthigh, String weightlow, String categorypath, int publicContent, long nodeid_p, int favorite, int New,
                 long weighthighbyte,float vote
    ) {
        this.name = name;
        this.image = image;
        this.nodeid = nodeid;
        this.order = order;
        this.duration = duration;
        this.videohigh = videohigh;
        this.videolow = videolow;
        this.lastupdate = lastupdate;
        this.weighthigh = weighthigh;
        this.weightlow = weightlow;
        this.categorypath = categorypath;
        this.publicContent = publicContent;
        this.nodeid_p = nodeid_p;
        this.favorite = favorite;
        this.New = New;
        this.weighthighbyte=weighthighbyte;
        this.vote=vote;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getNodeid() {
        return nodeid;
    }

    public void setNodeid(long nodeid) {
        this.nodeid = nodeid;
    }

    public static String getJSON_order() {
        return JSON_order;
    }

    /**
     * Changes the key used by every later JSON parse of any video, not just this object.
     */
    public static void setJSON_order(String JSON_order) {
        video.JSON_order = JSON_order;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getVideohigh() {
        return videohigh;
    }

    public void setVideohigh(String videohigh) {
        this.videohigh = videohigh;
    }

    public String getVideolow() {
        return videolow;
    }

    public void setVideolow(String videolow) {
        this.videolow = videolow;
    }

    public String getLastupdate() {
        return lastupdate;
    }

    public void setLastupdate(String lastupdate) {
        this.lastupdate = lastupdate;
    }

    public String getWeighthigh() {
        return weighthigh;
    }

    public void setWeighthigh(String weighthigh) {
        this.weighthigh = weighthigh;
    }

    public String getWeightlow() {
        return weightlow;
    }

    public void setWeightlow(String weightlow) {
        this.weightlow = weightlow;
    }

    public String getCategorypath() {
        return categorypath;
    }

    public void setCategorypath(String categorypath) {
        this.categorypath = categorypath;
    }

    public long getNodeid_p() {
        return nodeid_p;
    }

    public void setNodeid_p(long nodeid_p) {
        this.nodeid_p = nodeid_p;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getNew() {
        return New;
    }

    public void setNew(int aNew) {
        New = aNew;
    }

    public int getPublicContent() {
        return publicContent;
    }

    public void setPublicContent(int publicContent) {
        this.publicContent = publicContent;
    }

    public long getWeighthighbyte() {
        return weighthighbyte;
    }

    public void setWeighthighbyte(long weighthighbyte) {
        this.weighthighbyte = weighthighbyte;
    }

    public float getVote() {
        return vote;
    }

    public void setVote(float vote) {
        this.vote = vote;
    }

    /**
     * Ascending by order: orders 3 and 5 give -2, so the video with order 3 sorts first; equal
     * orders return 0.
     */
    @Override
    public int compareTo(video another) {
        return getOrder() - another.getOrder();
    }

}
