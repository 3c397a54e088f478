/*
 * Public-field Serializable holder for a token, key, file path and thumb string.
 */
package com.landeza.paipaicar.been;

import java.io.Serializable;

public class GetFileName implements Serializable {

    public String token;
    public String key;
    public String filePath;
    public String thumb;

}
