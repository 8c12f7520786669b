/*
 * Posted to a message view's queue so that, once laid out, it logs the line count and left-aligns
 * text that wraps onto several lines.
 */
package com.tallalix.updateself.activity;

import app.util.CoroutineUtils;

import android.view.Gravity;
import android.widget.TextView;

// Left-aligns the message once it wraps to more than one line
public final class MessageAligner
        implements Runnable {

    public final TextView messageText;

    public MessageAligner(TextView messageText) {
        this.messageText = messageText;
    }

    @Override
    public final void run() {
        CoroutineUtils.logInfo("TallalixLiteOdm", ">>>>>>>>intall onCreate messageText.getLineCount()= " + messageText.getLineCount());
        // Single-line text keeps the gravity the layout gave it.
        if (messageText.getLineCount() > 1) {
            messageText.setGravity(Gravity.LEFT);
        }
    }
}
