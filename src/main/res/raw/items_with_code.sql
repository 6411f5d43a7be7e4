SELECT Items.IdItem, Items.ItemName, Items.BarCode, COALESCE(Units.UnitName, ''),
       COALESCE((SELECT DocumentElements.UnitPrice
                 FROM DocumentElements
                 INNER JOIN Documents ON Documents.IdDocument = DocumentElements.IdDocument
                 WHERE DocumentElements.IdItem = Items.IdItem
                 ORDER BY Documents.Date DESC, Documents.IdDocument DESC, DocumentElements.IdDocumentElement DESC
                 LIMIT 1), 0)
FROM Items
LEFT JOIN Units ON Units.IDUnit = Items.UnitID
WHERE Items.BarCode = ? AND (Items.ItemName = ? OR ? = '')
ORDER BY Items.IdItem
