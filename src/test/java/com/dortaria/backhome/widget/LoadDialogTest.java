/*
 * Robolectric test that the static LoadDialog helpers tolerate a missing dialog, and that
 * setDialogShowing(false) after show leaves isShowing false.
 */
package com.dortaria.backhome.widget;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoadDialogTest {

    @Test
    public void theDialogsHelpersWorkWithAndWithoutADialog() throws Exception {
        Field dialog = LoadDialog.class.getDeclaredField("dialog");
        dialog.setAccessible(true);
        // Clears the static dialog field by reflection, so updateText runs with no dialog and must
        // not throw. Static state would otherwise survive from other tests.
        dialog.set(null, null);
        LoadDialog.updateText("上传中");

        Activity activity = Robolectric.setupActivity(Activity.class);
        assertTrue(LoadDialog.isTopActivity(activity));
        LoadDialog.show(activity);
        new LoadDialog().setDialogShowing(false);
        assertFalse(LoadDialog.isShowing());
    }
}
