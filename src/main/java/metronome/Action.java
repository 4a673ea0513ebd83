package metronome;

import java.util.Observable;
import java.util.Observer;

public abstract class Action {
    private Observer observer;

    public Action() {
        // Created once per action so removeAction can hand deleteObserver the same instance that
        // addAction registered.
        observer = new Observer() {
            @Override
            public void update(Observable observable, Object arg) {
                Action.this.run();
            }
        };
    }

    /**
     * Executes the action
     */
    public abstract void run();

    /**
     * Executed when the action is first added to a metronome
     */
    public void onStart() {
    }

    /**
     * Executed when the action is removed from a metronome
     */
    public void onCancel() {
    }

    protected Observer getObserver() {
        return observer;
    }
}
