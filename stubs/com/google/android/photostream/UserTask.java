/*
 * Replacement for the photostream sample's UserTask, outside code that no registry serves.
 * It hands the work to android.os.AsyncTask: execute, cancel, onPreExecute, doInBackground
 * on a worker thread and onPostExecute on the main thread.
 */
package com.google.android.photostream;

import android.os.AsyncTask;

public abstract class UserTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
