package droidninja.filepicker.models.sort;

// SKELETON: to be written
public enum SortingTypes { name }
