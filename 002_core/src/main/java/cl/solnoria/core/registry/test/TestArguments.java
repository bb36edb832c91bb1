/*
 * Holds the parsed command-line options that the launcher passes to each test's execute method.
 */
package cl.solnoria.core.registry.test;

class TestArguments {
    public String user;
    public String application;
    public String role;
    public String enterprise;
    /**
     * These are the extra positional values from -others; each test decides how many it reads.
     */
    public String[] args;

    public TestArguments() {
        super();
    }

    public TestArguments(String user, String application, String role, String enterprise, String[] args) {
        super();

        this.user = user;
        this.application = application;
        this.role = role;
        this.enterprise = enterprise;
        this.args = args;
    }
}
