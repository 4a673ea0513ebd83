package metronome;

import java.util.HashSet;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

public class Metronome {
    private Timer timer;
    private TimerTask task;
    private int bpm;
    private HashSet<Action> roster;
    private ObservableMetronome observable;

    private class ObservableMetronome extends Observable {
        public void changeAndNotify() {
            setChanged();
            notifyObservers();
        }
    }

    private TimerTask defTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread, so every action's run executes there, not on the
                // caller's thread.
                observable.changeAndNotify();
            }
        };
    }

    private void resetTimer() {
        // A cancelled TimerTask cannot be scheduled again, so each reset needs a fresh one.
        task.cancel();
        task = defTask();

        // Milliseconds per beat, rounded up
        long duration = (long) Math.ceil(60000.0 / bpm);
        // Zero delay fires a tick at once; 120 BPM gives 500 ms, 7 BPM gives 8572 ms.
        timer.schedule(task, 0, duration);
    }

    /**
     * Creates a new metronome with an initial action and BPM
     *
     * @param action the first action to execute every tick
     * @param BPM the tempo in beats per minute
     */
    public Metronome(Action action, int BPM) {
        timer = new Timer();
        // Gives the first resetTimer a task to cancel.
        task = defTask();
        bpm = BPM;
        roster = new HashSet<>();
        observable = new ObservableMetronome();
        resetTimer();
        addAction(action);
    }

    /**
     * Returns the current tempo of the metronome
     * @return the BPM
     */
    public int getBPM() {
        return bpm;
    }

    /**
     * Sets the BPM and resets the metronome
     * @param BPM the new value
     */
    public void setBPM(int BPM) {
        bpm = BPM;
        resetTimer();
    }

    /**
     * Adds an action to the list to be executed every tick
     */
    public void addAction(Action action) {
        // Adding the same action twice runs onStart again but registers it only once.
        action.onStart();
        observable.addObserver(action.getObserver());
        roster.add(action);
    }

    /**
     * Removes the given action from the metronome
     * @param action the action to remove
     */
    public void removeAction(Action action) {
        observable.deleteObserver(action.getObserver());
        action.onCancel();
        roster.remove(action);
    }

    public void stop() {
        // Execute onCancel methods
        if (observable.countObservers() > 0) {
            observable.deleteObservers();
        }

        for (Action action : roster) {
            action.onCancel();
        }

        // After this the timer rejects new schedules, so setBPM fails.
        timer.cancel();
    }
}
