/*
 * Holds a user's real-name verification status and age, both -1 until a setter stores a value, so
 * an unset value differs from 0.
 */
package com.wa.sdk.user.model;

/**
 * 用户认证信息.
 */
public class WACertificationInfo {

    /**
     * 实名认证结果，默认-1.
     */
    private int userRealNameStatus = -1;
    /**
     * 年龄，默认-1.
     */
    private int age = -1;

    /**
     * 年龄.
     *
     * @return 年龄，默认-1
     */
    public int getAge() {
        return age;
    }

    /**
     * 认证结果.
     *
     * @return 认证结果，默认-1
     */
    public int getUserRealNameStatus() {
        return userRealNameStatus;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setUserRealNameStatus(int userRealNameStatus) {
        this.userRealNameStatus = userRealNameStatus;
    }

    @Override
    public String toString() {
        // Appends Object's toString, the class name and hash code, because this class has no other
        // superclass.
        return "WACertificationInfo{" +
                "userRealNameStatus=" + userRealNameStatus +
                ", age=" + age +
                '}' + super.toString();
    }
}
