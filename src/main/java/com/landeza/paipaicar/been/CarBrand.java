/*
 * Public-field Serializable record of one brand: id, pinyin, name, value, logo and sort letters.
 */
package com.landeza.paipaicar.been;

import java.io.Serializable;

public class CarBrand implements Serializable {

    public String id;
    public String pinyin;
    public String name;
    public String value;
    public String brandLogo;
    public String sortLetters;


}
