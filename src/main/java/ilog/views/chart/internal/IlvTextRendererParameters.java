package ilog.views.chart.internal;

import java.awt.Font;
import java.io.Serializable;

/**
 * Holds the parameters used for rendering a text. Instances can be compared
 * and hashed, so they can serve as keys.
 */
public class IlvTextRendererParameters implements Serializable {
	String			m_text;
	Font			m_font;
	boolean			m_AA;
	boolean			m_autowrapping = false;
	float			m_wrappingWidth = 0;
	double			m_rotation;
	/**
	 * Constructor.
	 */
	public IlvTextRendererParameters() {

	}
	/**
	 * Sets the text used by this renderer.
	 * @param text the text
	 */
	public void setText(String text) {
		m_text = text;
	}
	/**
	 * Sets the font used by this renderer.
	 * @param font the font
	 * @see java.awt.Font
	 */
	public void setFont(Font font) {
		m_font = font;
	}
	/**
	 * Sets whether Anti Aliasing is used by this renderer.
	 * @param AA if true AA is used to render text.
	 */
	public void setAntiAliased(boolean AA) {
		m_AA = AA;
	}
	/**
	 * Sets whether auto-wrapping is used by this renderer.
	 * @param autowrapping if true the text is auto-wrapped
	 */
	public void setAutoWrapping(boolean autowrapping) {
		m_autowrapping = autowrapping;
	}
	/**
	 * Sets the wrapping width.
	 * @param wrappingWidth the wrapping width
	 */
	public void setWrappingWidth(float wrappingWidth) {
		m_wrappingWidth = wrappingWidth;
	}
	/**
	 * Sets the rotation factor.
	 * @param rotation the rotation factor
	 */
	public void setRotation(double rotation) {
		m_rotation = rotation;
	}

	/**
	 * Tests this object for equality against the specified object.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof IlvTextRendererParameters) {
			IlvTextRendererParameters params = (IlvTextRendererParameters) obj;
			return (m_text != null ?
				m_text.equals(params.m_text) : params.m_text == null) &&
				(m_font != null ?
					m_font.equals(params.m_font) : params.m_font == null) &&
				m_AA == params.m_AA &&
				m_autowrapping == params.m_autowrapping &&
				m_wrappingWidth == params.m_wrappingWidth &&
				m_rotation == params.m_rotation;
		}
		return false;
	}
	/**
	 * Computes a key-code to identify this object.
	 */
	@Override
	public int hashCode() {
		long l = Double.doubleToLongBits(m_rotation);
		int depth	= (m_text != null
				   ? m_text.hashCode()
				   : 0);
		int depth1	= (m_font != null
				   ? m_font.hashCode()
				   : 0);
		return depth +
			(int)(depth1*0.83572946234) +
			(m_AA ? 283472 : 0) +
			(m_autowrapping ? 590834132 : 0) +
			(int)(Float.floatToIntBits(m_wrappingWidth)*0.9234925) +
			(int)(((int)(l ^ (l >>> 32)))*0.7214362);
	}

}
