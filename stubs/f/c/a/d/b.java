/*
 * Stand-in for the update library's download listener (outside code): called on the main thread
 * as a download starts, makes progress, ends, is cancelled or fails.
 */
package f.c.a.d;

import java.io.File;

public interface b {
    void start();

    void o(int current, int total);

    void m(File file);

    void cancel();

    void a(Exception e);
}
