/*
 * Builds a directory entry from a User bean under the configured user suffix. The entry carries
 * the object classes top, person and organizationalPerson plus two configured classes. Each user
 * field is written with its length constant, booleans pass through b2s, and sn and mail are also
 * written as standard attributes. The entry records a uid-based name, read through getUID, next to
 * its cn-based DN, and writes userpassword only when a password is supplied.
 */
package cl.solnoria.core.registry;

import cl.solnoria.core.registry.exception.UserRegistryException;

public class LDAPUser extends UserRegistryLDAPObject {

    /**
     * USER_USERNAME is 11, the same as ENT_ID and USER_ENT_ID, so a user id meets the same length
     * limit in every entry that stores it.
     */
    private static final int USER_USERNAME = 11;
    private static final int USER_NAME = 50;
    private static final int USER_FIRST_NAME = 20;
    private static final int USER_LAST_NAME = 20;
    private static final int USER_SEX = 1;
    private static final int USER_PHONE = 20;
    private static final int USER_EMAIL = 50;
    private static final int USER_SERVICES = 50;
    private static final int USER_QUESTION = 50;
    private static final int USER_ANSWER = 20;
    private static final int USER_SITUATION = 20;
    /**
     * uid=<id>,<user suffix>: built from the same id and suffix as dn, with uid in place of cn.
     */
    private String uid;

    public LDAPUser(UserRegistryImpl urImpl, User user)
                    throws UserRegistryException {
        // Passes a null password, so entries built through this constructor never include
        // userpassword.
        this(urImpl, user, null);
    }

    public LDAPUser(UserRegistryImpl urImpl, User user, String password)
                    throws UserRegistryException {
        super(urImpl);
        dn = new StringBuffer("cn=").append(user.getID()).append(",").
                        append(getLDAPName("ldapUserSuffix")).toString();
        uid = new StringBuffer("uid=").append(user.getID()).append(",").
                        append(getLDAPName("ldapUserSuffix")).toString();
        objectClass.add("top");
        objectClass.add("person");
        objectClass.add("organizationalPerson");
        objectClass.add(getLDAPName("ldapUserClass"));
        objectClass.add(getLDAPName("ldapUserCustomClass"));
        setObjectClass();
        set("ldapUserSearchAttribute", user.getID(), USER_USERNAME);
        set("ldapUserSeekAttribute", user.getID(), USER_USERNAME);
        set("ldapUserAttributeUserName", user.getID(), USER_USERNAME);
        set("ldapUserAttributeName", user.getName(), USER_NAME);
        set("ldapUserAttributeFirstName", user.getFirstName(), USER_FIRST_NAME);
        set("ldapUserAttributeLastName", user.getLastName(), USER_LAST_NAME);
        set("ldapUserAttributeSex", user.getSex(), USER_SEX);
        set("ldapUserAttributePhone", user.getPhone(), USER_PHONE);
        set("ldapUserAttributeEmail", user.getEmail(), USER_EMAIL);
        set("ldapUserAttributeSituation", user.getSituation(), USER_SITUATION);
        set("ldapUserAttributeQuestion", user.getQuestion(), USER_QUESTION);
        set("ldapUserAttributeAnswer", user.getAnswer(), USER_ANSWER);
        set("ldapUserAttributeServices", user.getServices(), USER_SERVICES);
        set("ldapUserAttributeDeleted", b2s(user.isDeleted()));
        set("ldapUserAttributeBlocked", b2s(user.isBlocked()));
        // Standard
        set("sn", user.getFirstName());
        set("mail", user.getEmail());
        // Skipping the set on null leaves userpassword out of the attributes entirely rather than
        // writing an empty value.
        if (password != null) {
            set("userpassword", password);
        }
    }

    public String getUID() {
        return uid;
    }
}
