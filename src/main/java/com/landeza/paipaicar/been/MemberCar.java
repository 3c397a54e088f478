/*
 * Describes one member's car together with owner details: ids, names, logos, model and series
 * data, plate, counts, expense, image, purchase time, mileage, address, age and sex. Nearly every
 * value is a string; the two flags are ints defaulting to 0. Private fields go through getters and
 * setters. Two public fields with no accessors sit beside, but apart from, their private
 * counterparts.
 */
package com.landeza.paipaicar.been;

import java.io.Serializable;

public class MemberCar implements Serializable{

    private String memberExtraId;
    private String userName;
    private String headLogo;
    private String carId;
    private String model;
    private String sery;
    private String modelYear;
    private String brandLogo;
    private String plateNo;
    /**
     * goodNum and badNum are strings, so summing or comparing them needs parsing by the caller.
     */
    private String goodNum;
    private String badNum;
    /**
     * An int flag that defaults to 0 when never set.
     */
    private int isAuth;
    private String carExpense;
    /**
     * Public with no accessor and kept apart from carExpense; setting one never changes the other.
     */
    public String carExpenseStr;
    private String carImg;
    /**
     * An int flag that defaults to 0, like isAuth.
     */
    private int isReal;
    /**
     * seryId and modelId are string ids, matching the string ids used by CarSeries and by AddCar's
     * modelId.
     */
    private String seryId;
    private String modelId;
    private String buyTime;
    private String mileage;
    private String address;
    /**
     * Separate from the private age field: setAge never writes it and getAge never reads it.
     */
    public String ages;
    private String age;
    private String sex;

    public String getMemberExtraId() {
        return memberExtraId;
    }

    public void setMemberExtraId(String memberExtraId) {
        this.memberExtraId = memberExtraId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadLogo() {
        return headLogo;
    }

    public void setHeadLogo(String headLogo) {
        this.headLogo = headLogo;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSery() {
        return sery;
    }

    public void setSery(String sery) {
        this.sery = sery;
    }

    public String getModelYear() {
        return modelYear;
    }

    public void setModelYear(String modelYear) {
        this.modelYear = modelYear;
    }

    public String getBrandLogo() {
        return brandLogo;
    }

    public void setBrandLogo(String brandLogo) {
        this.brandLogo = brandLogo;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }

    public String getGoodNum() {
        return goodNum;
    }

    public void setGoodNum(String goodNum) {
        this.goodNum = goodNum;
    }

    public String getBadNum() {
        return badNum;
    }

    public void setBadNum(String badNum) {
        this.badNum = badNum;
    }

    public int getIsAuth() {
        return isAuth;
    }

    public void setIsAuth(int isAuth) {
        this.isAuth = isAuth;
    }

    public String getCarExpense() {
        return carExpense;
    }

    public void setCarExpense(String carExpense) {
        this.carExpense = carExpense;
    }

    public String getCarImg() {
        return carImg;
    }

    public void setCarImg(String carImg) {
        this.carImg = carImg;
    }

    public int getIsReal() {
        return isReal;
    }

    public void setIsReal(int isReal) {
        this.isReal = isReal;
    }

    public String getSeryId() {
        return seryId;
    }

    public void setSeryId(String seryId) {
        this.seryId = seryId;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getBuyTime() {
        return buyTime;
    }

    public void setBuyTime(String buyTime) {
        this.buyTime = buyTime;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
