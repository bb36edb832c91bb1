#!/bin/sh
# Stand-in for the user registry's LDAP directory (not product code): starts UnboundID's
# in-memory LDAP server with its own command-line tool, seeded from seed.ldif, on the port of
# ldap.ProviderURL (13890 unless given). cn=manager/secret is the special-access account.
# Run from the repository root after `mvn package` (which fills target/dependency); stop with Ctrl-C.
cd "$(dirname "$0")/../.." || exit 1
exec java -cp "target/dependency/*" com.unboundid.ldap.listener.InMemoryDirectoryServerTool \
    --baseDN o=userRegistry --port "${1:-13890}" --ldifFile stubs/userRegistry/seed.ldif \
    --additionalBindDN cn=manager --additionalBindPassword secret
