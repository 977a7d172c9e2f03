package droidninja.filepicker;

import android.app.Activity;

import droidninja.filepicker.models.sort.SortingTypes;
import droidninja.filepicker.utils.Orientation;

import java.util.ArrayList;

// SKELETON: to be written
public class FilePickerBuilder {
    public static FilePickerBuilder getInstance() { return new FilePickerBuilder(); }
    public FilePickerBuilder setMaxCount(int n) { return this; }
    public FilePickerBuilder setSelectedFiles(ArrayList<String> paths) { return this; }
    public FilePickerBuilder setActivityTheme(int theme) { return this; }
    public FilePickerBuilder enableVideoPicker(boolean b) { return this; }
    public FilePickerBuilder enableImagePicker(boolean b) { return this; }
    public FilePickerBuilder enableCameraSupport(boolean b) { return this; }
    public FilePickerBuilder showGifs(boolean b) { return this; }
    public FilePickerBuilder showFolderView(boolean b) { return this; }
    public FilePickerBuilder enableSelectAll(boolean b) { return this; }
    public FilePickerBuilder setCameraPlaceholder(int d) { return this; }
    public FilePickerBuilder withOrientation(Orientation o) { return this; }
    public FilePickerBuilder enableDocSupport(boolean b) { return this; }
    public FilePickerBuilder sortDocumentsBy(SortingTypes t) { return this; }
    public void pickPhoto(Activity a) { }
    public void pickFile(Activity a) { }
}
