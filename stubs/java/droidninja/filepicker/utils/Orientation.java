// Stand-in for droidninja.filepicker.utils.Orientation (the library is not served): the picker
// screen's orientation.
package droidninja.filepicker.utils;

public enum Orientation { PORTRAIT_ONLY }
