SELECT IdItem FROM Items WHERE BarCode = ?
