/*
 * Checked exception that carries an upload failure message and a numeric code, which UploadTask
 * passes to the listener's onError.
 */
package com.talletia.fullshare.dmc.logic;

public class UploadException extends Exception
{

    private String message;
    private int errorCode;

    public UploadException(String s, int i)
    {
        // The defaults are overwritten at once by the arguments.
        message = null;
        errorCode = 2;
        message = s;
        errorCode = i;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    @Override
    public String getMessage()
    {
        return message;
    }
}
