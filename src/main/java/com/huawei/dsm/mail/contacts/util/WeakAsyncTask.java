/*
 * Runs an AsyncTask against a target held only through a weak reference, so the task does not keep
 * the target alive. Each final callback fetches the target and forwards to the overload that takes
 * it, skipping that call once the target has been collected; in that case doInBackground returns
 * null.
 */
package com.huawei.dsm.mail.contacts.util;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget>
        extends AsyncTask<Params, Progress, Result> {

    protected WeakReference<WeakTarget> mTarget;

    public WeakAsyncTask(WeakTarget aTarget) {
        mTarget = new WeakReference<WeakTarget>(aTarget);
    }

    @Override
    protected final void onPreExecute() {
        WeakTarget target = mTarget.get();
        if (target != null) {
            onPreExecute(target);
        }
    }

    /**
     * These default hooks do nothing; subclasses override only the ones they need.
     */
    protected void onPreExecute(WeakTarget aTarget) {}

    @Override
    protected final Result doInBackground(Params... aParams) {
        WeakTarget target = mTarget.get();
        return target != null ? doInBackground(target, aParams) : null;
    }

    protected abstract Result doInBackground(WeakTarget aTarget, Params...aParams);

    @Override
    protected final void onPostExecute(Result aResult) {
        WeakTarget target = mTarget.get();
        if (target != null) {
            onPostExecute(target, aResult);
        }
    }

    protected void onPostExecute(WeakTarget aTarget, Result aResult){}
}
