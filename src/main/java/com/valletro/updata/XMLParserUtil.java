/*
 * Pulls the update log and package URL out of a version XML stream by scanning start tags in
 * document order. A missing tag leaves its field null, and a repeated tag keeps the text of its
 * last occurrence.
 */
package com.valletro.updata;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * XMLParserUtil-版本文件解析
 * @fileName XMLParserUtil.java
 */
public class XMLParserUtil {

	/**
	 * 解析版本文件：&lt;upDateLog&gt; 更新日志，&lt;url&gt; 安装包地址
	 */
	public static VersionInfo getUpdateInfo(InputStream is) throws Exception{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		VersionInfo info = new VersionInfo();
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				if ("upDateLog".equals(parser.getName())) {
					info.upDateLog = parser.nextText();
				} else if ("url".equals(parser.getName())) {
					info.url = parser.nextText();
				}
			}
			type = parser.next();
		}
		return info;
	}
}
