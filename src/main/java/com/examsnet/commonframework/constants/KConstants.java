/*
 * Holds static mutable settings and per-test state that page builders and tests read and write
 * directly, with no synchronisation or reset of their own.
 */
package com.examsnet.commonframework.constants;

import org.json.JSONObject;

public class KConstants {

    public static JSONObject currenTestAnswers = new JSONObject();
    public static JSONObject currentTestMarks = new JSONObject();
    public static JSONObject currenTestAnswersObj = new JSONObject();

    public static double positive = 1;
    public static double negative = 0;
    public static boolean realscore = true;

    public static String SELECTED_FILE_NAME = "";
    public static boolean isDebug = false;

    public static String currentTheme = "lightTheme";
    /**
     * Colours are '#' plus eight hex digits; ThemeCssProvider keeps only the last six, for example
     * "FFFFFF" from titleColor.
     */
    public static String titleColor = "#FFFFFFFF";
    public static String bkgColor = "#FF3F51B5";
}
