/**
 * A timed event: PacManScreen adds each frame's elapsed time, and dispatches the event once the
 * delay has passed in total.
 */
public class Task {
    private int event;
    private int delay;
    private long elapsed = 0L;

    public Task(int event, int delay) {
        this.event = event;
        this.delay = delay;
    }

    public boolean isDue(long frameTime) {
        elapsed += frameTime;
        return elapsed >= delay;
    }

    public int getEvent() {
        return event;
    }
}
