/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), which has no JVM build and is not on Maven
 * Central in a form that runs under Robolectric. Only the members the app calls; the cursor is a
 * plain android.database.Cursor.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
