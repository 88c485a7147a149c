// Replacement for Cloud Storage for Firebase (objects as files on this machine), written from the app's callers.
// Objects live as files under the folder given by the system property firebase.storage.dir (default
// <java.io.tmpdir>/firebase-storage); download URLs point at a loopback HTTP server over that folder.
package com.google.firebase.storage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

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

    /** Port of the download server, started on first use. */
    static synchronized int port() throws IOException {
        if (server == null) {
            // Binds a free loopback port, so download URLs work only on this machine and only
            // while this process runs.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            server.createContext("/", FirebaseStorage::serve);
            server.start();
        }
        return server.getAddress().getPort();
    }

    /** Answers a GET of an object's download URL with the object's bytes, or 404. */
    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            File f = new File(dir(), path);
            if (path.contains("..") || !f.isFile()) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.sendResponseHeaders(200, f.length() == 0 ? -1 : f.length());
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(f.toPath(), out);
            }
        } finally {
            ex.close();
        }
    }
}
