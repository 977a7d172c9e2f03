// Stand-in for droidninja.filepicker.models.sort.SortingTypes (the library is not served): the
// order of the document list.
package droidninja.filepicker.models.sort;

public enum SortingTypes { name }
