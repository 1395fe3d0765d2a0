package com.mivono.parking.utils;

import android.os.Handler;
import android.os.Message;

/**
 * For a screen whose tabs ask for their rows through one handler: only the reply to the latest
 * request reaches it, so a reply to a tab the user has already left is dropped.
 */
public class LatestReply {

    private int requests = 0;

    /** The handler to give the next request. */
    public Handler to(final Handler handler) {
        final int request = ++requests;
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (request == requests) {
                    handler.handleMessage(msg);
                }
            }
        };
    }
}
