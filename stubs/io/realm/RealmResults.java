/* Stand-in for io.realm.RealmResults (see Realm.java): a snapshot list of the stored objects. */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E> extends ArrayList<E> {
    RealmResults(Collection<E> objects) {
        super(objects);
    }
}
