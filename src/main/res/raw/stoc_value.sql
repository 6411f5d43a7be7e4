SELECT Items.IdItem, Items.ItemName, Items.BarCode, COALESCE(Units.UnitName, ''),
       COALESCE(SUM(Lines.Quantity), 0), COALESCE(SUM(Lines.Value), 0), Items.Photo
FROM Items
LEFT JOIN Units ON Units.IDUnit = Items.UnitID
LEFT JOIN (
    SELECT Inventories.IdItem AS IdItem, Inventories.Date AS Date, MAX(Inventories.IdDocument) AS IdDocument
    FROM (
        SELECT DocumentElements.IdItem AS IdItem, Documents.Date AS Date, Documents.IdDocument AS IdDocument
        FROM DocumentElements
        INNER JOIN Documents ON Documents.IdDocument = DocumentElements.IdDocument
        WHERE Documents.IdDocumentType = 1 AND Documents.Date <= ?
            AND Documents.IdDocument NOT IN (SELECT CAST(SettingsValue AS INTEGER) FROM Settings
                WHERE IDSettings IN (5, 6) AND SettingsValue IS NOT NULL)
    ) AS Inventories
    INNER JOIN (
        SELECT DocumentElements.IdItem AS IdItem, MAX(Documents.Date) AS Date
        FROM DocumentElements
        INNER JOIN Documents ON Documents.IdDocument = DocumentElements.IdDocument
        WHERE Documents.IdDocumentType = 1 AND Documents.Date <= ?
            AND Documents.IdDocument NOT IN (SELECT CAST(SettingsValue AS INTEGER) FROM Settings
                WHERE IDSettings IN (5, 6) AND SettingsValue IS NOT NULL)
        GROUP BY DocumentElements.IdItem
    ) AS LastDates ON LastDates.IdItem = Inventories.IdItem AND LastDates.Date = Inventories.Date
    GROUP BY Inventories.IdItem, Inventories.Date
) AS Base ON Base.IdItem = Items.IdItem
LEFT JOIN (
    SELECT DocumentElements.IdItem AS IdItem, Documents.Date AS Date, Documents.IdDocument AS IdDocument,
           DocumentElements.Quantity AS Quantity,
           DocumentElements.Quantity * DocumentElements.UnitPrice AS Value
    FROM DocumentElements
    INNER JOIN Documents ON Documents.IdDocument = DocumentElements.IdDocument
    WHERE Documents.IdDocumentType = 1 AND Documents.Date <= ?
        AND Documents.IdDocument NOT IN (SELECT CAST(SettingsValue AS INTEGER) FROM Settings
            WHERE IDSettings IN (5, 6) AND SettingsValue IS NOT NULL)
    UNION ALL
    SELECT DocumentElements.IdItem, Documents.Date, Documents.IdDocument,
           DocumentElements.Quantity * DocumentTypes.Operator,
           DocumentElements.Quantity * DocumentElements.UnitPrice * DocumentTypes.Operator
    FROM DocumentElements
    INNER JOIN Documents ON Documents.IdDocument = DocumentElements.IdDocument
    INNER JOIN DocumentTypes ON DocumentTypes.IDDocumentType = Documents.IdDocumentType
    WHERE Documents.IdDocumentType <> 1 AND Documents.Date <= ?
        AND Documents.IdDocument NOT IN (SELECT CAST(SettingsValue AS INTEGER) FROM Settings
            WHERE IDSettings IN (5, 6) AND SettingsValue IS NOT NULL)
) AS Lines ON Lines.IdItem = Items.IdItem
    AND (Base.IdItem IS NULL OR Lines.Date > Base.Date
         OR (Lines.Date = Base.Date AND Lines.IdDocument >= Base.IdDocument))
GROUP BY Items.IdItem
ORDER BY Items.ItemName COLLATE NOCASE, Items.IdItem
