-- Stand-in data for a run of the user registry (not product data): creates the tables of
-- 002_core/src/main/resources/etc/userRegistry/userRegistry.sql and fills the tables that the
-- global roles read with one afiliado (13131313-6) and one pensionado (14141414-3).
-- Run from the repository root with Derby's ij (see README, "User registry on its database").

RUN '002_core/src/main/resources/etc/userRegistry/userRegistry.sql';

INSERT INTO EMPRESA VALUES (76543210, '3', 'Comercial Los Andes Ltda.');
INSERT INTO EMPRESA VALUES (96500000, '3', 'Constructora del Pacifico S.A.');
-- an active affiliation to each enterprise, and a former one ('R') that is not listed
INSERT INTO AFILIADO VALUES (13131313, 'A', 96500000, '2009-04-29', 12, 3);
INSERT INTO AFILIADO VALUES (13131313, 'A', 76543210, '2001-03-15', 10, 1);
INSERT INTO AFILIADO VALUES (13131313, 'R', 81234567, '1995-01-02', 10, 1);

INSERT INTO ENTIDAD VALUES (70016160, 'Instituto de Normalizacion Previsional');
INSERT INTO ENTIDAD VALUES (70016160, 'Instituto de Normalizacion Previsional - Santiago');
INSERT INTO PENSIONADO VALUES (14141414, 70016160, '9', 850317, 7);
