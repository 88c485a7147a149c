// Replacement for Cloud Storage for Firebase (objects as files on this machine), written from the app's callers.
// Objects live as files under the folder given by the system property firebase.storage.dir (default
// <java.io.tmpdir>/firebase-storage); download URLs point at a loopback HTTP server over that folder.
package com.google.firebase.storage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;

public class FirebaseStorage {

    private static FirebaseStorage instance;
    private static HttpServer server;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** The folder holding the objects, read on every use. */
    static File dir() {
        String d = System.getProperty("firebase.storage.dir");
        return d != null ? new File(d) : new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
    }

    /** Port of the download server, started on first use; all its threads are daemons. */
    static synchronized int port() throws IOException {
        if (server == null) {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            s.createContext("/", FirebaseStorage::serve);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "firebase-storage-http");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread inherits daemon status from the thread that calls start().
            Thread starter = new Thread(s::start, "firebase-storage-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                s.stop(0);
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("interrupted while starting the storage server");
            }
            server = s;
        }
        return server.getAddress().getPort();
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            if (!"GET".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
                return;
            }
            String path = ex.getRequestURI().getPath();
            File f = path == null || Arrays.asList(path.split("/")).contains("..") ? null : new File(dir(), path);
            if (f == null || !f.isFile()) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            String type = URLConnection.guessContentTypeFromName(f.getName());
            if (type != null) ex.getResponseHeaders().set("Content-Type", type);
            long length = f.length();
            ex.sendResponseHeaders(200, length == 0 ? -1 : length);
            if (length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    Files.copy(f.toPath(), out);
                }
            }
        } finally {
            ex.close();
        }
    }
}
