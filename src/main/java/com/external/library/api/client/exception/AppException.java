/*
 * Final checked exception with an optional message and no cause.
 */
package com.external.library.api.client.exception;

public final class AppException extends Exception
{

    public AppException()
    {
    }

    public AppException(String s)
    {
        super(s);
    }
}
