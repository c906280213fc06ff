package com.valletro.read;

import android.app.Activity;

/**
 * ReadPage-阅读页面（打开阅读拓展页面，接收所选章节）
 * 替身：阅读页面本身的工作不属于本工程，这里只是目录选章时 Intent 指向的 Activity。
 * @fileName ReadPage.java
 */
public class ReadPage extends Activity {

}
