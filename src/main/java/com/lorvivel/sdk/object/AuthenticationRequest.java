package com.lorvivel.sdk.object;

/**
 * A sign-in with the user's phone; the phone may be left empty for the user to type.
 */
public class AuthenticationRequest extends BaseAuthenticationRequest {
    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
