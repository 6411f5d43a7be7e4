SELECT MAX(DocumentElements.IdDocumentElement), Documents.Date, Documents.Number,
       SUM(DocumentElements.Quantity * DocumentTypes.Operator),
       COALESCE(SUM(DocumentElements.Quantity * DocumentElements.UnitPrice) / SUM(DocumentElements.Quantity), 0),
       Documents.IdDocumentType
FROM DocumentElements
INNER JOIN Documents ON Documents.IdDocument = DocumentElements.IdDocument
INNER JOIN DocumentTypes ON DocumentTypes.IDDocumentType = Documents.IdDocumentType
WHERE DocumentElements.IdItem = ?
GROUP BY CASE WHEN Documents.IdDocumentType = 1 THEN -Documents.IdDocument ELSE DocumentElements.IdDocumentElement END
ORDER BY Documents.Date DESC, Documents.IdDocument DESC, MAX(DocumentElements.IdDocumentElement) DESC
