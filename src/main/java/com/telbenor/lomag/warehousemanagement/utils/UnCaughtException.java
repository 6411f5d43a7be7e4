package com.telbenor.lomag.warehousemanagement.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telbenor.lomag.warehousemanagement.ErrorActivity;

/**
 * Reporting of bugs: installed as the default handler, it opens ErrorActivity with the message of
 * the uncaught exception and then ends the crashed process.
 */
public class UnCaughtException implements Thread.UncaughtExceptionHandler {

    /** Application context, so the handler keeps no activity alive. */
    private final Context context;

    public UnCaughtException(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        Log.e("UnCaughtException", "Uncaught exception in thread " + thread.getName(), exception);
        // A message-less exception still reports its class.
        String message = exception.getMessage() != null ? exception.getMessage() : exception.toString();
        Intent intent = new Intent(context, ErrorActivity.class);
        intent.putExtra("error", message);
        // Started from the application context, so it needs its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        // The crashed process cannot go on; ErrorActivity starts in a fresh one.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
