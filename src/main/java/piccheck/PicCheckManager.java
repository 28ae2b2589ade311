package piccheck;

import storage.AppContextHolder;

/**
 * Switches and thresholds of the photo checks (recapture, blur, dark light, and the fridge /
 * shelf / single-item scene checks), kept in the key-value store. The "chongpai" switches say
 * whether a failed check forces a retake (one button) or lets the user keep the photo.
 */
public class PicCheckManager {
    private static final PicCheckManager instance = new PicCheckManager();

    public static PicCheckManager getInstance() {
        return instance;
    }

    public boolean isStartPicCheck() {
        return AppContextHolder.getKeyValue("pic_check_start", false);
    }

    public boolean isOpenFridge() {
        return AppContextHolder.getKeyValue("pic_check_fridge", false);
    }

    public boolean isOpenHuoJia() {
        return AppContextHolder.getKeyValue("pic_check_huojia", false);
    }

    public boolean isOpenGeXiang() {
        return AppContextHolder.getKeyValue("pic_check_gexiang", false);
    }

    public boolean isFanPaiChongPai() {
        return AppContextHolder.getKeyValue("pic_check_fanpai_retake", false);
    }

    public boolean isMoHuChongPai() {
        return AppContextHolder.getKeyValue("pic_check_mohu_retake", false);
    }

    public boolean isAnGuangChongPai() {
        return AppContextHolder.getKeyValue("pic_check_anguang_retake", false);
    }

    public double getConfidenceFridge() {
        return Double.parseDouble(AppContextHolder.getKeyValue("pic_check_conf_fridge", "0.75"));
    }

    public double getConfidencePhone() {
        return Double.parseDouble(AppContextHolder.getKeyValue("pic_check_conf_phone", "0.9"));
    }

    /** File name (no extension) for the background copy of a recaptured frame. */
    public String getBackgroundImgName(int lensFacing, String key) {
        return key + "_" + (lensFacing == 0 ? "front" : "back") + "_" + System.currentTimeMillis();
    }
}
