/*
 * Checks that NiceProgressBar's listener gets one start per show() and one completion per run,
 * however many times the sweep reaches or passes 360 degrees.
 */
package com.welsalia.wifi.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NiceProgressBarTest {
    /**
     * Incremented only by the anonymous listener below.
     */
    private int starts;
    private int completes;

    @Test
    public void completesOncePerRun() {
        NiceProgressBar bar = new NiceProgressBar(RuntimeEnvironment.getApplication());
        bar.setProgressBarListener(new NiceProgressBar.ProgressBarListener() {
            @Override
            public void onProgressBarStart() {
                starts++;
            }

            @Override
            public void onProgressBarComplete() {
                completes++;
            }
        });
        bar.show();
        // 359 is short of a full ring: the run has started but not completed.
        bar.setmSweepAnglePer(359f);
        assertEquals(1, starts);
        assertEquals(0, completes);
        bar.setmSweepAnglePer(360f);
        // A second call at or past 360 in the same run does not complete it again.
        bar.setmSweepAnglePer(361f);
        assertEquals(1, completes);
        // show() begins a new run, so reaching 360 again completes a second time.
        bar.show();
        assertEquals(2, starts);
        bar.setmSweepAnglePer(360f);
        assertEquals(2, completes);
    }
}
