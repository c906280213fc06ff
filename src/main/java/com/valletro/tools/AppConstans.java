package com.valletro.tools;

/**
 * AppConstans-应用常量接口
 * @fileName AppConstans.java
 */
public interface AppConstans {

}
