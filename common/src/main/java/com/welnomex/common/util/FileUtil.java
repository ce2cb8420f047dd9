/*
 * Loads this package's Resources bundle for the default locale on each call.
 */
package com.welnomex.common.util;

import java.util.ResourceBundle;

public class FileUtil {

    public static ResourceBundle getResourceBundle() {
        return ResourceBundle.getBundle("com.welnomex.common.util.Resources");
    }
}
