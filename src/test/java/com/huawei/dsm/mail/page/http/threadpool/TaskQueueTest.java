package com.huawei.dsm.mail.page.http.threadpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.dsm.mail.page.http.task.AbstractTaskObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {

    private final List<String> started = Collections.synchronizedList(new ArrayList<String>());

    private final CountDownLatch twoStarted = new CountDownLatch(2);

    private final CountDownLatch release = new CountDownLatch(1);

    /** Notes its start, then waits until the test releases it. */
    private class Step extends AbstractTaskObject {
        final String name;
        final CountDownLatch done = new CountDownLatch(1);
        boolean canceled;

        Step(String name) {
            this.name = name;
        }

        @Override
        protected void onRunning() {
            started.add(name);
            twoStarted.countDown();
            try {
                // Holds its thread until release, for up to 5 s. With two threads, a and b keep c
                // and d waiting.
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        protected void onCanceled() {
            canceled = true;
        }

        @Override
        public void onTaskResponse(int state) {
            done.countDown();
        }
    }

    @Test
    public void runsInOrderUpToItsThreadCountAndCancelsAWaitingTask() throws Exception {
        TaskQueue queue = new TaskQueue(2);
        Step a = new Step("a"), b = new Step("b"), c = new Step("c"), d = new Step("d");
        queue.addTask(a);
        queue.addTask(b);
        TaskHandle third = queue.addTask(c);
        queue.addTask(d);
        assertTrue(twoStarted.await(5, TimeUnit.SECONDS));
        // Gives a third task time to start wrongly before the count is checked.
        Thread.sleep(100);
        assertEquals(2, started.size());
        assertTrue(started.containsAll(List.of("a", "b")));

        // A waiting task can be cancelled once: onCanceled runs, the handle drops the task, and a
        // second cancel gives false.
        assertTrue(third.cancel());
        assertTrue(c.canceled);
        assertNull(third.getTaskObject());
        assertFalse(third.cancel());

        release.countDown();
        assertTrue(d.done.await(5, TimeUnit.SECONDS));
        assertEquals(3, started.size());
        assertEquals("d", started.get(2));
        // The cancelled task never gets onTaskResponse.
        assertEquals(1, c.done.getCount());
    }

    @Test
    public void aTaskRunningPastItsTimeoutIsCancelled() throws Exception {
        TaskQueue queue = new TaskQueue(1);
        final Timer timer = new Timer(true);
        Step slow = new Step("slow") {
            private TimerTask timeout;

            @Override
            public void setTimeoutTask(TimerTask timerTask) {
                timeout = timerTask;
            }

            @Override
            public void startTimeoutTimer() {
                // Fires the timeout task the queue handed over, after 100 ms, on the daemon timer.
                timer.schedule(timeout, 100);
            }
        };
        TaskHandle handle = queue.addTask(slow);
        // release is never counted down here, so onRunning blocks for 5 s. A response within 3 s
        // shows it came from the timeout.
        assertTrue(slow.done.await(3, TimeUnit.SECONDS));
        assertEquals(TaskQueue.STATE_CANCELED, handle.getState());
        timer.cancel();
    }
}
