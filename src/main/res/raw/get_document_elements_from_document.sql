SELECT Items.IdItem, Items.ItemName, Items.BarCode, COALESCE(Units.UnitName, ''),
       DocumentElements.Quantity, DocumentElements.Quantity * DocumentElements.UnitPrice, Items.Photo
FROM DocumentElements
INNER JOIN Items ON Items.IdItem = DocumentElements.IdItem
LEFT JOIN Units ON Units.IDUnit = Items.UnitID
WHERE DocumentElements.IdDocument = ?
ORDER BY DocumentElements.IdDocumentElement
