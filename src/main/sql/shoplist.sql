-- The shop catalog the app ships as assets/shoplist.db (built from this file at build time), read by
-- shop.DataBaseHelper123. Unicode Tamil (no Bamini here); item_tng is the Tamil name in Latin letters.
PRAGMA user_version = 1;

CREATE TABLE shop_list (id INTEGER PRIMARY KEY AUTOINCREMENT, cat_tam TEXT, cat_eng TEXT, item_tam TEXT, item_eng TEXT, item_tng TEXT);
INSERT INTO shop_list (cat_tam, cat_eng, item_tam, item_eng, item_tng) VALUES ('காய்கறிகள்', 'Vegetables', 'தக்காளி', 'Tomato', 'Thakkali');
INSERT INTO shop_list (cat_tam, cat_eng, item_tam, item_eng, item_tng) VALUES ('காய்கறிகள்', 'Vegetables', 'வெங்காயம்', 'Onion', 'Vengayam');
INSERT INTO shop_list (cat_tam, cat_eng, item_tam, item_eng, item_tng) VALUES ('காய்கறிகள்', 'Vegetables', 'உருளைக்கிழங்கு', 'Potato', 'Urulaikizhangu');
INSERT INTO shop_list (cat_tam, cat_eng, item_tam, item_eng, item_tng) VALUES ('காய்கறிகள்', 'Vegetables', 'கத்தரிக்காய்', 'Brinjal', 'Kathirikkai');
INSERT INTO shop_list (cat_tam, cat_eng, item_tam, item_eng, item_tng) VALUES ('பழங்கள்', 'Fruits', 'வாழைப்பழம்', 'Banana', 'Vazhaipazham');
INSERT INTO shop_list (cat_tam, cat_eng, item_tam, item_eng, item_tng) VALUES ('பழங்கள்', 'Fruits', 'மாம்பழம்', 'Mango', 'Mampazham');
INSERT INTO shop_list (cat_tam, cat_eng, item_tam, item_eng, item_tng) VALUES ('தானியங்கள்', 'Grains', 'அரிசி', 'Rice', 'Arisi');
INSERT INTO shop_list (cat_tam, cat_eng, item_tam, item_eng, item_tng) VALUES ('தானியங்கள்', 'Grains', 'துவரம் பருப்பு', 'Toor Dal', 'Thuvaram Paruppu');
INSERT INTO shop_list (cat_tam, cat_eng, item_tam, item_eng, item_tng) VALUES ('தானியங்கள்', 'Grains', 'கோதுமை மாவு', 'Wheat Flour', 'Kothumai Maavu');
INSERT INTO shop_list (cat_tam, cat_eng, item_tam, item_eng, item_tng) VALUES ('மசாலா பொருட்கள்', 'Spices', 'மிளகு', 'Pepper', 'Milagu');
INSERT INTO shop_list (cat_tam, cat_eng, item_tam, item_eng, item_tng) VALUES ('மசாலா பொருட்கள்', 'Spices', 'சீரகம்', 'Cumin', 'Seeragam');
INSERT INTO shop_list (cat_tam, cat_eng, item_tam, item_eng, item_tng) VALUES ('மசாலா பொருட்கள்', 'Spices', 'மஞ்சள் தூள்', 'Turmeric Powder', 'Manjal Thool');
INSERT INTO shop_list (cat_tam, cat_eng, item_tam, item_eng, item_tng) VALUES ('எண்ணெய்', 'Oils', 'நல்லெண்ணெய்', 'Gingelly Oil', 'Nallennai');
INSERT INTO shop_list (cat_tam, cat_eng, item_tam, item_eng, item_tng) VALUES ('எண்ணெய்', 'Oils', 'தேங்காய் எண்ணெய்', 'Coconut Oil', 'Thengai Ennai');
