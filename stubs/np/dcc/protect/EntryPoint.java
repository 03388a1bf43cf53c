/*
 * Stand-in for the code protector's runtime (outside code). stub(int) registered a class's native
 * bodies; here those bodies are plain Kotlin, so it has nothing to register.
 */
package np.dcc.protect;

public final class EntryPoint {
    public static void stub(int classId) {
    }
}
