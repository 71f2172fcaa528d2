/*
 * Holds one video category node: name, last-update string, image, node id, order, topic and video
 * counts, parent node id, new-video count, and the codes from the mynhcodes JSON array. It is
 * built from JSON, optionally carrying over the new-video count from an old copy, or from stored
 * values. The codes list is filled only by the JSON constructors, and instances sort by order.
 */
package com.torlavia.academy_lib.classes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class categoria_video implements Comparable<categoria_video> {

    public static String JSON_name="name";
    public static String JSON_lastupdate="lastupdate";
    public static String JSON_image="image";
    public static String JSON_nodeid="nodeid";
    public static String JSON_order="order";
    public static String JSON_topics="topics";
    public static String JSON_videos="videos";
    public static String JSON_subitems="subitems";

    /**
     * Key of the optional array whose entries are copied into nhCodes.
     */
    public static String JSON_mynhcodes="mynhcodes";

    /**
     * Created once and final; addAllNhCodes empties and refills it, and getNhCodes hands out this
     * same list.
     */
    private final List<String> nhCodes = new ArrayList<>();

    private String name;
    private String lastupdate;
    private String image;
    private long nodeid;
    private int order;//ECCO il codice che mi serve per rimettere in ordine le cose
    private int topics;
    private int videos;
    //codice del padre, per ricreare la struttura ad albero
    private long nodeid_p;
    /**
     * Never read from JSON: it is 0 for new objects or copied from an old instance.
     */
    private int new_videos;

    public categoria_video(){ }

    public categoria_video(String name, String lastupdate, String image, long nodeid, int order, int topics, int videos, long nodeid_p, int new_videos){
        this.name=name;
        this.lastupdate=lastupdate;
        this.image=image;
        this.nodeid=nodeid;
        this.order=order;
        this.topics=topics;
        this.videos=videos;
        this.nodeid_p=nodeid_p;
        this.new_videos=new_videos;
    }
    //nodeid_p: nodeid del padre
    public categoria_video(JSONObject j, long nodeid_p){
        // At a missing or wrong-typed key parsing stops there: earlier fields are set, later ones
        // and the codes stay at their defaults, and the exception is only printed.
        try {
            this.name=j.getString(JSON_name);
            this.lastupdate=j.getString(JSON_lastupdate);
            this.image=j.getString(JSON_image);
            this.nodeid=j.getLong(JSON_nodeid);
            this.order=j.getInt(JSON_order);
            // topics is optional and defaults to 0, while a missing videos key ends parsing.
            if(!j.has(JSON_topics)) this.topics=0;
            else this.topics=j.getInt(JSON_topics);
            this.videos=j.getInt(JSON_videos);

            addAllNhCodes(j);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.nodeid_p=nodeid_p;
        this.new_videos=0;
    }
    public categoria_video(JSONObject j, long nodeid_p, categoria_video old_categoria_video){
        try {
            this.name=j.getString(JSON_name);
            this.lastupdate=j.getString(JSON_lastupdate);
            this.image=j.getString(JSON_image);
            this.nodeid=j.getLong(JSON_nodeid);
            this.order=j.getInt(JSON_order);
            if(!j.has(JSON_topics)) this.topics=0;
            else this.topics=j.getInt(JSON_topics);
            this.videos=j.getInt(JSON_videos);
            addAllNhCodes(j);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.nodeid_p=nodeid_p;
        // Keeps the previous new-video count so that reloading the JSON does not reset it; with
        // null it starts at 0.
        if(old_categoria_video!=null) this.new_videos=old_categoria_video.getNew_videos();
        else {
            this.new_videos=0;
        }
    }

    /**
     * A missing or non-array mynhcodes value leaves the list empty after it is cleared.
     */
    private void addAllNhCodes(JSONObject j) throws JSONException {
        JSONArray nhCodes = j.optJSONArray(JSON_mynhcodes);

        // Cleared first so that parsing again replaces the codes rather than appending to them.
        this.nhCodes.clear();

        if (nhCodes != null){
            for (int i = 0; i < nhCodes.length(); i++) {
                String nhCode = nhCodes.getString(i);

                this.nhCodes.add(nhCode);
            }
        }

    }

    //SETTER E GETTER
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getLastupdate() {
        return lastupdate;
    }
    public void setLastupdate(String lastupdate) {
        this.lastupdate = lastupdate;
    }
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public int getTopics() {
        return topics;
    }
    public void setTopics(int topics) {
        this.topics = topics;
    }
    public int getVideos() {
        return videos;
    }
    public void setVideos(int videos) {
        this.videos = videos;
    }
    public long getNodeid() {
        return nodeid;
    }
    public void setNodeid(long nodeid) {
        this.nodeid = nodeid;
    }
    /**
     * These static accessors change the key used by every later JSON parse of the order field, for
     * all instances.
     */
    public static String getJSON_order() {
        return JSON_order;
    }
    public static void setJSON_order(String jSON_order) {
        JSON_order = jSON_order;
    }
    public long getNodeid_p() {
        return nodeid_p;
    }
    public void setNodeid_p(long nodeid_p) {
        this.nodeid_p = nodeid_p;
    }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
    public int getNew_videos() { return new_videos; }
    public void setNew_videos(int new_videos) { this.new_videos = new_videos; }

    @Override
    public int compareTo(categoria_video other) {
        // Ascending by order, as in categoria_risorse; for example, order 5 against 2 gives 3, so
        // the order-2 category comes first.
        return this.getOrder()-other.getOrder();
    }

    /**
     * Returns the internal list itself, so changes made by callers affect this object.
     */
    public List<String> getNhCodes() {
        return nhCodes;
    }
}
