/*
 * Keeps one counter. Each handler that to() returns remembers its own number and forwards a
 * message only while no later to() or drop() has raised the counter. The counter has no lock, so
 * to, drop and the replies all belong on one looper thread.
 */
package com.mivono.parking.utils;

import android.os.Handler;
import android.os.Message;

/**
 * For a screen that asks through one handler again before an earlier reply has come: only the
 * reply to the latest request reaches it, so a reply to a tab the user has already left, or to an
 * upload that has been started again, is dropped.
 */
public class LatestReply {

    private int requests = 0;

    /** The handler to give the next request. */
    public Handler to(final Handler handler) {
        // The first call captures 1 and the second captures 2; a reply then reaching handler 1
        // finds requests == 2 and is discarded.
        final int request = ++requests;
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (request == requests) {
                    // The target's handleMessage is called directly on this wrapper's thread
                    // rather than queued on the target.
                    handler.handleMessage(msg);
                }
            }
        };
    }

    /** Drops the reply to the request now running, with no new request. */
    public void drop() {
        requests++;
    }
}
