SELECT Number, Date, Remarks, IdDocument, IdDocumentType FROM Documents WHERE IdDocument = ?
