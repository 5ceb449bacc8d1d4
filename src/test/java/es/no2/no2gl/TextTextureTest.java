/*
 * Checks the sizes and baseline of text textures from create_text_texture and create_text_texture2
 * against a Paint with the same size and typeface. Native graphics gives real font metrics, so one
 * line, two lines and a wrapped word have different sizes. The expected height of n lines is n ×
 * lineHeight + 1, where lineHeight is -top + bottom + leading of the font metrics.
 */
package es.no2.no2gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import es.no2.stubs.GLStub;
import es.no2.zombie.ZombiesFuryActivity;

/** Real font metrics (native graphics), so that widths, lines and baselines can be told apart. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class TextTextureTest {
	static final float SIZE = 20;
	Paint paint = new Paint();
	float lineHeight;

	@Before
	public void start() {
		Robolectric.buildActivity(ZombiesFuryActivity.class).setup();
		NativeLib.glContext = GLStub.create();
		paint.setTextSize(SIZE);
		paint.setTypeface(Typeface.create("sans", Typeface.NORMAL));
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// top is negative (above the baseline), so -top + bottom is the full glyph height, and
		// leading is added for each line.
		lineHeight = -metrics.top + metrics.bottom + metrics.leading;
	}

	/**
	 * Fixes the font "sans", a non-bold style (false) and SIZE. Only maxWidth, overflow and
	 * lineLimit vary, and the 0 after maxWidth and the final 1, 1 stay the same in every call.
	 */
	private NativeLib.TextureDesc text(String text, float maxWidth, int overflow, int lineLimit) {
		return NativeLib.create_text_texture2(text, "sans", false, SIZE, maxWidth, 0, overflow, lineLimit, 1, 1);
	}

	private void assertLines(int lines, NativeLib.TextureDesc texture) {
		// For 2 lines the expected height is 2 × lineHeight + 1, within 0.01.
		assertEquals(lines * lineHeight + 1, texture.contentHeight, 0.01);
	}

	@Test
	public void textTextureIsPowerOfTwoAroundText() {
		// The expected content width is the text bounds width times 2, matching the 2 passed here.
		// The height is at least SIZE.
		NativeLib.TextureDesc texture = NativeLib.create_text_texture("Zombies", "sans", false, SIZE, 2, 1);
		Rect bounds = new Rect();
		paint.getTextBounds("Zombies", 0, 7, bounds);
		assertEquals(bounds.width() * 2, texture.contentWidth, 0);
		assertEquals(Math.max(SIZE, bounds.height()), texture.contentHeight, 0);
		// The texture sizes are power_of_two applied to one more than the content size. The height
		// uses the content height rounded up.
		assertEquals(NativeLib.power_of_two(1 + bounds.width() * 2), texture.textureWidth, 0);
		assertEquals(NativeLib.power_of_two(1 + (int) Math.ceil(texture.contentHeight)), texture.textureHeight, 0);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// The baseline is the fraction of the line's height that lies above it: -top / (-top +
		// bottom).
		assertEquals(-metrics.top / (-metrics.top + metrics.bottom), texture.baseLine, 1e-6);
		assertTrue(texture.name > 0);
	}

	@Test
	public void wrapsWordsNewlinesAndLongWords() {
		float twoWords = paint.measureText("aaa bbb");
		NativeLib.TextureDesc wrapped = text("aaa bbb ccc", twoWords + 1, 0, 0);
		assertLines(2, wrapped);
		assertEquals(twoWords + 1, wrapped.contentWidth, 0);
		assertEquals(0.5f, wrapped.baseLine, 0);
		assertLines(2, text("aaa\nbbb", 1000, 0, 0));
		// Four m fit per line, so ten m become 4 + 4 + 2, three lines. A single m wider than
		// maxWidth 1 still takes one line rather than none.
		assertLines(3, text("mmmmmmmmmm", paint.measureText("mmmm") + 1, 0, 0));
		assertLines(1, text("m", 1, 0, 0));
		NativeLib.TextureDesc one = text("aaa", 1000, 0, 0);
		assertLines(1, one);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		assertEquals(-metrics.top / (-metrics.top + metrics.bottom), one.baseLine, 1e-6);
	}

	@Test
	public void zeroMaxWidthFitsWidestLine() {
		// A maxWidth of 0 means no wrapping. Width comes from the widest line, "aaa bbb", and the
		// newline still makes 2 lines.
		NativeLib.TextureDesc fitted = text("aaa bbb\ncc", 0, 0, 0);
		assertEquals(paint.measureText("aaa bbb"), fitted.contentWidth, 0.01);
		assertLines(2, fitted);
	}

	@Test
	public void lineLimitHidesOrCutsOverflowWithDots() {
		float twoWords = paint.measureText("aaa bbb");
		// With lineLimit 1, both overflow modes 0 and 2 leave a single line.
		assertLines(1, text("aaa bbb ccc ddd", twoWords + 1, 0, 1));
		assertLines(1, text("aaa bbb ccc ddd", twoWords + 1, 2, 1));
		// Fitting to the widest line shows what the last line kept: dots cut it to the wrap width
		// (the largest texture), hidden overflow keeps the word that crossed it.
		StringBuilder words = new StringBuilder();
		// Builds one line of words at least twice MAX_TEXTURE_SIZE wide, so it must overflow even
		// the largest texture.
		while (paint.measureText(words.toString()) < 2 * GLStub.MAX_TEXTURE_SIZE) {
			words.append("mmmmm ");
		}
		// With overflow 0, the content width goes past MAX_TEXTURE_SIZE.
		assertTrue(text(words.toString(), 0, 0, 1).contentWidth > GLStub.MAX_TEXTURE_SIZE);
		// With overflow 2, the line is cut to at most MAX_TEXTURE_SIZE and ends within the width
		// of "mmmmm..." of that limit.
		NativeLib.TextureDesc dots = text(words.toString(), 0, 2, 1);
		assertTrue(dots.contentWidth <= GLStub.MAX_TEXTURE_SIZE);
		assertTrue(dots.contentWidth > GLStub.MAX_TEXTURE_SIZE - paint.measureText("mmmmm..."));
		assertLines(1, dots);
	}
}
