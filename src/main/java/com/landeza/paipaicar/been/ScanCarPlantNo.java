/*
 * Serializable record tying a plate number to a car id, a member extra id and a buy time, all kept
 * as strings, plus an int isMyCar.
 */
package com.landeza.paipaicar.been;

import java.io.Serializable;

public class ScanCarPlantNo implements Serializable {

    private String carId;
    private String memberExtraId;
    private String plateNo;
    private String buyTime;
    /**
     * A primitive int, so it reads 0 until setIsMyCar is called, unlike the string fields, which
     * start as null.
     */
    private int isMyCar;

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getMemberExtraId() {
        return memberExtraId;
    }

    public void setMemberExtraId(String memberExtraId) {
        this.memberExtraId = memberExtraId;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }

    public String getBuyTime() {
        return buyTime;
    }

    public void setBuyTime(String buyTime) {
        this.buyTime = buyTime;
    }

    public int getIsMyCar() {
        return isMyCar;
    }

    public void setIsMyCar(int isMyCar) {
        this.isMyCar = isMyCar;
    }
}
