/*
 * Contract for narrowing a list of Size values under an int mode.
 */
package camera.size;

import android.util.Size;

import java.util.List;

public abstract interface SizeFilter
{
  public abstract List<Size> filter(List<Size> sizes, int mode);
}
