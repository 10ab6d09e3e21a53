/*
 * Defines JSON key names as public static strings so each key is spelled in one place; user_id and
 * ask_id use underscores.
 */
package com.alvemex.edutube.app;

/**
 * Json Field
 */

public class JsonField {
   public static String NAME = "name";
   public static String E_MAIL = "email";
   public static String PASSWORD = "password";
   public static String USER_ID = "user_id";
   public static String AGE = "age";
   public static String TITLE = "title";
   public static String DETAILS = "details";
   public static String ASK_ID = "ask_id";


}
