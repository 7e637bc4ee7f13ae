/*
 * Set to BEAUTY by EditImageActivity when it opens the beauty screen.
 */
package app.photo.editor.model.mode;

public enum EditMode {
    NONE, BEAUTY
}
