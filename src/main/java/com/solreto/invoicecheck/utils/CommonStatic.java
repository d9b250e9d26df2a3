/*
 * Shared app constants: the server base URL, endpoints derived from it, user-facing error messages
 * and the default page size, plus a static Bitmap list that any class can set and read.
 */
package com.solreto.invoicecheck.utils;

import android.graphics.Bitmap;

import java.util.List;

public class CommonStatic {

    /**
     * Taken from the invoice.url system property, with a fixed default. VERSIONIP and IP are built
     * from it once at class load, so changing url later does not update them.
     */
    public static String url = System.getProperty("invoice.url", "http://www.invoice-service.example/");
    public static final String VERSIONIP = url + "res/apk/version.xml";
    public static final String IP = url + "interface/index";
    public static final String EXCEPTION = "数据解析异常，请稍后再试！";
    public static final String HANDLERESP_MSG = "数据传输异常，请稍后再试！";
    public static final String CONNECTTIMEOUT = "数据传输超时，请稍后再试！";
    public static final String isnetwork = "网络不给力";

    public static final int pageSize = 20;   //默认分页数量

    /**
     * Null until setBitMap is called. The list is stored by reference and shared by everyone who
     * calls getBitMap.
     */
    private static List<Bitmap> bitMap = null;

    public static List<Bitmap> getBitMap() {
        return bitMap;
    }

    public static void setBitMap(List<Bitmap> bitMap) {
        CommonStatic.bitMap = bitMap;
    }

}
