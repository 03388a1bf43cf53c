/*
 * Stand-in for the update library's download configuration (outside code): the folder the APK is
 * saved to.
 */
package f.c.a.b;

import java.io.File;

public class a {
    private final File folder;

    public a(File folder) {
        this.folder = folder;
    }

    public File getFolder() {
        return folder;
    }
}
