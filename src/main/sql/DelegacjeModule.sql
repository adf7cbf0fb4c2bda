-- Tabele rozliczeń delegacji czytane przez Tools.readDelegation (kolumny jak pola klas DbMap).
CREATE TABLE IF NOT EXISTS roz_del (
    nr_delegacji varchar(50) PRIMARY KEY,
    cel_delegacji text NOT NULL DEFAULT '',
    kraje_docelowe text NOT NULL DEFAULT '',
    sr_lokomocji text NOT NULL DEFAULT '',
    nr_rejestracyjny text NOT NULL DEFAULT '',
    minuty_w_delegacji integer NOT NULL DEFAULT 0,
    dieta_kraj numeric(12,2),
    dieta_zagranica numeric(12,2),
    ryczalt_srodki_miejskie_kraj numeric(12,2),
    ryczalt_srodki_miejskie_zagranica numeric(12,2),
    ryczalt_noclegi_kraj numeric(12,2),
    ryczalt_noclegi_zagranica numeric(12,2),
    ryczalt_za_przejazdy_do_z_dworca numeric(12,2),
    kilometrowka numeric(12,2),
    suma_wydatki numeric(12,2) NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS roz_del_ilosci (
    nr_delegacji varchar(50) NOT NULL REFERENCES roz_del ON DELETE CASCADE,
    lp integer NOT NULL,
    kraj text NOT NULL,
    waluta varchar(3) NOT NULL,
    kurs_walutowy numeric(10,4) NOT NULL DEFAULT 1,
    ilosc_diet numeric(6,2) NOT NULL DEFAULT 0,
    dieta_w_walucie_kraju numeric(12,2),
    ryczalt_noclegi numeric(12,2),
    ryczalt_doby_kom_miejskiej numeric(12,2),
    ryczalt_przejazdy_do_z_dworca numeric(12,2),
    niezapewnione_doby_komunikacji_miejskiej numeric(6,1) NOT NULL DEFAULT 0,
    niezapewnione_noclegi numeric(6,1) NOT NULL DEFAULT 0,
    niezapewnione_przejazdy_do_z_dworca numeric(6,1) NOT NULL DEFAULT 0,
    zapewnione_sniadania numeric(6,1) NOT NULL DEFAULT 0,
    zapewnione_obiady numeric(6,1) NOT NULL DEFAULT 0,
    zapewnione_kolacje numeric(6,1) NOT NULL DEFAULT 0,
    PRIMARY KEY (nr_delegacji, lp)
);

CREATE TABLE IF NOT EXISTS roz_del_trasa (
    nr_delegacji varchar(50) NOT NULL REFERENCES roz_del ON DELETE CASCADE,
    lp integer NOT NULL,
    wyjazd_miejscowosc text NOT NULL,
    wyjazd_data date NOT NULL,
    wyjazd_godzina varchar(5) NOT NULL,
    przyjazd_miejscowosc text NOT NULL,
    przyjazd_data date NOT NULL,
    przyjazd_godzina varchar(5) NOT NULL,
    PRIMARY KEY (nr_delegacji, lp)
);

CREATE TABLE IF NOT EXISTS roz_del_wydatki (
    nr_delegacji varchar(50) NOT NULL REFERENCES roz_del ON DELETE CASCADE,
    lp integer NOT NULL,
    nazwa_wydatku text NOT NULL,
    rodzaj_wydatku text,
    koszt numeric(12,2) NOT NULL,
    waluta varchar(3) NOT NULL,
    data date NOT NULL,
    PRIMARY KEY (nr_delegacji, lp)
);
