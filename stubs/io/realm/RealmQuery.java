// Stand-in for Realm's io.realm.RealmQuery: filters the stored objects of one class by field conditions.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean matches(Object value);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fieldNames = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    private RealmQuery<E> add(String fieldName, Condition condition) {
        RealmObject.field(clazz, fieldName);
        fieldNames.add(fieldName);
        conditions.add(condition);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, final String value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean matches(Object field) {
                return value == null ? field == null : value.equals(field);
            }
        });
    }

    public RealmQuery<E> equalTo(String fieldName, final Boolean value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean matches(Object field) {
                return value == null ? field == null : value.equals(field);
            }
        });
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return greaterThan(fieldName, (double) value);
    }

    public RealmQuery<E> greaterThan(String fieldName, final double value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean matches(Object field) {
                return field instanceof Number && ((Number) field).doubleValue() > value;
            }
        });
    }

    Class<E> type() {
        return clazz;
    }

    /**
     * The stored objects that meet every condition, in the order they were stored.
     */
    List<E> matches() {
        realm.checkOpen();
        List<E> found = new ArrayList<>();
        for (RealmObject row : realm.store.rows(clazz)) {
            boolean matches = true;
            for (int i = 0; i < conditions.size() && matches; i++) {
                matches = conditions.get(i).matches(row.value(fieldNames.get(i)));
            }
            if (matches) {
                found.add(clazz.cast(row));
            }
        }
        return found;
    }

    public RealmResults<E> findAll() {
        realm.checkOpen();
        return new RealmResults<>(this, null, Sort.ASCENDING);
    }

    public E findFirst() {
        List<E> found = matches();
        return found.isEmpty() ? null : found.get(0);
    }
}
