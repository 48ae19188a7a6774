create table JTA_ITEM (NAME varchar(20));
