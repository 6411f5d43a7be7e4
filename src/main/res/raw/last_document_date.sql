SELECT MAX(Date) FROM Documents
