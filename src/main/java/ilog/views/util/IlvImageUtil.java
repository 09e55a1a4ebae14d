package ilog.views.util;

import java.awt.Image;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Utilities on images.
 */
public final class IlvImageUtil {

    private IlvImageUtil() {
    }

    /**
     * Loads an image from a resource file named relative to the package of the given class.
     * @param clazz The class the file name is relative to.
     * @param fileName The name of the image file.
     * @return The image.
     * @throws IOException if the file does not exist or cannot be read as an image.
     */
    public static Image loadImageFromFile(Class<?> clazz, String fileName) throws IOException {
        URL url = clazz.getResource(fileName);
        if (url == null) {
            throw new FileNotFoundException(fileName + " not found for " + clazz.getName());
        }
        Image image = ImageIO.read(url);
        if (image == null) {
            throw new IOException("not a readable image: " + url);
        }
        return image;
    }
}
