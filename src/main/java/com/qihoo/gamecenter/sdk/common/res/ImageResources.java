package com.qihoo.gamecenter.sdk.common.res;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * The SDK's images by their numeric id in its image pack. The pack is not part of this build, so
 * each id gets a plain placeholder: a rounded shape in a colour of its own, so that images (and a
 * control's states) stay apart.
 */
public final class ImageResources {
    private static final int[] COLORS = {0xFF4A90D9, 0xFF50B848, 0xFFF5A623, 0xFFD0021B, 0xFF9013FE, 0xFF7F8C8D};

    private ImageResources() {
    }

    /**
     * Only id decides the colour, so the same id always looks the same. Each call builds a new
     * drawable, so callers may change it.
     */
    public static Drawable getDrawable(Context context, String name, int id) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(8f);
        // Masking the sign bit keeps the index non-negative: id -1 gives 0x7fffffff % 6 = 1.
        shape.setColor(COLORS[(id & 0x7fffffff) % COLORS.length]);
        return shape;
    }
}
