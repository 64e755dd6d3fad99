/*
 * Realm-persisted record of five string fields, each with a getter and setter; extending
 * RealmObject lets a Realm instance store and query it.
 */
package vn.briveren.networkmonitor.Models;

import io.realm.RealmObject;

/**
 * Realm needs a no-argument constructor, which the implicit default one supplies here, so any
 * constructor added with parameters must be paired with an explicit no-argument one.
 */
public class FileUpload extends RealmObject {
    private String path;
    private String filename;
    private String url;
    private String post;
    private String filefield;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getFilefield() {
        return filefield;
    }

    public void setFilefield(String filefield) {
        this.filefield = filefield;
    }
}
