/*
 * Serializable result of a car scan: a plate number plus a list of CarResultBean matches, each
 * holding brand, sery, seryId, an image and min and max expense values, all as strings. The types
 * only store values set through their setters.
 */
package com.landeza.paipaicar.been;

import java.io.Serializable;
import java.util.List;

public class ScanCar implements Serializable{

    private String plateNo;
    /**
     * A null list is returned as is when it was never set. Serializing a ScanCar also serializes
     * this list and each of its elements.
     */
    private List<CarResultBean> carResult;

    public String getPlateNo() {
        return plateNo;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }

    public List<CarResultBean> getCarResult() {
        return carResult;
    }

    public void setCarResult(List<CarResultBean> carResult) {
        this.carResult = carResult;
    }

    /**
     * Static and Serializable itself, since each element of carResult is written out along with
     * the outer ScanCar.
     */
    public static class CarResultBean implements Serializable {

        private String brand;
        private String carImg;
        /**
         * Expenses stay strings here; nothing in these types parses them into numbers.
         */
        private String maxCarExpense;
        private String minCarExpense;
        private String sery;
        private String seryId;

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getSery() {
            return sery;
        }

        public void setSery(String sery) {
            this.sery = sery;
        }

        public String getSeryId() {
            return seryId;
        }

        public void setSeryId(String seryId) {
            this.seryId = seryId;
        }


        public String getMinCarExpense() {
            return minCarExpense;
        }

        public void setMinCarExpense(String minCarExpense) {
            this.minCarExpense = minCarExpense;
        }

        public String getMaxCarExpense() {
            return maxCarExpense;
        }

        public void setMaxCarExpense(String maxCarExpense) {
            this.maxCarExpense = maxCarExpense;
        }

        public String getCarImg() {
            return carImg;
        }

        public void setCarImg(String carImg) {
            this.carImg = carImg;
        }

        }
}
