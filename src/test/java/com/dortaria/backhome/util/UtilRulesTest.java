/*
 * Robolectric tests pinning the util helpers: DateTimeConverter's day and month checks and
 * formatting, the loose and strict phone validators, MD5Util's hex output, a QR bitmap decoded
 * back with ZXing, and RecyclerViewUtil's bulk removals. Each test builds its own inputs and
 * shares no state with the others.
 */
package com.dortaria.backhome.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void dayAndMonthComparisonsLookAtTheYearToo() {
        // The first string has a time after the yyyy-MM-dd part. The test pins that convertToDate
        // still yields 5 March 2026 for it, so both dates count as the same day.
        assertTrue(DateTimeConverter.isTheSameDay(DateTimeConverter.convertToDate("2026-03-05 08:00", "yyyy-MM-dd"),
                DateTimeConverter.convertToDate("2026-03-05", "yyyy-MM-dd")));
        // The same day and month one year apart must differ, so the year is compared too.
        assertFalse(DateTimeConverter.isTheSameDay(DateTimeConverter.convertToDate("2025-03-05", "yyyy-MM-dd"),
                DateTimeConverter.convertToDate("2026-03-05", "yyyy-MM-dd")));
        // Text that is not a date gives null, not an exception.
        assertNull(DateTimeConverter.convertToDate("昨天", "yyyy-MM-dd"));

        assertTrue(DateTimeConverter.isTheSameMonth(new GregorianCalendar(2026, Calendar.MARCH, 1),
                new GregorianCalendar(2026, Calendar.MARCH, 31)));
        assertFalse(DateTimeConverter.isTheSameMonth(new GregorianCalendar(2025, Calendar.MARCH, 1),
                new GregorianCalendar(2026, Calendar.MARCH, 1)));
        // Calendar.MARCH is 0-based, but the MM pattern prints it as 03.
        assertEquals("2026-03", DateTimeConverter.getCustomString(new GregorianCalendar(2026, Calendar.MARCH, 9).getTime(), "yyyy-MM"));
    }

    @Test
    public void phoneChecksAreLooseAndStrict() {
        // Eleven digits starting with 12 pass the loose checkPhone but fail the strict isMobile.
        // Ten digits fail checkPhone, and twelve fail isMobile.
        assertTrue(MatcherUtil.checkPhone("12012345678"));
        assertFalse(PatternUtil.isMobile("12012345678"));
        assertTrue(PatternUtil.isMobile("13800138000"));
        assertFalse(MatcherUtil.checkPhone("1380013800"));
        assertFalse(PatternUtil.isMobile("138001380001"));
    }

    @Test
    public void md5IsLowerCaseHex() {
        // This is the well-known MD5 digest of abc, as 32 lower-case hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.getMd5String("abc"));
    }

    @Test
    public void qrImageDecodesBackToItsText() throws Exception {
        Bitmap bitmap = ImageUtil.createQRImage("room-42 门禁", 300, 300);
        int[] pixels = new int[300 * 300];
        // The stride of 300 equals the width, so the ARGB rows lie back to back in the array, as
        // RGBLuminanceSource reads them.
        bitmap.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels)));
        assertEquals("room-42 门禁", new QRCodeReader().decode(binary).getText());
    }

    @Test
    public void recyclerViewHelpersRemoveEveryListenerAndDecoration() {
        Context context = RuntimeEnvironment.getApplication();
        for (RecyclerView list : new RecyclerView[]{new RecyclerView(context), new RecyclerView(context) {}}) {
            list.addItemDecoration(new RecyclerView.ItemDecoration() {});
            list.addItemDecoration(new RecyclerView.ItemDecoration() {});
            // Two of each are added, so removing only one, or skipping every other one while
            // iterating, leaves one behind and fails.
            for (int i = 0; i < 2; i++) {
                list.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                    @Override
                    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
                        return true;
                    }
                });
            }
            RecyclerViewUtil.removeAllItemDecorations(list);
            RecyclerViewUtil.removeAllOnItemTouchListeners(list);
            assertEquals(0, list.getItemDecorationCount());
            // Every listener added intercepts all events, so any one left over would make this
            // ACTION_DOWN return true.
            assertFalse(list.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
        }
    }
}
