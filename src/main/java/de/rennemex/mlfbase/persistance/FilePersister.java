/*
 * Lazy singleton that stores strings as UTF-8 files named after their key in the application's
 * private files directory. Writes log I/O errors and carry on, while reads pass them to the
 * caller.
 */
package de.rennemex.mlfbase.persistance;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.utility.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Keeps named strings (cached appstart, config) as files in the app's private files folder.
 */
public class FilePersister {
    private static FilePersister instance;

    /**
     * synchronized, so two threads asking at the same time still share one instance.
     */
    public static synchronized FilePersister getInstance() {
        if (instance == null) {
            instance = new FilePersister();
        }
        return instance;
    }

    private File file(String name) {
        return new File(App.getInstance().getFilesDir(), name);
    }

    /** Writes the content under the name; a null content leaves the stored one as it is. */
    public void persistString(String content, String name) {
        if (content == null) {
            return;
        }
        try {
            // Files.write replaces any existing file of that name completely.
            Files.write(file(name).toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.LogError("FilePersister: could not write " + name + ": " + e.getMessage());
        }
    }

    /** Reads the content stored under the name; throws when there is none. */
    public String readString(String name) throws IOException {
        // The whole file is read into memory at once and decoded as UTF-8, matching how
        // persistString encodes it.
        return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
    }
}
