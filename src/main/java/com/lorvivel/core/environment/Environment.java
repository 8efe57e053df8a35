package com.lorvivel.core.environment;

/**
 * The servers the SDK talks to: the API server and the data input server. isDefault tells that
 * no route has been stored yet, so these are the built-in servers.
 */
public class Environment {
    private final String apiUrl;
    private final String inputApiUrl;
    private final LorvivelEnvironmentType type;
    private final boolean isDefault;

    public Environment(String apiUrl, String inputApiUrl, LorvivelEnvironmentType type, boolean isDefault) {
        this.apiUrl = apiUrl;
        this.inputApiUrl = inputApiUrl;
        this.type = type;
        this.isDefault = isDefault;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getInputApiUrl() {
        return inputApiUrl;
    }

    public LorvivelEnvironmentType getType() {
        return type;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
