// Stand-in for xUtils3's ImageOptions: only declared, the app keeps it as an unused field type.
package org.xutils.image;

public class ImageOptions {
}
