package de.daldavik.infocable.database.methods.document;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper for splitting stored or chosen file paths into base path, directory and file name.
 */
public interface AttachmentSplitPath {

    /**
     * splits a path into a list with the three parts base path, relative path, and name of the file
     * @param path the full path to a file
     * @param basePath the base path
     * @return the list always containing 3 (!) entries
     */
    default List<String> splitPath(String path, String basePath ){
        List<String> pathParts = new ArrayList<>(2);
        int index = path.lastIndexOf(File.separatorChar);
        String relPath = path.substring(basePath.length(), index+1);
        String name = path.substring(index+1);
        pathParts.add(basePath);
        pathParts.add(relPath);
        pathParts.add(name);
        return pathParts;
    }

}
