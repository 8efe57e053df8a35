package com.galtarel.shamir.services.model.objects.facebook;

/**
 * The Graph API "me" fields read after a Facebook login. Gson maps each field by its own name.
 */
public class FacebookResponse {
    public String id;
    public String email;
    public String name;
    public String first_name;
    public String last_name;
    public String birthday;
    public String locale;
}
