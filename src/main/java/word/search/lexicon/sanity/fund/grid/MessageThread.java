/*
 * Base thread that sends a Bundle to a Handler as a Message, with running and paused flags that
 * other threads can set. start sets running before the thread begins, so a result delivered from
 * run is posted unless halt was called first.
 */
package word.search.lexicon.sanity.fund.grid;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.atomic.AtomicBoolean;

public class MessageThread extends Thread {
    protected Handler handler;
    protected AtomicBoolean running = new AtomicBoolean();
    protected AtomicBoolean paused = new AtomicBoolean();

    public MessageThread(Handler handler) {
        this.handler = handler;
    }

    public void halt() {
        running.set(false);
    }

    public void pause() {
        paused.set(true);
    }

    public void unpause() {
        paused.set(false);
    }

    // Waits while paused, then posts the bundle to the handler if still running
    public void deliverResult(Bundle b) {
        try {
            // Polls every two seconds instead of blocking; halt ends the wait, and a halted thread
            // posts nothing.
            while (running.get() && paused.get()) {
                sleep(2000);
            }
            if (running.get() && handler != null) {
                Message m = handler.obtainMessage();
                m.setData(b);
                handler.sendMessage(m);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void start() {
        running.set(true);
        super.start();
    }

}
