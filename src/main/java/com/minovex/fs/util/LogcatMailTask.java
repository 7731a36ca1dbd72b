/*
 * Collects a logcat dump on a background thread and then offers it by email through a share
 * chooser. doInBackground writes the dump to a timestamped file in the LOG download folder and
 * returns the logcat exit code, or -1 on any exception; onPostExecute attaches the file only when
 * that code is 0. The logFile field carries the file from the background step to the main-thread
 * step.
 */
package com.minovex.fs.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import dkc.video.players.PlayerUtils;
import timber.log.Timber;

public class LogcatMailTask extends AsyncTask<Void, Void, Integer>{

    private final WeakReference<Context> contextRef;
    private File logFile;

    public LogcatMailTask(Context context) {
        // Holding the application context weakly keeps the task from pinning an Activity while it
        // runs.
        contextRef = new WeakReference<>(context.getApplicationContext());
    }

    private int runCommand(String[] cmd) throws InterruptedException, IOException {
        Process process = Runtime.getRuntime().exec(cmd);
        // Blocks the background thread until logcat exits; 0 signals success.
        process.waitFor();
        return process.exitValue();
    }

    private void sendEmail(boolean includeLog) {
        Context context = contextRef.get();
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("vnd.android.cursor.dir/email");
        String[] to = {"logs@mail.example"};
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
        if (includeLog && logFile != null)
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logFile));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "APPLOG: " + AppDiagnostics.getAppLabel(context));
        emailIntent.putExtra(Intent.EXTRA_TEXT, AppDiagnostics.buildDiagnosticsReport(context));
        // setFlags replaces any earlier flags with the read grant so the chosen app can open the
        // attached file URI.
        emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooserIntent = Intent.createChooser(emailIntent, "Email log report to developer?...");
        // Needed because the chooser is started from the application context, which has no task of
        // its own.
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooserIntent);
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            File logsDir = PlayerUtils.getDownloadDir(contextRef.get(), "LOG");
            logsDir.mkdirs();
            logFile = new File(logsDir, "logcat" + System.currentTimeMillis() + ".txt");
            Timber.i("SendLoagcatMail: logcat file is " + logFile.getAbsolutePath());
            if (!logFile.exists())
                logFile.createNewFile();
            // -d dumps the current buffer and exits instead of streaming, -f writes into logFile,
            // and -v threadtime adds timestamps and thread ids.
            final String[] cmd = {"logcat", "-v", "threadtime", "-d", "-f", logFile.getAbsolutePath()};

            int result = runCommand(cmd);

            // Retry once after a short pause if logcat failed
            if (result != 0) {
                // Waits two seconds before the single retry; the second exit code is returned
                // whatever it is.
                Thread.sleep(2000);
                result = runCommand(cmd);
            }

            return result;
        } catch (Exception e) {
            Timber.e(e, "Error running logcat");
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        try {
            sendEmail(result == 0);
        } catch (Exception e) {
            Timber.e(e);
            // If building or starting the intent with the attachment throws, a second attempt is
            // made without it.
            sendEmail(false);
        }
    }
}
