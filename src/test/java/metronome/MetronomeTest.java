/*
 * Each test drives a Metronome with Counter actions, which count their runs, starts and cancels
 * and release one semaphore permit per beat, so a test can wait for a set number of beats within
 * ten seconds. The tests check that starting calls onStart once, that a tempo change takes effect,
 * that an added action runs until it is removed, and that stopping cancels the first action and
 * ends the beating thread.
 */
package metronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class MetronomeTest {
    private static class Counter extends Action {
        final Semaphore beats = new Semaphore(0);
        final AtomicInteger runs = new AtomicInteger();
        final AtomicInteger starts = new AtomicInteger();
        final AtomicInteger cancels = new AtomicInteger();
        /**
         * Records the thread that ran the beat so the last test can join it; volatile because it
         * is written on that thread and read on the test thread.
         */
        volatile Thread beatThread;

        @Override
        public void run() {
            beatThread = Thread.currentThread();
            runs.incrementAndGet();
            beats.release();
        }

        @Override
        public void onStart() {
            starts.incrementAndGet();
        }

        @Override
        public void onCancel() {
            cancels.incrementAndGet();
        }

        /** Waits for the given number of beats from now on */
        boolean await(int count) throws InterruptedException {
            // Draining first discards permits from earlier beats, so only beats released after
            // this call count toward the total.
            beats.drainPermits();
            return beats.tryAcquire(count, 10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void ticksAfterStartingOnce() throws Exception {
        Counter action = new Counter();
        // Constructing alone starts the beats, as no start call comes before awaiting.
        Metronome metronome = new Metronome(action, 600);
        assertTrue(action.await(3));
        assertEquals(1, action.starts.get());
        metronome.stop();
    }

    @Test
    public void setBPMRestartsAtTheNewTempo() throws Exception {
        Counter action = new Counter();
        Metronome metronome = new Metronome(action, 1);
        metronome.setBPM(1200);
        assertEquals(1200, metronome.getBPM());
        // One beat a minute could not give these within the time-out
        assertTrue(action.await(5));
        metronome.stop();
    }

    @Test
    public void addedActionRunsUntilRemoved() throws Exception {
        Counter first = new Counter();
        Counter added = new Counter();
        Metronome metronome = new Metronome(first, 600);
        metronome.addAction(added);
        assertEquals(1, added.starts.get());
        assertTrue(added.await(2));

        metronome.removeAction(added);
        assertEquals(1, added.cancels.get());
        // A beat already under way may still reach it
        assertTrue(first.await(2));
        // Read only after two more beats of the first action, so any beat still in flight has
        // finished; three further beats must leave it unchanged.
        int runs = added.runs.get();
        assertTrue(first.await(3));
        assertEquals(runs, added.runs.get());
        assertEquals(0, first.cancels.get());
        metronome.stop();
    }

    @Test
    public void stopCancelsRemainingActionsAndEndsBeats() throws Exception {
        Counter first = new Counter();
        Counter removed = new Counter();
        Metronome metronome = new Metronome(first, 600);
        metronome.addAction(removed);
        // Removed straight after adding, so its one cancel comes from removeAction and stop must
        // not cancel it again.
        metronome.removeAction(removed);
        assertTrue(first.await(1));

        metronome.stop();
        assertEquals(1, first.cancels.get());
        assertEquals(1, removed.cancels.get());
        // No beat can come once the thread that beats has ended
        first.beatThread.join(10000);
        assertFalse(first.beatThread.isAlive());
    }
}
