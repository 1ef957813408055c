/*
 * Wraps one AsyncTask so that subclasses implement a no-argument doInBackground and optional
 * main-thread callbacks, and tracks a status. execute sets RUNNING, and FINISHED comes only after
 * onPostExecute or onCancelled has run.
 */
package com.wellaren.task;

import android.os.AsyncTask;

/**
 * Work done off the main thread. Tasks run one after another, in the order they were executed, as
 * AsyncTask.execute runs them; onPreExecute, onPostExecute and onCancelled run on the main thread.
 */
public abstract class BackgroundTask {
   public enum Status { PENDING, RUNNING, FINISHED }

   /**
    * volatile, because the field is set on the main thread and may be read from others.
    */
   public volatile Status status = Status.PENDING;

   private final AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
      @Override
      protected void onPreExecute() {
         BackgroundTask.this.onPreExecute();
      }

      @Override
      protected Object doInBackground(Void... params) {
         return BackgroundTask.this.doInBackground();
      }

      @Override
      protected void onPostExecute(Object result) {
         // The status changes after the callback, so a subclass's onPostExecute still sees
         // RUNNING.
         BackgroundTask.this.onPostExecute(result);
         BackgroundTask.this.status = BackgroundTask.Status.FINISHED;
      }

      @Override
      protected void onCancelled() {
         BackgroundTask.this.onCancelled();
         BackgroundTask.this.status = BackgroundTask.Status.FINISHED;
      }
   };

   public final void execute(Void... params) {
      this.status = Status.RUNNING;
      // Each instance runs once; a second execute makes AsyncTask throw IllegalStateException.
      this.task.execute(params);
   }

   protected void onPreExecute() {
   }

   protected abstract Object doInBackground();

   protected void onPostExecute(Object result) {
   }

   protected void onCancelled() {
   }
}
