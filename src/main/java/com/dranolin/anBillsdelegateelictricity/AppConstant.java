package com.dranolin.anBillsdelegateelictricity;

import java.util.Arrays;
import java.util.List;

/**
 * Shared photo-grid constants. FILE_EXTN holds lowercase extensions without a dot, and
 * Arrays.asList makes it fixed-size.
 */
public class AppConstant {
    /**
     * Photo album folder name
     */
    public static final String PHOTO_ALBUM = "NAT";

    /**
     * Supported file extensions
     */
    public static final List<String> FILE_EXTN = Arrays
            .asList("jpg", "jpeg", "png");

    /**
     * Grid view total columns
     */
    public static final int NUM_OF_COLUMNS = 3;

    /**
     * Gridview image padding
     */
    public static final int GRID_PADDING = 8;
}
