SELECT DocumentElements.IdItem, SUM(DocumentElements.Quantity),
       SUM(DocumentElements.UnitPrice * DocumentElements.Quantity),
       Items.BarCode, Items.ItemName
FROM DocumentElements
INNER JOIN Items ON DocumentElements.IdItem = Items.IdItem
WHERE DocumentElements.IdDocument = (SELECT MAX(IdDocument) FROM Documents)
GROUP BY Items.IdItem
