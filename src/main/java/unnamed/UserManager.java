/*
 * Answers account questions from two places: login from UserInfo's stored phone, and e-mail and
 * password from the `user` table through two private column helpers. Reads scan the table in id
 * order. Writes always target the row with id 1 and create it on the first write. parseSignResult
 * is the only path here that writes the e-mail.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cy.privatespace.PrivateSpaceApplication;

import org.json.JSONObject;

/**
 * Account state: the login (UserInfo's phone) and the bound e-mail and app password, which live
 * in one row of DatabaseManager's `user` table.
 */
public class UserManager {

    public static boolean isLoggedIn() {
        // Builds a fresh UserInfo on each call, so the answer reflects the stored JSON at that
        // moment.
        return !TextUtils.isEmpty(new UserInfo(PrivateSpaceApplication.appContext).getMobilePhone());
    }

    public static boolean isEmailBound() {
        return !TextUtils.isEmpty(getUserColumn("email"));
    }

    /**
     * An e-mail is already bound, so binding again is refused.
     */
    public static boolean isSigned() {
        return isEmailBound();
    }

    public static boolean hasPassword() {
        return !TextUtils.isEmpty(getUserColumn("password"));
    }

    public static String getPassword() {
        return getUserColumn("password");
    }

    public static void setPassword(String password) {
        setUserColumn("password", password);
    }

    /**
     * Reads the backend's sign-email answer {"code":1,"email":"..."}; on success stores the e-mail
     * and returns true.
     */
    public static boolean parseSignResult(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String email = json.optString("email", "");
            // Both checks must pass, code 1 and a non-empty email; otherwise nothing is stored.
            if (json.optInt("code", 0) != 1 || TextUtils.isEmpty(email)) {
                return false;
            }
            setUserColumn("email", email);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String getUserColumn(String column) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Ordered by id and read to the end, so the value comes from the row with the highest id;
        // null when the table is empty.
        Cursor cursor = db.query("user", new String[]{column}, null, null, null, null, "id");
        String value = null;
        try {
            while (cursor.moveToNext()) {
                value = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return value;
    }

    private static void setUserColumn(String column, String value) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put(column, value);
        // update returns the number of rows changed; 0 means row 1 does not exist yet, so it is
        // inserted with id 1 and only this column set.
        if (db.update("user", values, "id = ?", new String[]{"1"}) == 0) {
            values.put("id", 1);
            db.insert("user", null, values);
        }
    }
}
