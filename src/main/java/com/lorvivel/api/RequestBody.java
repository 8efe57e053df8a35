package com.lorvivel.api;

/**
 * The JSON body of a request.
 */
public abstract class RequestBody implements JsonSerializable {
}
