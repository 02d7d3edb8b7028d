package com.talletia.fullshare.dmc.logic;

/**
 * 错误码异常类。
 */
public class ErrorCodeException extends Exception
{

    private String message = null;

    /**
     * The only constructor replaces this default, so every instance carries the code it was given.
     */
    private int code = 325;

    public ErrorCodeException(String msgZH, int code)
    {
        this.message = msgZH;
        this.code = code;
    };

    /**
     * Returns the error code.
     * @return the error code
     */
    public int getCode()
    {
        return this.code;
    }

    /**
     * 重写父类的getMessage()方法
     * @return the error message
     */
    public String getMessage()
    {

        // Returns the constructor's message rather than one passed to Exception.
        return message;
    }
};
