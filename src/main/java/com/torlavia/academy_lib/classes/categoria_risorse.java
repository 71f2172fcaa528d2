/*
 * Holds one resource category node: its name, last-update string, node id, sort order, parent node
 * id, and counts of total and new resources. Instances are built from JSON, optionally keeping the
 * counts of a previous copy of the node, or from stored values. They sort by the order field.
 */
package com.torlavia.academy_lib.classes;

import org.json.JSONException;
import org.json.JSONObject;

public class categoria_risorse implements Comparable<categoria_risorse> {

    public static String JSON_name="name";
    public static String JSON_lastupdate="lastupdate";
    public static String JSON_nodeid="nodeid";
    public static String JSON_subitems="subitems";
    public static String JSON_order="order";

    private String name;
    private String lastupdate;
    private long nodeid;
    private int order;//ECCO il codice che mi serve per rimettere in ordine le cose
    //codice del padre, per ricreare la struttura ad albero
    private long nodeid_p;
    /**
     * The counts are never read from JSON; they start at 0 or are copied from the old instance.
     */
    private int resources;
    private int resources_new;

    public categoria_risorse(){
    }

    //nodeid_p: nodeid del padre
    public categoria_risorse(JSONObject j, long nodeid_p){
        // If a key is missing or has the wrong type, fields read before it keep their values and
        // later ones stay at their defaults; the exception is only printed, so a partial object is
        // still built.
        try {
            this.name=j.getString(JSON_name);
            this.lastupdate=j.getString(JSON_lastupdate);
            this.nodeid=j.getLong(JSON_nodeid);
            this.order=j.getInt(JSON_order);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.nodeid_p=nodeid_p;
        this.resources=0;
        this.resources_new=0;
    }
    public categoria_risorse(JSONObject j, long nodeid_p, categoria_risorse old_categoria_risorse){
        try {
            this.name=j.getString(JSON_name);
            this.lastupdate=j.getString(JSON_lastupdate);
            this.nodeid=j.getLong(JSON_nodeid);
            this.order=j.getInt(JSON_order);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.nodeid_p=nodeid_p;
        // Passing the previous copy keeps its total and new resource counts, so reloading the JSON
        // does not reset them; with null both start at 0.
        if(old_categoria_risorse!=null) {
            this.resources = old_categoria_risorse.getResources();
            this.resources_new = old_categoria_risorse.getResources_new();
        } else {
            this.resources = 0;
            this.resources_new = 0;
        }
    }

    /**
     * Sets every field exactly as given, with no checks.
     */
    public categoria_risorse(String name, String lastupdate, long nodeid, int order, long nodeid_p,  int resources, int resources_new){
        this.name=name;
        this.lastupdate=lastupdate;
        this.nodeid=nodeid;
        this.order=order;
        this.nodeid_p=nodeid_p;
        this.resources=resources;
        this.resources_new=resources_new;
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
    public long getNodeid() {
        return nodeid;
    }
    public void setNodeid(long nodeid) {
        this.nodeid = nodeid;
    }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
    public long getNodeid_p() {
        return nodeid_p;
    }
    public void setNodeid_p(long nodeid_p) {
        this.nodeid_p = nodeid_p;
    }
    public int getResources() {
        return resources;
    }
    public void setResources(int resources) {
        this.resources = resources;
    }
    public int getResources_new() {
        return resources_new;
    }
    public void setResources_new(int resources_new) {
        this.resources_new = resources_new;
    }

    @Override
    public int compareTo(categoria_risorse other) {
        // Sorts ascending by order; for example, orders 3 and 1 give 2, which places the order-1
        // category first.
        return this.getOrder()-other.getOrder();
    }

}
