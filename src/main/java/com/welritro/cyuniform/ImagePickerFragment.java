/*
 * An empty class with no fields or methods; nothing in it runs.
 */
package com.welritro.cyuniform;

public class ImagePickerFragment {
}
