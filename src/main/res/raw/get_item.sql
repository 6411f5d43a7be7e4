SELECT Items.IdItem, Items.ItemName, Items.BarCode, COALESCE(Units.UnitName, '')
FROM Items
LEFT JOIN Units ON Units.IDUnit = Items.UnitID
WHERE Items.BarCode = ?
ORDER BY Items.IdItem
