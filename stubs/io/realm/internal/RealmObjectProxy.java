// Stand-in for Realm's io.realm.internal.RealmObjectProxy, the mark of a generated managed subclass (this store makes none).
package io.realm.internal;

public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
