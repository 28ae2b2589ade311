/*
 * Immutable pair of ints, a preferred aspect ratio value and a fallback rule, with two presets:
 * flexibleRule holds 0 and 1, strictRule holds 1 and 1.
 */
package camera.size;

public final class AspectRatioPolicy {
	public static final AspectRatioPolicy flexibleRule = new AspectRatioPolicy(
			0, 1);
	public static final AspectRatioPolicy strictRule = new AspectRatioPolicy(1,
			1);
	private final int preferredAspectRatio;
	private final int fallbackRule;

	public AspectRatioPolicy(int preferredAspectRatio, int fallbackRule) {
		this.preferredAspectRatio = preferredAspectRatio;
		this.fallbackRule = fallbackRule;
	}

	public int getFallbackRule() {
		return fallbackRule;
	}

	public int getPreferredAspectRatio() {
		return preferredAspectRatio;
	}
}
