/*
 * Wraps one File found by StatusFileManager.loadItems; the file is set once at construction.
 */
package beldalor.claptofindphone.GalleryWall;

import java.io.File;

/**
 * One saved file shown in the gallery grid and the viewer.
 */
public class StatusItem {
    private final File file;

    public StatusItem(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
