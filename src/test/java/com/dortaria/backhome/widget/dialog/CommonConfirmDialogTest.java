/*
 * Robolectric test building a CommonConfirmDialog through its builder, which takes the layout and
 * the ids of the title, content and two button views. It checks that the texts land in those views
 * and that each button reports its Dialog constant to the listener.
 */
package com.dortaria.backhome.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.dpower.st.owner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonConfirmDialogTest {

    @Test
    public void buttonsReportWhichToTheListener() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<Integer> clicks = new ArrayList<>();
        CommonConfirmDialog dialog = new CommonConfirmDialog.ConfirmDialogBuilder(activity)
                .setLayoutRes(R.layout.dialog_confirm)
                .setTitleViewId(R.id.tv_dialog_title)
                .setContentViewId(R.id.tv_dialog_content)
                .setPositiveButtonId(R.id.tv_positive_button)
                .setNegativeButtonId(R.id.tv_negative_button)
                .setTitle("删除动态")
                .setContent("您是要删除该条动态消息？")
                .setPositiveText("拨打")
                .setOnButtonClickListener((d, which) -> {
                    clicks.add(which);
                    // The dialog stays open after the negative click, so closing is left to the
                    // listener; here only the positive button dismisses it.
                    if (which == Dialog.BUTTON_POSITIVE) {
                        d.dismiss();
                    }
                })
                .setWidthRatio(0.7F)
                .build();
        dialog.show();

        assertEquals("删除动态", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals("您是要删除该条动态消息？", ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
        dialog.findViewById(R.id.tv_negative_button).performClick();
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.tv_positive_button)).performClick();
        assertEquals("拨打", ((TextView) dialog.findViewById(R.id.tv_positive_button)).getText().toString());
        // Clicks arrive in order, with Dialog.BUTTON_NEGATIVE and then BUTTON_POSITIVE as which,
        // and the last assert shows the positive click's dismiss took effect.
        assertEquals(2, clicks.size());
        assertEquals(Dialog.BUTTON_NEGATIVE, (int) clicks.get(0));
        assertEquals(Dialog.BUTTON_POSITIVE, (int) clicks.get(1));
        assertFalse(dialog.isShowing());
    }
}
