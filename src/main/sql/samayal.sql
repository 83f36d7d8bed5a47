-- The recipes db the app ships as assets/samayal.db (built from this file at build time).
-- Tamil text is in the Bamini font encoding, shown with assets/baamini.ttf.
-- main_table: within each Category and SubCat1 the SubCat2 runs stay contiguous in id order.
PRAGMA user_version = 3;

CREATE TABLE main_table (id INTEGER PRIMARY KEY, Category TEXT, SubCat1 TEXT, SubCat2 TEXT, SubCat3 TEXT, flag TEXT, image_name TEXT, Explanation TEXT, is_medicine TEXT, medicine_details TEXT);
INSERT INTO main_table VALUES (1, 'irtk;', 'fha;fwpfs;', 'fj;jupf;fha;', 'fj;jupf;fha; rhk;ghH', '1', 'vegetables', '<p><font size=5>fj;jupf;fha; - 4</font><br>Jtuk; gUg;G - 1 fg;</p>', '0', '');
INSERT INTO main_table VALUES (2, 'irtk;', 'fha;fwpfs;', 'fj;jupf;fha;', 'fj;jupf;fha; nghupay;', '9', 'vegetables', '<p>fj;jupf;fha; - 6<br>ntq;fhak; - 1</p>', '0', '');
INSERT INTO main_table VALUES (3, 'irtk;', 'fha;fwpfs;', 'cUisf;fpoq;F', 'cUisf;fpoq;F nghupay;', '9', '0', '<p>cUisf;fpoq;F - 3</p>', '0', '');
INSERT INTO main_table VALUES (4, 'irtk;', 'fPiufs;', 'fPiu', 'fPiu $l;L', '11', 'greens', '<p>fPiu - 1 fl;L<br>gUg;G - 1/2 fg;</p>', '1', '<p>fPiu clYf;F ey;yJ</p>');
INSERT INTO main_table VALUES (5, 'irtk;', 'fPiufs;', 'fPiu', 'fPiu mbil', '-', '0', '-', '0', '');
INSERT INTO main_table VALUES (6, 'mirtk;', 'Nfhop (rpf;fd;)', 'Nfhop', 'Nfhop Fok;G', '6', 'poultry', '<p>Nfhop - 1/2 fpNyh</p>', '0', '');
INSERT INTO main_table VALUES (7, 'mirtk;', 'kPd;', 'kPd;', 'kPd; Fok;G', '6', 'fish', '<p>kPd; - 1/2 fpNyh</p>', '0', '');
INSERT INTO main_table VALUES (8, 'fhu tiffs;', 'kpf;rH', 'kpf;rH', 'fhu kpf;rH', '8', '0', '<p>fliy - 1 fg;</p>', '0', '');
INSERT INTO main_table VALUES (9, ',dpg;G tiffs;', 'gaW', 'Nfrhp', 'ut Nfrhp', '8', '0', '<p>ut - 1 fg;<br>rHf;fiu - 1 fg;</p>', '0', '');
INSERT INTO main_table VALUES (10, 'ePHk czTfs;', 'goq;fs;', 'goq;fs;', 'goq;fs; ghdk;', '5', 'fruits', '<p>goq;fs;</p>', '0', '');
INSERT INTO main_table VALUES (11, 'Jupj czTfs;', 'Jupj czTfs;', 'gh];jh', 'gh];jh', '4', '0', '<p>gh];jh - 200 fpuhk;</p>', '0', '');
INSERT INTO main_table VALUES (12, 'Jupj czTfs;', 'Jupj czTfs;', 'gh];jh', 'Nehl;by]; gh];jh', '4', '0', '<p>Nehl;by]; - 200 fpuhk;</p>', '0', '');

CREATE TABLE vilakala_samayal (id INTEGER PRIMARY KEY, category TEXT, image_name TEXT, subcategory TEXT, explanation TEXT);
INSERT INTO vilakala_samayal VALUES (1, 'nghq;fy;', '0', 'rHf;fiug; nghq;fy;', '<p>gr;rhprp - 1 fg;</p>');
INSERT INTO vilakala_samayal VALUES (2, 'nghq;fy;', '0', 'ntz; nghq;fy;', '<p>gr;rhprp - 1 fg;<br>ghrpg; gUg;G - 1/4 fg;</p>');
INSERT INTO vilakala_samayal VALUES (3, 'jPghtsp', '0', 'KWf;F', '<p>mhprp khT - 2 fg;</p>');

CREATE TABLE kiramathu_samayal (id INTEGER PRIMARY KEY, title TEXT, category TEXT, image_name TEXT, explanation TEXT);
INSERT INTO kiramathu_samayal VALUES (1, 'fspfs;', 'Nfo;tuF fsp', '0', '<p>Nfo;tuF khT - 1 fg;</p>');
INSERT INTO kiramathu_samayal VALUES (2, 'fspfs;', 'fk;G fsp', '0', '<p>fk;G khT - 1 fg;</p>');
INSERT INTO kiramathu_samayal VALUES (3, '$o;', 'fk;ez;L $o;', '0', '<p>fk;G - 1 fg;</p>');

CREATE TABLE ennai_samayal (id INTEGER PRIMARY KEY, title TEXT, category TEXT, image_name TEXT, explanation TEXT);
INSERT INTO ennai_samayal VALUES (1, 'mtpay;', 'fha;fwp mtpay;', '0', '<p>fha;fwpfs; - 2 fg;</p>');

CREATE TABLE tips (id INTEGER PRIMARY KEY, img TEXT, content TEXT, title TEXT);
INSERT INTO tips VALUES (1, 'empty_photo', '<p>rhjk; nrhyh;</p>', 'rhjk; tbj;jy;');
INSERT INTO tips VALUES (2, 'empty_photo', '<p>gUg;G Ntf itf;f</p>', 'gUg;G Ntf itj;jy;');

CREATE TABLE tips_general (id INTEGER PRIMARY KEY, title TEXT, content TEXT, img TEXT);
INSERT INTO tips_general VALUES (1, 'rikay; miw Fwpg;Gfs;', '<p>fj;jpia $uhf itf;fTk;</p>', 'empty_photo');
INSERT INTO tips_general VALUES (2, 'vz;nza; Nrkpg;G', '<p>vz;nzia %btj;J itf;fTk;</p>', 'empty_photo');
