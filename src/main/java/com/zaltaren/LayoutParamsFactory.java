package com.zaltaren;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.zaltaren.util.ViewFactory;

/**
 * Factory for creating FrameLayout.LayoutParams with legacy positioning code.
 */
public class LayoutParamsFactory {

    /**
     * Creates layout params for an icon/sticker at the given size.
     *
     * @param context       Context for reading config files
     * @param index         Icon index
     * @param maxSize       Max dimension for the sticker
     * @param configMaxSize Unused
     * @return LayoutInfo with calculated params
     */
    public static LayoutInfo createLayoutForIcon(Context context, int index, int maxSize, int configMaxSize) {
        // maxSize is used both as the icon size and as the unit for the scale and offset values
        // read from the config file.
        FrameLayout.LayoutParams params;
        int sizeOfIcon = maxSize;

        // Default params, without gravity
        params = new FrameLayout.LayoutParams(sizeOfIcon, sizeOfIcon);

        // Indexes 10 and above read their geometry from a border-theme text file. Any lower index
        // gets a full-size box at the top-left corner.
        if (index >= 10) {
            String fileName = "icon_bother" + index + "_tst";
            String result = ViewFactory.readText(context, AppPaths.borderThemeFile(fileName));
            if (result != null) {
                // The expected format is "scaleX:scaleY:posX:posY" as fractions of the icon size.
                // For example, with size 640, "0.5:0.5:0.25:0" gives a 320x320 box at left 160,
                // top 0.
                String[] data = result.split(":");
                try {
                    float scaleX = Float.parseFloat(data[0]);
                    float scaleY = Float.parseFloat(data[1]);
                    float posX = Float.parseFloat(data[2]);
                    float posY = Float.parseFloat(data[3]);

                    params = new FrameLayout.LayoutParams(
                            (int) (scaleX * sizeOfIcon),
                            (int) (scaleY * sizeOfIcon));
                    params.gravity = Gravity.LEFT | Gravity.TOP;
                    params.leftMargin = (int) (sizeOfIcon * posX);
                    params.topMargin = (int) (sizeOfIcon * posY);
                } catch (Exception e) {
                    // keep default params
                }
            }
        } else {
            params = new FrameLayout.LayoutParams(sizeOfIcon, sizeOfIcon);
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.leftMargin = 0;
            params.topMargin = 0;
        }

        // If the file is missing or can't be parsed, the default params have no gravity and zero
        // margins.
        return new LayoutInfo(params, params.width, params.height, params.leftMargin, params.topMargin);
    }

    /**
     * Creates layout params for a level frame at the given size.
     * Only handles index >= 7 from the config file branch, then the subsequent overrides for 6,5,4,3,2,1.
     *
     * @param context       Context for reading config files
     * @param index         Level index
     * @param maxSize       Max dimension
     * @param configMaxSize Unused
     * @return LayoutInfo with calculated params
     */
    public static LayoutInfo createLayoutForLevel(Context context, int index, int maxSize, int configMaxSize) {
        // This has the same file-driven geometry as createLayoutForIcon, but the threshold here is
        // 7 rather than 10.
        FrameLayout.LayoutParams params;
        int sizeOfIcon = maxSize;

        // Default params
        params = new FrameLayout.LayoutParams(sizeOfIcon, sizeOfIcon);
        // No gravity is set on the default params

        if (index >= 7) {
            String fileName = "icon_bother" + index + "_tst";
            String result = ViewFactory.readText(context, AppPaths.borderThemeFile(fileName));
            if (result != null) {
                String[] data = result.split(":");
                try {
                    float scaleX = Float.parseFloat(data[0]);
                    float scaleY = Float.parseFloat(data[1]);
                    float posX = Float.parseFloat(data[2]);
                    float posY = Float.parseFloat(data[3]);

                    params = new FrameLayout.LayoutParams(
                            (int) (scaleX * sizeOfIcon),
                            (int) (scaleY * sizeOfIcon));
                    params.gravity = Gravity.LEFT | Gravity.TOP;
                    params.leftMargin = (int) (sizeOfIcon * posX);
                    params.topMargin = (int) (sizeOfIcon * posY);
                } catch (Exception e) {
                    // keep default params
                }
            }
        }

        // Fixed params for levels 1 to 6
        if (index == 6) {
            params = new FrameLayout.LayoutParams(sizeOfIcon, sizeOfIcon);
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.leftMargin = (int) (sizeOfIcon * 0f);
            params.topMargin = (int) (sizeOfIcon * 0f);
        }
        if (index == 5) {
            params = new FrameLayout.LayoutParams(sizeOfIcon, sizeOfIcon);
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.leftMargin = (int) (sizeOfIcon * 0f);
            params.topMargin = (int) (sizeOfIcon * 0f);
        }
        if (index == 4) {
            params = new FrameLayout.LayoutParams(sizeOfIcon, sizeOfIcon);
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.leftMargin = (int) (sizeOfIcon * 0f);
            params.topMargin = (int) (sizeOfIcon * 0f);
        }
        if (index == 3) {
            params = new FrameLayout.LayoutParams(sizeOfIcon, sizeOfIcon);
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.leftMargin = (int) (sizeOfIcon * 0f);
            params.topMargin = (int) (sizeOfIcon * 0f);
        }
        if (index == 2) {
            params = new FrameLayout.LayoutParams(sizeOfIcon, sizeOfIcon);
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.topMargin = sizeOfIcon * 0;
            params.leftMargin = sizeOfIcon * 0;
        }
        if (index == 1) {
            params = new FrameLayout.LayoutParams(sizeOfIcon, sizeOfIcon);
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.topMargin = 0;
            params.leftMargin = 0;
        }

        // The width, height and margins are copied out so callers can rescale them without
        // touching the params.
        return new LayoutInfo(params, params.width, params.height, params.leftMargin, params.topMargin);
    }
}
