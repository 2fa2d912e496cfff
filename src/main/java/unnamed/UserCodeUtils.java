/*
 * Gathers small per-device helpers: a persistent random user code, the screen width in pixels,
 * pinyin transliteration, the Android ID and a short toast. getUserCode is the only one with
 * state: it reads AppPrefs and writes there only when no code is stored yet.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import java.util.UUID;

public class UserCodeUtils {

    /**
     * This install's user code: made once and kept in AppPrefs.
     */
    public static String getUserCode(Context context) {
        String code = AppPrefs.getTheUserCode(context);
        // A stored empty code counts as missing too, so it is replaced.
        if (TextUtils.isEmpty(code)) {
            // A random UUID with its hyphens removed: 36 characters less 4, leaving 32 hex digits.
            code = UUID.randomUUID().toString().replace("-", "");
            AppPrefs.setTheUserCode(context, code);
        }
        return code;
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Pixel width of the default display, not dp.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Chinese characters become their lower-case pinyin without tones; other characters stay.
     */
    public static String toPinYin(String text) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyin = null;
            try {
                // For a character with several readings the first is taken; a character with no
                // reading gives null and is kept as it is.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                // A failed lookup is only logged; the character is appended unchanged below.
                e.printStackTrace();
            }
            if (pinyin != null && pinyin.length > 0) {
                sb.append(pinyin[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
