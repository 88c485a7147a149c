// Replacement for Cloud Storage for Firebase (objects as files on this machine), written from the app's callers.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder p = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            if (p.length() > 0) p.append('/');
            p.append(segment);
        }
        return new StorageReference(p.toString());
    }

    /** Copies the file of a file: Uri to this object before returning; the task reports it all at once. */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        UploadTask.TaskSnapshot snapshot;
        try {
            // Any Uri without the file scheme fails the task here, unlike Firebase, which also
            // uploads from content: Uris.
            if (!"file".equals(uri.getScheme())) throw new IllegalArgumentException("not a file: Uri: " + uri);
            File source = new File(uri.getPath());
            if (!source.isFile()) throw new FileNotFoundException(source + " (No such file or directory)");
            File target = file();
            Files.createDirectories(target.getParentFile().toPath());
            // Unlike Firebase, whose upload keeps running in the background after putFile returns,
            // the copy has already finished when the task is handed back.
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            long length = target.length();
            snapshot = new UploadTask.TaskSnapshot(this, length, length);
        } catch (IOException | RuntimeException e) {
            task.setException(e);
            return task;
        }
        task.setProgress(snapshot);
        task.setResult(snapshot);
        return task;
    }

    public Task<Uri> getDownloadUrl() {
        Task<Uri> task = new Task<>();
        if (!file().isFile()) {
            task.setException(notFound());
            return task;
        }
        int port;
        try {
            port = FirebaseStorage.port();
        } catch (IOException e) {
            task.setException(e);
            return task;
        }
        StringBuilder url = new StringBuilder("http://127.0.0.1:").append(port);
        for (String segment : path.split("/")) url.append('/').append(Uri.encode(segment));
        task.setResult(Uri.parse(url.toString()));
        return task;
    }

    public Task<StorageMetadata> getMetadata() {
        Task<StorageMetadata> task = new Task<>();
        File f = file();
        if (f.isFile()) task.setResult(new StorageMetadata(f.length()));
        else task.setException(notFound());
        return task;
    }

    private File file() {
        return new File(FirebaseStorage.dir(), path);
    }

    private FileNotFoundException notFound() {
        return new FileNotFoundException("Object does not exist at location: " + path);
    }
}
