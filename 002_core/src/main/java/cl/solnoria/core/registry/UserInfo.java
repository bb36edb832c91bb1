/*
 * A mutable bean whose setters store values without checks, so negative counters or a null
 * lastLogin are accepted as given. A fresh instance has null timestamps, zero counters and both
 * flags false.
 */
package cl.solnoria.core.registry;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A user's row in the registry table: blocking, password change and login counters.
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private String userID;
    private boolean blocked;
    private Timestamp lastLogin;
    private Timestamp lastFailedLogin;
    /**
     * Read through mustChangePassword() rather than an is-prefixed getter, so it pairs with
     * setMustChangePassword only by name.
     */
    private boolean mustChangePassword;
    private Timestamp lastPasswordChange;
    /**
     * Plain int, 0 until set. This class never increments it; whoever updates the row sets the new
     * value.
     */
    private int loginCount;
    private int failedLoginCount;
    /**
     * Kept apart from failedLoginCount, and each is set on its own. Nothing here keeps the two
     * counters consistent with each other.
     */
    private int repeatedFailedLoginCount;

    public UserInfo() {
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public Timestamp getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(Timestamp lastLogin) {
        this.lastLogin = lastLogin;
    }

    public Timestamp getLastFailedLogin() {
        return lastFailedLogin;
    }

    public void setLastFailedLogin(Timestamp lastFailedLogin) {
        this.lastFailedLogin = lastFailedLogin;
    }

    public boolean mustChangePassword() {
        return mustChangePassword;
    }

    public void setMustChangePassword(boolean mustChangePassword) {
        this.mustChangePassword = mustChangePassword;
    }

    public Timestamp getLastPasswordChange() {
        return lastPasswordChange;
    }

    public void setLastPasswordChange(Timestamp lastPasswordChange) {
        this.lastPasswordChange = lastPasswordChange;
    }

    public int getLoginCount() {
        return loginCount;
    }

    public void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
    }

    public int getFailedLoginCount() {
        return failedLoginCount;
    }

    public void setFailedLoginCount(int failedLoginCount) {
        this.failedLoginCount = failedLoginCount;
    }

    public int getRepeatedFailedLoginCount() {
        return repeatedFailedLoginCount;
    }

    public void setRepeatedFailedLoginCount(int repeatedFailedLoginCount) {
        this.repeatedFailedLoginCount = repeatedFailedLoginCount;
    }
}
