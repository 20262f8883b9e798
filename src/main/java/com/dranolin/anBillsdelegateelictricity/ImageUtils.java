package com.dranolin.anBillsdelegateelictricity;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;

public class ImageUtils {

    /**
     * Shows every item's label and keeps the items in place when one is selected.
     */
    public static void DisableShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        // Stops the selected item from sliding sideways and the others from moving when the
        // selection changes.
        view.setItemHorizontalTranslationEnabled(false);
    }
}
