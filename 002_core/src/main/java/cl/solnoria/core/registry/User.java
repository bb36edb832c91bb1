/*
 * A plain mutable bean. Every field is set and read independently through its accessor pair, and
 * no setter checks or normalizes its value. A new instance starts with all strings null and both
 * flags false, and toString dumps every field in a fixed order.
 */
package cl.solnoria.core.registry;

import java.io.Serializable;

/**
 * A user of the registry as stored in the directory; the id is the user's RUT.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String firstName;
    private String lastName;
    private String sex;
    private String phone;
    private String email;
    private String situation;
    private String question;
    private String answer;
    /**
     * Held as one opaque string; nothing here splits or parses it.
     */
    private String services;
    /**
     * Primitive flag, false until set; it cannot be unknown, unlike the string fields.
     */
    private boolean deleted;
    private boolean blocked;

    /**
     * Needed by code that builds the bean empty and fills it through the setters.
     */
    public User() {
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Free text: any string, including null or empty, is kept as given.
     */
    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSituation() {
        return situation;
    }

    /**
     * Stored exactly as passed; no value list is enforced here.
     */
    public void setSituation(String situation) {
        this.situation = situation;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getServices() {
        return services;
    }

    public void setServices(String services) {
        this.services = services;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    /**
     * One "field = value" line per field, like Enterprise.
     */
    public String toString() {
        // The labels are padded to one width so the "=" signs line up. Null strings print as
        // "null", the flags print as "true" or "false", and every line, the last included, ends in
        // a newline.
        StringBuffer sb = new StringBuffer();
        sb.append("id        = ").append(id).append("\n");
        sb.append("name      = ").append(name).append("\n");
        sb.append("firstName = ").append(firstName).append("\n");
        sb.append("lastName  = ").append(lastName).append("\n");
        sb.append("sex       = ").append(sex).append("\n");
        sb.append("phone     = ").append(phone).append("\n");
        sb.append("email     = ").append(email).append("\n");
        sb.append("situation = ").append(situation).append("\n");
        sb.append("question  = ").append(question).append("\n");
        sb.append("answer    = ").append(answer).append("\n");
        sb.append("services  = ").append(services).append("\n");
        sb.append("deleted   = ").append(deleted).append("\n");
        sb.append("blocked   = ").append(blocked).append("\n");
        return sb.toString();
    }
}
