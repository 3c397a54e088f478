/*
 * Holds a list of strings in one public field and does not implement Serializable.
 */
package com.landeza.paipaicar.been;

import java.util.List;

public class InCome {


    public List<String> result;
}
