/*
 * Holds the result of a code login as public fields: int flags, a UserData login result,
 * cooperation text, and counts and lists describing which cars were added and which failed.
 */
package com.landeza.paipaicar.been;

import java.io.Serializable;
import java.util.List;

public class CodeLogin implements Serializable {

    public int isShowAuthBtn;
    public int isShowChatMyBtn;
    public UserData loginResult;
    public int isCooperation;
    public String cooperationDesc;
    public String addFailNoAuthCarsTitle1;
    public String addFailNoAuthCarsTitle2;
    public List<AddFailNoAuthCarsBean> addFailNoAuthCars;
    public int addFailCarNum;
    public int addSuccessCarNum;
    public int isAllAddFail;
    public int isAllAddSuccess;
    public List<String> result;
    public String resultTitle;

    /**
     * One car that failed to be added, with every value kept as a string.
     */
    public static class AddFailNoAuthCarsBean implements Serializable {
        public String id;
        public String plateno;
        public String modelId;
        public String categoryId;
        public String mileage;
        public String purchase;

    }
}
