/*
 * Sets up the game at startup: the first startApp loads saved data, creates the shared canvas,
 * sound engine and sound thread, and starts the canvas on its own thread. Later startApp calls
 * resume the existing canvas. pauseApp clears input and pauses the canvas. Two methods pass a URL
 * to the platform and stop the app when the platform must exit first.
 */
import javax.microedition.midlet.MIDlet;

public class mspacmandemo extends MIDlet {
    public void startApp() {
        try {
            SystemData.midlet = this;
            SystemData.dataStorage = new DataStorage();
            // Saved data is reloaded on every startApp, including a resume.
            SystemData.dataStorage.load();

            if (SystemData.canvas == null) {
                SystemData.canvas = new GameCanvas();
                SystemData.soundEngine = new SoundEngine();
                SystemData.soundThread = new SoundThread();

                Thread thread = new Thread(SystemData.canvas);
                // Priority 1 is Thread.MIN_PRIORITY.
                thread.setPriority(1);

                thread.start();
            } else {
                SystemData.appPaused = false;
                SystemData.canvas.resume();
            }
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    public void pauseApp() {
        try {
            // Clearing the keys stops a key from staying held across the pause.
            SystemData.keysPressed = 0;
            SystemData.keysHeld = 0;
            SystemData.appPaused = true;
            SystemData.canvas.pause();
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    public void openExtrasPage() {
        try {
            if (this.platformRequest("http://extras.example/fuel/enduser/endUserWMLDir?categoryID=2210")) {
                SystemData.canvas.stopped = true;
                this.notifyDestroyed();
                this.destroyApp(false);
            }
        } catch (Exception e) {
        }
    }

    public void buyFullVersion() {
        String url = null;

        try {
            // An application property overrides the built-in fallback address.
            url = this.getAppProperty("Buy-Full-Version-URL");
            if (url == null) {
                url = "http://store.example/redirect/mspacman/";
            }

            if (this.platformRequest(url)) {
                SystemData.canvas.stopped = true;
                this.notifyDestroyed();
                this.destroyApp(false);
            }
        } catch (Exception e) {
        }
    }
}
