/*
 * Test helper that starts a local backend server over a data folder and points the app's
 * RestClient at it through a system property. It can also run a full sync with the app's
 * DownloadTask against that server, stopping the server afterwards.
 */
package app.garvovex.tarmac.io.garvovex;

import android.content.Context;
import android.os.AsyncTask;

import app.garvovex.tarmac.io.garvovex.backend.BackendServer;
import app.garvovex.tarmac.io.garvovex.networking.RestClient;
import app.garvovex.tarmac.io.garvovex.tasks.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/**
 * Points the app's RestClient at a backend stand-in serving the given data folder.
 */
public final class Backend {

    private Backend() {
    }

    public static BackendServer start(File dataDir) {
        try {
            BackendServer server = new BackendServer(dataDir);
            System.setProperty("api.base.url", server.baseUrl());
            // Clears the client held in RestClient.instance, after the URL property has been set.
            RestClient.instance = null;
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Syncs the app's Realm from stubs/backend/data through the app's own DownloadTask. */
    public static void sync(Context context) {
        BackendServer server = start(BackendServer.DATA_DIR);
        try {
            DownloadTask task = new DownloadTask(context, false);
            task.execute();
            // Waits at most 30 s for the task to finish. A timeout throws, and the finally block
            // still stops the server.
            if (!Screens.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED, Duration.ofSeconds(30))) {
                throw new IllegalStateException("sync did not finish");
            }
        } finally {
            server.stop();
        }
    }
}
