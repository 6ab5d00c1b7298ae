/*
 * Draws a scrolling chat transcript from a Model's elements, each as a block holding an optional
 * centred time, a coloured bar, an "<originator> said:" line and wrapped message lines.
 * computeElementHeight lays out one element: it wraps the message to the panel width and stores
 * the height, y offset and lines back on the element. paintComponent then draws, from those stored
 * values, only the blocks that meet the visible rectangle. getPreferredSize lays out every element
 * again when the width changes, while elementAdded lays out only the new element and scrolls to
 * the bottom; both iterate the model while holding its lock.
 */
package com.synorix.interchange.gui.chat;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.LineBreakMeasurer;
import java.text.AttributedString;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;

public class RenderPanel
	extends
		JPanel
	implements
		ModelListener,
		Scrollable
{
	Model model;
	/**
	 * oldWidth is the width used for the last full layout; preferredHeight is the sum of all
	 * element heights at that width.
	 */
	int oldWidth, preferredHeight;
	protected Font timeStampFont, originatorFont, messageFont;
	SimpleDateFormat formatter;

	public RenderPanel(Model model)
	{
		super();
		this.model = model;
		model.addListener(this);
		oldWidth = 0;
		preferredHeight = 0;
		setOpaque(true);
		setBackground(Color.WHITE);
		
		timeStampFont = new Font("Sans Serif", Font.PLAIN, 9);
		originatorFont = new Font("Sans Serif", Font.PLAIN, 11);
		messageFont = new Font("Sans Serif", Font.PLAIN, 12);
		
		// Two-digit 24-hour hours and minutes, e.g. 14:05.
		formatter = new SimpleDateFormat("HH:mm");
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		int width = getWidth();

		// setup the graphics we'll need for rendering text
		Graphics2D g2d = (Graphics2D) g.create();
		FontMetrics fm = g2d.getFontMetrics();
		int extra;
		
		// get the visible rectangle
		Rectangle rect = getVisibleRect();
		
		// initialize variables
		double vertical = 0;
		String it;
		Element e;
		ElementType t;
		int end;
		Iterator mi;
		// Holding the model's lock keeps the element list from changing during the iteration;
		// computePreferredHeight takes the same lock.
		synchronized (model)
		{
			mi = model.iterator();
			while (mi.hasNext())
			{
				e = (Element) mi.next();
				t = e.type();
				
				int eHeight = e.height();
				int ey = e.y();
				int end2 = ey + eHeight;
				// end is the first pixel row below the view, and the test below draws an element
				// if its top or bottom edge lies inside the view or it spans the whole view, e.g.
				// view y=100, height=200 gives end=300, so an element at y=50 with height 100
				// (end2=150) is drawn.
				end = (int) rect.getY() + (int) rect.getHeight();
				
				// skip this hunk if it's totally outside the visible rectangle
				if (!((ey < rect.getY() || ey >= end) && (end2 <= rect.getY() || end2 > end))
						|| (ey < rect.getY() && end2 > end))
				{
					// clear the area underneath us 
					g2d.setColor(Color.WHITE);
					g2d.fillRect(0, e.y(), width, eHeight);
					
					
					// paint our type colour bar
					// first, clear space for the top padding
					extra = 2;
					// The 2-pixel top padding matches the starting eh of 2 in
					// computeElementHeight.
					eHeight -= extra;
					vertical += extra;
					// NOW RENDER THE TIMESTAMP IF NECESSARY
					if (e.showTimeStamp())
					{
						g2d.setColor(Color.BLACK);
						g2d.setFont(timeStampFont);
						fm = g2d.getFontMetrics();
						it = formatter.format(new Date(e.timeStamp()));
						// update the vertical position
						vertical += fm.getAscent();
						// Takes the timestamp line out of the remaining height, so the colour bar
						// covers only the originator and message rows.
						eHeight -= (fm.getAscent() + fm.getMaxDescent() + fm.getLeading() + 2);
						g2d.drawString(it, (width - fm.stringWidth(it))/2, (int) vertical);
						vertical += fm.getMaxDescent() + fm.getLeading() + 2;
					}
					g2d.setColor(t.colour);
					g2d.fillRect(0, (int) vertical, width, eHeight);
					
					
					// paint the orginator string
					g2d.setColor(Color.BLACK);
					g2d.setFont(originatorFont);
					fm = g2d.getFontMetrics();
					it = e.originator() + " said:";
					vertical += fm.getAscent();
					g2d.drawString(it, 4, (int) vertical);
					vertical += fm.getMaxDescent() + fm.getLeading();

					// now paint the lines of the message
					g2d.setFont(messageFont);
					fm = g2d.getFontMetrics();
					g2d.setColor(Color.BLACK);
					String lineString;
					// These lines were wrapped by computeElementHeight, so they fit the width of
					// the last layout.
					Iterator lineIt = e.lineIterator();
					while (lineIt.hasNext())
					{
						lineString = (String) lineIt.next();
						vertical += fm.getAscent();
						g2d.drawString(lineString, 12, (int) vertical);
						vertical += fm.getMaxDescent() + fm.getLeading();
					}
				}
				else
				{
					// A skipped element still moves the pen down by its full height.
					vertical += eHeight;
				}
			}
		}
		// Only the copy made here is disposed; the Graphics passed in stays with Swing.
		g2d.dispose();
	}

	public Dimension getPreferredSize()
	{
		int width = getWidth();
		// Wrapping depends only on width, so layout is redone only when the width changes.
		if (width != oldWidth)
		{
			oldWidth = width;
			computePreferredHeight();
		}
		// Being at least as tall as the parent lets the white background fill the viewport when
		// there are few messages.
		Dimension d = new Dimension(width, Math.max(getParent().getHeight(), preferredHeight));
		return d;
	}

	public Dimension getMinimumSize()
	{
		return new Dimension(100, 100);
	}

	public Dimension getPreferredScrollableViewportSize()
	{
		return getPreferredSize();
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		return 48;
	}

	public boolean getScrollableTracksViewportHeight()
	{
		return false;
	}

	public boolean getScrollableTracksViewportWidth()
	{
		// Tracking viewport width makes text wrap to the visible width, with no horizontal
		// scrolling; height is not tracked, so the view scrolls vertically.
		return true;
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		return 16;
	}

	public void elementAdded(Element element)
	{
		Container c = getParent();
		Graphics g = getGraphics();
		Graphics2D g2d = (Graphics2D) g.create();
		// The new element goes at the current total height, below all others, and the total then
		// grows by its height.
		preferredHeight += computeElementHeight(g2d, preferredHeight, element);
		
		// try to scroll to the end.
		revalidate();
		// invoke later to scroll to the bottom of the element
		if (isVisible() && preferredHeight > c.getHeight())
		{
			// The scroll is deferred until the revalidate has applied the new size, and happens
			// only once the content is taller than the parent.
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					// A 1x1 rectangle on the last pixel row brings the bottom of the content into
					// view.
					RenderPanel.this.scrollRectToVisible(new Rectangle(0, preferredHeight - 1, 1, 1));
				}
			});
		}
		
		// repaint myself
		repaint();
		
		// clean up graphics
		g2d.dispose();
		g.dispose();
	}

	public void elementUpdated(Element element)
	{
		repaint();
	}
	
	private void computePreferredHeight()
	{
		Element e;
		// build graphics to use for font metrics
		Graphics g = getGraphics();
		Graphics2D g2d = (Graphics2D) g.create();

		// Layout needs a positive width; otherwise the total height is reset to 0.
		if (getWidth() > 0 && getHeight() >= 0)
		{
			// compute cumulative height of elements in the model
			preferredHeight = 0;
			synchronized (model)
			{
				Iterator i = model.iterator();
				while (i.hasNext())
				{
					e = (Element) i.next();
					// Each y is the running total before the element's own height, e.g. heights 30
					// and 40 give y 0 and 30 and a total of 70.
					preferredHeight += computeElementHeight(g2d, preferredHeight, e);
				}
			}
			revalidate();
			repaint();
		}
		else
		{
			System.out.println("ERROR: " + getWidth() + ", " + getHeight());
			preferredHeight = 0;
		}
		// clean up graphics
		g2d.dispose();
		g.dispose();
	}
	
	private int computeElementHeight(Graphics2D g2d, int vertical, Element e)
	{
		// initialize variables
		FontMetrics fm = null;
		String it;
		double eh = 0;
		
		// start computing and setting the height
		eh = 2;
		
		// compute timestamp height
		if (e.showTimeStamp())
		{
			g2d.setFont(new Font("Sans Serif", Font.PLAIN, 9));
			fm = g2d.getFontMetrics();
			// Matches the space paintComponent uses for the timestamp: ascent, descent, leading
			// and a 2-pixel gap.
			eh += fm.getAscent() + fm.getMaxDescent() + fm.getLeading() + 2;
		}

		// compute orginator height
		g2d.setFont(new Font("Sans Serif", Font.PLAIN, 11));
		fm = g2d.getFontMetrics();
		eh += fm.getAscent() + fm.getMaxDescent() + fm.getLeading();
		
		// compute message height
		g2d.setFont(new Font("Sans Serif", Font.PLAIN, 12));
		fm = g2d.getFontMetrics();
		
		// Leaves room for the 12-pixel text indent on the left and a margin on the right. A panel
		// not laid out yet (width 0) wraps at one pixel, and its heights are recomputed once its
		// width is known.
		int messageWidth = Math.max(1, getWidth() - 20);
		// Splits on CR and LF; runs of them yield no empty tokens, so blank lines are dropped and
		// an empty message adds no lines.
		StringTokenizer paragraphs = new StringTokenizer(e.message(), "\n\r");
		LinkedList lines = new LinkedList();
		while (paragraphs.hasMoreTokens())
		{
			it = paragraphs.nextToken();
			// create the line measurer.  linebreakmeasurer is a lightweight way to do wrapping
			LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(new AttributedString(it).getIterator(), g2d.getFontRenderContext());
			int pos = 0;
			int oldPos = 0;
			String lineString;
			// Each pass asks for the longest run of text that fits messageWidth, moves the
			// measurer there and keeps the text from the previous break to that point as one line.
			while (lineMeasurer.getPosition() < it.length())
			{
				pos = lineMeasurer.nextOffset(messageWidth);
				lineMeasurer.setPosition(pos);
				lineString = it.substring(oldPos, pos);
				lines.add(lineString);
				oldPos = pos;
				eh += fm.getAscent() + fm.getMaxDescent() + fm.getLeading();
			}
		}
		// Rounds fractional metric sums up, so a line is never clipped.
		eh = Math.ceil(eh);
		
		e.setHeight((int) eh);
		e.setY(vertical);
		e.setLines(lines);
		return (int) eh;
	}

	/**
	 * Prints 16 bytes per row: a six-digit hex offset, two-digit hex bytes, then the bytes 32–126
	 * as text with all others shown as '.'.
	 */
	private static void dump(byte[] buffer)
	{
		byte[] twiddle;
		
		int lines = buffer.length / 16;
		for (int i = 0; i < lines; i ++)
		{
			System.out.print(pack(Integer.toString(i*16, 16), 6) + "  ");
			for (int j = 0; j < 16; j ++)
			{
				System.out.print(pack(Integer.toString(fix(buffer[i * 16 + j]), 16), 2) + " ");
			}
			System.out.print(" ");
			twiddle = new byte[16];
			System.arraycopy(buffer, i * 16, twiddle, 0, 16);
			for (int j = 0; j < twiddle.length; j ++)
			{
				if (twiddle[j] < 32 || twiddle[j] > 126)
				{
					twiddle[j] = '.';
				}
			}
			System.out.println(new String(twiddle));
		}
		if (lines * 16 < buffer.length)
		{
			// (i + 1) * 16 is the offset of the first leftover byte, e.g. 20 bytes give lines=1,
			// offset 16 and max=4.
			int i = lines - 1;
			System.out.print(pack(Integer.toString(((i + 1) * 16), 16), 6)  + "  ");
			int max = buffer.length - lines * 16;
			for (int j = 0; j < max; j ++)
			{
				System.out.print(pack(Integer.toString(fix(buffer[(i + 1) * 16 + j]), 16), 2) + " ");
			}
			// Pads a short last row to 49 columns (16 bytes × 3 plus a space), so its text lines
			// up with full rows.
			for (int j = 0; j < 49 - max * 3; j ++)
			{
				System.out.print(" ");
			}
			twiddle = new byte[max];
			System.arraycopy(buffer, (i + 1) * 16, twiddle, 0, max);
			for (int j = 0; j < twiddle.length; j ++)
			{
				if (twiddle[j] < 32 || twiddle[j] > 126)
				{
					twiddle[j] = '.';
				}
			}
			System.out.println(new String(twiddle));
		}
	}

	/**
	 * Left-pads with zeros to the given width; longer strings come back unchanged.
	 */
	private static String pack(String s, int places)
	{
		int len = s.length();
		int more = places - len;
		if (more > 0)
		{
			for (int i = 0; i < more; i ++)
			{
				s = ("0" + s);
			}
		}
		return (s);
	}

	private static int fix(byte b)
	{
		// Masking maps negative bytes to 0–255, e.g. -1 becomes 255, printed as "ff".
		return b & 0xff;
	}
}
