/*
 * Gathers the server endpoint URLs as public static strings; each one targets the same host and
 * index.php, differing only in the r query parameter that picks a site action.
 */
package com.alvemex.edutube.app;

public class AppConfig {
    public static String URL_LOGIN = "http://192.168.1.33/edutube/index.php?r=site/getlogin";
    public static String URL_REGISTER = "http://192.168.1.33/edutube/index.php?r=site/getregistration";
    public static String URL_CLASS = "http://192.168.1.33/edutube/index.php?r=site/getclass";
    public static String URL_SUBJECT = "http://192.168.1.33/edutube/index.php?r=site/getsubject";
    public static String URL_UPLOAD_CONTENT = " http://192.168.1.33/edutube/index.php?r=site/getcontent";
    public static String URL_VIEW_CONTENT = "http://192.168.1.33/edutube/index.php?r=site/sendSubjectContent";
    /**
     * The search term is fixed inside this constant, so every request built from it sends the same
     * query string.
     */
    public static String URL_SEARCH_CONTENT= "http://192.168.1.33/edutube/index.php?r=site/sendSearch&string=bangla";


}
