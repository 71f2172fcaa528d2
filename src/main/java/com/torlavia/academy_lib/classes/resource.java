/*
 * Models one content resource (video, document or text) read from a JSON object, with getters and
 * setters for each field. A New flag marks a resource as new. It is set to 1 when there is no
 * previous copy, or when the previous copy's lastupdate is lower. Otherwise the previous flag
 * carries over. compareTo orders resources by their order field.
 */
package com.torlavia.academy_lib.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class resource implements Comparable<resource> {


    /**
     * These are the JSON key names read by the parsing constructor.
     */
    public static String JSON_categorypath = "categorypath";
    public static String JSON_duration = "duration";
    public static String JSON_image = "image";
    public static String JSON_lastupdate = "lastupdate";
    public static String JSON_name = "name";
    public static String JSON_nodeid = "nodeid";
    public static String JSON_order = "order";
    public static String JSON_pdf = "pdf";
    public static String JSON_publicContent = "publicContent";
    public static String JSON_text = "text";
    public static String JSON_type = "type";
    public static String JSON_videohigh = "videohigh";
    public static String JSON_videolow = "videolow";
    public static String JSON_vote = "vote";
    public static String JSON_weighthigh = "weighthigh";
    public static String JSON_weighthighbyte = "weighthighbyte";
    public static String JSON_weightlow = "weightlow";
    public static String JSON_weightpdf = "weightpdf";
    /**
     * These type values are the strings that item_search matches to choose an icon code.
     */
    public static String TYPE_DOCUMENT = "DOCUMENT";
    public static String TYPE_TEXT = "TEXT";
    public static String TYPE_VIDEO = "VIDEO";


    public resource() {}

    /**
     * Fields are read in sequence inside one try. If a key is missing or has the wrong type, the
     * fields after it keep their defaults (null for strings, 0 for numbers). The New logic below
     * still runs.
     */
    public resource(JSONObject JSON,long nodeid_parent,resource before) {
        try {
            name =  JSON.getString(JSON_name);
            nodeid = JSON.getLong(JSON_nodeid);
            order = JSON.getInt(JSON_order);
            image = JSON.getString(JSON_image);
            duration = JSON.getString(JSON_duration);
            videohigh = JSON.getString(JSON_videohigh);
            videolow = JSON.getString(JSON_videolow);
            weighthigh = JSON.getString(JSON_weighthigh);
            weighthighbyte = JSON.getLong(JSON_weighthighbyte);
            weightlow = JSON.getString(JSON_weightlow);
            lastupdate = JSON.getString(JSON_lastupdate);
            pdf = JSON.getString(JSON_pdf);
            weightpdf = JSON.getString(JSON_weightpdf);
            text = JSON.getString(JSON_text);
            // The JSON boolean is stored as an int: true becomes 1 and false becomes 0.
            publicContent = ((JSON.getBoolean(JSON_publicContent))?1:0);
            categorypath = JSON.getString(JSON_categorypath);
            type = JSON.getString(JSON_type);
            vote = (float) (JSON.getDouble(JSON_vote));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The parent id is set outside the try, so it is kept even when parsing fails.
        nodeid_p = nodeid_parent;
        // For example, a previous lastupdate of "5" and a new one of "8" give New = 1. Equal
        // values copy the previous flag unchanged.
        if (before!=null){
            New = before.getNew();
            // Both values are parsed as long, so lastupdate must be a decimal number string on
            // both sides. A missing one keeps the previous flag.
            if (before.getLastupdate() != null && getLastupdate() != null && Long.parseLong(before.getLastupdate()) < Long.parseLong(getLastupdate())){
                New = 1;
            }
        }else{
            // A resource with no previous copy is always marked new.
            New = 1;
        }
    }

    /**
     * This constructor sets every field directly and takes the New flag as given, without
     * comparing it to any earlier copy.
     */
    public resource(String name,long nodeid , int order, String image, String duration, String videohigh, String videolow, String weighthigh, long weighthighbyte, String weightlow, String lastupdate, String pdf, String weightpdf, String text, int publicContent, String categorypath, String type, float vote, long nodeid_parent, int isNew) {
        this.name = name;
        this.nodeid = nodeid;
        this.order = order;
        this.image = image;
        this.duration = duration;
        this.videohigh = videohigh;
        this.videolow = videolow;
        this.weighthigh = weighthigh;
        this.weighthighbyte = weighthighbyte;
        this.weightlow = weightlow;
        this.lastupdate = lastupdate;
        this.pdf = pdf;
        this.weightpdf = weightpdf;
        this.text = text;
        this.publicContent = publicContent;
        this.categorypath = categorypath;
        this.type = type;
        this.vote = vote;
        nodeid_p = nodeid_parent;
        setNew(isNew);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getNodeid() {
        return nodeid;
    }

    public void setNodeid(long nodeid) {
        this.nodeid = nodeid;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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

    public String getWeighthigh() {
        return weighthigh;
    }

    public void setWeighthigh(String weighthigh) {
        this.weighthigh = weighthigh;
    }

    public long getWeighthighbyte() {
        return weighthighbyte;
    }

    public void setWeighthighbyte(long weighthighbyte) {
        this.weighthighbyte = weighthighbyte;
    }

    public String getWeightlow() {
        return weightlow;
    }

    public void setWeightlow(String weightlow) {
        this.weightlow = weightlow;
    }

    public String getLastupdate() {
        return lastupdate;
    }

    public void setLastupdate(String lastupdate) {
        this.lastupdate = lastupdate;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getWeightpdf() {
        return weightpdf;
    }

    public void setWeightpdf(String weightpdf) {
        this.weightpdf = weightpdf;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getPublicContent() {
        return publicContent;
    }

    public void setPublicContent(int publicContent) {
        this.publicContent = publicContent;
    }

    public String getCategorypath() {
        return categorypath;
    }

    public void setCategorypath(String categorypath) {
        this.categorypath = categorypath;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public float getVote() {
        return vote;
    }

    public void setVote(float vote) {
        this.vote = vote;
    }

    public long getNodeid_p() {
        return nodeid_p;
    }

    public void setNodeid_p(long nodeid_p) {
        this.nodeid_p = nodeid_p;
    }

    public int getNew() {
        return New;
    }

    public void setNew(int aNew) {
        New = aNew;
    }

    private long nodeid;
    private int order;
    private String image;
    private String duration;
    private String videohigh;
    private String videolow;
    private String weighthigh;
    private long weighthighbyte;
    private String weightlow;
    private String lastupdate;
    private String pdf;
    private String weightpdf;
    private String text;
    private int publicContent;
    private String categorypath;
    private String type;
    private float vote;
    private long nodeid_p;

    /**
     * A negative result puts this resource first. For example, order 2 against order 5 gives -3.
     */
    @Override
    public int compareTo(resource o) {
        return getOrder() - o.getOrder();
    }

    /**
     * Only constructors and setNew write this flag. The parsing constructor sets it to 1 or copies
     * it from the previous copy.
     */
    private int New;
    private String name;
}
