/*
 * Declares an empty abstract base for response types.
 */
package com.lorvivel.api;

public abstract class ResponseBase {
}
