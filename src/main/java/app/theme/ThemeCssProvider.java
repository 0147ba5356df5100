/*
 * Builds an inline style block that colours the page header from the stored theme colours and, for
 * the dark and black themes only, adds a body background rule.
 */
package app.theme;

import com.examsnet.commonframework.constants.KConstants;

public class ThemeCssProvider {

    public static String buildThemeCss() {
        String page = "";
        if (KConstants.currentTheme.equals("darkTheme"))
            page = "body{background-color:#303030;color:#eeeeee;}";
        else if (KConstants.currentTheme.equals("blackTheme"))
            page = "body{background-color:#000000;color:#eeeeee;}";
        // substring(3) drops the '#' and the first two hex digits, so "#FF3F51B5" becomes
        // "#3F51B5" in the CSS.
        return "<style>.header{background-color:#" + KConstants.bkgColor.substring(3)
            + ";color:#" + KConstants.titleColor.substring(3) + ";}" + page + "</style>";
    }
}
