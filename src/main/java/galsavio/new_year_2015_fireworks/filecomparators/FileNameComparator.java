package galsavio.new_year_2015_fireworks.filecomparators;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by their name, so a folder lists the same way on every read.
 */
public class FileNameComparator extends FileComparator {

    public static final Comparator<File> INSTANCE = new FileNameComparator();

    @Override
    public int compare(File file1, File file2) {
        // String.compareTo is case-sensitive, so "B.png" sorts before "a.png".
        return file1.getName().compareTo(file2.getName());
    }
}
