/*
 * Holds one search result row: a name, a category path, a node id and an icon code. The icon code
 * tells the search adapter how to draw the row and what to open on tap.
 */
package com.torlavia.academy_lib.classes;

public class item_search{


    private String path = "";
    private String name = "";
    private int icon = 0;
    private long nodeid = 0;
    /**
     * This field stays null unless the object was built from a resource.
     */
    private resource resource;


    public item_search(){

        }

    /**
     * The icon code is 1 for VIDEO, 2 for DOCUMENT and 3 for TEXT. Any other type leaves it at 0.
     */
    public item_search(resource r) {

        resource = r;
        nodeid = r.getNodeid();
        path = r.getCategorypath();
        name = r.getName();
        if (r.getType().equals("VIDEO")) icon = 1;
        if (r.getType().equals("DOCUMENT")) icon = 2;
        if (r.getType().equals("TEXT")) icon = 3;

    }

    /**
     * Video entries always get icon code 0 and no resource, which separates them from resources of
     * type VIDEO (code 1).
     */
    public item_search(video v) {

        nodeid = v.getNodeid();
        path = v.getCategorypath();
        name = v.getName();
        icon = 0;

    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public long getNodeid() {
        return nodeid;
    }

    public void setNodeid(long nodeid) {
        this.nodeid = nodeid;
    }

    public com.torlavia.academy_lib.classes.resource getResource() {
        return resource;
    }

    public void setResource(com.torlavia.academy_lib.classes.resource resource) {
        this.resource = resource;
    }


}
