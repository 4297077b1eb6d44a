/*
 * Lets File.listFiles keep only the names HartFileLogger.isLogFile accepts, for getAllLogFiles.
 */
package ru.fenrivik.hartmobile.protocol;

import java.io.File;
import java.io.FileFilter;

public final class LogFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        return HartFileLogger.isLogFile(file);
    }
}
