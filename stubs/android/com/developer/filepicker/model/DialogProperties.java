// Stand-in for the file picker library com.developer.filepicker (no registry serves it), written from
// its callers (UploadAttachments): how a FilePickerDialog lets the user choose.
package com.developer.filepicker.model;

public class DialogProperties {

    /** How many files may be chosen: DialogConfigs.SINGLE_MODE. */
    public int selection_mode = DialogConfigs.SINGLE_MODE;

    /** What may be chosen: DialogConfigs.FILE_SELECT. */
    public int selection_type = DialogConfigs.FILE_SELECT;
}
