SELECT COALESCE(SUM(RelationInOut.Quantity), 0)
FROM RelationInOut
INNER JOIN DocumentElements AS InElements ON InElements.IdDocumentElement = RelationInOut.IDIn
INNER JOIN DocumentElements AS OutElements ON OutElements.IdDocumentElement = RelationInOut.IDOut
WHERE InElements.IdItem = ?
