package cl.solnoria.core.registry.global;

import cl.solnoria.core.util.AbsoluteDate;

import java.io.Serializable;

/**
 * One affiliation of a user, as a legacy global role reads it: the enterprise's RUT and name, the
 * start date, the office and the branch. Kept in GlobalRoleUserInfo under "affiliations".
 */
public class AffiliationInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private AbsoluteDate startDate;
    /**
     * office and branch stay 0 when never set.
     */
    private int office;
    private int branch;

    public AffiliationInfo() {
    }

    /**
     * Setters only; the values are read back solely through toString.
     */
    public void setID(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartDate(AbsoluteDate startDate) {
        this.startDate = startDate;
    }

    public void setOffice(int office) {
        this.office = office;
    }

    public void setBranch(int branch) {
        this.branch = branch;
    }

    /**
     * A null name or startDate prints as null. startDate uses AbsoluteDate.toString, so it prints
     * as dd/mm/yyyy.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("id=").append(id);
        sb.append(" name=").append(name);
        sb.append(" startDate=").append(startDate);
        sb.append(" office=").append(office);
        sb.append(" branch=").append(branch);
        return sb.toString();
    }
}
