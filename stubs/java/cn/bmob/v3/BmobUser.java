// Stand-in for the Bmob cloud SDK (cn.bmob.v3), written for this project: accounts kept in this process (rows of the
// user table, see BmobObject) and the signed-in user cached in memory until logOut. No e-mail is really sent.
package cn.bmob.v3;

import android.content.Context;

import java.util.Map;
import java.util.Objects;

import cn.bmob.v3.listener.ResetPasswordByEmailListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobUser extends BmobObject {
    private String username;
    private String password;
    private String email;

    private static BmobUser current;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /** Creates the account (202/203 if the username/e-mail is taken) and signs it in. */
    public void signUp(Context context, final SaveListener listener) {
        synchronized (TABLES) {
            for (Map<String, Object> row : table(BmobUser.class).values()) {
                if (username != null && username.equals(row.get("username"))) {
                    post(() -> listener.onFailure(202, "username '" + username + "' already taken."));
                    return;
                }
                if (email != null && email.equals(row.get("email"))) {
                    post(() -> listener.onFailure(203, "email '" + email + "' already taken."));
                    return;
                }
            }
            insertRow();
            current = fromRow(row(), getClass());
        }
        post(listener::onSuccess);
    }

    /** Signs in by username and password (101 if either is wrong); the current user is then of this object's class. */
    public void login(Context context, final SaveListener listener) {
        synchronized (TABLES) {
            Map<String, Object> found = null;
            for (Map<String, Object> row : table(BmobUser.class).values()) {
                if (username != null && username.equals(row.get("username"))) found = row;
            }
            if (found == null || !Objects.equals(password, found.get("password"))) {
                post(() -> listener.onFailure(101, "username or password incorrect."));
                return;
            }
            fillFrom(found);
            current = fromRow(found, getClass());
        }
        post(listener::onSuccess);
    }

    @Override
    public void update(Context context, UpdateListener listener) {
        super.update(context, listener);
        synchronized (TABLES) {
            if (current != null && current != this && Objects.equals(current.getObjectId(), getObjectId()) && row() != null)
                current.fillFrom(row());
        }
    }

    public static void logOut(Context context) {
        synchronized (TABLES) {
            current = null;
        }
    }

    public static BmobUser getCurrentUser(Context context) {
        synchronized (TABLES) {
            return current;
        }
    }

    /** The cached signed-in user (the same instance each time), or null when signed out. */
    public static <T> T getCurrentUser(Context context, Class<T> type) {
        synchronized (TABLES) {
            if (current != null && !type.isInstance(current)) current = (BmobUser) fromRow(current.toRow(), type);
            return type.cast(current);
        }
    }

    /** Succeeds when an account has that e-mail, else 205. */
    public static void resetPasswordByEmail(Context context, final String email, final ResetPasswordByEmailListener listener) {
        boolean known = false;
        synchronized (TABLES) {
            for (Map<String, Object> row : table(BmobUser.class).values()) {
                if (email != null && email.equals(row.get("email"))) known = true;
            }
        }
        if (known) post(listener::onSuccess);
        else post(() -> listener.onFailure(205, "no user found with email '" + email + "'."));
    }
}
