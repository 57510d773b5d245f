/*
 * Robolectric tests of BaseFragmentActivity's loading dialog and custom toast, and of the same
 * toast shown from a BaseFragment attached to it. The loading dialog is read through its
 * package-visible loadingDialog field.
 */
package com.dortaria.frame.androidframe.base;

import android.app.Dialog;
import android.widget.TextView;
import android.widget.Toast;

import com.dortaria.frame.androidframe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
        // hideLoading hides the same dialog object rather than dropping it. Setting up the
        // activity registers it as MyActivityManager's top activity.
        assertFalse(dialog.isShowing());
        assertTrue(MyActivityManager.getInstance().getTopActivity() == activity);
    }

    @Test
    public void customToastShowsItsTextForTheGivenTime() {
        BaseFragmentActivity activity = Robolectric.setupActivity(BaseFragmentActivity.class);
        activity.showCustomToast("已保存", Toast.LENGTH_LONG, 0);
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        BaseFragment fragment = new BaseFragment();
        // The fragment is added with no container and committed at once, so it is attached before
        // showCustomToast runs.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
        fragment.showCustomToast("已删除", Toast.LENGTH_SHORT, 0);
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
    }
}
