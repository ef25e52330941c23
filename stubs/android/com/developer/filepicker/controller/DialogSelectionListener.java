// Stand-in for the file picker library com.developer.filepicker (no registry serves it), written from
// its callers (UploadAttachments): the listener that FilePickerDialog tells which files were chosen.
package com.developer.filepicker.controller;

public interface DialogSelectionListener {

    /** Called with the absolute paths of the chosen files (one path in SINGLE_MODE). */
    void onSelectedFilePaths(String[] files);
}
