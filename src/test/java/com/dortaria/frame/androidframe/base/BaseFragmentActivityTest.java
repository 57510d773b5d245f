package com.dortaria.frame.androidframe.base;

import android.app.Dialog;
import android.widget.TextView;

import com.dortaria.frame.androidframe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentActivityTest {

    @Test
    public void loadingDialogShowsItsTextAndHidesAgain() {
        BaseFragmentActivity activity = Robolectric.setupActivity(BaseFragmentActivity.class);
        activity.showLoading("上传中");
        Dialog dialog = activity.loadingDialog;
        assertTrue(dialog.isShowing());
        assertEquals("上传中", ((TextView) dialog.findViewById(R.id.tv_loading)).getText().toString());

        activity.hideLoading();
        assertFalse(dialog.isShowing());
        assertTrue(MyActivityManager.getInstance().getTopActivity() == activity);
    }
}
