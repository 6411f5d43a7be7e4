SELECT Number FROM Documents WHERE IdDocument = ?
