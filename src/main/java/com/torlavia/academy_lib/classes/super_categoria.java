/*
 * Holds one top-level category's name, last-update value and topic and video counts as a plain
 * bean, with public static key strings for reading and writing it as JSON. No parsing happens
 * here; the no-argument constructor leaves both strings null and both counts zero, and callers
 * fill fields by setter or by the four-argument constructor.
 */
package com.torlavia.academy_lib.classes;

public class super_categoria {

    /**
     * These key constants are static but not final, so an assignment anywhere changes them for
     * every caller.
     */
    public static String JSON_name = "name";
    public static String JSON_lastupdate = "lastupdate";
    public static String JSON_topics = "topics";
    public static String JSON_videos = "videos";
    public static String JSON_tag = "subitems";

    private String name;
    private String lastupdate;
    private int topics;
    private int videos;

    public super_categoria() {

    }

    public super_categoria(String name, String lastupdate, int topics, int videos) {
        this.name = name;
        this.lastupdate = lastupdate;
        this.topics = topics;
        this.videos = videos;
    }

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


}
