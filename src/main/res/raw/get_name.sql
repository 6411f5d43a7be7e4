SELECT IdItem FROM Items WHERE UPPER(ItemName) = ?
