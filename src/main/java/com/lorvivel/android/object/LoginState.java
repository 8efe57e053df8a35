package com.lorvivel.android.object;

/**
 * What a login answer asks for next (see LoginResponse).
 */
public enum LoginState {
    Normal,
    IdentifyPhone,
    PhoneConfirmation;

    /**
     * The state of that name, or null for a missing or unknown name.
     */
    public static LoginState fromName(String name) {
        for (LoginState state : values()) {
            if (state.name().equalsIgnoreCase(name)) {
                return state;
            }
        }
        return null;
    }
}
