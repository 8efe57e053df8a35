// Stand-in for the accessor interface that Realm's code generator writes for RealmActivity.
package io.realm;

public interface RealmActivityRealmProxyInterface {

    String realmGet$type();

    void realmSet$type(String type);

    long realmGet$startTime();

    void realmSet$startTime(long startTime);

    long realmGet$endTime();

    void realmSet$endTime(long endTime);

    String realmGet$locationStart();

    void realmSet$locationStart(String locationStart);

    String realmGet$locationEnd();

    void realmSet$locationEnd(String locationEnd);

    String realmGet$createdAt();

    void realmSet$createdAt(String createdAt);
}
