package es.lannerio.appvisadorcity.services.upload;

import android.content.Context;

import java.util.HashMap;

/**
 * What UploadService posts: the server url, one file and the form parameters.
 */
public class UploadRequest {

    /**
     * Used only to build and start the service intent.
     */
    private final Context context;
    private final String serverUrl;
    private final HashMap<String, String> parameters = new HashMap<>();
    /**
     * Holds a single file: a later addFileToUpload replaces the earlier path. It must be set
     * before startUpload, because the service builds a File from it.
     */
    private String filePath;

    public UploadRequest(Context context, String serverUrl) {
        this.context = context;
        this.serverUrl = serverUrl;
    }

    public void addFileToUpload(String path) {
        this.filePath = path;
    }

    public void addParameter(String name, String value) {
        // Adding the same name twice keeps the last value.
        parameters.put(name, value);
    }

    Context getContext() {
        return context;
    }

    String getServerUrl() {
        return serverUrl;
    }

    String getFilePath() {
        return filePath;
    }

    HashMap<String, String> getParameters() {
        return parameters;
    }
}
