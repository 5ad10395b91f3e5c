package com.dravevex.guardian.view.imgView.photoselector.ui.util;

import com.dravevex.guardian.tools.ValidateUtils;

/**
 * The photo selector's helpers; the checks themselves are in tools.ValidateUtils.
 */
public class CommonUtils {

    public static boolean isStrNotEmpty(String text) {
        return ValidateUtils.isStrNotEmpty(text);
    }
}
