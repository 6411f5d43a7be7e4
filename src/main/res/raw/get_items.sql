SELECT IdItem, ItemName, BarCode FROM Items ORDER BY ItemName COLLATE NOCASE, IdItem
