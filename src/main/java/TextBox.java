/*
 * Lays out and draws a framed block of text on a 240x310 portrait or 320x240 wide or rotated
 * screen. Both constructors set padding and then call layout, which places the box through
 * setBounds and wraps the text with GameFont when it is too wide. When asked, layout then shrinks
 * the box to fit the text. setBounds works out the text anchor from the alignment flags and
 * padding, so both must be set before it runs. paint draws the frame, an optional icon and the
 * stored lines.
 */
import javax.microedition.lcdui.Graphics;

public class TextBox {
	private int fontId;
	private int boxStyle;
	private int alignment;
	
	private int iconIndex = -1;
	private int padding;
	private int textX, textY;
    private boolean visible = true;

	public int x, y, width, height;
	
	public String text;
	private String[] lines = null;
	
	public int lineOffset = 0;
	
	public TextBox(String textBoxText, int fontID, int boxStyle, int align, int posX, int posY, int boxWidth, int boxHeight, boolean autoSize) {
		// Padding must be set before layout, since the wrapping and setBounds both read it.
		padding = 4;
		layout(textBoxText, fontID, boxStyle, align, posX, posY, boxWidth, boxHeight, autoSize);
	}
	
	public TextBox(String textBoxText) {
		padding = 12;
		// Align 17 is Graphics.HCENTER | Graphics.TOP, and the -1 bounds make setBounds fill and
		// center the box before autoSize shrinks it to the text.
		layout(textBoxText, 0, 0, 17, -1, -1, -1, -1, true);
	}
	
	private void layout(String textBoxText, int fontID, int boxStyle, int align, int posX, int posY, int boxWidth, int boxHeight, boolean autoSize) {
		fontId = fontID;
		this.boxStyle = boxStyle;
		
		alignment = align;
		text = textBoxText;		
		int widest = 0;
		if (text == null) {			
			// Null text gets a centered 10x10 box, and lines stays null, so paint draws only the
			// frame.
			setBounds(-1, -1, 10, 10);
			return;
		}
		
		try {
			setBounds(posX, posY, boxWidth, boxHeight);

			// wrap the text into lines if it is wider than the box
			widest = GameFont.stringWidth(fontID, text);
						
			// The wrap width leaves out the padding on both sides, and the widest wrapped line is
			// measured again so the fitted box can be narrower than the wrap width.
			if (widest + padding * 2 > width) {
				lines = GameFont.wrapString(fontID, text, width - padding * 2);				
				widest = 0;
				for (int f = 0; f < lines.length; f++) {
					if (GameFont.stringWidth(fontID, lines[f]) > widest) { 
						widest = GameFont.stringWidth(fontID, lines[f]);
					}
				}
			} else {
				lines = new String[] {text};
			}
			if (autoSize) {
				// set the width and height based on the size of the text
				setBounds(-1, -1, widest + padding * 2, lines.length * (GameFont.getHeight(fontID)  + 4) - 4 + padding * 2);				
			} 
		} catch (Exception e) {
		}
	}
	
	public void setLines(String newText) {
		lines = new String[] {newText};
	}

	public void setBounds(int newX, int newY, int newWidth, int newHeight) {
		x = newX;
		y = newY;
		width = newWidth;
		height = newHeight;
		// A negative width fills the screen less an 8-pixel margin, e.g. 240 - 8 = 232 in
		// portrait, and a negative x then centers it at (240 - 232) / 2 = 4.
		if (width < 0) width = (SystemData.isWideScreen || SystemData.isRotated ? 320 : 240) - 8;
		if (width > (SystemData.isWideScreen || SystemData.isRotated ? 320 : 240) - 8) width = (SystemData.isWideScreen || SystemData.isRotated ? 320 : 240) - 8;
		if (height < 0) height = (SystemData.isWideScreen || SystemData.isRotated ? 240 : 310) - 8;
		
		if (newX < 0) x = ((SystemData.isWideScreen || SystemData.isRotated ? 320 : 240) - width) / 2;
		if (newY < 0) y = ((SystemData.isWideScreen || SystemData.isRotated ? 240 : 310) - height) / 2;
		
		textX = padding;
		textY = padding;
		
		if ((alignment & Graphics.HCENTER) != 0) {
			// Centered text is anchored at the middle of the box, pushed 8 right when an icon sits
			// at the left.
			textX = width / 2;
			if (iconIndex >= 0) textX += 8;
		} else if ((alignment & Graphics.RIGHT) != 0) {
			textX = width - padding;
		} else if (iconIndex >= 0) {
			textX += 16;
		} else {
			// left align is the default
		}
		if ((alignment & Graphics.VCENTER) != 0) {
			textY = height / 2;
		} else if ((alignment & Graphics.BOTTOM) != 0) {
			textY = height - padding;
		} else {
			// top align is the default
		}
	}
	
	public void setIcon(int iconID) {
		iconIndex = iconID;		
		// The box grows by 16 and moves left by 8 so it stays centered; the later setBounds call
		// recomputes the text anchor for the icon.
		x -= 8;
		width += 16;		
		if (height < 10) {
			y -= 5;
			height += 10;
		}
		setBounds(x, y, width, height);
	}
	
	public void setBoxStyle(int style) {
		boxStyle = style;
	}

    public void setVisible(boolean isVisible) {
        visible = isVisible;
    }
	
	public void paint(Graphics gc) {
		try {
            if (!visible) return;

			GameFont.drawBox(boxStyle, gc, x, y, width, height);			
			if (iconIndex >= 0) GameFont.drawIcon(iconIndex, gc, x + padding, y + ((height - 10) / 2));
			
			if (lines != null) {
				if (lines.length == 1) {					
					GameFont.drawString(fontId, lines[0], gc, x + textX, y + textY, alignment);
				} else {
					for (int f = 0; f < lines.length; f++) {
						// Each line steps down by the font height plus 4, and lineOffset shifts
						// the whole block; the single-line case does not use lineOffset.
						GameFont.drawString(fontId, lines[f], gc, x + textX, y + textY + (f * (GameFont.getHeight(fontId) + 4)) + lineOffset, alignment);
					}
				}
			}
		} catch (Exception e) {
		}
	}	
	/**
	 * Automatically size the text box to fit its text.
	 */
	public void autoSize() {
		// The box starts at the full screen width, but setBounds caps the fitted width at the
		// screen width less 8.
		width = SystemData.isWideScreen || SystemData.isRotated ? 320 : 240;
		int widest = 0;
		
		try {
			widest = GameFont.stringWidth(fontId, text);
			
			if (widest + padding * 2 > width) {
				lines = GameFont.wrapString(fontId, text, width - padding * 2);
				widest = 0;
				for (int f = 0; f < lines.length; f++) {
					if (GameFont.stringWidth(fontId, lines[f]) > widest) { 
						widest = GameFont.stringWidth(fontId, lines[f]);
					}
				}
				
			} else {
				lines = new String[] {text};
			}			
			// set the width and height based on the size of the text
			setBounds(-1, -1, widest + padding * 2, lines.length * (GameFont.getHeight(fontId)  + 4) - 4 + padding * 2);
		} catch (Exception e) {
		}		
		x = (SystemData.isWideScreen || SystemData.isRotated ? 320 : 240) - width;
		x = x / 2;
		
		y = (SystemData.isWideScreen || SystemData.isRotated ? 240 : 310) - height;
		y = y / 2;
	}
}
