/*
 * Maps a data value to a fill colour with one of twelve fixed HSB formulas, chosen by the scheme
 * code given to the constructor. getFillColor dispatches on that code. The reversed variants reuse
 * the same helper with 1 - value, which mirrors the scale. Diverging schemes darken towards 0.5
 * and brighten towards both ends, while average schemes do the opposite.
 */
package ilog.views.chart.renderer.internal;

import ilog.views.chart.renderer.IlvSimpleValueColorScheme;
import ilog.views.util.internal.IlvInternalError;

import java.awt.Color;

public class IlvVariousValueColorSchemes extends IlvSimpleValueColorScheme {

  public static final int SEQUENTIAL = 0;
  public static final int SEQUENTIAL_HUE = 1;
  public static final int CYCLIC_SEQUENTIAL_HUE = 2;
  public static final int QUALITATIVE = 3;
  public static final int DIVERGING_RED_GREEN = 4;
  public static final int DIVERGING_GREEN_RED = 5;
  public static final int DIVERGING_BLUE_YELLOW = 6;
  public static final int DIVERGING_YELLOW_BLUE = 7;
  public static final int AVERAGE_RED_GREEN = 8;
  public static final int AVERAGE_GREEN_RED = 9;
  public static final int AVERAGE_BLUE_YELLOW = 10;
  public static final int AVERAGE_YELLOW_BLUE = 11;

  /**
   * The code is stored without a check; a value outside the constants fails only when getFillColor
   * is called, with IlvInternalError.
   */
  public IlvVariousValueColorSchemes(int type) {
    scheme = type;
  }

  @Override
  public Color getFillColor(double value) {
    switch (scheme) {
    case SEQUENTIAL:
      return sequentialColor(value);
    case SEQUENTIAL_HUE:
      return sequentialHueColor(value);
    case CYCLIC_SEQUENTIAL_HUE:
      return cyclicHueColor(value);
    case QUALITATIVE:
      return qualitativeColor(value);
    case DIVERGING_RED_GREEN:
      return divergingRedGreenColor(value);
    case DIVERGING_GREEN_RED:
      return divergingRedGreenColor(1 - value);
    case DIVERGING_BLUE_YELLOW:
      return divergingBlueYellowColor(value);
    case DIVERGING_YELLOW_BLUE:
      return divergingBlueYellowColor(1 - value);
    case AVERAGE_RED_GREEN:
      return averageRedGreenColor(value);
    case AVERAGE_GREEN_RED:
      return averageRedGreenColor(1 - value);
    case AVERAGE_BLUE_YELLOW:
      return averageBlueYellowColor(value);
    case AVERAGE_YELLOW_BLUE:
      return averageBlueYellowColor(1 - value);
    default:
      throw new IlvInternalError("unexpected colorscheme type");
    }

  }

  private static Color sequentialColor(double value) {
    // dark yellow hue whose brightness follows the value
    return Color.getHSBColor(0.16f, 0.9f, (float) value);
  }

  /**
   * Hue is scaled by 0.9 so value 1 stops short of hue 1, which in HSB is the same red as hue 0.
   */
  private static Color sequentialHueColor(double value) {
    return Color.getHSBColor((float) value * 0.9f, 0.9f, 1.0f);
  }

  /**
   * Uses the whole hue circle, so values 0 and 1 give the same colour.
   */
  private static Color cyclicHueColor(double value) {
    return Color.getHSBColor((float) value, 0.9f, 1.0f);
  }

  private static Color qualitativeColor(double value) {
    float brightness;

    final float l = (float) value;
    // Brightness is 0.9 below 0.7, then falls linearly from 0.9 at 0.7 to 0.6 at 1.
    if (value < 0.7f)
      brightness = 0.9f;
    else
      brightness = 1.6f - l;

    float base, direction, fraction;
    // The value picks one sixth of the hue circle; fraction is the distance, in sixths, from the
    // odd sixth (1/6, 3/6 or 5/6) that the case shares with its neighbour. Values from 5/6 upward
    // fall into the default case.
    switch ((int) (6 * value)) {
    case 0:
      base = 1.0f;
      direction = -1.0f;
      fraction = 1.0f - 6.0f * l;
      break;
    case 1:
      base = 1.0f;
      direction = 1.0f;
      fraction = -1.0f + 6.0f * l;
      break;
    case 2:
      base = 3.0f;
      direction = -1.0f;
      fraction = 3.0f - 6.0f * l;
      break;
    case 3:
      base = 3.0f;
      direction = 1.0f;
      fraction = -3.0f + 6.0f * l;
      break;
    case 4:
      base = 5.0f;
      direction = -1.0f;
      fraction = 5.0f - 6.0f * l;
      break;
    default:
      base = 5.0f;
      direction = 1.0f;
      fraction = -5.0f + 6.0f * l;
    }

    // distort the position inside the sixth of the hue circle, then scale to [0, 1]
    float h = (base + direction * (fraction / (3.5f - SHAPE_FACTOR * fraction))) * (1.0f / 6.0f);
    return Color.getHSBColor(h, 0.9f, brightness);
  }

  /**
   * Brightness |2v - 1| is 0 at 0.5 and 1 at both ends; values up to 0.5 take hue 0 and larger
   * ones hue 0.36. Example: 0.9 gives hue 0.36 at brightness 0.8.
   */
  private static Color divergingRedGreenColor(double value) {
    float hue = (value > 0.5) ? 0.36f : 0.0f;
    return Color.getHSBColor(hue, 0.9f, (float) Math.abs(2 * value - 1));
  }

  private static Color divergingBlueYellowColor(double value) {
    float hue = (value > 0.5) ? 0.16f : (2.0f / 3.0f);
    return Color.getHSBColor(hue, 0.9f, (float) Math.abs(2 * value - 1));
  }

  /**
   * Inverse of the diverging brightness: full at 0.5 and falling to 0 at 0 and 1; 0.5 itself takes
   * hue 0.
   */
  private static Color averageRedGreenColor(double value) {
    float hue = (value > 0.5) ? 0.36f : 0.0f;
    return Color.getHSBColor(hue,
                             0.9f,
                             1.0f - (float) Math.abs(2 * value - 1));
  }

  private static Color averageBlueYellowColor(double value) {
    float hue = (value > 0.5) ? 0.16f : (2.0f / 3.0f);
    return Color.getHSBColor(hue,
                             0.9f,
                             1.0f - (float) Math.abs(2 * value - 1));
  }

  private int scheme;

  /**
   * With 2.5, the denominator 3.5 - SHAPE_FACTOR * fraction equals 1 at fraction 1, which keeps
   * each sixth's ends on exact sixths of the hue circle.
   */
  private static final float SHAPE_FACTOR = 2.5f;
}
