/*
 * Realm-persisted record holding one string, read and written through a getter and setter, and
 * built by Realm through the implicit no-argument constructor.
 */
package vn.briveren.networkmonitor.Models;

import io.realm.RealmObject;

public class LichDoRealm extends RealmObject {
    private String lichdo;

    public String getLichdo() {
        return lichdo;
    }

    public void setLichdo(String lichdo) {
        this.lichdo = lichdo;
    }
}
