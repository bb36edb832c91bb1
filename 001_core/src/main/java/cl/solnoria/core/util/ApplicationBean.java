package cl.solnoria.core.util;

/**
 * Setters store "" for null, so a value set through them is never null; fields never set stay
 * null.
 */
public class ApplicationBean {

	private String organizationName;
	private String name;
	private String title;
	private String version;
	private String releaseDate;
	private String copyright;
	
	public ApplicationBean() {
	}

	/**
	 * @param organizationName the organizationName to set
	 */
	public void setOrganizationName(String organizationName) {
		this.organizationName = defaultValue(organizationName);
	}

	/**
	 * @return the organizationName
	 */
	public String getOrganizationName() {
		return organizationName;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = defaultValue(name);
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = defaultValue(title);
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		this.version = defaultValue(version);
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param releaseDate the releaseDate to set
	 */
	public void setReleaseDate(String releaseDate) {
		this.releaseDate = defaultValue(releaseDate);
	}

	/**
	 * @return the releaseDate
	 */
	public String getReleaseDate() {
		return releaseDate;
	}
	
	/**
	 * @param copyright the copyright to set
	 */
	public void setCopyright(String copyright) {
		this.copyright = defaultValue(copyright);
	}

	/**
	 * @return the copyright
	 */
	public String getCopyright() {
		return copyright;
	}

	/**
	 * Writes one "name = value" line per field, each ending in a newline, and fields never set
	 * show up as "null".
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("organizationName = ").append(getOrganizationName()).append("\n");
		sb.append("name = ").append(getName()).append("\n");
		sb.append("title = ").append(getTitle()).append("\n");
		sb.append("version = ").append(getVersion()).append("\n");
		sb.append("releaseDate = ").append(getReleaseDate()).append("\n");
		sb.append("copyright = ").append(getCopyright()).append("\n");
		return sb.toString();
	}
	
	/**
	 * Maps null to "" so that toString and callers see an empty text instead of null.
	 */
	private String defaultValue(String s) {
		return (s != null? s : "");
	}
	
}
