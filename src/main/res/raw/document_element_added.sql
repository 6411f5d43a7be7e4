SELECT DocumentElements.IdDocumentElement, DocumentElements.Quantity
FROM DocumentElements
INNER JOIN Documents ON Documents.IdDocument = DocumentElements.IdDocument
INNER JOIN DocumentTypes ON DocumentTypes.IDDocumentType = Documents.IdDocumentType
WHERE DocumentElements.IdItem = ? AND DocumentTypes.Operator = 1
ORDER BY Documents.Date, Documents.IdDocument, DocumentElements.IdDocumentElement
