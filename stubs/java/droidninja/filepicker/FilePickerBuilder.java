// Stand-in for droidninja.filepicker.FilePickerBuilder (the library is not served): gathers the
// options into the Intent of the plain picker screen FilePickerActivity and starts it for result
// 233 (pickPhoto) or 234 (pickFile).
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;

import droidninja.filepicker.models.sort.SortingTypes;
import droidninja.filepicker.utils.Orientation;

import java.util.ArrayList;

public class FilePickerBuilder {
    private final Intent options = new Intent();

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int n) {
        options.putExtra(FilePickerActivity.EXTRA_MAX_COUNT, n);
        return this;
    }

    public FilePickerBuilder setSelectedFiles(ArrayList<String> paths) {
        options.putStringArrayListExtra(FilePickerActivity.EXTRA_SELECTED, new ArrayList<>(paths));
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        options.putExtra(FilePickerActivity.EXTRA_THEME, theme);
        return this;
    }

    public FilePickerBuilder enableVideoPicker(boolean b) {
        options.putExtra(FilePickerActivity.EXTRA_VIDEOS, b);
        return this;
    }

    public FilePickerBuilder enableImagePicker(boolean b) {
        options.putExtra(FilePickerActivity.EXTRA_IMAGES, b);
        return this;
    }

    public FilePickerBuilder showGifs(boolean b) {
        options.putExtra(FilePickerActivity.EXTRA_GIFS, b);
        return this;
    }

    public FilePickerBuilder withOrientation(Orientation o) {
        options.putExtra(FilePickerActivity.EXTRA_PORTRAIT, o == Orientation.PORTRAIT_ONLY);
        return this;
    }

    // The plain list has no camera tile, folder view, select-all or document tabs, and it is
    // always sorted by name: these options are taken and not used.
    public FilePickerBuilder enableDocSupport(boolean b) {
        return this;
    }

    public FilePickerBuilder enableCameraSupport(boolean b) {
        return this;
    }

    public FilePickerBuilder showFolderView(boolean b) {
        return this;
    }

    public FilePickerBuilder enableSelectAll(boolean b) {
        return this;
    }

    public FilePickerBuilder setCameraPlaceholder(int d) {
        return this;
    }

    public FilePickerBuilder sortDocumentsBy(SortingTypes t) {
        return this;
    }

    public void pickPhoto(Activity a) {
        options.setClass(a, FilePickerActivity.class);
        a.startActivityForResult(options.putExtra(FilePickerActivity.EXTRA_DOCS, false), 233);
    }

    public void pickFile(Activity a) {
        options.setClass(a, FilePickerActivity.class);
        a.startActivityForResult(options.putExtra(FilePickerActivity.EXTRA_DOCS, true), 234);
    }
}
