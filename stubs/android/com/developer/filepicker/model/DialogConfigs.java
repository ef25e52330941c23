// Stand-in for the file picker library com.developer.filepicker (no registry serves it), written from
// its callers (UploadAttachments): the values a DialogProperties takes.
package com.developer.filepicker.model;

public class DialogConfigs {

    /** One file is chosen at a time. */
    public static final int SINGLE_MODE = 0;

    /** Only files can be chosen; directories are opened. */
    public static final int FILE_SELECT = 0;

    private DialogConfigs() {
    }
}
