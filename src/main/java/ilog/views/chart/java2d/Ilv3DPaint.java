/*
 * Fills a polygon lying on a plane in 3D space, one pixel at a time. The plane-restricted paint
 * hands Java2D a context whose rasters are built by sending each device pixel through the inverse
 * of the 2D affine transform and then through the inverse screen transform onto the plane. That
 * plane point is then transformed forward again to get its depth, and the subclass turns screen,
 * plane, depth and world coordinates into an ARGB color. Subclasses supply only the color and
 * transparency callbacks.
 */
package ilog.views.chart.java2d;

import ilog.views.chart.view3d.Ilv3DTransform;
import ilog.views.chart.view3d.Ilv3DVector;

import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * This class defines a paint that can be used to fill a 2D polygon embedded in
 * the 3D space.
 * <p>
 * Subclasses have to implement the
 * {@link #getPixelARGB getPixelARGB()}and {@link #getTransparency()} abstract
 * methods.
 * 
 */
public abstract class Ilv3DPaint implements Paint {

	/**
	 * The color model for a linear ARGB color space.
	 */
	protected final ColorModel LinearARGBColorModel = new DirectColorModel(ColorSpace
			.getInstance(ColorSpace.CS_LINEAR_RGB), 32, 0x00ff0000, 0x0000ff00,
			0x000000ff, 0xff000000, false, DataBuffer.TYPE_INT);

	/**
	 * Returns the color of the 3D point that is projected to the screen point
	 * <b>(screenX,screenY)</b>. The 3D point has coordinates <b>(worldX,
	 * worldY, worldZ)</b> and is projected up to <b>(planeX,planeY)</b> on the
	 * plane. The value <b>depth</b> corresponds to the position of the point on
	 * the visual depth axis.
	 * 
	 * @param screenX
	 *            The position of the screen point on the x axis.
	 * @param screenY
	 *            The position of the screen point on the y axis.
	 * @param planeX
	 *            The x position of the projection of the point on the plane.
	 * @param planeY
	 *            The y position of the projection of the point on the plane.
	 * @param depth
	 *            The position of the point on the depth visual axis.
	 * @param worldX
	 *            The coordinates of the point in the 3D space.
	 * @return an integer corresponding to the ARGB color.
	 */
	public abstract int getPixelARGB(int screenX, int screenY, double planeX,
			double planeY, double depth, double worldX, double worldY,
			double worldZ);

	/**
	 * Invoked internally to compute the paint color of a point whose screen
	 * coordinates are (x,y).
	 */
	int getPixelAt(int x, int y, AffineTransform axis2d, Ilv3DTransform transform,
			Ilv3DVector normal, double elevation, Ilv3DVector point) {
		// Device pixel coordinates are turned into the coordinates expected by the 3D transform by
		// inverting the device affine transform.
		Point2D.Double screenPt = new Point2D.Double(x, y);
		Point2D.Double pt2D = new Point2D.Double();
		try {
			axis2d.inverseTransform(screenPt, pt2D);
		} catch (NoninvertibleTransformException e) {
			// If the transform cannot be inverted, the pixel gets 0. With alpha in the top byte, 0
			// decodes to fully transparent.
			return 0;
		}
		double pX = pt2D.x;
		double pY = pt2D.y;
		// The vector handed in comes from the caller's raster loop, which shares one vector across
		// all pixels of that raster.
		Ilv3DVector converted = transform.inverseScreenTransform(pX, pY, normal,
				elevation, point);

		// A pixel that gives no vector, and so has no point on the plane, is likewise left
		// transparent.
		if (converted == null)
			return 0;

		// The world coordinates are copied out before the next step changes converted in place.
		// Without this copy they would be lost.
		double worldX = converted.x;
		double worldY = converted.y;
		double worldZ = converted.z;

		// Transform the point in place so that its z gives the depth.
		transform.transform(1, converted);

		// After the forward transform, z is the point's position along the visual depth axis, not
		// its world z.
		double depth = converted.z;
		return getPixelARGB(x, y, pX, pY, depth, worldX, worldY, worldZ);
	}

	/*
	 * Creates the context of the paint. Internal use only.
	 */
	protected PaintContext createContext(ColorModel colorModel, Rectangle r,
			Rectangle2D r2d, AffineTransform affineTransform, final Ilv3DTransform transform,
			final Ilv3DVector normal, final double elevation, RenderingHints renderingHints) {

		// The returned context always works in the linear ARGB model and ignores the requested
		// color model, the bounds and the hints. Only the device transform and the plane settings
		// shape the output.
		return new PaintContext() {
			public ColorModel getColorModel() {
				return LinearARGBColorModel; // We return the color model for a
				// linear ARGB color space.
			}

			public Raster getRaster(int x, int y, int w, int h) {
				// The raster has local coordinates 0..w-1 and 0..h-1, while pixels are computed at
				// device coordinates x+i and y+j. For example, getRaster(10, 20, 2, 1) samples
				// (10,20) and (11,20) and stores them at local (0,0) and (1,0).
				WritableRaster raster = getColorModel()
						.createCompatibleWritableRaster(w, h);
				Ilv3DVector point = new Ilv3DVector();
				Object inData = null;

				for (int j = 0; j < h; ++j) {
					int yy = y + j;
					for (int i = 0; i < w; ++i) {
						int xx = x + i;
						int pixelValue = getPixelAt(xx, yy, affineTransform,
								transform, normal, elevation, point);
						// After the first call, inData is reused as the array that receives the
						// packed pixel. This avoids a new allocation for every pixel.
						inData = LinearARGBColorModel.getDataElements(pixelValue, inData);
						raster.setDataElements(i, j, inData);
					}
				}
				return raster;
			}

			public void dispose() {

			}
		};
	}

	/**
	 * Creates a paint object that can be used to fill shapes lying on a plane.
	 * 
	 * @param transform
	 *            The current 3D transform.
	 * @param normal
	 *            The normal to the plane.
	 * @param elevation
	 *            The elevation of the plane.
	 * @return A paint to fill planar shapes.
	 */
	public Paint createPlaneRestrictedPaint(final Ilv3DTransform transform, final Ilv3DVector normal,
			final double elevation) {
		return new Paint() {
			public PaintContext createContext(ColorModel colorModel, Rectangle deviceBounds,
					Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
				// The device transform Java2D passes in becomes the axis transform used for
				// inverse mapping, and the 3D settings captured here are added to it.
				return Ilv3DPaint.this.createContext(colorModel, deviceBounds, userBounds, xform, transform,
						normal, elevation, hints);
			}

			// The wrapper reports the outer paint's transparency so Java2D treats both paints the
			// same way.
			public int getTransparency() {
				return Ilv3DPaint.this.getTransparency();
			}
		};
	}

	/*
	 * Gives the transparency of the paint.
	 * 
	 * @return The transparency of the paint.
	 */
	public abstract int getTransparency();
};
