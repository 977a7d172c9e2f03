package droidninja.filepicker.utils;

// SKELETON: to be written
public enum Orientation { PORTRAIT_ONLY }
