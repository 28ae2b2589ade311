package tfparam;

import java.io.Serializable;

/**
 * Picture-check options handed to the camera screen: whether checks run, whether the preview
 * (recapture) check result is skipped, and the menu the photos belong to.
 */
public class TfParam implements Serializable {
    public boolean enabled;
    public boolean skipPreviewCheck;
    public String menuId;
}
