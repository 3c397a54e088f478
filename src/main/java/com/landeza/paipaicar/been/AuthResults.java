/*
 * Holds one car authentication outcome as private fields with getters only, so its values come
 * from deserialization and stay fixed afterwards; being Serializable lets the whole object be
 * written out, for example into an Intent extra.
 */
package com.landeza.paipaicar.been;

import java.io.Serializable;

/**
 * Outcome of a car authentication: status 2 is passed, 3 is refused, with the reason.
 */
public class AuthResults implements Serializable {

    private String id;
    private String carId;
    /**
     * status is a primitive int, so an absent value reads as 0, which is neither of the two
     * documented codes.
     */
    private int status;
    private String reason;
    private String seryId;
    private String modelId;
    private String buyTime;
    private String plateNo;

    public String getId() {
        return id;
    }

    public String getCarId() {
        return carId;
    }

    public int getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }

    public String getSeryId() {
        return seryId;
    }

    public String getModelId() {
        return modelId;
    }

    public String getBuyTime() {
        return buyTime;
    }

    public String getPlateNo() {
        return plateNo;
    }
}
