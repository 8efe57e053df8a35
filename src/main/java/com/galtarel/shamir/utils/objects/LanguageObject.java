package com.galtarel.shamir.utils.objects;

/**
 * A row of the language list.
 */
public class LanguageObject {
    private String mLanguageName;

    public LanguageObject(String languageName) {
        mLanguageName = languageName;
    }

    public String getLanguageName() {
        return mLanguageName;
    }
}
