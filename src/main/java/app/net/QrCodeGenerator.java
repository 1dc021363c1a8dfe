package app.net;

import android.os.Bundle;

/**
 * What to encode for a card code: the contents, their type and format, and the image side in
 * pixels. The image itself is drawn with zxing by the screen that shows it.
 */
public class QrCodeGenerator {
    public final String contents;
    public final Bundle bundle;
    public final String type;
    public final String format;
    public final int dimension;

    public QrCodeGenerator(String contents, Bundle bundle, String type, String format, int dimension) {
        this.contents = contents;
        this.bundle = bundle;
        this.type = type;
        this.format = format;
        this.dimension = dimension;
    }
}
