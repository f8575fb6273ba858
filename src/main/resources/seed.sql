-- The rows the code looks up by fixed name.

INSERT INTO EntityCategories (CATEGORY_ID, NAME) VALUES (1, 'asset');
INSERT INTO EntityCategories (CATEGORY_ID, NAME) VALUES (2, 'consumable');
INSERT INTO EntityCategories (CATEGORY_ID, NAME) VALUES (3, 'software_product');
