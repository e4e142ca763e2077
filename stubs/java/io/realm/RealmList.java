// Stand-in for Realm Java (io.realm.RealmList): a plain list; inside a managed object it holds
// managed objects.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }

    /** Deletes every managed element from its store and empties the list. */
    public boolean deleteAllFromRealm() {
        boolean any = !isEmpty();
        for (Object element : new ArrayList<>(this)) {
            if (element instanceof RealmObject && ((RealmObject) element).isManaged()
                    && ((RealmObject) element).isValid()) {
                ((RealmObject) element).deleteFromRealm();
            }
        }
        clear();
        return any;
    }
}
