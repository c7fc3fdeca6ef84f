/*
 * Notifies at most one observer, synchronously inside setState, with the new value; calling
 * observe again replaces it, and after removeObserver changes are only stored.
 */
package com.app.rtt.reports;

import com.lib.logger.Logger;

// holds the activity state (started or stopped) and passes its changes to an observer
public class WorkerHandler {

    /**
     * State values passed to setState; a new handler reports 0, which matches neither.
     */
    public static final int ACTIVITY_START = 1;
    public static final int ACTIVITY_STOP = 2;

    private int state;
    private LifecycleObserver observer;
    private final String Tag = getClass().getName();

    public void observe(LifecycleObserver observer){
        Logger.v(Tag, "Set WorkerHandler observer.", false);
        this.observer = observer;
    }

    public void setState(int state){
        Logger.v(Tag, "Set activity state to value " + state, false);
        this.state = state;
        if(observer != null) {
            Logger.v(Tag, "Set observer method onChange()", false);
            observer.onChange(state);
        }
    }

    public void removeObserver(){
        Logger.v(Tag, "Remove WorkerHandler observer.", false);
        observer = null;
    }

    public int getState() {
        return state;
    }

    /**
     * Callback that receives each value given to setState while registered.
     */
    public interface LifecycleObserver{
        void onChange(int state);
    }
}
