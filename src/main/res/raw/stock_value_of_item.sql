SELECT Items.IdItem, Items.ItemName, Items.BarCode, COALESCE(Units.UnitName, ''),
       COALESCE(SUM(Lines.Quantity), 0), COALESCE(SUM(Lines.Value), 0), Items.Photo
FROM (
    SELECT Item.IdItem AS IdItem, DocumentElements.Quantity AS Quantity,
           DocumentElements.Quantity * DocumentElements.UnitPrice AS Value
    FROM (SELECT IdItem FROM Items WHERE IdItem = ?) AS Item
    LEFT JOIN (DocumentElements
        INNER JOIN Documents ON Documents.IdDocument = DocumentElements.IdDocument
            AND Documents.IdDocumentType = 1 AND Documents.Date <= ?
            AND Documents.IdDocument NOT IN (SELECT CAST(SettingsValue AS INTEGER) FROM Settings
                WHERE IDSettings IN (5, 6) AND SettingsValue IS NOT NULL))
        ON DocumentElements.IdItem = Item.IdItem
        AND NOT EXISTS (
            SELECT 1 FROM DocumentElements AS LaterElements
            INNER JOIN Documents AS Later ON Later.IdDocument = LaterElements.IdDocument
            WHERE LaterElements.IdItem = Item.IdItem AND Later.IdDocumentType = 1 AND Later.Date <= ?
                AND Later.IdDocument NOT IN (SELECT CAST(SettingsValue AS INTEGER) FROM Settings
                    WHERE IDSettings IN (5, 6) AND SettingsValue IS NOT NULL)
                AND (Later.Date > Documents.Date
                     OR (Later.Date = Documents.Date AND Later.IdDocument > Documents.IdDocument)))
    UNION ALL
    SELECT DocumentElements.IdItem, DocumentElements.Quantity * DocumentTypes.Operator,
           DocumentElements.Quantity * DocumentElements.UnitPrice * DocumentTypes.Operator
    FROM DocumentElements
    INNER JOIN Documents ON Documents.IdDocument = DocumentElements.IdDocument
    INNER JOIN DocumentTypes ON DocumentTypes.IDDocumentType = Documents.IdDocumentType
    WHERE DocumentElements.IdItem = ? AND Documents.IdDocumentType <> 1 AND Documents.Date <= ?
        AND NOT EXISTS (
            SELECT 1 FROM DocumentElements AS LaterElements
            INNER JOIN Documents AS Later ON Later.IdDocument = LaterElements.IdDocument
            WHERE LaterElements.IdItem = DocumentElements.IdItem AND Later.IdDocumentType = 1
                AND Later.Date <= ?
                AND Later.IdDocument NOT IN (SELECT CAST(SettingsValue AS INTEGER) FROM Settings
                    WHERE IDSettings IN (5, 6) AND SettingsValue IS NOT NULL)
                AND (Later.Date > Documents.Date
                     OR (Later.Date = Documents.Date AND Later.IdDocument > Documents.IdDocument)))
) AS Lines
INNER JOIN Items ON Items.IdItem = Lines.IdItem
LEFT JOIN Units ON Units.IDUnit = Items.UnitID
GROUP BY Items.IdItem
