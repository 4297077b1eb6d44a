/*
 * Orders files by last-modified time, descending, for getAllLogFiles: comparing second against
 * first puts the larger timestamp earlier, so files stamped 100 and 200 sort as 200, 100.
 */
package ru.fenrivik.hartmobile.protocol;

import java.io.File;
import java.util.Comparator;

// Сортировка файлов по дате изменения, от новых к старым
public final class NewestFirstComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        Long secondModified = ((File) second).lastModified();
        Long firstModified = ((File) first).lastModified();
        return secondModified == firstModified ? 0
                : secondModified == null ? -1
                : firstModified == null ? 1
                : secondModified.compareTo(firstModified);
    }
}
