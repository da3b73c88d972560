/*
 * Abstract base for File comparators whose toString returns the runtime subclass's simple name.
 */
package galsavio.new_year_2015_fireworks.filecomparators;

import java.io.File;
import java.util.Comparator;

abstract class FileComparator implements Comparator<File> {
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
