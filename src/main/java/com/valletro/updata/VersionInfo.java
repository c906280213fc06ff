package com.valletro.updata;

/**
 * VersionInfo-新版本信息
 * @fileName VersionInfo.java
 */
public class VersionInfo {

	/**
	 * 更新日志
	 */
	public String upDateLog;

	/**
	 * 新版本安装包地址
	 */
	public String url;
}
