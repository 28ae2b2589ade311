/*
 * Pairs an optional bounding Size with a fallback rule int; the unbounded preset has a null size
 * and rule 0, so getBoundSize can return null.
 */
package camera.size;

import android.util.Size;

public final class SizeBoundRule {
	public static final SizeBoundRule unbounded = new SizeBoundRule();
	private Size boundSize;
	private int fallbackRule;

	private SizeBoundRule() {
		this.boundSize = null;
		this.fallbackRule = 0;
	}

	public Size getBoundSize() {
		return boundSize;
	}

	public int getFallbackRule() {
		return fallbackRule;
	}

	public SizeBoundRule(Size boundSize, int fallbackRule) {
		this.boundSize = boundSize;
		this.fallbackRule = fallbackRule;
	}

}
