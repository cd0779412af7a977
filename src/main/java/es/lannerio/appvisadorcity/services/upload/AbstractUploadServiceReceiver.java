/*
 * Base receiver that subclasses extend to follow uploads. register listens on the local broadcast
 * manager for UploadService's action, and onReceive sends each broadcast, by its status extra, to
 * onProgress, onError or onCompleted. A missing status is read as 0 and ignored, like any unknown
 * value. A receiver hears every upload's broadcasts, and the upload id tells uploads apart for
 * progress and errors; onCompleted gets only the server's answer.
 */
package es.lannerio.appvisadorcity.services.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Receives UploadService's broadcasts once registered on a context.
 */
public abstract class AbstractUploadServiceReceiver extends BroadcastReceiver {

    /**
     * Registering again replaces the earlier registration, so each broadcast arrives once.
     */
    public void register(Context context) {
        unregister(context);
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(UploadService.BROADCAST_ACTION));
    }

    /**
     * Does nothing when not registered or without a context.
     */
    public void unregister(Context context) {
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String uploadId = intent.getStringExtra(UploadService.UPLOAD_ID);
        switch (intent.getIntExtra(UploadService.STATUS, 0)) {
            case UploadService.STATUS_PROGRESS:
                // progress is a whole percent from 0 to 100.
                onProgress(uploadId, intent.getIntExtra(UploadService.PROGRESS, 0));
                break;
            case UploadService.STATUS_ERROR:
                // The cast relies on UploadService putting the caught Exception itself into the
                // serializable extra.
                onError(uploadId, (Exception) intent.getSerializableExtra(UploadService.ERROR));
                break;
            case UploadService.STATUS_COMPLETED:
                onCompleted(intent.getStringExtra(UploadService.ANSWER));
                break;
            default:
                break;
        }
    }

    public abstract void onProgress(String uploadId, int progress);

    public abstract void onError(String uploadId, Exception exception);

    public abstract void onCompleted(String answer);
}
