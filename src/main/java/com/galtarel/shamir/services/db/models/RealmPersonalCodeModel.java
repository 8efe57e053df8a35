/*
 * Persists a single personal code string in Realm, which reads null until setPersonalCode stores a
 * value.
 */
package com.galtarel.shamir.services.db.models;

import io.realm.RealmObject;

public class RealmPersonalCodeModel extends RealmObject {

    private String personalCode;

    public String getPersonalCode() {
        return personalCode;
    }

    public void setPersonalCode(String personalCode) {
        this.personalCode = personalCode;
    }
}
