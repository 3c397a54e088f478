/*
 * Plain state for the result of adding a car: a numeric match status, the matched phone, car,
 * member and plate values, a message, the new car id and a list of MemberCar entries. Each private
 * field has its own getter and setter, and there is also a public modelId with no accessors. It
 * holds no logic and implements Serializable.
 */
package com.landeza.paipaicar.been;

import java.io.Serializable;
import java.util.List;

public class AddCar implements Serializable {
    /**
     * Defaults to 0 when never set; the setter accepts any int.
     */
    private int matchStatus;
    private String matchPhone;
    private String matchCarId;
    private String matchMemberId;
    private String matchMemberExtraId;
    private String matchPlateNo;
    private String msg;
    private String addCarId;
    /**
     * Null until setMemberCars runs. The setter keeps the caller's list reference, so later
     * changes to that list show through getMemberCars.
     */
    private List<MemberCar> memberCars;

    public int getMatchStatus() {
        return matchStatus;
    }

    public void setMatchStatus(int matchStatus) {
        this.matchStatus = matchStatus;
    }

    public String getMatchPhone() {
        return matchPhone;
    }

    public void setMatchPhone(String matchPhone) {
        this.matchPhone = matchPhone;
    }

    public String getMatchCarId() {
        return matchCarId;
    }

    public void setMatchCarId(String matchCarId) {
        this.matchCarId = matchCarId;
    }

    public String getMatchMemberId() {
        return matchMemberId;
    }

    public void setMatchMemberId(String matchMemberId) {
        this.matchMemberId = matchMemberId;
    }

    public String getMatchMemberExtraId() {
        return matchMemberExtraId;
    }

    public void setMatchMemberExtraId(String matchMemberExtraId) {
        this.matchMemberExtraId = matchMemberExtraId;
    }

    public String getMatchPlateNo() {
        return matchPlateNo;
    }

    public void setMatchPlateNo(String matchPlateNo) {
        this.matchPlateNo = matchPlateNo;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getAddCarId() {
        return addCarId;
    }

    public void setAddCarId(String addCarId) {
        this.addCarId = addCarId;
    }

    public List<MemberCar> getMemberCars() {
        return memberCars;
    }

    public void setMemberCars(List<MemberCar> memberCars) {
        this.memberCars = memberCars;
    }


    /**
     * Read and written directly, unlike the private fields above, which go through accessors.
     */
    public String modelId;

}
