/* Stand-in for io.realm.RealmQuery (see Realm.java): every stored object of one class. */
package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * findAll copies the stored list; Realm's own results instead update live.
 */
public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        synchronized (Realm.STORE) {
            List<RealmObject> objects = Realm.STORE.getOrDefault(clazz, new ArrayList<>());
            return new RealmResults<>((List<E>) (List<?>) objects);
        }
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }
}
