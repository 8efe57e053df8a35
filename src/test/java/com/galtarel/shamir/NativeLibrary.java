package com.galtarel.shamir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The SDK's native engine, loaded once in each sandbox as each process of a device loads it: the
 * JVM ties a library file to the first class loader that loads it, so each sandbox (a process of
 * its own, see AppTestRunner) loads its own copy; Ratatouille's native methods then bind to it.
 */
public final class NativeLibrary {

    private static boolean loaded;

    private NativeLibrary() {
    }

    public static synchronized void load() throws Exception {
        if (loaded) {
            return;
        }
        File library = new File(System.mapLibraryName("ratatouille"));
        for (String folder : System.getProperty("java.library.path").split(File.pathSeparator)) {
            if (new File(folder, library.getName()).isFile()) {
                library = new File(folder, library.getName());
            }
        }
        File copy = File.createTempFile("ratatouille", library.getName());
        copy.deleteOnExit();
        Files.copy(library.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        System.load(copy.getAbsolutePath());
        loaded = true;
    }
}
