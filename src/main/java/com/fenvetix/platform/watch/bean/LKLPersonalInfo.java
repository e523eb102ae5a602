/*
 * Holds a user's height, weight, age and name, and reads and writes them without checks.
 */
package com.fenvetix.platform.watch.bean;

/**
 * 用户信息
 */
public class LKLPersonalInfo {

    /**
     * These three ints default to 0 and have package access, so code in the same package can
     * change them directly, bypassing the setters. The name field starts as null.
     */
    int height = 0;//身高
    int weight = 0;//体重
    int age = 0;//真实年龄

    private String name;//用户名

    public final int getHeight() {
        return this.height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final int getWeight() {
        return this.weight;
    }

    public final void setWeight(int weight) {
        this.weight = weight;
    }

    public final int getAge() {
        return this.age;
    }

    public final void setAge(int age) {
        this.age = age;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }
}
