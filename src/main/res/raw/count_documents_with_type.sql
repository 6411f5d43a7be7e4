SELECT COUNT(*) FROM Documents WHERE IdDocumentType = ?
