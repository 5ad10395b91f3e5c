/*
 * Adds nothing to tools.AnimationUtils; its constructor passes the context and resource id
 * straight through.
 */
package com.dravevex.guardian.view.imgView.photoselector.ui.util;

import android.content.Context;

import com.dravevex.guardian.tools.AnimationUtils;

/**
 * The photo selector's name for tools.AnimationUtils.
 */
public class AnimationUtil extends AnimationUtils {

    public AnimationUtil(Context context, int animResId) {
        super(context, animResId);
    }
}
