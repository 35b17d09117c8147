/*
 * Maps only style 6 to an asset name; the map is immutable, and every other index gets null.
 */
package jazzy.imagetools;

import java.util.Collections;
import java.util.Map;

// Sketch style index to the asset name of its line image.
public final class LineImageMaps {

    public static final Map<Integer, String> lineImagesOne = Collections.singletonMap(6, "lines_6.png");
}
