/*
 * Base for response parsers that parse a body and status code and report validity.
 */
package com.lorvivel.api;

public abstract class ResponseParser {
    protected boolean valid = true;

    public boolean isValid() {
        return valid;
    }

    public abstract void parse (String data, int statusCode);

}
