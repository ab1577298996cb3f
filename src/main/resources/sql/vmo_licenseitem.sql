create table if not exists vmo_licenseitem (
    id varchar(64) not null primary key,
    licensetarget varchar(255),
    licenseowner varchar(255),
    licensestring varchar(4000),
    licensedescription varchar(4000)
);
