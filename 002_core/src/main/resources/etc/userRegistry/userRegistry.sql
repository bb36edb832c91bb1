-- Tables of the user registry's database (DB2 dialect; runs on Derby and DB2).

-- The registry's own table (table.uregistry.name in userRegistry.properties):
-- one row per user, for blocking, password changes and login records.
CREATE TABLE UREGISTRY (
    USERNAME    VARCHAR(32) NOT NULL PRIMARY KEY,
    BLOCKED     SMALLINT    NOT NULL,
    LASTLOGIN   TIMESTAMP,
    LASTFLOGIN  TIMESTAMP,
    NEEDPWDCHG  SMALLINT    NOT NULL,
    LASTPWDCHG  TIMESTAMP,
    LOGINCNT    INTEGER     NOT NULL,
    FLOGINCNT   INTEGER     NOT NULL,
    RFLOGINCNT  INTEGER     NOT NULL
);

-- Tables read by the global roles of globalRoles.properties.

-- AfiliadoGlobalRole: afiliados (SE5FAR9 = 'A' is an active affiliation) and their enterprises.
CREATE TABLE AFILIADO (
    SE5FAJC  INTEGER NOT NULL,
    SE5FAR9  CHAR(1) NOT NULL,
    CMNA     INTEGER NOT NULL,
    SE5FBU9  DATE    NOT NULL,
    CMBA     INTEGER NOT NULL,
    CM13A    INTEGER NOT NULL
);

CREATE TABLE EMPRESA (
    CMNA  INTEGER     NOT NULL PRIMARY KEY,
    CMOA  CHAR(1)     NOT NULL,
    CMPA  VARCHAR(60) NOT NULL
);

-- PensionadoGlobalRole: pensionados (AFIINIFEC is the start date as YYMMDD) and their entidades.
CREATE TABLE PENSIONADO (
    AFIRUT     INTEGER NOT NULL,
    EMPRUT     INTEGER NOT NULL,
    EMPRUTDV   CHAR(1) NOT NULL,
    AFIINIFEC  INTEGER NOT NULL,
    OFICOD     INTEGER NOT NULL
);

CREATE TABLE ENTIDAD (
    EMPRUT  INTEGER     NOT NULL,
    MERASO  VARCHAR(60) NOT NULL
);
