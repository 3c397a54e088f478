/*
 * Generic envelope pairing a code and message string with a result of type T.
 */
package com.landeza.paipaicar.been;

import java.io.Serializable;

public class BaseData<T> implements Serializable {
    public String code;
    public String msg;
    public T result;
}
