/*
 * Constant file name extensions, each with its leading dot, for JSON and aon files.
 */
package de.norrerex.atlantis.file;

import de.norrerex.atlantis.util.java.ExceptionUtils;

public class FileExtensions {
    public static final String
            JSON = ".json",

    AON = ".aon";

    private FileExtensions() {
        ExceptionUtils.throwCannotInstantiateClassException();
    }
}
